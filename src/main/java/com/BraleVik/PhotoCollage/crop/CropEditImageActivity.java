/*
 * Hosts a CropImageView for the image path given in the FILE_PATH extra, and finishes at once when
 * that extra is absent. Setup is deferred: a handler polls until the view is measured in portrait
 * (width below height), then calls init with GlobalConst.CROP_TEMP_FILE as the output. Buttons
 * rotate right, flip horizontally or vertically, go back, or save. A successful save returns
 * RESULT_OK.
 */
package com.BraleVik.PhotoCollage.crop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.BraleVik.PhotoCollage.R;
import com.BraleVik.PhotoCollage.common.GlobalConst;

public class CropEditImageActivity extends Activity implements View.OnClickListener
{
	CropImageView m_cropImageView;
    
	private String m_strInFilePath;
	
	// Waits until the crop view is laid out in portrait before initialising it
    private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if(m_cropImageView != null)
			{
				if(m_cropImageView.getWidth() > 0 && m_cropImageView.getHeight() > 0 &&
					m_cropImageView.getWidth() < m_cropImageView.getHeight() )
				{
					m_cropImageView.init(CropEditImageActivity.this, m_strInFilePath, GlobalConst.CROP_TEMP_FILE);
					m_cropImageView.invalidate();	
				}
				else
				{
					// While the view is unmeasured or landscape, the handler polls again in 100
					// ms. The loop ends only when init runs or onDestroy removes the message.
					mhandler.sendEmptyMessageDelayed(0, 100);	
				}
			}
			else
			{
				mhandler.sendEmptyMessageDelayed(0, 100);
			}
			
		}
    };
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		this.setContentView(R.layout.activity_crop_edit_image);
		
		if(this.getIntent().hasExtra("FILE_PATH"))
		{			
			m_strInFilePath = this.getIntent().getStringExtra("FILE_PATH");
			
			m_cropImageView = (CropImageView)findViewById(R.id.crop_view);
			
			findViewById(R.id.btn_save).setOnClickListener(this);
			findViewById(R.id.btn_back).setOnClickListener(this);
			
			findViewById(R.id.imgBtnRotate).setOnClickListener(this);
			findViewById(R.id.imgBtnFlipHorizontal).setOnClickListener(this);
			findViewById(R.id.imgBtnFlipVertical).setOnClickListener(this);
			
			// The first check runs 50 ms after onCreate, since the view has no size before layout.
			mhandler.sendEmptyMessageDelayed(0, 50);
		}
		else
		{
			this.finish();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removing pending polls stops init from running after the activity is gone.
		mhandler.removeMessages(0);
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		
		int nBtnId = v.getId();
		
		if(nBtnId ==  R.id.btn_save)
		{
			// When save fails, the activity stays open with no result set.
			if(m_cropImageView.save())
			{
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
		}
		else if(nBtnId == R.id.btn_back)
		{
			System.gc();
			this.finish();
		}
		
		else if(nBtnId == R.id.imgBtnRotate)
		{
			m_cropImageView.setRotate(this, CropImageView._RIGHT_);
			m_cropImageView.invalidate();
		}
		else if(nBtnId == R.id.imgBtnFlipHorizontal)
		{
			m_cropImageView.setFlip(this, CropImageView._HORIZONTAL_);
			m_cropImageView.invalidate();
		}
		
		else if(nBtnId == R.id.imgBtnFlipVertical)
		{
			m_cropImageView.setFlip(this, CropImageView._VERTICAL_);
			m_cropImageView.invalidate();
		}
	}
	
}
