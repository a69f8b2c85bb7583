/*
 * A ViewPager whose page transformer dims pages by their distance from the centre when both
 * animation and fade are enabled, and otherwise leaves them opaque.
 */
package com.talrevio.sleepmusic.ypylibs.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** Pages fade by the fade factor as they move off centre. */
public class FadeViewPager extends ViewPager {
    private boolean animationEnabled;
    private boolean fadeEnabled;
    private float fadeFactor;

    public FadeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // position is 0 for the centred page and ±1 one page away, with distance capped at 1.
        // Example: factor 0.5 at position -0.4 gives alpha 0.8.
        setPageTransformer(false, (page, position) ->
                page.setAlpha(animationEnabled && fadeEnabled ? 1f - Math.min(1f, Math.abs(position)) * fadeFactor : 1f));
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeFactor(float factor) {
        fadeFactor = factor;
    }
}
