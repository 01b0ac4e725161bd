/*
 * Shows one chat image in a Gallery set as the whole content view, with the adapter reading the
 * img_url extra from the launching intent.
 */
package com.caltaren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Gallery;

/**
 * 查看聊天中的图片，图片地址由 intent 的 img_url 给出
 */
public class ImageViewerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gallery gallery = new Gallery(this);
		gallery.setAdapter(new ImageAdapter(this, getIntent()));
		setContentView(gallery);
	}
}
