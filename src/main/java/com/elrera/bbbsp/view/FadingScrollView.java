package com.elrera.bbbsp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that fades its bars while the content scrolls over the height of the fading view:
 * the action bar and the title bar fade in, the transparent bar fades out.
 */
public class FadingScrollView extends ScrollView {

    private View mActionBar, mTitleBar, mTransparentBar;
    private View mFadingHeightView;

    public FadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setView(View actionBar, View titleBar, View transparentBar) {
        mActionBar = actionBar;
        mTitleBar = titleBar;
        mTransparentBar = transparentBar;
    }

    public void setFadingHeightView(View view) {
        mFadingHeightView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mFadingHeightView == null || mActionBar == null) {
            return;
        }
        int fadingHeight = mFadingHeightView.getHeight();
        float ratio = fadingHeight <= 0 ? 1f : Math.min(1f, Math.max(0, t) / (float) fadingHeight);
        mActionBar.setAlpha(ratio);
        mTitleBar.setAlpha(ratio);
        mTransparentBar.setAlpha(1f - ratio);
    }
}
