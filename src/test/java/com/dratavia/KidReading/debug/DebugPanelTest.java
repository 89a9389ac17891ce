/*
 * Checks the debug panel fragment tagged "debug_fragment_name", which a two-finger gesture near
 * the bottom-left corner toggles. The first test opens the panel and filters the log list by text,
 * level and tag. It then toggles and clears the Tonic runtime state and changes the backend URL
 * through the settings form. The second test shows that, with the panel open in one activity, the
 * gesture in another activity first closes it, and repeating the gesture opens it there.
 */
package com.dratavia.KidReading.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity;
import com.dratavia.debug.library.R;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.log.Logger2;
import com.dratavia.kidreading.basic.utils.ScreenUtils;
import com.dratavia.tonic.TonicEngine;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DebugPanelTest extends AppTest {

    /** Six two-finger lifts in the bottom-left corner. */
    private Fragment cornerGesture() {
        return cornerGesture(activity);
    }

    /**
     * Returns the fragment found after the gesture, or null when the gesture closed the panel.
     */
    private Fragment cornerGesture(MainWebViewActivity activity) {
        int h = ScreenUtils.getScreenHeight(activity);
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers are at x 50 and 150, 100 px above the bottom edge.
            coords[i].x = 50 + 100 * i;
            coords[i].y = h - 100;
        }
        for (int n = 0; n < 6; n++) {
            long t = SystemClock.uptimeMillis();
            // Each event lifts the pointer with index 1 of two; the index is packed into the
            // action with ACTION_POINTER_INDEX_SHIFT.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP
                    | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
        }
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("debug_fragment_name");
    }

    private Fragment panel() {
        return activity.getSupportFragmentManager().findFragmentByTag("debug_fragment_name");
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void cornerGestureOpensLogPanelWithItsActions() throws Exception {
        startApp();
        View view = cornerGesture().getView();
        assertTrue(view.isShown());

        Logger2.tag("DWebView").error("panel-line error");
        Logger2.tag("DWebView").info("panel-line info");
        Logger2.tag("Other").error("panel-line other");
        RecyclerView list = view.findViewById(R.id.log_list);
        ((EditText) view.findViewById(R.id.log_filter)).setText("panel-line");
        waitFor(() -> list.getAdapter().getItemCount() == 1);   // tag DWebView, level error
        ((RadioGroup) view.findViewById(R.id.radio_group)).check(R.id.info);
        // Info level adds the DWebView info line; the line tagged Other stays hidden until the
        // switch is pressed.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        view.findViewById(R.id.showWebSwitch).performClick();   // any tag
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        click(view, R.id.disable_tonic);
        assertFalse(TonicEngine.Companion.getInstance().getRuntime().isEnabled());
        click(view, R.id.enable_tonic);
        assertTrue(TonicEngine.Companion.getInstance().getRuntime().isEnabled());
        // Gives the clear button an InitialUrl to remove.
        TonicEngine.Companion.getInstance().getRuntime().resolveInitialUrl("http://127.0.0.1/old/");
        click(view, R.id.clear_tonic_cache);
        assertEquals("", BaseApplication.getContext().getSharedPreferences("tonic", Context.MODE_PRIVATE)
                .getString("InitialUrl", ""));

        click(view, R.id.btn_setting);
        EditText url = view.findViewById(R.id.et_url);
        // Input that is not a URL leaves the current URL unchanged.
        url.setText("not a url");
        click(view, R.id.btn_confirm);
        assertEquals(standIns.backend.url(), BaseApplication.getContext().getUrlConfig().getCurrentUrl());
        String next = standIns.backend.url("v2/");
        url.setText(next);
        click(view, R.id.btn_confirm);
        // A valid URL becomes current, is loaded into the WebView and closes the panel.
        assertEquals(next, BaseApplication.getContext().getUrlConfig().getCurrentUrl());
        assertEquals(next, shadowWebView().getLastLoadedUrl());
        assertNull(panel());

        // Reopening the panel with the gesture and pressing close also removes the fragment.
        click(cornerGesture().getView(), R.id.btn_close);
        assertNull(panel());
    }

    @Test
    public void gestureInAnotherActivityClosesThePanelThenOpensItThere() throws Exception {
        startApp();
        assertTrue(cornerGesture().getView().isShown());
        // The first activity is stopped, as when another activity comes in front of it.
        controller.pause().saveInstanceState(new Bundle()).stop();
        MainWebViewActivity second = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
        idle();

        // The first gesture in the second activity closes the panel and finds no fragment; panel()
        // still looks in the first activity.
        assertNull(cornerGesture(second));
        assertNull(panel());
        View view = cornerGesture(second).getView();
        assertTrue(view.isShown());
        click(view, R.id.btn_close);
    }
}
