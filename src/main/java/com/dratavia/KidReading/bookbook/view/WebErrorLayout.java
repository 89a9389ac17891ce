package com.dratavia.KidReading.bookbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dratavia.KidReading.R;

/**
 * Page load error view with a retry button; the activity decides when it shows.
 */
public class WebErrorLayout extends FrameLayout {
    private Runnable retry;

    public WebErrorLayout(Context context) {
        this(context, null);
    }

    public WebErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_web_error, this, true);
        // Swallows touches so the failed page below cannot be used.
        setClickable(true);
        findViewById(R.id.btn_retry).setOnClickListener(v -> {
            if (retry != null) {
                retry.run();
            }
        });
    }

    public void setRetry(Runnable retry) {
        this.retry = retry;
    }
}
