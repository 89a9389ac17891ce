/*
 * String constants naming native views and their actions, used with the view/action pair that
 * describes one click or denial record.
 */
package com.dratavia.kidreading.pingback.bean

const val STORAGE_PERMISSION_VIEW = "storage_permission_view"
/**
 * Both permission views use the same action value.
 */
const val STORAGE_PERMISSION_ACTION = "denied"
const val RECORD_PERMISSION_VIEW = "record_permission_view"
const val RECORD_PERMISSION_ACTION = "denied"
const val SHARE_WX_TIMELINE_VIEW = "wx_timeline_view"
const val SHARE_WX_TIMELINE_ACTION = "share_wx_timeline_click"
const val SHARE_WX_SESSION_VIEW = "wx_session_view"
const val SHARE_WX_SESSION_ACTION = "share_wx_session_click"

/**
 * A click (or denial) on a native view, sent as "app_click".
 */
class AppClickTrace(val view: String, val action: String)
