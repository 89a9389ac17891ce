/*
 * Horizontal ProgressBar that hides itself once progress reaches 100 and shows again for any lower
 * value.
 */
package com.dratavia.KidReading.bookbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal page-load bar: shown while the page loads, gone at 100.
 */
public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style attribute gives a horizontal bar
        // even without a style in XML.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setVisibility(progress >= 100 ? GONE : VISIBLE);
    }
}
