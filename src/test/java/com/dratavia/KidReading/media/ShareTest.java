/*
 * Drives the page's share request through its bottom sheet four times and checks the answer
 * returned for each request id: both share targets answer code -1 and close the sheet, while
 * cancelling or hiding the sheet answers 1. The test keeps one Dialog reference, and each later
 * postMessage shows that same dialog again.
 */
package com.dratavia.KidReading.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** share from the page: the sheet, then WeChat (not installed here) or cancel. */
public class ShareTest extends AppTest {

    @Test
    public void sheetSharesThroughWeChatOrCancels() throws Exception {
        startApp();
        JSONObject share = new JSONObject().put("shareType", "web").put("baseInfo", new JSONObject()
                .put("title", "Book").put("text", "Read with me").put("webUrl", standIns.backend.url("book"))
                .put("imageUrl", standIns.backend.url("cover.png")));

        postMessage("share", 1, share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.ll_share_timeline).performClick();
        idle();
        // idle() lets the click's outcome reach the page before the answer for id 1 is read.
        assertEquals(-1, answer(1).getInt("code"));
        assertFalse(sheet.isShowing());

        postMessage("share", 2, share);
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.ll_share_session).performClick();
        idle();
        assertEquals(-1, answer(2).getInt("code"));

        postMessage("share", 3, share);
        sheet.cancel();
        idle();
        assertEquals(1, answer(3).getInt("code"));
        assertFalse(sheet.isShowing());

        // swiped down until hidden: cancelled too
        postMessage("share", 4, share);
        // The behavior is found through the Material container that wraps the sheet's content;
        // setting STATE_HIDDEN has the same effect as a full swipe down, with no gesture needed.
        BottomSheetBehavior.from(sheet.findViewById(R.id.ll_share_timeline).getRootView()
                .findViewById(com.google.android.material.R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_HIDDEN);
        idle();
        assertEquals(1, answer(4).getInt("code"));
        assertFalse(sheet.isShowing());
    }
}
