/*
 * Hosts an in-app debug panel with a live, filterable list of log lines and buttons that either
 * pass actions to a DebugActionListener or close the panel through DebugFragmentController. Log
 * lines arrive through log() as a LogReceiver, even before the view exists, and build up in one
 * LogListAdapter created at construction. Every filter query is tagFilter followed by the text in
 * log_filter. The tag switch, the level radio group and the text box each re-run that query.
 * Scrolling slides the button panel and decides whether new lines keep the list pinned to its last
 * row.
 */
package com.dratavia.debug.library

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.Toast

import androidx.core.util.PatternsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dratavia.debug.library.recycleview.WrapContentLinearLayoutManager
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.log.LogReceiver
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.utils.ScreenUtils
import com.dratavia.kidreading.basic.utils.ToastUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DebugFragment constructor(private val controller: DebugFragmentController) : Fragment(),
    LogReceiver, View.OnClickListener {
    interface DebugActionListener {
        fun onUrlConfirmed(url: String)
        fun onRefresh(v: View)
        fun onEnableTonic(v: View)
        fun onDisableTonic(v: View)
        fun onClearTonicCache(v: View)
    }

    private var listener: DebugActionListener? = null
    /**
     * Built with the application context rather than the fragment's, so lines can be stored while
     * no view or activity is attached.
     */
    private val logAdapter = LogListAdapter(BaseApplication.getContext())
    private var logCount = 0
    /**
     * True while the last adapter row is visible; log() scrolls to new lines only then, so reading
     * older lines is not interrupted.
     */
    private var autoScroll = true
    /**
     * One Date is reused and reset to the current time for each line; the formatter below uses a
     * fixed locale, so timestamps do not follow the device language.
     */
    private val date = Date()
    private val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK)
    /**
     * Prefix put in front of every filter query; showWebSwitch clears it to an empty string when
     * turned off.
     */
    private var tagFilter = "tag:DWebView"
    private var infoText: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_debug, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Shifting the panel by minus its own top puts it back at 0, undoing any slide left
            // from scrolling.
            buttonPanel.offsetTopAndBottom(-buttonPanel.top)
            log_list?.scrollToPosition(logAdapter.itemCount - 1)
            logAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log_list.layoutManager = WrapContentLinearLayoutManager(view.context)
        log_list.adapter = logAdapter
        log_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Bound for the panel's bottom in pixels: the offsets below keep bottom between 0 and
            // this value; e.g. bottom 100 with dy 30 moves it up to 70, while dy 150 moves it only
            // 100, to 0.
            private val threshold = ScreenUtils.dp2px(context, 148f)
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Slide the button panel out of view while scrolling down and back in while scrolling up
                if (buttonPanel.bottom <= threshold) {
                    when {
                        dy > 0 && buttonPanel.bottom != 0 -> buttonPanel.offsetTopAndBottom(
                            -(Math.min(dy, buttonPanel.bottom))
                        )
                        dy < 0 && buttonPanel.bottom != threshold -> buttonPanel.offsetTopAndBottom(
                            Math.min(Math.abs(dy), threshold - buttonPanel.bottom)
                        )
                        else -> {
                        }
                    }
                }
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // E.g. with 50 rows and row 49 last visible this is true; any scroll that leaves
                // the end makes it false.
                autoScroll = (layoutManager.findLastVisibleItemPosition()
                        == recyclerView.adapter?.itemCount?.minus(1))
            }
        })
        log_filter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                logAdapter.filter?.filter(tagFilter + s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        radio_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.verbose -> logAdapter.setLogLevel(Log.VERBOSE)
                R.id.debug -> logAdapter.setLogLevel(Log.DEBUG)
                R.id.info -> logAdapter.setLogLevel(Log.INFO)
                R.id.warn -> logAdapter.setLogLevel(Log.WARN)
                R.id.error -> logAdapter.setLogLevel(Log.ERROR)
            }
            // Re-runs the current query so the new level takes effect on the rows already shown.
            logAdapter.filter?.filter(tagFilter + log_filter.text)
        }
        change_url.setOnActionClickListener(urlViewListener)

        btn_close.setOnClickListener(this)
        btn_refresh.setOnClickListener(this)
        btn_setting.setOnClickListener(this)
        btn_clear_log.setOnClickListener(this)
        enable_tonic.setOnClickListener(this)
        disable_tonic.setOnClickListener(this)
        clear_tonic_cache.setOnClickListener(this)
        showWebSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            tagFilter = if (isChecked) "tag:DWebView" else ""
            logAdapter.filter?.filter(tagFilter + log_filter.text)
        }
        // Starting state is set after the listeners are attached: web tag filter on and error
        // level selected.
        showWebSwitch.isChecked = true
        radio_group.check(R.id.error)
        // Applies text given to setInfoText before the view existed.
        tv_info.text = infoText
        log_list.scrollToPosition(logAdapter.itemCount - 1)
    }

    fun getListener(): DebugActionListener? {
        return listener
    }

    fun setListener(listener: DebugActionListener?) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                controller.dismiss()
            }
            // Refresh reports to the listener first and then closes the panel; the tonic buttons
            // below only forward the click and leave the panel open.
            R.id.btn_refresh -> {
                listener?.onRefresh(v)
                controller.dismiss()
            }
            R.id.btn_setting -> {
                change_url.visibility = View.VISIBLE
            }
            R.id.btn_clear_log -> {
                logAdapter.clear()
            }

            R.id.enable_tonic -> {
                listener?.onEnableTonic(v)
            }
            R.id.disable_tonic -> {
                listener?.onDisableTonic(v)
            }
            R.id.clear_tonic_cache -> {
                listener?.onClearTonicCache(v)
            }
        }
    }

    private val urlViewListener = object : ChangeUrlView.ActionClickListener {
        override fun onBack(view: ChangeUrlView, btn: Button) {
            view.visibility = View.GONE
        }

        override fun onConfirm(view: ChangeUrlView, url: String, btn: Button) {
            when {
                url.isEmpty() -> {
                    Toast.makeText(context, "空链接", Toast.LENGTH_LONG).show()
                }
                // Both checks must pass: e.g. example.com matches WEB_URL but fails
                // URLUtil.isValidUrl for lacking a scheme, so it is rejected; only a passing URL
                // reaches the listener and closes the panel.
                !PatternsCompat.WEB_URL.matcher(url).matches() || !URLUtil.isValidUrl(url) -> {
                    ToastUtils.show("链接格式不正确")
                }
                else -> {
                    listener?.onUrlConfirmed(url)
                    controller.dismiss()
                }
            }
        }
    }

    /**
     * Accepts every priority and tag; level filtering is left to the adapter through setLogLevel.
     */
    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return true
    }

    override fun log(priority: Int, tag: String?, message: String) {
        date.time = System.currentTimeMillis()
        // Each entry is added with the current query and the fragment's visibility; log_filter is
        // read null-safely because lines can arrive while no view exists.
        logAdapter.add(
            LogEntry(
                priority,
                tag ?: "Debug",
                message,
                dateFormat.format(date)
            ), tagFilter + (log_filter?.text ?: ""),
            isVisible
        )
        logCount++
        if (logCount % 200 == 0 && logAdapter.items.size > 10000) {
            val linesToClear = logAdapter.items.size - 10000
            logAdapter.removeFirst(linesToClear)
            Logger.d("truncating %d lines from log list to avoid out of memory errors", linesToClear)
        }
        if (autoScroll) {
            // Posted so the scroll runs after add() has returned; skipped when no view exists.
            log_list?.post {
                log_list?.scrollToPosition(logAdapter.itemCount - 1)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getController(): DebugFragmentController {
        return controller
    }

    interface DebugFragmentController {
        fun dismiss()
    }

    /**
     * Works without a view: the text is stored and reapplied in onViewCreated.
     */
    fun setInfoText(infoString: String) {
        tv_info?.text = infoString
        infoText = infoString
    }
}
