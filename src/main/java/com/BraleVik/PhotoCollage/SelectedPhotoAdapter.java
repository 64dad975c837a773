/*
 * Supplies a list or grid view with thumbnails of the photos selected for a collage, taking both
 * the count and each item's id from the shared static CollageContents.selectedThumbIds list.
 */
package com.BraleVik.PhotoCollage;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.BraleVik.PhotoCollage.common.MyMedia;

public class SelectedPhotoAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	
	private Context m_context;
	
	/**
	 * The context must be an Activity, because getView casts it to one to load thumbnails.
	 */
	public SelectedPhotoAdapter(Context context)
	{
		m_context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return CollageContents.selectedThumbIds.size();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		// A recycled view already holds its ViewHolder in its tag, so findViewById runs only once
		// per new view.
		if (view == null)
		{
			view = inflater.inflate(R.layout.col_selected_photo, null);
			holder = new ViewHolder();
			holder.imvThumbnail = (ImageView) view.findViewById(R.id.imv_collage); 
			view.setTag(holder);
		} else
		{
			holder = (ViewHolder) view.getTag();
		}
		
		// The position indexes the shared list directly, so that list must not shrink between
		// getCount and getView.
		Long lThumbId = CollageContents.selectedThumbIds.get(position);
		holder.imvThumbnail.setImageBitmap(MyMedia.getThumbnailImage((Activity)m_context, lThumbId));
		return view;
	}
	
	class ViewHolder
	{
		ImageView imvThumbnail;		
	}
}
