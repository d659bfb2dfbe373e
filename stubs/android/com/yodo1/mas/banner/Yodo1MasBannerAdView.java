/*
 * Stand-in for the Yodo1 MAS ad SDK (stubs/, see README): no ad network is reached.
 */
package com.yodo1.mas.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty strip of banner height (50 dp). */
public class Yodo1MasBannerAdView extends View {

    public Yodo1MasBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                (int) (50 * getResources().getDisplayMetrics().density + 0.5f));
    }

    public void loadAd() {
    }
}
