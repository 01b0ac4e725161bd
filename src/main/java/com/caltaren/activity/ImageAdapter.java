package com.caltaren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.caltaren.util.ImageDownloader;
import com.caltaren.util.ImageFileCache;
import com.caltaren.util.ImageMemoryCache;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private ImageMemoryCache memoryCache = null;
    private ImageFileCache diskCache = null;
    private Intent intent;

    private int[] drawableIds = {
            R.drawable.chatfrom_bg_normal
    };

    public ImageAdapter(Context c, Intent intent) {
        this.context = c;
        this.intent = intent;
        memoryCache = new ImageMemoryCache(c);
        diskCache = new ImageFileCache();
    }

    public Bitmap loadImage(String key) {
        Bitmap bitmap = memoryCache.getBitmap(key);
        if (bitmap == null) {
            bitmap = diskCache.getImage(key, false);
            if (bitmap == null) {
                bitmap = ImageDownloader.downloadBitmap(key);
                if (bitmap != null) {
                    diskCache.saveBitmap(bitmap, key);
                    memoryCache.addBitmap(key, bitmap);
                }
            } else {
                memoryCache.addBitmap(key, bitmap);
            }
        }
        return bitmap;
    }

    public int getCount() {
        return drawableIds.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Bitmap bitmap = loadImage(intent.getExtras().getString("img_url"));
    	MyImageView iv = new MyImageView(context,bitmap.getWidth(),bitmap.getHeight());
        iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        iv.setImageBitmap(bitmap);
        return iv;
    }
}
