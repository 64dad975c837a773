/*
 * Serves as the start screen: on creation it prunes day-old files from the cache folder, makes
 * sure the cache and work folders exist, and wires two buttons that open the collage gallery, one
 * with a square flag. A row of icons is built from m_arrHyperLinks, and each icon opens a store
 * page or a web link chosen by its entry's type field. When a picture result arrives, any wait
 * dialog is dismissed and the crop screen is opened.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.common.MyMedia;
import com.BraleVik.PhotoCollage.crop.CropImageActivity;
import com.BraleVik.PhotoCollage.ui.ClickEffectImageView;

import java.io.File;
import java.util.Calendar;

public class HomeActivity extends Activity
{
    public static final int THREAD_SAVE_PICTURE = 0;
    public static final int THREAD_FINISH_SAVE_PICTURE = 1;
    public static final int THREAD_FAIL_SAVE_PICTURE = 2;
    ProgressDialog m_dlgWait = null;
    Activity getThis(){return this;}
    
    private Button btnFullScreen;
    private Button btnSquare;
	
	public static final int REQ_CODE_TEMP = 10;
	
    protected boolean faceDetection = true;
    protected boolean circleCrop = false;
    protected int outputX = 400;
    protected int outputY = 600;
    protected int aspectX = 1;
    protected int aspectY = 1;
	protected boolean return_data = false;
	protected boolean scale = true;
	
	final int FIELD_ICON = 0;
	final int FIELD_TYPE = 1;
	final int FIELD_LINK = 2;
	final int _HTTP_ = 1;
	final int _MARKET_ = 2;
	/**
	 * Each row is {icon drawable id, link type, link text}; the FIELD_ constants index the
	 * columns, and on click the type is compared against _HTTP_ or _MARKET_.
	 */
	public Object[][] m_arrHyperLinks = {
			{ R.drawable.hyperlink_dtoy, _MARKET_, "com.doodletoy" },
			{ R.drawable.hyperlink_dtext, _MARKET_, "com.DoodleText" },
			{ R.drawable.hyperlink_dfire, _MARKET_, "com.doodlefire" },
			{ R.drawable.hyperlink_dcolorkids, _MARKET_, "com.DoodleColor.KidsColoring" },
			{ R.drawable.hyperlink_dwish, _MARKET_, "com.doodlewishes" },
			{ R.drawable.hyperlink_dscratch, _MARKET_, "com.DoodleScratch" },
	};
		
    int reqCode = -999;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
        
        initButton();
        
		initStorage();
	}
	private void initStorage()
	{
		// The cutoff is now minus one calendar day: a run at 10:00 removes a cache file last
		// modified at 09:59 the day before but keeps one from 10:01.
		Calendar today = Calendar.getInstance();
		today.add(Calendar.DATE, -1);
		long _1DaysAgo = today.getTimeInMillis(); 
				
		File file = new File(GlobalConst.CACHE_DIR_FULL);
		File[] children = file.listFiles(); 
		// listFiles returns null when the path is not a readable directory, so that case creates
		// the folder; mkdir makes only the last path level.
		if(children==null)
			file.mkdir();
		else
		{
			for(int i = 0; i < children.length; i++)
			{
				// Subfolders are skipped, so only plain files directly in the cache folder are
				// aged out.
				if(!children[i].isFile())
					continue;
				if(children[i].lastModified() < _1DaysAgo)
					children[i].delete();
			}
		}

		File fileWork = new File(GlobalConst.WORK_DIR_FULL);
		File[] childrenWork = fileWork.listFiles();
		// Unlike the cache folder, the work folder's contents are not pruned here; it is only
		// created when missing.
		if(childrenWork == null)
			fileWork.mkdir();
	}
	private void initButton()
	{
/***************************/
/*Full Screen*/
        btnFullScreen = findViewById(R.id.btn_full_screen);
        btnFullScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent gallery_intent = new Intent();
        		gallery_intent.setClass(HomeActivity.this, CollageGalleryActivity.class);
        		HomeActivity.this.startActivity(gallery_intent);

            }
        });
        Toast.makeText(getApplicationContext(), 
        		"Visit collagemaker.example for FREE TABLET Contest Info!", 
        		 Toast.LENGTH_LONG).show();
/*Version check*/
        VcheckandNotify.checkandShowVersionNotification(getThis(),
        		3700L);
        
/**Square**/
        btnSquare = findViewById(R.id.btn_square);
        btnSquare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent gallery_intent = new Intent();
        		gallery_intent.setClass(HomeActivity.this, CollageGalleryActivity.class);
        		// Opens the same gallery as the full-screen button, differing only by the boolean
        		// SQUARE extra.
        		gallery_intent.putExtra("SQUARE", true);
        		HomeActivity.this.startActivity(gallery_intent);
            }
        });
        
/*Hyperlink icons at the bottom*/        
		LinearLayout _parentLayout = (LinearLayout) findViewById(R.id.layoutHyperLinks);
		// Cleared first so any views from the layout file are replaced, giving one icon per
		// m_arrHyperLinks row in array order.
		_parentLayout.removeAllViews();
		for (int i = 0; i < m_arrHyperLinks.length; i++) {
			View _childView = getLayoutInflater().inflate(R.layout.col_hyperlink, null);
			_parentLayout.addView(_childView);
			ClickEffectImageView imgIcon = (ClickEffectImageView) _childView 
					.findViewById(R.id.imv_hyperlink);
			int nResId = (Integer) m_arrHyperLinks[i][FIELD_ICON];
			imgIcon.setImageResource(nResId);
			// The row index is stored as the tag, so one listener shape serves every icon; the
			// icon for row 2, for example, carries tag 2 and reads row 2's link and type on click.
			imgIcon.setTag(i); //index
			imgIcon.setOnClickListener( new View.OnClickListener() {
				@Override 
				public void onClick(View v ) { 
					int nIdx = (Integer)v.getTag();
					String strLink = (String)m_arrHyperLinks[nIdx][FIELD_LINK];
					int nType = (Integer)m_arrHyperLinks[nIdx][FIELD_TYPE];
					if (nType == _HTTP_) {
						startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse(strLink)));
					} else if (nType == _MARKET_) {
						try {
							startActivity(new Intent( Intent.ACTION_VIEW, 
									Uri.parse("market://details?id="+strLink)));
						}
						catch(ActivityNotFoundException e) {
							startActivity(new Intent( Intent.ACTION_VIEW, 
									Uri.parse("http://play.google.com/store/apps/details?id="+strLink)));
						}
					}
				}
			});
		} //for (int i = 0; i < m_arrHyperLinks.length; i++) 
		
	} //initButton()
		
    @Override
    public void onResume(){
		super.onResume();
    }
    @Override
    public void onPause(){
		super.onPause();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
      if (resultCode == RESULT_OK) 
      {
      switch(requestCode)
      {
      	// Reached only on RESULT_OK with a taken picture; any wait dialog is closed before the
      	// crop screen opens.
      	case MyMedia.RECODE_GET_TAKEPICTURE_IMAGE:
        	{
        		if(m_dlgWait != null)
					m_dlgWait.dismiss();
        		m_dlgWait = null;
        		// The crop screen gets no extras here and is started with the reqCode field, which
        		// nothing in this class changes from its initial value.
        		Intent intent = new Intent(this, CropImageActivity.class);
        		startActivityForResult(intent, reqCode);
          	} break;
      		default: break;
      	}
      }
     
    }
    
    Handler mHandler = new Handler()
    {   //Handler mHandler
    	
        @Override
        public void handleMessage(Message msg)
        {   // handleMessage
        
        } // handleMessage
    }; //Handler mHandler

    
}
