/*
 * Shows the intro layout and, after about 1.5 seconds, opens the home screen without a transition
 * animation and closes itself; pressing back first cancels the pending launch.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class IntroActivity extends Activity
{
    private static int m_nWhatHandler = 1;
    private static long m_lDelayTime = 1500L;
    boolean m_bLoadingFinish = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        
        // The delayed message is posted before m_bLoadingFinish is set, but both run on the main
        // thread in onCreate, so the flag is true by the time the message is handled.
        mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
        
        m_bLoadingFinish = true; 
    }

   
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {            
        	if( m_bLoadingFinish)
        	{
        		Intent intent = new Intent(IntroActivity.this, HomeActivity.class);
                startActivity(intent);
                
                overridePendingTransition(0, 0);
                
                finish();
        	}
        	else
        	{
        		mHandler.removeMessages(m_nWhatHandler);
				mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
			}
        }
    };


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
    	boolean ret = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
			// Removing the pending message stops the home screen from opening after this screen
			// has closed.
			mHandler.removeMessages(m_nWhatHandler);
			
		    finish();
		}
    	else
    		ret = super.onKeyDown(keyCode, event);
    	
    	return ret;
    }
    
	
    
}
