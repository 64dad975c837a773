/*
 * Holds the app-wide photo catalogue in static fields: a list of folders, a list of image entries
 * that point to their folder by id, and the thumbnail ids picked for a collage. The gallery screen
 * fills these lists. The selection screen toggles entries and counters, and both screens read them
 * back through the lookup helpers here. The selected and remaining counters, the per-folder counts
 * and the picked-id list are kept in step by hand, so code that changes one of them must change
 * the others too.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;

import com.BraleVik.PhotoCollage.common.GlobalConst;

import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

public class CollageContents {

	/**
	 * Number of photos picked across all folders; it moves together with selectedThumbIds on every
	 * toggle and removal.
	 */
	public static int m_nSelectedPhotoCnt = 0;
	/**
	 * Starts at the MAX_COLLAGE_CNT cap. The grid click handler moves it opposite to
	 * m_nSelectedPhotoCnt, so the two always add up to the cap.
	 */
	public static int   m_nRemainPhotoCnt = GlobalConst.MAX_COLLAGE_CNT;
	
	public static Vector<CollageDir>	collageDirs  = new Vector<CollageDir>();
	public static Vector<CollageFile>	collageFiles = new Vector<CollageFile>();
	public static ArrayList<Long> 		selectedThumbIds = new ArrayList<Long>(); 

	/**
	 * Linear search by path that returns the folder id, or -1 if none matches. A hit also
	 * increments that folder's m_nFileCnt, so each call both finds and counts a file, and calling
	 * it twice for one file counts that file twice.
	 */
	public static int getCollageDirId(String dirPath)
	{
		int nResult = -1;
		
		int nDirCnt = collageDirs.size(); 
		for (int k = 0; k < nDirCnt; k++)
		{
			CollageDir _collageDir = collageDirs.elementAt(k);
			if (_collageDir.m_strFullPath.equals(dirPath))
			{
				nResult = _collageDir.m_nId;
				_collageDir.m_nFileCnt++;
				break;
			}
		}
		return nResult;
	}
	
	
	/**
	 * Returns null when no folder has the id.
	 */
	public static CollageDir getCollageDirById(int id)
	{
		CollageDir resultDir = null;
		int nDirCnt = collageDirs.size(); 
		for (int k = 0; k < nDirCnt; k++)
		{
			CollageDir _collageDir = collageDirs.elementAt(k);
			if (_collageDir.m_nId == id)
			{
				resultDir = _collageDir;
				break;
			}
		}
		return resultDir;
	}
	
	
	/**
	 * Scans every entry, so the cost grows with the whole library, not with the folder.
	 */
	public static int getFileCntInDir(int argDirId)
	{
		int nTotal = collageFiles.size();
		int nFileCntInDir = 0;
		for (int i = 0; i < nTotal; i++)
		{
			if(collageFiles.elementAt(i).m_nDirId == argDirId)
			{
				nFileCntInDir++;
			}
		}
		
		return nFileCntInDir;
	}
	

	public static void resetViewMember()
	{
		int nTotal = collageFiles.size();
		for (int i = 0; i < nTotal; i++)
		{
			collageFiles.elementAt(i).resetViewMember();
		}		
	}
	
	
	public static CollageFile getCollageFileByThumbId(long thumbId)
	{
		CollageFile collageFile = null;
		
		int nTotalCount = collageFiles.size();
		for (int i = 0; i < nTotalCount; i++)
		{
			collageFile = collageFiles.elementAt(i);
			if (collageFile.m_lThumbnailId == thumbId)
				return collageFile;
		}
		
		return null;
	}
	
	/**
	 * Deletes each selected file of the folder from storage and drops it from the lists, undoing
	 * its share of every counter. Removing through the iterator keeps the walk over collageFiles
	 * valid. Any exception returns false and keeps the removals already done; this includes an id
	 * that matches no folder or a context that is not an Activity.
	 */
	public static boolean removeSelectedFiles(Context context, int nDirId) {
		boolean bResult = false;
		try {
			CollageDir _collageDir = getCollageDirById(nDirId);
			
			ListIterator<CollageFile> iterator = collageFiles.listIterator();
			while (iterator.hasNext()) {
				CollageFile _collageFile = iterator.next();
				if (_collageFile != null && _collageFile.m_bSelected && _collageFile.m_nDirId == nDirId) {
					
					File file = new File(_collageFile.m_strFullPath);
	
			        if(file.exists()){
			        	file.delete();
			        }
			        iterator.remove();
			        _collageDir.m_nFileCnt--;
			        _collageDir.m_nSelFileCnt--;
			        selectedThumbIds.remove(Long.valueOf(_collageFile.m_lThumbnailId));
			        m_nSelectedPhotoCnt--;
			        m_nRemainPhotoCnt++;
				}
			}
			
			Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())); 
			((Activity) context).sendBroadcast(intent); 
			
			bResult = true;
		} catch (Exception e) {
		}
		
		return bResult;
	}
	
	
	
	
	public static class CollageDir {
		public int    m_nId    	    	= -1;
		public String m_strFullPath  	= null;
		public String m_strName      	= null;
		public long   m_lMainThumbnailId= 0; 
		public int    m_nFileCnt		= 0;
		public int    m_nSelFileCnt		= 0;
	}
	
	public static class CollageFile {
		public String m_strFullPath = null;
		public String m_strFormattedSize = null;
		public String m_strName     = null;
		public String m_strFolderName = null;
		public boolean m_bSelected  = false;
		public CheckBox m_checkbox	= null;
		public long 	m_lSize		= 0;
		public long 	m_lThumbnailId	= 0;
		public int 		m_nDirId	= -1;

		/**
		 * Splits on '/': for /sdcard/DCIM/a.jpg the parts are an empty string, sdcard, DCIM and
		 * a.jpg, which gives the name a.jpg and the folder DCIM. A path with no slash returns
		 * false, although the full path has already been stored.
		 */
		public boolean setImagePathInfo(String fullpath)
		{
			boolean bResult = false;
			try {
				m_strFullPath = fullpath;
				String[] subs = fullpath.split("\\/");
				if(subs.length < 2)
					return false;
	
				m_strName		= subs[subs.length-1];
				m_strFolderName = subs[subs.length-2];
				
				bResult = true;
			} catch (Exception e) {
			}
			
			return bResult;			
		}
		
		public CollageFile() {
			super();
			m_bSelected = false;
			m_checkbox	= null;
		}
		
		
		public void resetViewMember()
		{
			m_checkbox	= null;
		}
		
	}

}
