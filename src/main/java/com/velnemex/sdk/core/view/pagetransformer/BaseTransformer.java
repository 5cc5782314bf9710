package com.velnemex.sdk.core.view.pagetransformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A page transformer that hands each page's position to onTransform. */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
