/*
 * Lets the user tick photos in one folder, chosen by the SEL_DIR_ID extra, in a grid of square
 * cells built from the shared CollageContents catalogue. Each tap flips the photo's selected flag
 * and updates together the folder's local count, the global selected and remaining counters and
 * the picked-id list. A new pick is refused once nothing remains. The folder count lives in
 * m_nSelCntInCurFolder while the screen is open and is written back to the folder on each exit.
 * Start returns RESULT_OK to the caller when the total is within the allowed range; the back key
 * returns RESULT_CANCELED.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BraleVik.PhotoCollage.CollageContents.CollageDir;
import com.BraleVik.PhotoCollage.CollageContents.CollageFile;
import com.BraleVik.PhotoCollage.common.GlobalConst;
import com.BraleVik.PhotoCollage.common.MyMedia;
import com.BraleVik.PhotoCollage.ui.HorizontalListView;

public class CollageImageSelectActivity  extends Activity implements View.OnClickListener
{
	ProgressDialog m_dlgWait = null;
	boolean m_bSelectAll = true;

	CollageDir m_curDir = null;
	/**
	 * Maps a grid position to that photo's index in CollageContents.collageFiles, in catalogue
	 * order.
	 */
	int[] m_arrFileIndexs;
	int m_nSelCntInCurFolder;
	int m_nSelectedDirId;
	int	m_nItemWidth;
	
	private HorizontalListView selectedImageList;
	private SelectedPhotoAdapter selectedPhotoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);
		
	    Display display = getWindowManager().getDefaultDisplay();
		// Cell width is the screen width minus one spacing per gap, including both edges, divided
		// by the column count. For example, a 720 px screen with 3 columns and 4 px spacing gives
		// (720 - 16) / 3 = 234 px.
		int _nScreenWidth = display.getWidth();
		int _nRealSpaceWidth = _nScreenWidth - getResources().getDimensionPixelSize(R.dimen.grid_item_spacing) * (getResources().getInteger(R.integer.grid_col_count)+1);
		m_nItemWidth = _nRealSpaceWidth / getResources().getInteger(R.integer.grid_col_count);
				
		selectedImageList = (HorizontalListView)findViewById(R.id.image_list);
		selectedPhotoAdapter = new SelectedPhotoAdapter(this);		
		selectedImageList.setAdapter(selectedPhotoAdapter);
		
		
		// INIT
		m_nSelectedDirId = getIntent().getIntExtra("SEL_DIR_ID", -1);
		// These early returns leave the buttons without listeners and m_arrFileIndexs unset.
		if(m_nSelectedDirId < 0)
		{
			return;
		}
		
		m_curDir = CollageContents.getCollageDirById(m_nSelectedDirId);
		if(m_curDir == null)
		{
			return;
		}
		
		// Start from the folder's current selection count
		m_nSelCntInCurFolder = m_curDir.m_nSelFileCnt;
		
		// The array is sized by a first count and filled by a second pass over the same list; the
		// two agree only while collageFiles does not change between them.
		m_arrFileIndexs = new int[CollageContents.getFileCntInDir(m_nSelectedDirId)];
		int nTotal = CollageContents.collageFiles.size();
		int nFileCntInDir = 0;
		for (int i = 0; i < nTotal; i++)
		{
			CollageFile _collageFile = CollageContents.collageFiles.elementAt(i);
			if(_collageFile.m_nDirId == m_nSelectedDirId)
			{
				m_arrFileIndexs[nFileCntInDir++] = i;
			}
		}
		
		showSelInfo();
		
		TextView txtSelFolderName =(TextView)findViewById(R.id.txtSelFolderName);
		txtSelFolderName.setText(m_curDir.m_strName);
		
		findViewById(R.id.btnCollageStart).setVisibility(View.VISIBLE);
		findViewById(R.id.btnCollageStart).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	
	/**
	 * Runs after onCreate and on each return to this screen. It drops stale checkbox references
	 * and gives the grid a fresh adapter that rereads the catalogue.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CollageContents.resetViewMember();
		showGridView();
	}
	
	private void showSelInfo()
	{
		TextView txtSelCnt =(TextView)findViewById(R.id.txtSelCnt);
		txtSelCnt.setText(String.valueOf(CollageContents.m_nSelectedPhotoCnt));
	}
	
	private void showGridView()
	{
		GridView imageGallery = (GridView) findViewById(R.id.PhoneImageGrid);
		PhotoAdapter		photoAdapter	= new PhotoAdapter();		
		imageGallery.setAdapter(photoAdapter);
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Finishing without setResult gives the caller RESULT_CANCELED, so it rebuilds its
			// rows.
			case R.id.btnBack:
				// store the selection count back into the folder
				m_curDir.m_nSelFileCnt = m_nSelCntInCurFolder;
				finish();
				break;
			case R.id.btnCollageStart:
				// Counts the picks in every folder, not only this one.
				int cnt = CollageContents.selectedThumbIds.size();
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
					m_curDir.m_nSelFileCnt = m_nSelCntInCurFolder;

					setResult(RESULT_OK);
					finish();
				}
				
				break;
			default:
				break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Looks the folder up again in case onCreate returned before setting it.
		if(m_curDir == null)
			m_curDir = CollageContents.getCollageDirById(m_nSelectedDirId);

		m_curDir.m_nSelFileCnt = m_nSelCntInCurFolder;
		Intent intent = new Intent();
		// return m_nSelectedDirId to indicate what folder was closed
		intent.putExtra("SEL_DIR_ID", m_nSelectedDirId);
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class PhotoAdapter extends BaseAdapter 		
	{
		private LayoutInflater	mInflater;
	
		public PhotoAdapter() 
		{
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Counted afresh on each call instead of being taken from m_arrFileIndexs.
		 */
		public int	getCount() {
			return CollageContents.getFileCntInDir(m_nSelectedDirId);
		}
	
		public Object getItem(int position) {
			return null;
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Recycled cells keep their size; only new ones get the square layout params.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.item_imagefile, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(m_nItemWidth, m_nItemWidth));
			}
			
			CollageFile _printFile = CollageContents.collageFiles.elementAt(m_arrFileIndexs[position]);

			Bitmap thumbBmp = MyMedia.getThumbnailImage(CollageImageSelectActivity.this, _printFile.m_lThumbnailId);
			((ImageView)convertView.findViewById(R.id.thumbImage)).setImageBitmap(thumbBmp);

			((CheckBox)convertView.findViewById(R.id.itemCheckBox)).setChecked(_printFile.m_bSelected);
			convertView.findViewById(R.id.itemCheckBox).setVisibility(View.VISIBLE);
			// The position tag lets the click handler find the right file after the cell is reused
			// for another position.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					CollageFile printFile = CollageContents.collageFiles.elementAt(m_arrFileIndexs[index]);
					// Deselecting is always allowed. The two global counters move in opposite
					// directions, so their sum stays at the cap.
					if(printFile.m_bSelected)
					{
						m_nSelCntInCurFolder--;
						printFile.m_bSelected = false;
						CollageContents.m_nSelectedPhotoCnt--;
						CollageContents.m_nRemainPhotoCnt++;
						
						CollageContents.selectedThumbIds.remove(Long.valueOf(printFile.m_lThumbnailId));
					}
					else
					{
						// This is where the MAX_COLLAGE_CNT cap is enforced, through the remaining count.
						if(CollageContents.m_nRemainPhotoCnt < 1)
						{
							Toast.makeText(CollageImageSelectActivity.this.getApplicationContext(), String.format(getResources().getString(R.string.msg_select_max), GlobalConst.MAX_COLLAGE_CNT), Toast.LENGTH_SHORT).show();
							return;
						}
						m_nSelCntInCurFolder++;
						printFile.m_bSelected = true;
						CollageContents.m_nSelectedPhotoCnt++;
						CollageContents.m_nRemainPhotoCnt--;
						
						// Adding the id here and removing it by Long value on deselect keep this
						// list matched to the selected files.
						CollageContents.selectedThumbIds.add(printFile.m_lThumbnailId);
					}
					showSelInfo();
					
					((CheckBox)v.findViewById(R.id.itemCheckBox)).setChecked(printFile.m_bSelected);
					// Only the tapped cell's checkbox is set directly; other cells redraw from
					// m_bSelected when getView runs again.
					selectedPhotoAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

}
