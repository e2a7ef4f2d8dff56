/*
 * Settings that ImageFetcher reads: handing it a params object turns on disk caching, and
 * memoryCacheEnabled decides the memory cache.
 */
package com.zenvedex.imagecache;

import android.content.Context;

// 图片缓存设置
public class ImageCache {

	public static class ImageCacheParams {
		public final String diskCacheDir;
		public boolean memoryCacheEnabled = true;
		public int compressQuality = 70;

		public ImageCacheParams(Context context, String diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
		}
	}
}
