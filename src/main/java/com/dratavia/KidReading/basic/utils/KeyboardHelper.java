/*
 * attach installs a global layout listener on the first child of the activity's content frame. On
 * each layout pass, the listener compares the bottom of the visible frame with the last value it
 * saw. When the value changes, it sets the child's layout height to that bottom, or back to the
 * original height, and requests a new layout.
 */
package com.dratavia.kidreading.basic.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen windows do not resize for the soft keyboard. This shrinks the content view to the
 * visible frame while the keyboard shows and restores it when the keyboard hides.
 */
public final class KeyboardHelper {

    private final View content;
    private final ViewGroup.LayoutParams layoutParams;
    /**
     * Starts at 0, so the first layout pass normally applies a height.
     */
    private int usableHeightPrevious;
    private final int originalHeight;

    public static void attach(Activity activity) {
        // The registered listener captures this instance, which keeps it alive without a stored
        // reference.
        new KeyboardHelper(activity);
    }

    private KeyboardHelper(Activity activity) {
        ViewGroup contentFrame = activity.findViewById(android.R.id.content);
        content = contentFrame.getChildAt(0);
        layoutParams = content.getLayoutParams();
        originalHeight = layoutParams.height;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeIfNeeded);
    }

    private void resizeIfNeeded() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        int keyboardHeight = fullHeight - usableHeightNow;
        // The keyboard counts as shown when the visible bottom is more than a quarter of the root
        // height short. Example: a root of 2000 and a bottom of 1200 give 800 > 500, so the height
        // becomes 1200; a bottom of 1900 gives 100, which restores the original height.
        if (keyboardHeight > fullHeight / 4) {
            // keyboard shown
            layoutParams.height = usableHeightNow;
        } else {
            layoutParams.height = originalHeight;
        }
        content.requestLayout();
        // Recording the value means the layout pass triggered by requestLayout finds no change and
        // returns early.
        usableHeightPrevious = usableHeightNow;
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        // The bottom edge of the visible frame, in window coordinates, serves as the usable
        // height.
        return r.bottom;
    }
}
