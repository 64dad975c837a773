/*
 * Installs, once for the process, the image loader the thumbnail strips use, with a downloader
 * that can also read drawables out of other installed packages by name.
 */
package com.BraleVik.PhotoCollage;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.InputStream;

/**
 * Sets up the image loader that the thumbnail strips use, once for the process.
 */
public class CollageApplication extends Application
{
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new PackDrawableDownloader(this))
				.build());
	}

	/**
	 * Reads "drawable://name@package" from that extension pack's resources; "drawable://<id>"
	 * stays with the stock code.
	 */
	static class PackDrawableDownloader extends BaseImageDownloader
	{
		PackDrawableDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromDrawable(String imageUri, Object extra) {
			String strName = Scheme.DRAWABLE.crop(imageUri);
			int nAt = strName.indexOf('@');
			if (nAt < 0)
				return super.getStreamFromDrawable(imageUri, extra);

			// Text after the first '@' is the package, text before it the drawable name. A missing
			// package gives a null stream; an unknown name gives id 0, and the exception from
			// openRawResource propagates.
			String strPkgName = strName.substring(nAt + 1);
			try {
				Resources extensionResources = context.createPackageContext(strPkgName, 0).getResources();
				int nResId = extensionResources.getIdentifier("drawable/" + strName.substring(0, nAt), null, strPkgName);
				return extensionResources.openRawResource(nResId);
			} catch (NameNotFoundException e) {
				return null;
			}
		}
	}
}
