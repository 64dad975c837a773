/*
 * Acts as a splash screen with the intro layout: a message posted with a 1500 ms delay launches
 * the home screen with transitions suppressed and finishes this activity, while the back key
 * removes that message and exits.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class IntroFromPackActivity extends Activity
{
    private static int m_nWhatHandler = 1;
    private static long m_lDelayTime = 1500L;
    boolean m_bLoadingFinish = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        
        mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
        
        // Setting the flag after posting is enough, because the handler cannot run until onCreate
        // returns on the same thread.
        m_bLoadingFinish = true; 
    }

   
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {            
        	if( m_bLoadingFinish)
        	{        		
        		
            	final Intent intent = new Intent(IntroFromPackActivity.this, HomeActivity.class);
            	startActivity(intent);
                
                overridePendingTransition(0, 0);
                
                finish();
        	}
        	else
        	{
        		// Rescheduling path for when loading is not finished; removeMessages first keeps a
        		// single pending wait.
        		mHandler.removeMessages(m_nWhatHandler);
				mHandler.sendEmptyMessageDelayed(m_nWhatHandler, m_lDelayTime);
			}
        }
    };


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
    	boolean ret = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
			mHandler.removeMessages(m_nWhatHandler);
			
		    finish();
		}
    	else
    		ret = super.onKeyDown(keyCode, event);
    	
    	return ret;
    }
    
	
    
}
