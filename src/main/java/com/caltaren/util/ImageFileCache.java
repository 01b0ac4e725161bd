/*
 * Saves bitmaps as PNG files under caltaren/images on external storage, named after the cache key.
 * It reads them back either at full size or subsampled to about 240 px wide.
 */
package com.caltaren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的文件缓存，保存在存储卡的 caltaren/images 下。聊天列表取缩小的图，查看图片时取原图。
 */
public class ImageFileCache {

	private static final int THUMBNAIL_WIDTH = 240;

	private File getFile(String key) {
		File dir = new File(Environment.getExternalStorageDirectory(), "caltaren/images");
		return new File(dir, key.replaceAll("[^\\w.]", "_"));
	}

	public Bitmap getImage(String key, boolean thumbnail) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (thumbnail) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inJustDecodeBounds = false;
			// Example: a 1000 px wide image gives 1000/240 = 4 and decodes at a quarter of each
			// side; widths under 480 give 1 and load at full size.
			options.inSampleSize = Math.max(1, options.outWidth / THUMBNAIL_WIDTH);
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	public void saveBitmap(Bitmap bitmap, String key) {
		File file = getFile(key);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e("ImageFileCache", "saveBitmap", e);
		}
	}
}
