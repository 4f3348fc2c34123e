package com.dravilia.buyer.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public enum ImageController {
	INSTANCE;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mDefaultOptions;
    DisplayImageOptions customOptions;
    
	private ImageController() {
		mImageLoader = ImageLoader.getInstance();
	}

	public void init(Context appContext){
		
		// Both option sets cache in memory and on disk, show white for an empty URI, downsample by
		// powers of two and honour EXIF orientation; they differ only in the displayer.
		mDefaultOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(android.R.color.white)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .considerExifParams(true)
        .build();
		
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
        .diskCacheSize(50 * 1024 * 1024)
        .build();

        mImageLoader.init(config);
        
    	
    	// The 4 dp corner radius is converted to pixels for the screen density, so the corners
    	// keep the same physical size across densities.
    	customOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(android.R.color.white)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(ContextTools.dip2px(appContext, 4)))
        .build();
	}
	
	public void displayNetworkImage(ImageView iv, String url) {
		displayNetworkImage(ImageType.DEFAULT, iv, url);
	}
	
	public void displayNetworkImage(ImageType type, ImageView iv,
			String url) {
		mImageLoader.displayImage(url, iv, getImageOptions(type));
	}

	public void displayLocalImage(ImageView iv, String path) {
		displayLocalImage(ImageType.DEFAULT, iv, path);
	}
	
	public void displayLocalImage(ImageType type, ImageView iv,
			String path) {
		mImageLoader.displayImage("file://"+path, iv, getImageOptions(type));
	}
	
	private DisplayImageOptions getImageOptions( ImageType type ) {
		DisplayImageOptions ret = null;
		switch (type) {
		case DEFAULT:
			ret = mDefaultOptions;
			break;
		case CUSTOM:
			ret = customOptions;
			break;
		default:
			break;
		}
		return ret;
	}
	
	public static enum ImageType {
		DEFAULT,
		CUSTOM
	}
}
