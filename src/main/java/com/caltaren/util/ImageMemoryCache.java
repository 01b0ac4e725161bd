/*
 * Keeps decoded bitmaps in an LRU cache weighed by their byte counts, capped at one eighth of the
 * app's memory class.
 */
package com.caltaren.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存，占用应用可用内存的八分之一
 */
public class ImageMemoryCache {

	private final LruCache<String, Bitmap> cache;

	public ImageMemoryCache(Context context) {
		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass();
		// Example: a memory class of 64 MB gives 64*1024*1024/8 = 8388608 bytes; past that, the
		// least recently used bitmaps are evicted.
		cache = new LruCache<String, Bitmap>(memClass * 1024 * 1024 / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	public void addBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
