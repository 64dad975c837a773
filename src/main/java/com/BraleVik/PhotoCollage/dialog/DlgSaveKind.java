/*
 * A dialog that asks for a save format before saving. It shows a title and message taken from
 * string resources, lets the user switch between full-screen and square modes, and closes on OK or
 * Cancel. onCreate sets up the window and content, initView wires the click handlers, and showMode
 * keeps the two radio buttons in step with m_nSaveMode. The caller reads both public fields after
 * dismissal.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.BraleVik.PhotoCollage.R;
import com.BraleVik.PhotoCollage.common.GlobalConst;

/**
 * Save-format dialog. After dismissal the caller reads m_bResult, which only OK sets true, and
 * m_nSaveMode: MODE_FULLSCREEN or MODE_SQUARE.
 */
public class DlgSaveKind extends Dialog {
	public boolean m_bResult = false;
	public int m_nSaveMode = GlobalConst.MODE_FULLSCREEN;
	
	/**
	 * Both ids are passed to TextView.setText(int), so they must be valid string resource ids; the
	 * default 0 would make setText throw Resources.NotFoundException.
	 */
	private int m_nTitleResId = 0;
	private int m_nContentResId = 0;

	public DlgSaveKind(Context context, int nTitleResId, int nContentResId) {
		super(context);
		m_nTitleResId = nTitleResId;
		m_nContentResId = nContentResId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.dlg_save_kind);

		// The dialog always opens on full screen, even if m_nSaveMode was changed on the instance
		// before show().
		m_nSaveMode = GlobalConst.MODE_FULLSCREEN;
		
		// initView and showMode look up views, so they must run after setContentView; showMode
		// then checks the radio button that matches the default mode.
		initView();
		showMode();
	}
	
	private void initView() {
		TextView objTxt = (TextView)findViewById(R.id.txtAlertTitle);
		objTxt.setText(m_nTitleResId);
		
		objTxt = (TextView)findViewById(R.id.txtAlertText);
		objTxt.setText(m_nContentResId);
		
		// Clicks are handled on the surrounding row layouts, and the radio buttons change only
		// through showMode, so the field and the visible selection cannot drift apart.
		findViewById(R.id.layoutRadioFullScreen).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nSaveMode = GlobalConst.MODE_FULLSCREEN;
				showMode();
			}
		});

		findViewById(R.id.layoutRadioSquare).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_nSaveMode = GlobalConst.MODE_SQUARE;
				showMode();
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel leaves m_nSaveMode at whatever the user last picked, so callers must
				// check m_bResult first.
				m_bResult = false;
				dismiss();
			}
		});
		
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_bResult = true;
				dismiss();
			}
		});
	}

	/**
	 * Looks up both radio buttons on each call and sets their checked states as a pair, so exactly
	 * one is checked for the two known modes.
	 */
	private void showMode() {
		RadioButton radioFullScreen = (RadioButton) findViewById(R.id.radioFullScreen);
		RadioButton radioSquare = (RadioButton) findViewById(R.id.radioSquare);

		// Any other mode leaves both radio buttons as they were.
		if (m_nSaveMode == GlobalConst.MODE_FULLSCREEN) {
			radioFullScreen.setChecked(true);
			radioSquare.setChecked(false);
		} else if (m_nSaveMode == GlobalConst.MODE_SQUARE) {
			radioFullScreen.setChecked(false);
			radioSquare.setChecked(true);
		}
	}
}
