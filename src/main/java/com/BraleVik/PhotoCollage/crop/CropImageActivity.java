/*
 * Hosts a CropImageView for the image path in the FILE_PATH extra, and finishes immediately if
 * that extra is missing. A handler polls until the view has a non-zero portrait size, then
 * initialises it with GlobalConst.CROP_TEMP_FILE as the output. OK saves and returns RESULT_OK on
 * success, cancel closes the activity, and two buttons rotate the image left or right.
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

public class CropImageActivity extends Activity implements View.OnClickListener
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
					m_cropImageView.init(CropImageActivity.this, m_strInFilePath, GlobalConst.CROP_TEMP_FILE);
					m_cropImageView.invalidate();	
				}
				else
				{
					// Unmeasured or landscape: the handler retries in 100 ms, and this repeats
					// until init runs or onDestroy clears message 0.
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
		this.setContentView(R.layout.activity_crop_image);		
		
		if(this.getIntent().hasExtra("FILE_PATH"))
		{			
			m_strInFilePath = this.getIntent().getStringExtra("FILE_PATH");
			
			m_cropImageView = (CropImageView)findViewById(R.id.crop_view);
						
			findViewById(R.id.btn_ok).setOnClickListener(this);
			findViewById(R.id.btn_cancle).setOnClickListener(this);
			
			findViewById(R.id.btn_rotate_right).setOnClickListener(this);
			findViewById(R.id.btn_rotate_left).setOnClickListener(this);
			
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
		// Dropping queued polls keeps init from touching the view after destruction.
		mhandler.removeMessages(0);
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		
		int nBtnId = v.getId();
		
		if(nBtnId ==  R.id.btn_ok)
		{
			// A failed save leaves the activity open without a result.
			if(m_cropImageView.save())
			{
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
		}
		else if(nBtnId == R.id.btn_cancle)
		{
			System.gc();
			this.finish();
		}
		else if(nBtnId == R.id.btn_rotate_right)
		{
			m_cropImageView.setRotate(this, CropImageView._RIGHT_);
			m_cropImageView.invalidate();
		}
		else if(nBtnId == R.id.btn_rotate_left)
		{
			m_cropImageView.setRotate(this, CropImageView._LEFT_);
			m_cropImageView.invalidate();
		}
		
	}

}
