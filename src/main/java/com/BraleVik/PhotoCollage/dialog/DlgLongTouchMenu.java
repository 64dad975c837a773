/*
 * A menu dialog opened on a long press that records which image action the user tapped and then
 * closes itself. The crop and add-frame rows appear only when the dialog is built as cropable,
 * while the remove row is always available.
 */
package com.BraleVik.PhotoCollage.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.BraleVik.PhotoCollage.R;
import com.BraleVik.PhotoCollage.common.GlobalConst;

/**
 * Long-press menu dialog. After dismissal the caller reads m_nSelectedProc: PROC_CROP_IMAGE,
 * PROC_REMOVE_IMAGE, PROC_ADD_FRAME, or -1 if it closed without a choice.
 */
public class DlgLongTouchMenu extends Dialog {

	Context m_context;
	public int m_nSelectedProc = -1;
	/**
	 * Set in the constructor before onCreate reads it, so it decides which rows are visible when
	 * the dialog is first shown.
	 */
	public boolean m_bCropable = false;
	
	public DlgLongTouchMenu(Context context, boolean bCropable) {
		super(context);
		m_context = context;
		m_bCropable = bCropable;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView, or Android throws when the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dlg_long_touch_menu);
		
		// When not cropable, both rows are GONE and cannot be tapped, so remove is the only
		// choice; their listeners are still attached below.
		findViewById(R.id.layoutMnuCrop).setVisibility(m_bCropable ? View.VISIBLE : View.GONE);
		findViewById(R.id.layoutMnuAddFrame).setVisibility(m_bCropable ? View.VISIBLE : View.GONE);

		findViewById(R.id.layoutMnuCrop).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each handler stores the choice before dismiss(), so a dismiss listener or the
				// caller sees the final value. Tapping outside or pressing back leaves it at -1.
				m_nSelectedProc = GlobalConst.PROC_CROP_IMAGE;
				dismiss();
			}
		});

		findViewById(R.id.layoutMnuRemove).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nSelectedProc = GlobalConst.PROC_REMOVE_IMAGE;
				dismiss();
			}
		});

		findViewById(R.id.layoutMnuAddFrame).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nSelectedProc = GlobalConst.PROC_ADD_FRAME;
				dismiss();
			}
		});

	}
}
