/*
 * show creates the fragment, stores the OpenDialog and callback in fields, makes it non-cancelable
 * and shows it. onCreateView fills in the title and content and hides each one when it is empty.
 * It then inflates one TextView for each entry of the buttons JsonArray. A button given as a JSON
 * object is copied into an org.json JSONObject, which goes to the callback with the clicked view.
 * A primitive button gets a null bean.
 */
package com.dratavia.KidReading.bookbook.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.dratavia.KidReading.R
import com.dratavia.KidReading.bookbook.jsapi.OpenDialog

import org.json.JSONObject

/**
 * The page's dialog (openDialog): title, content and one view per button. Every button view
 * carries its index under R.id.buttonIndex; a click goes to the callback, which dismisses.
 */
class DialogManager : DialogFragment() {

    private var openDialog: OpenDialog? = null
    private var callback: DialogCallback? = null

    interface DialogCallback {
        fun onButtonClick(dialogManager: DialogManager, view: View, bean: JSONObject?)
    }

    companion object {
        fun show(fm: FragmentManager, tag: String, openDialog: OpenDialog, callback: DialogCallback): DialogManager {
            val dialog = DialogManager()
            dialog.openDialog = openDialog
            dialog.callback = callback
            // Only a button closes it, so the page always gets an answer.
            dialog.isCancelable = false
            dialog.show(fm, tag)
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_open, container, false)
        val titleView = view.findViewById<TextView>(R.id.tv_title)!!
        val contentView = view.findViewById<TextView>(R.id.tv_content)!!
        val buttonsLayout = view.findViewById<LinearLayout>(R.id.ll_buttons)!!

        val title = openDialog?.title
        titleView.text = title
        // Both null and empty hide the view.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        val content = openDialog?.content
        contentView.text = content
        contentView.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE

        val buttons = openDialog?.buttons
        if (buttons != null) {
            for (i in 0 until buttons.size()) {
                val button = buttons.get(i)
                // The Gson element is re-parsed from its JSON text so the callback gets an
                // org.json object; a plain string button gives null.
                val bean = if (button.isJsonObject) JSONObject(button.toString()) else null
                // For example, {"text":"OK"} shows OK and a bare "Cancel" shows Cancel; an object
                // without text shows an empty label.
                val textElement = if (button.isJsonObject) button.asJsonObject.get("text") else button
                val buttonView = inflater.inflate(R.layout.item_dialog_button, buttonsLayout, false) as TextView
                // A text that is itself an object or an array also falls back to an empty label.
                buttonView.text = if (textElement != null && textElement.isJsonPrimitive) textElement.asString else ""
                buttonView.setTag(R.id.buttonIndex, i)
                // callback is read at click time, so if none is set the click does nothing.
                buttonView.setOnClickListener { v -> callback?.onButtonClick(this, v, bean) }
                buttonsLayout.addView(buttonView)
            }
        }
        return view
    }
}
