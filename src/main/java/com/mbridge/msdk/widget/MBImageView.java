/*
 * Keeps the last bitmap it was given, and if that bitmap has been recycled by draw time, skips
 * drawing and asks the shared ImageLoader to fetch the image again from the stored URL. The result
 * goes back through setImageBitmap. Call setImageUrl first so a reload has a URL.
 */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mbridge.msdk.foundation.same.image.ImageLoader;
import com.mbridge.msdk.foundation.same.image.ImageLoaderListener;

public class MBImageView extends ImageView {
    /**
     * Last bitmap passed to setImageBitmap; null when none was set or the one passed was already
     * recycled.
     */
    private Bitmap bitmap=null;
    private String imageUrl;

    public MBImageView(Context context) {
        super(context);
    }

    public MBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MBImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap cannot be drawn; request the image again from its URL instead
        if(bitmap!=null&&bitmap.isRecycled()){
            if (getContext()!=null)
            {
                ImageLoader.getInstance(getContext()).load(imageUrl,new ImageLoaderListener() {
                    @Override
                    public void onFinishLoad(Bitmap bitmap, String imageUrl) {
                        // Goes through the override, so the recycled reference is replaced before
                        // the next draw.
                        setImageBitmap(bitmap);
                    }
                });
            }
        }else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // A bitmap already recycled on arrival is not tracked, so it never triggers a reload; the
        // view is cleared instead.
        if(bm!=null&&bm.isRecycled()){
            bitmap = null;
            super.setImageBitmap(null);
        }else{
            super.setImageBitmap(bm);
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
