package com.dratavia.KidReading.bookbook.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity
import com.dratavia.kidreading.basic.log.Logger2
import com.kidosc.pushlibrary.handle.PushReceiverHandleManager
import com.kidosc.pushlibrary.model.ReceiverInfo

/**
 * Receives the push library's broadcasts (manifest) and forwards each to the running main screen as
 * a [pushAction] broadcast carrying the [ReceiverInfo]. A notification click also opens the main
 * screen on the notification's page.
 */
class PushReceiver : BroadcastReceiver() {

    companion object {
        const val pushAction = "com.dratavia.KidReading.PUSH_ACTION"
        const val extraReceiverInfo = "extra_receiver_info"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val info = intent.getSerializableExtra(PushReceiverHandleManager.EXTRA_RECEIVER_INFO) as? ReceiverInfo
                ?: ReceiverInfo()
        info.type = action
        Logger2.tag("PushReceiver").info("push event: $info")

        context.sendBroadcast(Intent(pushAction)
                .setPackage(context.packageName)
                .putExtra(extraReceiverInfo, info))

        if (action == PushReceiverHandleManager.ACTION_RECEIVE_NOTIFICATION_CLICK) {
            val open = Intent(context, MainWebViewActivity::class.java)
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (!info.url.isNullOrEmpty()) {
                open.putExtra("push_url", info.url)
            }
            context.startActivity(open)
        }
    }
}
