/*
 * Checks the openDialog action. It shows a DialogFragment tagged OpenDialog with the page's title,
 * the page's content and one view per button in ll_buttons. Clicking a button given as an object
 * answers the callback with its index and the whole button object, closes the dialog and records
 * an openDialog pingback. A button given as plain text closes the dialog with no answer. tracked
 * gathers pingbacks from both the backend's received traces and the local cache, since the record
 * may sit in either one when it is checked.
 */
package com.dratavia.KidReading.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dratavia.KidReading.AppTest;
import com.dratavia.KidReading.R;
import com.dratavia.kidreading.pingback.TraceDataHelper;
import com.dratavia.kidreading.pingback.bean.TraceModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** openDialog: the page's dialog, answered with {buttonIndex, button}, tracked and closed. */
public class OpenDialogTest extends AppTest {

    private DialogFragment dialog() {
        // Returns null once the dialog is dismissed and removed from the fragment manager.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OpenDialog");
    }

    /** The openDialog pingbacks, cached or already uploaded to the stats stand-in. */
    private String tracked() {
        // String.valueOf turns the backend's trace list into text so a plain contains check can
        // search it; cached pingbacks are appended after it.
        StringBuilder all = new StringBuilder(String.valueOf(standIns.backend.traces()));
        for (TraceModel t : TraceDataHelper.INSTANCE.loadAllTraces()) all.append(t.getPingback());
        return all.toString();
    }

    private LinearLayout open(int callbackId, JSONArray buttons) throws Exception {
        postMessage("openDialog", callbackId, new JSONObject().put("title", "Well done")
                .put("content", "Read another book?").put("buttons", buttons));
        // requireView throws when the dialog has no view, which fails the test early.
        View view = dialog().requireView();
        assertEquals("Well done", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Read another book?", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        return view.findViewById(R.id.ll_buttons);
    }

    @Test
    public void dialogShowsPageTextAndAnswersTheClickedButton() throws Exception {
        startApp();
        finishPage();
        LinearLayout buttons = open(21, new JSONArray()
                .put(new JSONObject().put("text", "No"))
                .put(new JSONObject().put("text", "Yes").put("bookId", 7)));
        // The buttons keep the order of the array.
        assertEquals(2, buttons.getChildCount());
        assertEquals("No", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("Yes", ((TextView) buttons.getChildAt(1)).getText().toString());
        assertTrue(dialog().getDialog().isShowing());

        buttons.getChildAt(1).performClick();
        idle();
        // The button object comes back whole, including bookId, which is not its text.
        JSONObject data = answer(21).getJSONObject("data");
        assertEquals(0, answer(21).getInt("code"));
        assertEquals(1, data.getInt("buttonIndex"));
        assertEquals(7, data.getJSONObject("button").getInt("bookId"));
        assertNull(dialog());
        // waitFor retries until a pingback naming openDialog with index 1 appears in either place.
        waitFor(() -> tracked().contains("\"openDialog\"") && tracked().contains("\"index\":1"));
    }

    @Test
    public void textOnlyButtonClosesWithoutAnswerAndEmptyTitleIsHidden() throws Exception {
        startApp();
        finishPage();
        // No title is given, and the only button is a plain string.
        postMessage("openDialog", 22, new JSONObject().put("content", "Bye").put("buttons", new JSONArray().put("OK")));
        View view = dialog().requireView();
        assertEquals(View.GONE, view.findViewById(R.id.tv_title).getVisibility());
        TextView ok = (TextView) ((LinearLayout) view.findViewById(R.id.ll_buttons)).getChildAt(0);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        idle();
        // A text-only button sends no reply, so answer(22) stays null.
        assertNull(answer(22));
        assertNull(dialog());
    }
}
