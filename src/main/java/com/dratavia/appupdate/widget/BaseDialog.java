/*
 * Base AppCompat dialog that inflates a layout, makes it the content, and then calls the subclass
 * hooks initViews and bindListeners, in that order, from inside the constructor. Because the hooks
 * run during the superclass constructor, subclass field initializers have not run yet. A subclass
 * field given an initializer would overwrite whatever the hook assigned to it. Touches that land
 * outside a focused EditText hide the soft keyboard.
 */
package com.dratavia.appupdate.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.dratavia.appupdate.R;

public abstract class BaseDialog extends AppCompatDialog {
    /**
     * Set only by the constructors that take a layout; findViewById depends on it.
     */
    private View contentView;

    public BaseDialog(Context context) {
        super(context, R.style.XUpdate_Dialog);
    }

    public BaseDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        inflateLayout(layoutResId);
    }

    public BaseDialog(Context context, int layoutId) {
        this(context, R.style.XUpdate_Dialog, layoutId);
    }

    private void inflateLayout(int layoutId) {
        initContent(getLayoutInflater().inflate(layoutId, null));
    }

    private void initContent(View view) {
        setContentView(view);
        contentView = view;
        // This is only a default, because bindListeners runs afterwards and a subclass may change
        // it there.
        setCanceledOnTouchOutside(true);
        initViews();
        bindListeners();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }


    protected abstract void initViews();

    protected abstract void bindListeners();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog.onTouchEvent receives only touches that no view consumed, and only ACTION_DOWN
        // triggers the check, so the keyboard hides at most once per gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard(v);
            }
        }
        return super.onTouchEvent(event);
    }

    private static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean result = false;
        if ((v != null) && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            // Example: an EditText at left 40, top 100, 200 wide and 50 high gives right 240 and
            // bottom 150. A touch at (100, 120) is inside, and a touch at (100, 160) is outside.
            // Edges are exclusive, so a touch exactly on one counts as outside.
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            result = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return result;
    }

    private static void hideKeyboard(final View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns without acting when the input method service is unavailable.
        if (imm == null) return;
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
