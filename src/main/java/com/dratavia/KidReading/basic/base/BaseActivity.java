package com.dratavia.kidreading.basic.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen. onCreate sets the layout and binds views but does not start the screen:
 * a subclass calls {@link #initContent()} once it decides to go on (for example not when it is
 * only brought to front and finishes).
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean contentInitialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        bindViews();
    }

    protected abstract int getLayoutResId();

    /**
     * Looks up the views of the layout; runs right after setContentView, so view fields are set
     * by the time onCreate returns.
     */
    protected void bindViews() {
    }

    /**
     * Runs {@link #init()} once.
     */
    protected void initContent() {
        if (contentInitialized) {
            return;
        }
        contentInitialized = true;
        init();
    }

    protected void init() {
        initData();
        initView();
    }

    protected void initData() {
    }

    protected void initView() {
    }
}
