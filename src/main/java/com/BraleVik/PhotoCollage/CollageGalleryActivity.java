/*
 * Shows every image folder found in the device media store as a row with its cover thumbnail, file
 * count and count of picked photos. Below them are a strip of picked photos and a start button. On
 * a fresh start it rebuilds the shared catalogue in CollageContents from a media query; when
 * opened with FROM_COLLAGE it keeps the existing catalogue and selection. Tapping a row opens the
 * per-folder selection screen for a result. When that screen returns OK, or the start button finds
 * an allowed count, it opens the square or the free collage editor and closes itself.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BraleVik.PhotoCollage.CollageContents.CollageDir;
import com.BraleVik.PhotoCollage.CollageContents.CollageFile;
import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.common.MyMedia;
import com.BraleVik.PhotoCollage.common.Utils;
import com.BraleVik.PhotoCollage.ui.HorizontalListView;

public class CollageGalleryActivity  extends Activity
{
	public final static int REQ_CODE_SEL_FOLDER = 2;
	
	Cursor m_cursor = null;
	private int count;

	private HorizontalListView selectedImageList;
	private SelectedPhotoAdapter selectedPhotoAdapter;
	
	/**
	 * Read from the SQUARE extra; decides which editor goCollageEditor opens.
	 */
	public boolean m_bSquareEdit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		// When true, the catalogue and selection built earlier are reused, so initData is skipped.
		boolean bFromCollage = getIntent().getBooleanExtra("FROM_COLLAGE", false);
		m_bSquareEdit = getIntent().getBooleanExtra("SQUARE", false);
		if (!bFromCollage)
		{
			initData();
		}
		
		selectedImageList = (HorizontalListView)findViewById(R.id.image_list);
		selectedPhotoAdapter = new SelectedPhotoAdapter(this);		
		selectedImageList.setAdapter(selectedPhotoAdapter);
		InitView();
		
		findViewById(R.id.btnCollageStart).setVisibility(View.VISIBLE);
		findViewById(R.id.btnCollageStart).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int cnt = CollageContents.selectedThumbIds.size();
				// A collage needs between MIN_COLLAGE_CNT and MAX_COLLAGE_CNT selected photos.
				if(cnt < GlobalConst.MIN_COLLAGE_CNT)
				{
					Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.msg_select_min), GlobalConst.MIN_COLLAGE_CNT), Toast.LENGTH_SHORT).show();
				}
				else
				if(cnt > GlobalConst.MAX_COLLAGE_CNT)
				{
					Toast.makeText(getApplicationContext(), String.format(getResources().getString(R.string.msg_select_max), GlobalConst.MAX_COLLAGE_CNT), Toast.LENGTH_SHORT).show();
				}
				else
				{
					goCollageEditor();
				}
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}
	
	
	/**
	 * Resets all shared state before the query, so a second launch neither stacks entries nor
	 * keeps old counts.
	 */
	private void initData()
	{
		CollageContents.collageFiles.clear();
		CollageContents.collageDirs.clear();
		CollageContents.selectedThumbIds.clear();
		CollageContents.m_nSelectedPhotoCnt = 0;
		CollageContents.m_nRemainPhotoCnt = GlobalConst.MAX_COLLAGE_CNT;

		String[] columns = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.SIZE };
		String orderBy = MediaStore.Images.Media._ID;
		// External images are tried first; a null cursor falls back to internal images and warns
		// the user.
		m_cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,	orderBy);
		if (m_cursor == null) {
			m_cursor = managedQuery(MediaStore.Images.Media.INTERNAL_CONTENT_URI, columns, null, null, orderBy);
			Toast.makeText(this, "Sorry, NO SD Card available! Please insert SDCARD or unplug from PC.", Toast.LENGTH_LONG).show();
		}

		int nColIndex_Id = m_cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
		int nColIndex_Size = m_cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
		int nColIndex_Data = m_cursor.getColumnIndex(MediaStore.Images.Media.DATA);

		count = m_cursor.getCount();
		for (int i = 0; i < count; i++) {
			m_cursor.moveToPosition(i);
			CollageFile _collageFile = new CollageFile();

			_collageFile.m_lThumbnailId = m_cursor.getInt(nColIndex_Id);
			_collageFile.m_lSize = m_cursor.getLong(nColIndex_Size);
			_collageFile.m_strFormattedSize = Utils.formatSize(_collageFile.m_lSize);
			// Entries whose path yields no name and folder are left out of the catalogue.
			if(_collageFile.setImagePathInfo(m_cursor.getString(nColIndex_Data)))
			{
				// check CollageDir
				int pos = _collageFile.m_strFullPath.lastIndexOf(_collageFile.m_strName);
				String strDirPath = _collageFile.m_strFullPath.substring(0, pos);
				
				int nDirId = CollageContents.getCollageDirId(strDirPath);
				// A new folder takes the cursor position of its first file as its id, so ids are
				// unique but not consecutive. Later files of the same folder are counted inside
				// getCollageDirId.
				if(nDirId < 0)
				{
					CollageDir _collageDir = new CollageDir();
					_collageDir.m_nId = i;
					_collageDir.m_strFullPath    	 = strDirPath;
					_collageDir.m_strName        	 = _collageFile.m_strFolderName;
					_collageDir.m_lMainThumbnailId	 = _collageFile.m_lThumbnailId; 
					_collageDir.m_nFileCnt			 = 1; 
	
					CollageContents.collageDirs.add(_collageDir);
					
					nDirId = i;
				}
				
				_collageFile.m_nDirId = nDirId;
				CollageContents.collageFiles.add(_collageFile);
			}
		}
	}

	
	/**
	 * Result from the folder screen: OK means a valid selection was confirmed there, so the editor
	 * opens at once. Anything else rebuilds the rows so their picked counts show the changes made
	 * in that screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQ_CODE_SEL_FOLDER)
		{
			if(resultCode == RESULT_OK)
			{
				goCollageEditor();
			}
			else
			{
				InitView();
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(m_cursor != null){
			m_cursor.close();
		}
	}
	
	
	/**
	 * Rebuilds the folder list from scratch on each call, removing old rows first so repeated
	 * calls do not duplicate them.
	 */
	private void InitView()
	{
		int nCount = CollageContents.collageDirs.size();
		LinearLayout _parentLayout = (LinearLayout)findViewById(R.id.layoutGallery);
		_parentLayout.removeAllViews();
		
		for(int i = 0; i < nCount; i++)
		{
			CollageDir	_printDir = CollageContents.collageDirs.elementAt(i);

			View _childView  = getLayoutInflater().inflate(R.layout.row_gallery,  null);
			_parentLayout.addView(_childView);

			TextView	txtDirName = (TextView)_childView.findViewById(R.id.txtDirName);
			txtDirName.setText(_printDir.m_strName);
			((TextView)_childView.findViewById(R.id.txtFileCnt)).setText(String.format("%d pictures", _printDir.m_nFileCnt));
			((TextView)_childView.findViewById(R.id.txtSelFileCnt)).setText(String.format("%d pictures", _printDir.m_nSelFileCnt));

			// A thumbnail failure leaves the row without an image instead of stopping the loop.
			try {
				Bitmap thumbBmp = MyMedia.getThumbnailImage(CollageGalleryActivity.this, _printDir.m_lMainThumbnailId);
				((ImageView)_childView.findViewById(R.id.imgDirMainPhoto)).setImageBitmap(thumbBmp);	
			} catch (Exception e) {
			}
			
			
			// The folder id is stored on the row view, so the click listener reads it back to know
			// which folder to open.
			_childView.setTag(_printDir.m_nId);
			_childView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					int nDirId = (Integer)v.getTag();
					
					Intent intent = new Intent(CollageGalleryActivity.this, CollageImageSelectActivity.class);
					intent.putExtra("SEL_DIR_ID", nDirId);
					overridePendingTransition(0, 0);
					startActivityForResult(intent, REQ_CODE_SEL_FOLDER);
				}
			});
			
		}
		((TextView)findViewById(R.id.txtSelCnt)).setText(String.valueOf(CollageContents.m_nSelectedPhotoCnt));
		selectedPhotoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Both branches finish this screen after starting the editor, so going back from the editor
	 * does not return here.
	 */
	private void goCollageEditor() {
		if(m_bSquareEdit)
		{
			Intent intent = new Intent(this, SquareEditActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			Intent intent = new Intent(this, CollageActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
