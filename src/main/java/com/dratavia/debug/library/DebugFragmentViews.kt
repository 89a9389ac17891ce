/*
 * Each property calls DebugViews.find on every read and caches nothing, so it finds the fragment's
 * current view each time: null after the view is destroyed, the new widget after it is recreated.
 */
package com.dratavia.debug.library

import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// Views of layout fragment_debug under the names kotlinx.android.synthetic gave them (the Kotlin
// Android Extensions plugin is not available with Maven). Each is null while the fragment has no view.

internal val DebugFragment.buttonPanel get() = DebugViews.find<View>(this, R.id.buttonPanel)
/**
 * Reads made in different view lifecycles can return different instances, so hold a result only
 * while the same view is alive.
 */
internal val DebugFragment.log_list get() = DebugViews.find<RecyclerView>(this, R.id.log_list)
internal val DebugFragment.log_filter get() = DebugViews.find<EditText>(this, R.id.log_filter)
internal val DebugFragment.radio_group get() = DebugViews.find<RadioGroup>(this, R.id.radio_group)
internal val DebugFragment.change_url get() = DebugViews.find<ChangeUrlView>(this, R.id.change_url)
internal val DebugFragment.btn_close get() = DebugViews.find<Button>(this, R.id.btn_close)
internal val DebugFragment.btn_refresh get() = DebugViews.find<Button>(this, R.id.btn_refresh)
internal val DebugFragment.btn_setting get() = DebugViews.find<Button>(this, R.id.btn_setting)
internal val DebugFragment.btn_clear_log get() = DebugViews.find<Button>(this, R.id.btn_clear_log)
internal val DebugFragment.enable_tonic get() = DebugViews.find<Button>(this, R.id.enable_tonic)
internal val DebugFragment.disable_tonic get() = DebugViews.find<Button>(this, R.id.disable_tonic)
internal val DebugFragment.clear_tonic_cache get() = DebugViews.find<Button>(this, R.id.clear_tonic_cache)
/**
 * Typed as CompoundButton, so callers get isChecked and setOnCheckedChangeListener whatever
 * checkable widget the layout uses, such as a Switch or CheckBox.
 */
internal val DebugFragment.showWebSwitch get() = DebugViews.find<CompoundButton>(this, R.id.showWebSwitch)
internal val DebugFragment.tv_info get() = DebugViews.find<TextView>(this, R.id.tv_info)
