package com.dratavia.debug.library

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Log lines of the debug panel. [items] holds every line; the list shows those at or above the log
 * level that match the query: an optional "tag:<TAG>" prefix (the line's tag must follow "tag:"
 * exactly) and then free text the tag or message must contain, ignoring case.
 * [add] may run on any thread; the lists are guarded by [lock] and notifies go to the main thread.
 */
class LogListAdapter(context: Context) : RecyclerView.Adapter<LogListAdapter.LogViewHolder>(), Filterable {

    private val inflater = LayoutInflater.from(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = Any()

    val items: MutableList<LogEntry> = ArrayList()
    private val shown: MutableList<LogEntry> = ArrayList()
    private var logLevel = Log.VERBOSE

    private val logFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val q = constraint?.toString() ?: ""
            val result = synchronized(lock) {
                items.filter { matches(it, q) }
            }
            return FilterResults().apply {
                values = result
                count = result.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            synchronized(lock) {
                shown.clear()
                shown.addAll(results.values as List<LogEntry>)
            }
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = logFilter

    /** Lines below [level] (an android.util.Log priority) are hidden from the next filtering on. */
    fun setLogLevel(level: Int) {
        synchronized(lock) {
            logLevel = level
        }
    }

    fun add(entry: LogEntry, query: String, visible: Boolean) {
        synchronized(lock) {
            items.add(entry)
            if (matches(entry, query)) {
                shown.add(entry)
            }
        }
        if (visible) {
            mainHandler.post { notifyDataSetChanged() }
        }
    }

    /** Drops the [n] oldest lines. */
    fun removeFirst(n: Int) {
        synchronized(lock) {
            val dropped = items.subList(0, Math.min(n, items.size))
            // shown keeps the order of items, so the dropped lines it holds are its first ones.
            val droppedSet = Collections.newSetFromMap(IdentityHashMap<LogEntry, Boolean>())
            droppedSet.addAll(dropped)
            var shownDropped = 0
            while (shownDropped < shown.size && shown[shownDropped] in droppedSet) shownDropped++
            shown.subList(0, shownDropped).clear()
            dropped.clear()
        }
        mainHandler.post { notifyDataSetChanged() }
    }

    fun clear() {
        synchronized(lock) {
            items.clear()
            shown.clear()
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = synchronized(lock) { shown.size }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        return LogViewHolder(inflater.inflate(R.layout.item_debug_log, parent, false))
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val entry = synchronized(lock) { shown.getOrNull(position) } ?: return
        holder.text.text = String.format("%s %s/%s: %s", entry.time, levelChar(entry.priority), entry.tag, entry.message)
        holder.text.setTextColor(levelColor(entry.priority))
    }

    /** Caller holds [lock]. */
    private fun matches(entry: LogEntry, q: String): Boolean {
        if (entry.priority < logLevel) return false
        var text = q
        if (q.startsWith(TAG_PREFIX)) {
            if (!q.startsWith(TAG_PREFIX + entry.tag)) return false
            text = q.substring(TAG_PREFIX.length + entry.tag.length)
        }
        text = text.trim()
        return text.isEmpty() || entry.message.contains(text, true) || entry.tag.contains(text, true)
    }

    private fun levelChar(priority: Int): String = when (priority) {
        Log.VERBOSE -> "V"
        Log.DEBUG -> "D"
        Log.INFO -> "I"
        Log.WARN -> "W"
        Log.ERROR -> "E"
        else -> "A"
    }

    private fun levelColor(priority: Int): Int = when (priority) {
        Log.VERBOSE -> Color.parseColor("#BDBDBD")
        Log.DEBUG -> Color.parseColor("#64B5F6")
        Log.INFO -> Color.parseColor("#81C784")
        Log.WARN -> Color.parseColor("#FFB74D")
        else -> Color.parseColor("#E57373")
    }

    class LogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById<TextView>(R.id.tv_log)!!
    }

    companion object {
        private const val TAG_PREFIX = "tag:"
    }
}
