package com.BraleVik.PhotoCollage.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BraleVik.PhotoCollage.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Vector;

public class FrameAdapter extends BaseAdapter {
	public Context mContext;
	
	// Loader
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared display settings: the stub drawable stands in while loading, for an empty URI and on
     * failure, and decoded images are cached in memory.
     */
    DisplayImageOptions options;
	
	// external frames
	public Vector<SkinInfo> m_vtExternalFrames;
	public Vector<SkinInfo> m_vtExternalSquareFrames;
	/**
	 * 38 built-in drawables, 29 templates followed by 9 square frames, occupying positions 0 to
	 * 37.
	 */
	private Integer[] m_arrFrames = {
			R.drawable.template_00,
			R.drawable.template_carpram2,
			R.drawable.template_carpram1,
			R.drawable.template_sophia_2,
			R.drawable.template_sophia_4,
			R.drawable.template_sophia_5,
			R.drawable.template_02v,
			R.drawable.template_04v,
			R.drawable.template_40,
			R.drawable.template_41,
			R.drawable.template_43,
			R.drawable.template_44,
			R.drawable.template_50,
			R.drawable.template_33,
			R.drawable.template_36,
			R.drawable.template_05f,
			R.drawable.template_70,
			R.drawable.template_71,
			R.drawable.template_74,
			R.drawable.template_75,
			R.drawable.template_51,
			R.drawable.template_52,
			R.drawable.template_53,
			R.drawable.template_54,
			R.drawable.template_55,
			R.drawable.template_59,
			R.drawable.template_34,
			R.drawable.template_35,
			R.drawable.template_37,
			R.drawable.square_frame_carpram1,
			R.drawable.square_frame_sophia_7,
			R.drawable.square_frame_01,
			R.drawable.square_frame_02,
			R.drawable.square_frame_03,
			R.drawable.square_frame_04,
			R.drawable.square_frame_05,
			R.drawable.square_frame_06,
			R.drawable.square_frame_07
	};

	public FrameAdapter(Context c) {
		mContext = c;
		
		options = new DisplayImageOptions.Builder()
    		.showStubImage(R.drawable.stub)
    		.showImageForEmptyUri(R.drawable.stub)
    		.showImageOnFail(R.drawable.stub)
    		.cacheInMemory(true)
    		.build();
							

    	// Queried once per adapter; GET_UNINSTALLED_PACKAGES also lists packages that were
    	// uninstalled but kept their data.
    	final List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(
    			PackageManager.GET_UNINSTALLED_PACKAGES
    			);
    	m_vtExternalSquareFrames = new Vector<SkinInfo>();
    	m_vtExternalFrames = new Vector<SkinInfo>();
    	Resources extensionResources;
    	final int jend = packages.size();
    	for( int j = 0; j < jend; ++j ) {
    		PackageInfo pi = packages.get(j);
    		// find an extension pack with a name that starts like ours
    		boolean dataPackage = pi.packageName.startsWith(GlobalConst.EXTENSION_PACKAGE_NAME);
    		
    		try
    		{
    			if(dataPackage)
    			{
    				Context extensionContext = mContext.createPackageContext(pi.packageName, 0);
    				extensionResources = extensionContext.getResources();
    				
    				// get an array of names for the skins this extension provides
    				int nFrameNameArrayId = extensionResources.getIdentifier("array/frames", null, pi.packageName);
    				// getIdentifier returns 0 when the pack has no frames array, so that case
    				// yields no frames instead of an exception.
    				String[] arrFrameResNames = nFrameNameArrayId == 0 ? new String[0] : extensionResources.getStringArray(nFrameNameArrayId);
    				
					// for each skin name, retrieve its resource id
    				for(int k = 0; k < arrFrameResNames.length; ++k)
    				{
    					int nResId = extensionResources.getIdentifier("drawable/" + arrFrameResNames[k], null, pi.packageName);
    					
    					// A name that does not resolve to a drawable in the pack gives 0 and is
    					// skipped.
    					if(nResId > 0)
    					{
    						// if this is a legitimate resource, create a new skin wrapper
    						SkinInfo exItem = new SkinInfo(pi.packageName, arrFrameResNames[k]);
    						// and add to the vector
        					m_vtExternalFrames.add(exItem);
    					}
    				}
    				
    				// get an array of names for the square frames this extension provides
    				nFrameNameArrayId = extensionResources.getIdentifier("array/square_frames", null, pi.packageName);
    				arrFrameResNames = extensionResources.getStringArray(nFrameNameArrayId);
    				
					// for each skin name, retrieve its resource id
    				for(int k = 0; k < arrFrameResNames.length; ++k)
    				{
    					int nResId = extensionResources.getIdentifier("drawable/" + arrFrameResNames[k], null, pi.packageName);
    					
    					if(nResId > 0)
    					{
    						// if this is a legitimate resource, create a new skin wrapper
    						SkinInfo exItem = new SkinInfo(pi.packageName, arrFrameResNames[k]);
    						// and add to the vector
        					m_vtExternalSquareFrames.add(exItem);
    					}
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			// An exception for one package, such as a missing square_frames array, is logged
    			// and the scan moves on; entries already added from that package stay in the
    			// vectors.
    			e.printStackTrace();
    		}
    	}
		
	}

	public int getCount() {
		// For example, with 2 external frames and 3 external square frames, the count is 38 + 2 +
		// 3 = 43.
		int count = m_arrFrames.length + m_vtExternalFrames.size() + m_vtExternalSquareFrames.size();
        return count;
	}


	public Object getItem(int position) {
		// Positions 0 to 37 wrap a built-in id. In the 43-item example, position 39 returns
		// external frame 1 and position 40 returns square frame 0 (40 - 38 - 2).
		if(position < m_arrFrames.length)
			return new SkinInfo(true, m_arrFrames[position]);
		if(position < m_arrFrames.length + m_vtExternalFrames.size())
			return m_vtExternalFrames.elementAt(position - m_arrFrames.length);
		return m_vtExternalSquareFrames.elementAt(position - m_arrFrames.length - m_vtExternalFrames.size());
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View viewItem = convertView;
		// convertView is reused when the list recycles a row, so inflation happens only for new
		// rows.
		if (viewItem == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			viewItem = inflater.inflate(R.layout.item_bottom_list, null);
		}
		
		ImageView img = (ImageView) ((LinearLayout)viewItem.findViewById(R.id.layoutBgKindImg)).findViewById(R.id.image);
		
		SkinInfo _skinInfo = (SkinInfo)getItem(position);
		String strDrawableUri = "";
		if(_skinInfo.m_bIsResource)
			strDrawableUri = "drawable://" +  String.valueOf(_skinInfo.getResId());
		else
			strDrawableUri = "drawable://" +  _skinInfo.getExternalName();
		
		// The image loads asynchronously into img with the shared options and no listener.
		imageLoader.displayImage(strDrawableUri, img, options, null);

		return viewItem;
	}
}
