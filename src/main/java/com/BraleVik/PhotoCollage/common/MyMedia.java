/*
 * Static helpers for the app's image handling. They cover a temporary picture file on external
 * storage, MediaStore lookups that turn an image id into a content URI, a low-memory check, and
 * bitmap work: proportional resizing, vertical stacking, and rendering a View into a bitmap
 * through its drawing cache. getRealImage depends on getImageUri to find its source. The two
 * view-capture methods follow the same sequence: save the view's cache settings, build the cache,
 * copy it, then restore those settings. The only mutable state is mCaptureUri, which
 * removeTempImage consumes and clears.
 */
package com.BraleVik.PhotoCollage.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyMedia
{
	private final static String TAG = "com.morako.common.MyMedia";
	
	public static final int MAIN_PICTURE_WIDTH = 290;	
	public static final int MAIN_PICTURE_HEIGHT = 244;
	public static final int CROP_MAX_SIZE = 470;	

	public final static int RECODE_CROP_CALLERY_IMAGE 		= 123;
	public final static int RECODE_CROP_TAKEPICTURE_IMAGE 	= 124;
	public final static int THREAD_FAIL_MEDIA				= 17364;
	public final static int THREAD_LACK_MEMORY				= 17365;
	public final static Matrix mMatrix = new Matrix();

	public static final int MINIMUM_FREE_SIZE = 200;
	public static final String TEMP_PICTURE_FILENAME = "photo_temppicture.jpg";
	
	private static Uri mCaptureUri = null;
	
	public static final int RECODE_GET_TAKEPICTURE_IMAGE = 120;
	public static final int RECODE_GET_GALLERY_IMAGE = 119;
	
	public final static int FROM_CAMERA	= 126;
	public final static int FROM_GALLERY  = 125;
	
    /**
     * True only when the storage state equals MEDIA_MOUNTED, so read-only or removed storage gives
     * false.
     */
    private static boolean isSDCARDMounted(){
    	String status = Environment.getExternalStorageState();
    	
    	if(status.equals(Environment.MEDIA_MOUNTED)){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns a File for TEMP_PICTURE_FILENAME in the external storage root, or null when storage
     * is not mounted. createNewFile leaves an existing file untouched, and any exception is only
     * logged, so the returned File may not exist on disk.
     */
    public static File getTempFile(){
    	if(isSDCARDMounted()){
    		File f = new File(Environment.getExternalStorageDirectory(),TEMP_PICTURE_FILENAME);
    		
    		try {
				f.createNewFile();
			} catch (IOException e) {
			    Log.e("getTempFileError", e.toString());
			} catch (Exception e) {
			    Log.e("getTempFileError", e.toString());  
			}    		
    		return f;
    	}else{
    		return null;
    	}
    }
    
    /**
     * Does nothing while mCaptureUri is null. Otherwise it deletes the file at the URI's path, if
     * present, and clears the field, so a second call is a no-op.
     */
    public static void removeTempImage(){
    	if(mCaptureUri != null ){
    		File f = new File(mCaptureUri.getPath());
    		if(f.exists()){
    			f.delete();
    		}
    		mCaptureUri = null;
    	}
    }
	/**
	 * Sends THREAD_LACK_MEMORY when the free external size, as the integer parsed from
	 * Utils.FormatSize2, is below MINIMUM_FREE_SIZE; otherwise nothing is sent. Integer.parseInt
	 * throws NumberFormatException if that string is not a plain integer.
	 */
	public static void setFreeMemory(Activity act, Handler mhandler) {
		long freeMemory = Utils.GetAvailableExternalMemorySize();					
		int freeSizeByMB = Integer.parseInt(Utils.FormatSize2(freeMemory));
		
		if (freeSizeByMB < MINIMUM_FREE_SIZE){	
			mhandler.sendEmptyMessage(THREAD_LACK_MEMORY);		
		}			
	}	

    public static final Bitmap getResizedBitmap(Bitmap bm, int newWidth){
    	int width = bm.getWidth();
    	int height = bm.getHeight();
    	float ratio = (float) width/(float) height;
    	// Keeps the aspect ratio: a 1000x500 bitmap with newWidth 250 gives ratio 2.0 and
    	// newHeight 125, so both scale factors are 0.25.
    	float newHeight = newWidth/ratio;

    	Matrix matrix = new Matrix();
    	matrix.postScale((float) newWidth/width, newHeight/height);

    	Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

    	return resizedBitmap;
    }
	
    /**
     * Asks MediaStore for the MICRO_KIND thumbnail of the image with this id, using the
     * application context's resolver and no decode options.
     */
    public static final Bitmap getThumbnailImage(Activity a, long galleryIndex) {
        Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(
        		a.getApplicationContext().getContentResolver(), 
        		                galleryIndex,
        		                MediaStore.Images.Thumbnails.MICRO_KIND,
        		                null);
                return thumb;
        }
    
    // Loads the image downsampled by 4; returns null if the stream cannot be opened
    public static final Bitmap getRealImage(Activity a, long galleryIndex) {
        Bitmap image = null;
        Uri imgpath = getImageUri(a,galleryIndex);
         
        
		BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
		// A sample size of 4 keeps one pixel in four along each axis, so a 4000x3000 photo decodes
		// to about 1000x750 and uses roughly a sixteenth of the memory.
		bmpOpt.inSampleSize = 4;
		try {
			InputStream in = a.getContentResolver().openInputStream(imgpath);
			image = BitmapFactory.decodeStream(in, null, bmpOpt);
			in.close();
		} catch (IOException e) {
			
		}
		                
                return image;
        }
	
    /**
     * Looks up the row by _ID among external images and returns a content URI string built from
     * that _ID, or null when no row matches. DATE_TAKEN only appears in the projection and sort
     * order; with a single id the sort has no effect.
     */
    public static final String getImagePath(Activity a, long imgid){
    	ContentResolver crThumb = a.getContentResolver();
    
    String filePath = null;
     
    	final String[] projection = {    		
    			MediaStore.Images.Media._ID,
    			MediaStore.Images.Media.DATE_TAKEN  
    	};
    // THE WHERE CLAUSE STRING
     
    String selections = MediaStore.Images.Media._ID + "=?";  
    // The id is passed as a bound selection argument instead of being spliced into the SQL text.
    String[] selectionArgs = {String.valueOf(imgid)};
     
    //SORT ORDER STRING
     
    String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
     
    Cursor cur = crThumb.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selections, selectionArgs, sortOrder);
     
    if(!cur.moveToFirst()) {
           
            filePath = null;
    } else {
             // Builds the string from the external images base plus the row's _ID; for example, id
             // 42 ends in /images/media/42.
             filePath = "content://media/external/images/media/" + cur.getString(cur.getColumnIndex(projection[0]));
    }
    cur.close();
     
    return filePath;

    }
    
    /**
     * Draws the bitmaps top to bottom at x=0 on a 410-pixel-wide ARGB_8888 canvas, with a 10-pixel
     * gap between neighbours. Wider images are clipped on the right, and narrower ones leave
     * transparent space.
     */
    final public static Bitmap combineImages( Bitmap[] images)   
    {   
        Bitmap cs = null;   
           
        int width = 410;   
        int height = 0;   
           
        int cmpCount = images.length;
        
        for(int i=0; i < cmpCount; i++){
        	height += images[i].getHeight();
        }
        
        
        int extraPixel = 10;
        // Gaps go only between images: heights 100, 200 and 150 give 450 + 2*10 = 470. An empty
        // array gives -10, which createBitmap rejects with an exception.
        height +=  (cmpCount - 1) * extraPixel;
        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);   
           
        Canvas comboImage = new Canvas(cs);   
           
        int top = 0;   
        for(int i = 0 ; i < cmpCount; i++)   
        {   

        	Bitmap b = images[i];
        	comboImage.drawBitmap(b,0f,top,null);
        	// Moves past the bitmap just drawn plus one gap, which matches the height summed
        	// above.
        	top += b.getHeight() + extraPixel;
        }
        
           
        return cs;   
    } 

    /**
     * Runs the same query as getImagePath but parses the built string into a Uri, and returns null
     * when no row has that id.
     */
    public static final Uri getImageUri(Activity a, long imgid){
   	ContentResolver crThumb = a.getContentResolver();
    
    	final String[] projection = {    		
    			MediaStore.Images.Media._ID, 
    			MediaStore.Images.Media.DATE_TAKEN  
    	};
    // THE WHERE CLAUSE STRING
    
    String selections = MediaStore.Images.Media._ID + "=?";  
    String[] selectionArgs = {String.valueOf(imgid)};
    
    //SORT ORDER STRING
    
    String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
    
    Cursor cur = crThumb.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selections, selectionArgs, sortOrder);
    
    Uri newuri =null;
    if(!cur.moveToFirst()) {
        newuri	 = null;
    } else {
		String uri = "content://media/external/images/media/"+ cur.getString(cur.getColumnIndex(projection[0]));
		
		newuri = Uri.parse(uri);
		Log.i("TAG","newuri   " + newuri);
        }
    cur.close();
     
    	return newuri;

	} 
    
    /**
	 * Renders the view into a bitmap scaled up to a 3.5:5 frame.
	 * @param v the view to render
	 * @return the scaled bitmap, or null if the drawing cache could not be built
	 */
	public static final Bitmap getViewBitmap(final View v) 
	{
		// Clearing focus and pressed state keeps those highlight states out of the captured image.
		v.clearFocus();
		v.setPressed(false);

		// The caching flag and cache background colour saved here are restored on both paths
		// below.
		final boolean willNotCache = v.willNotCacheDrawing();		
		v.setWillNotCacheDrawing(false);
		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		
		final int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		// A cache built over a non-transparent background is discarded, so the rebuild uses the
		// transparent colour.
		if (color != Color.TRANSPARENT) {
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();

		final Bitmap bitmap;
		if (cacheBitmap == null)
		{
			Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
			bitmap = null;
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}
		else
		{	
	           Log.e("bralevik_test", String.format("cache: width=%d, height=%d", cacheBitmap.getWidth(), cacheBitmap.getHeight())); 
            
			
			Matrix _matrixScale = new Matrix();
			
			float _fCacheBmpW = cacheBitmap.getWidth();
			float _fCacheBmpH = cacheBitmap.getHeight();
			float _fDstW, _fDstH;
			// Cross-multiplying compares aspect ratios without division. When the view is
			// relatively taller than the target, the width is fixed (at least SAVE_FILE_MIN_WIDTH)
			// and the height is derived from it; otherwise the height is fixed and the width is
			// derived.
			if(GlobalConst.SAVE_FILE_WIDTH_SCALE * _fCacheBmpH > GlobalConst.SAVE_FILE_HEIGHT_SCALE * _fCacheBmpW)
			{
				_fDstW = Math.max(_fCacheBmpW, GlobalConst.SAVE_FILE_MIN_WIDTH);
				_fDstH = GlobalConst.SAVE_FILE_HEIGHT_SCALE * _fDstW / GlobalConst.SAVE_FILE_WIDTH_SCALE;
			}
			else
			{
				// SAVE_FILE_MIN_HEIGHT (914.2857) is 640 * 5 / 3.5, so either branch gives at least a
				// 640x914 frame.
				_fDstH = Math.max(_fCacheBmpH, GlobalConst.SAVE_FILE_MIN_HEIGHT);
				_fDstW = GlobalConst.SAVE_FILE_WIDTH_SCALE * _fDstH / GlobalConst.SAVE_FILE_HEIGHT_SCALE;
			}
			
			// Each axis gets its own factor, so the cache maps exactly onto the target size. When
			// the source aspect differs from the target, one axis is stretched more than the other
			// rather than cropped or padded.
			float _fScaleW = _fDstW / _fCacheBmpW;
			float _fScaleH = _fDstH / _fCacheBmpH;
			
			_matrixScale.setScale(_fScaleW, _fScaleH);
			
			bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight(), _matrixScale, true);
			
			Log.e("bralevik_test", String.format("bitmap: width=%d, height=%d", bitmap.getWidth(), bitmap.getHeight())); 
            
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}

		return bitmap;
	}
	

	/**
	 * Uses the same capture and restore sequence as getViewBitmap, but copies the cache at its own
	 * size with no scaling matrix.
	 */
	public static final Bitmap getViewOriginalBitmap(final View v) 
	{
		v.clearFocus();
		v.setPressed(false);

		final boolean willNotCache = v.willNotCacheDrawing();		
		v.setWillNotCacheDrawing(false);
		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		
		final int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

		if (color != Color.TRANSPARENT) {
			v.destroyDrawingCache();
		}

		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();

		final Bitmap bitmap;
		if (cacheBitmap == null)
		{
			Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
			bitmap = null;
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}
		else
		{	
	           Log.e("bralevik_test", String.format("cache: width=%d, height=%d", cacheBitmap.getWidth(), cacheBitmap.getHeight())); 
            
			bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
			
			Log.e("bralevik_test", String.format("bitmap: width=%d, height=%d", bitmap.getWidth(), bitmap.getHeight())); 
            
			v.destroyDrawingCache();
			v.setWillNotCacheDrawing(willNotCache);
			v.setDrawingCacheBackgroundColor(color);
		}

		return bitmap;
	}
	
}
