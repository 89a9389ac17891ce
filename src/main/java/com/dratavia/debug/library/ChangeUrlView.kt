/*
 * Debug view for choosing the backend URL. An editable field shows the current URL from the
 * application's URL config. Known URLs are listed as rows; tapping one fills the field. Back and
 * confirm taps go to one listener. Field and list are rebuilt from the config each time the view
 * becomes visible, replacing any typed text that was not confirmed.
 */
package com.dratavia.debug.library

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavia.kidreading.basic.base.BaseApplication

/**
 * Backend URL editor of the debug panel: an URL field prefilled with the current URL, the known
 * URLs (a tap copies one into the field), and back / confirm buttons reported to the
 * [ActionClickListener]. The list is refreshed each time the view is shown.
 */
class ChangeUrlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface ActionClickListener {
        fun onBack(view: ChangeUrlView, btn: Button)
        fun onConfirm(view: ChangeUrlView, url: String, btn: Button)
    }

    private val urlInput: EditText
    private val urlList: LinearLayout
    private val backButton: Button
    private val confirmButton: Button
    private var listener: ActionClickListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_change_url, this, true)
        // The !! makes a missing id in view_change_url fail immediately at construction.
        urlInput = findViewById<EditText>(R.id.et_url)!!
        urlList = findViewById<LinearLayout>(R.id.ll_urls)!!
        backButton = findViewById<Button>(R.id.btn_back)!!
        confirmButton = findViewById<Button>(R.id.btn_confirm)!!
        backButton.setOnClickListener { listener?.onBack(this, backButton) }
        confirmButton.setOnClickListener {
            // The URL is trimmed but not validated; an empty field is passed on as an empty
            // string.
            listener?.onConfirm(this, urlInput.text.toString().trim(), confirmButton)
        }
    }

    fun setOnActionClickListener(listener: ActionClickListener) {
        this.listener = listener
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only this view's own change to VISIBLE refreshes it; when an ancestor's visibility
        // changes, changedView is that ancestor and the call is ignored.
        if (changedView === this && visibility == View.VISIBLE) {
            showUrls()
        }
    }

    private fun showUrls() {
        // Without an application context or a URL config, the field and list keep their previous
        // contents.
        val urlConfig = BaseApplication.getContext()?.getUrlConfig() ?: return
        urlInput.setText(urlConfig.getCurrentUrl())
        // Old rows are removed first, so repeated showings do not stack duplicates.
        urlList.removeAllViews()
        val inflater = LayoutInflater.from(context)
        for (url in urlConfig.getUrlList()) {
            // Inflating with urlList as parent but without attaching gives the row its layout
            // params; addView attaches it afterwards.
            val row = inflater.inflate(R.layout.item_debug_url, urlList, false) as TextView
            row.text = url
            row.setOnClickListener { urlInput.setText(url) }
            urlList.addView(row)
        }
    }
}
