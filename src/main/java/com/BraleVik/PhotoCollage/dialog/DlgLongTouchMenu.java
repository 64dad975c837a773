package com.BraleVik.PhotoCollage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.BraleVik.PhotoCollage.R;

/**
 * Long-press menu dialog. After dismissal the caller reads m_nSelectedProc: 1 crop, 2 remove, 3
 * add frame, or -1 if it closed without a choice.
 */
public class DlgLongTouchMenu extends Dialog {

	Context m_context;
	public int m_nSelectedProc = -1;
	public boolean m_bCropable = false;
	
	public DlgLongTouchMenu(Context context, boolean bCropable) {
		super(context);
		m_context = context;
		m_bCropable = bCropable;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, or Android throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dlg_long_touch_menu);
		
		// Crop and add-frame appear only when the constructor got bCropable; remove is always
		// shown.
		findViewById(R.id.layoutMnuCrop).setVisibility(m_bCropable ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutMnuAddFrame).setVisibility(m_bCropable ? View.VISIBLE : View.GONE);

		findViewById(R.id.layoutMnuCrop).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nSelectedProc = 1;
				dismiss();
			}
		});

		findViewById(R.id.layoutMnuRemove).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nSelectedProc = 2;
				dismiss();
			}
		});

		findViewById(R.id.layoutMnuAddFrame).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nSelectedProc = 3;
				dismiss();
			}
		});

	}
}
