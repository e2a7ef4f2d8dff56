/*
 * Loads a URL into an ImageView at a fixed target size through the Universal Image Loader
 * singleton, which must already be initialised. The setters only store options. loadImage builds
 * fresh display options from them on every call, so changes affect later loads only.
 */
package com.zenvedex.imagecache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

// 按给定尺寸加载网络图片到 ImageView（由 Universal Image Loader 完成下载与缓存）
public class ImageFetcher {
	private final int width;
	private final int height;
	/**
	 * Null until addImageCache is called, which means memory cache on and disk cache off.
	 */
	private ImageCache.ImageCacheParams cacheParams;
	private boolean fadeIn = true;
	private boolean round;
	/**
	 * Stays 0 unless set, which gives a corner radius of 0.
	 */
	private float percent;
	private int loadingImage;

	public ImageFetcher(Context context, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		this.cacheParams = cacheParams;
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/**
	 * Rounded corners take priority over fade-in; both never apply at once.
	 */
	public void setSetRound(boolean round) {
		this.round = round;
	}

	// 圆角占边长的比例
	public void setPercent(float percent) {
		this.percent = percent;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void loadImage(String url, ImageView imageView) {
		// The radius is the shorter side times percent, truncated, so 100x80 with percent 0.5
		// gives 40 px. Otherwise the image fades in over 300 ms or is shown plainly. The loading
		// image doubles as the failure image.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage).showImageOnFail(loadingImage)
				.cacheInMemory(cacheParams == null || cacheParams.memoryCacheEnabled).cacheOnDisk(cacheParams != null)
				.displayer(round ? new RoundedBitmapDisplayer((int) (Math.min(width, height) * percent))
						: fadeIn ? new FadeInBitmapDisplayer(300) : new SimpleBitmapDisplayer())
				.build();
		// ImageSize asks the loader to decode to about width by height rather than full size; the
		// two nulls mean no loading listener and no progress listener.
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView), options,
				new ImageSize(width, height), null, null);
	}
}
