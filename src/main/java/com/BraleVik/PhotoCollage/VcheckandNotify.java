/*
 * Checks a remote server for a newer app version and for an HTML notice, and shows each result as
 * a dialog. checkandShowVersionNotification is the entry point: after a delay on the caller's
 * Handler it starts two AsyncTasks, one running checkForNewVersion and one running
 * checkForNotification off the UI thread. Each task hands its string to showNewVersion or
 * showHtmlMessage on the UI thread. A null or blank string from either check means nothing to
 * show, so every failure path returns null. The static shown flag lets
 * checkandShowVersionNotificationOnce run the whole sequence at most once per process.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

final class VcheckandNotify {
	/**
	 * Set once by checkandShowVersionNotificationOnce and never reset, so it lasts as long as the
	 * class stays loaded.
	 */
	private static boolean shown = false;
	final static String filePopurl = "http://v.collage.example/notify.html";
	final static String fileurl="http://v.collage.example/app.v11";
	
	/**
	 * Returns the remote version text when it is greater than the installed one, otherwise null;
	 * every network, parse or lookup failure also ends in null through the outer catch.
	 */
	static String checkForNewVersion(Context context){
		try {
			URL fURL = new URL(fileurl);
			  URLConnection conn = fURL.openConnection();
			
			 conn.setConnectTimeout(20000);
			 conn.setReadTimeout(30000);
			conn.setDoOutput(false);
		    conn.connect();
			String s  = null;
			BufferedReader r = new BufferedReader( new InputStreamReader( conn.getInputStream() ), 4*1024 );
			try{
			  // An empty response makes readLine return null, and the trim then throws, which the
			  // outer catch turns into null.
			  s = r.readLine().trim();
			}finally{
				r.close();
			}
			// The server must send a plain integer on its first line; anything else throws
			// NumberFormatException and yields null.
			int versionN=Integer.parseInt(s);
			
			int thisVersionNumber;
			try {
				thisVersionNumber = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionCode;
				
				// the installed version is the part of the version code after its first three digits
				String versionSuffix=(""+thisVersionNumber).substring(3);
				// For example, versionCode 100011 gives the suffix "011", parsed as 11, so a
				// remote "12" returns "12" while a remote "11" falls through to null. A code of
				// three digits or fewer makes substring or parseInt throw, which the outer catch
				// also turns into null.
				if (Integer.parseInt(versionSuffix)<versionN)
					return s;
			} catch (NameNotFoundException e) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}	
		
		
		return null;
	}

	/**
	 * result is the string from checkForNewVersion; only its presence matters, since its text is
	 * never displayed.
	 */
	static void showNewVersion(final Activity activity,
			String result) {
		if(result==null)
			return;
		if(result.trim().length()<1)
			return;
		
	    // The update dialog offers the store listing, a feedback web page, or cancel; each button
	    // dismisses the dialog after starting any intent it has.
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity );
	    builder.setTitle(R.string.newVersionTitle);
	    builder.setPositiveButton(R.string.newVersionPos,
	                new DialogInterface.OnClickListener() {
	                   @Override
	                  public void onClick(DialogInterface dialog, int which) { 
	                
	                	Intent intent = new Intent(Intent.ACTION_VIEW);
	                	intent.setData(Uri.parse("market://details?id=com.BraleVik.PhotoCollage"));
	                	activity.startActivity(intent);
	           			 dialog.dismiss();
	                  }
	                });
	    builder.setNeutralButton("Send Feedback", new DialogInterface.OnClickListener() {
           @Override
        	public void onClick(DialogInterface dialog, int which) { 
        		Intent intent = new Intent(Intent.ACTION_VIEW);
              	intent.setData(Uri.parse("http://www.collage.example"));
              	activity.startActivity(intent);
     			 dialog.dismiss();
            }
          });
	    
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           @Override
        	public void onClick(DialogInterface dialog, int which) { 
        	
     			 dialog.dismiss();
            }
          });
	    // A second, independent dialog promoting another app, built alongside the update dialog
	    // and shown whenever an update is found.
	    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		builder1.setTitle("Please try our Doodle Text FREE app also!");
		builder1.setPositiveButton("Try DoodleText!", new DialogInterface.OnClickListener() {
	           @Override
	        	public void onClick(DialogInterface dialog, int which) { 
	        		Intent intent = new Intent(Intent.ACTION_VIEW);
	              	intent.setData(Uri.parse("market://details?id=com.DoodleText"));
	              	activity.startActivity(intent);
	     			 dialog.dismiss();
	            }
	          });
		builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	           @Override
	        	public void onClick(DialogInterface dialog, int which) { 
	     			 dialog.dismiss();
	            }
	          });
	    builder.setMessage("A new version of BraleVik is available, click on Update to install the new version. Its FREE!");
	    
	    builder1.setMessage("Use DoodleText drawing app to draw on your BraleVik Collages" +
	    		" or send Free Picture Messages with DoodleText!");
	    AlertDialog alert1 = builder1.create();
	    AlertDialog alert = builder.create();
	    // Both dialogs are shown back to back, with the update dialog shown last.
	    alert1.show();
	    alert.show();

	}

	/**
	 * Reads the whole response body, ending each line with a newline, and returns it; returns null
	 * on any failure, including a failure to close the reader.
	 */
	static String checkForNotification(){
		StringBuilder sb = new StringBuilder();
	      BufferedReader rd = null;
	      URL fURL;
	      String s = null;

		try {
			fURL = new URL(filePopurl);
			  URLConnection conn = fURL.openConnection();
			
			 conn.setConnectTimeout(20000);
			 conn.setReadTimeout(30000);
			conn.setDoOutput(false);
			conn.connect();
			rd = new BufferedReader( new InputStreamReader( conn.getInputStream() ), 4*1024 );
			
			String line = rd.readLine();
		      while( line != null )
		      {
		        sb.append( line ).append( "\n" );
		        line = rd.readLine();
		      }
		    }catch (Exception e) {
				return null;
			}finally{
				if(rd!=null){
					try {
						rd.close();
					} catch (IOException ignored) {
							return null;
					}
				}
			}
		 s = sb.toString();

	    return s;
	}

	/**
	 * result is HTML, rendered in a WebView set as the dialog's content; null or whitespace-only
	 * text shows nothing.
	 */
	static void showHtmlMessage(Activity activity,
			String result) {
		if(result==null)
			return;
		if(result.trim().length()<1)
			return;
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity );
	    builder.setTitle(R.string.notificationTitle);
	    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	               @Override
	            	public void onClick(DialogInterface dialog, int which) { 
	         			 dialog.dismiss();
	                }
	              });
	    final WebView webView = new WebView(activity);
	    webView.loadData(result, "text/html", "UTF-8");
	    builder.setView(webView);
	      
	    AlertDialog alert = builder.create();
	    alert.show();

	}

	static void checkandShowVersionNotificationOnce(
			final Activity activity, long delayInMilliseconds) {
		// The flag is set before the check starts, so a later call is ignored even if this check
		// fails or its dialogs never appear.
		if(!shown){
          shown = true;
          checkandShowVersionNotification(activity, delayInMilliseconds);
		}

	}
	
	static void checkandShowVersionNotification(final Activity activity, long delayInMilliseconds) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			  public void run() {
				   // execute it
	            new AsyncTask<String,String,String>()
	            {
	                @Override
	                protected String doInBackground(String... params) {
	                
	                	return checkForNewVersion(activity);
	                }                
	        		
	                @Override
	                protected void onPostExecute(String result) {
	                	// Skips the dialog when the activity is closing or being recreated, since
	                	// the background check may finish after the activity is gone.
	                	if (!activity.isFinishing() && !activity.isChangingConfigurations())
	                		showNewVersion(activity, result);
	                }
	            }.execute();
		  // execute it
		  new AsyncTask<String,String,String>()
	            {
	                @Override
	                protected String doInBackground(String... params) {
	                
	                	return checkForNotification();
	                }                
	        		
	                @Override
	                protected void onPostExecute(String result) {
	                	if (!activity.isFinishing() && !activity.isChangingConfigurations())
	                		showHtmlMessage(activity, result);
	                }
	            }.execute();
	            
			    }
	        }, delayInMilliseconds);
	}
}
