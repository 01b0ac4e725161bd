/*
 * An ImageView limited to the given width and height that keeps the image's aspect ratio.
 */
package com.caltaren.activity;

import android.content.Context;
import android.widget.ImageView;

/**
 * 按图片原尺寸为上限显示，不放大
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, int width, int height) {
		super(context);
		setAdjustViewBounds(true);
		setMaxWidth(width);
		setMaxHeight(height);
	}
}
