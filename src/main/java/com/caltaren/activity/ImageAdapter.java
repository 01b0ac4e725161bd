/*
 * Gallery adapter that shows one image, whose URL arrives in the launching Intent's "img_url"
 * extra. loadImage checks a memory cache, then a file cache, then downloads the image, filling the
 * faster caches on the way back. getView shows the in-memory bitmap if present; otherwise it shows
 * a default drawable and starts a background thread that runs loadImage. That thread posts
 * notifyDataSetChanged to the handler, so getView runs again and finds the image in memory. The
 * loading flag is shared between getView and that thread.
 */
package com.caltaren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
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
    /**
     * Bound to the looper of the thread that builds the adapter; the loader thread posts its UI
     * refresh through it.
     */
    private Handler handler = new Handler();
    /**
     * Set when a background load starts and not cleared here, so at most one load thread is
     * started per adapter instance.
     */
    private boolean loading = false;

    /**
     * Only its length is used, which fixes getCount at one item.
     */
    private int[] drawableIds = {
            R.drawable.chatfrom_bg_normal
    };

    public ImageAdapter(Context c, Intent intent) {
        this.context = c;
        this.intent = intent;
        memoryCache = new ImageMemoryCache(c);
        diskCache = new ImageFileCache();
    }

    /**
     * Runs on the loader thread and may do network and disk I/O. A downloaded bitmap is written to
     * both caches, and one found on disk is promoted to memory. A failed download returns null and
     * caches nothing.
     */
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
        // Every position shows the same URL, so position is ignored.
        final String url = intent.getExtras().getString("img_url");
        Bitmap bitmap = memoryCache.getBitmap(url);
        if (bitmap == null) {
            // 图片不在内存中时先显示默认图，在后台线程加载，加载成功后刷新
            if (!loading) {
                loading = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadImage(url) != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }).start();
            }
            // The placeholder is decoded again on each call while the real image is absent.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default);
        }
    	// The view is sized from the bitmap's own width and height, whether it is the placeholder
    	// or the loaded image.
    	MyImageView iv = new MyImageView(context,bitmap.getWidth(),bitmap.getHeight());
        iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        iv.setImageBitmap(bitmap);
        return iv;
    }
}
