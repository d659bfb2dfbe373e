/*
 * Stand-in for the image loader of the Mintegral ad SDK (stubs/, see README).
 */
package com.mbridge.msdk.foundation.same.image;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onFinishLoad(Bitmap bitmap, String imageUrl);
}
