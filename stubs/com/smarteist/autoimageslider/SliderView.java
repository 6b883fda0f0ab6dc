// Stand-in for the autoimageslider SliderView (a library not served here): shows the adapter's
// current page and, once auto cycling is started, moves to the next page every few seconds.
// Indicator, animation, direction and colour settings are only recorded.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Shows a single page view at a time with no swiping and has no stopAutoCycle(), where the real
 * slider lets the user swipe between pages and can stop cycling.
 */
public class SliderView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = this::showNext;
    private SliderViewAdapter<?> adapter;
    private int position;
    private int scrollTimeInSec = 2;
    private boolean autoCycling;
    private IndicatorAnimationType indicatorAnimation;
    private SliderAnimations transformAnimation;
    private int autoCycleDirection;
    private int indicatorSelectedColor;
    private int indicatorUnselectedColor;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSliderAdapter(SliderViewAdapter<?> sliderAdapter) {
        if (adapter != null) {
            adapter.view = null;
        }
        adapter = sliderAdapter;
        adapter.view = this;
        position = 0;
        show();
    }

    /** Shows the page at the current position again, as it is now in the adapter. */
    void show() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            position = 0;
            return;
        }
        if (position >= count) {
            position = 0;
        }
        addView(adapter.createPage(this, position));
    }

    private void showNext() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 0) {
            // Always steps forward and wraps to the first page, whatever direction was set; with 3
            // pages the positions run 0, 1, 2, 0.
            position = (position + 1) % count;
            show();
        }
        handler.postDelayed(next, Math.max(1, scrollTimeInSec) * 1000L);
    }

    public void startAutoCycle() {
        autoCycling = true;
        handler.removeCallbacks(next);
        handler.postDelayed(next, Math.max(1, scrollTimeInSec) * 1000L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycling) {
            startAutoCycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        transformAnimation = animation;
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        indicatorSelectedColor = color;
    }

    public void setIndicatorUnselectedColor(int color) {
        indicatorUnselectedColor = color;
    }
}
