package com.dratavia.KidReading.bookbook.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.basic.utils.ChannelUtils
import com.dratavia.kidreading.basic.utils.DigestUtils

/**
 * 根据 App 渠道跳转到对应的应用市场
 */
object AppStoreUtils {
    /**
     * The object itself, for Java callers that write AppStoreUtils.instance.
     */
    @JvmField
    val instance = this

    /**
     * 跳转到渠道对应的应用市场
     *
     * @param context activity or context
     */
    fun gotoAppStore(context: Context, listener: AppStoreUtils.MarketCallback) {
        // The running app's own package becomes the details id, so the market shows whichever
        // package this code runs in.
        var pkg = context.getPackageName()
        // 如果没有取到包名，使用默认包名
        if (DigestUtils.isEmpty(pkg)) {
            pkg = "com.dratavia.KidReading.bookbook"
        }


        // 市场包名
        var appstorePkg = "null"
        val channelInfo = ChannelUtils.getInstance()
        // app 渠道名称
        val channelName = channelInfo.channelName
        // A channel that is empty or the literal text null ends the flow with onFailure before any
        // market lookup.
        if (DigestUtils.isEmpty(channelName) || "null" == channelName) {
            listener.onFailure()
            return
        } else {  // 根据渠道名称获取市场包名
            appstorePkg = getMarketPackage(channelName!!)
        }
        if ("null" == appstorePkg) {
            listener.onFailure()
            return
        } else {  // 跳转到应用市场
            launchMarketDetail(context, pkg, appstorePkg, listener)

        }
    }

    /**
     * @param channelName app 渠道名称
     * @return 应用市场包名，未匹配时为 "null"
     */
    private fun getMarketPackage(channelName: String): String {
        // Every branch overwrites this starting value, so it never reaches the return. Matching
        // uses lowercase(), so a mixed-case channel name hits the same branch as its lowercase
        // form. An unknown channel yields the sentinel "null". The last branch compares the
        // channel against a market package name itself.
        var appstorePkg = "com.meizu.mstore"
        if ("huawei" == channelName.lowercase()) {
            appstorePkg = "com.huawei.appmarket" //应用市场包名
        } else if ("vivo" == channelName.lowercase()) {
            appstorePkg = "com.bbk.appstore" //应用市场包名
        } else if ("oppo" == channelName.lowercase()) {
            appstorePkg = "com.oppo.market" //应用市场包名
        } else if ("xiaomi" == channelName.lowercase()) {
            appstorePkg = "com.xiaomi.market" //应用市场包名
        } else if ("yingyongbao" == channelName.lowercase()) {
            appstorePkg = "com.tencent.android.qqdownloader" //应用市场包名
        } else if ("360" == channelName.lowercase()) {
            appstorePkg = "com.qihoo.appstore" //应用市场包名
        } else if ("com.meizu.mstore" == channelName.lowercase()) {
            appstorePkg = "com.meizu.mstore" //应用市场包名
        } else {
            appstorePkg = "null"
        }

        return appstorePkg
    }


    /**
     * 跳转到应用市场的应用详情页
     *
     * @param appPkg    哪个包名应用升级
     * @param marketPkg 应用市场包名
     */
    @JvmStatic
    fun launchMarketDetail(context: Context, appPkg: String, marketPkg: String, listener: AppStoreUtils.MarketCallback) {
        try {
            // Empty arguments only log and return, without calling onSuccess or onFailure, so the
            // listener hears nothing in this case.
            if (DigestUtils.isEmpty(appPkg) || DigestUtils.isEmpty(marketPkg)) {
                Logger2.forTag("AppStoreUtils").info("appPkg or marketPkg is null!!!")
                return
            }
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Pinning the package makes only the chosen market resolve the intent, so no other
            // market or chooser handles it.
            intent.setPackage(marketPkg)
            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Checking resolution first turns a missing market into onFailure instead of a failed
            // startActivity.
            if (isIntentResolvable(context, intent)) {
                Logger2.forTag("AppStoreUtils").info("应用市场存在")
                context.startActivity(intent)
                listener.onSuccess()

            } else {
                Log.e("AppStoreUtils", "应用市场不存在")
                val e = Exception("应用市场不存在")
                Logger2.forTag("AppStoreUtils").error(e, "该手机未匹配到Android相关应用市场")
                listener.onFailure()
            }
        } catch (e: Exception) {
            // Any exception from parsing, resolving or starting the intent becomes onFailure.
            Logger2.forTag("AppStoreUtils").error(e, "升级开始, 跳转应用市场发生异常错误~~~")
            listener.onFailure()
        }

    }

    /**
     * Returns true when at least one activity answers the intent. Because callers pin the intent
     * to one package, that means the chosen market is installed and handles market details links.
     */
    @SuppressLint("WrongConstant")
    private fun isIntentResolvable(context: Context, intent: Intent): Boolean {
        // 获取PackageManager
        val packageManager = context.packageManager
        // 查找是否存在手机应用市场，存在则返回符合条件的手机应用市场集合，否则集合为空
        val resolveInfos = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES)
        // 判断集合长度
        return !resolveInfos.isEmpty()
    }

    /**
     * 判断当前设备是否有渠道对应的应用市场
     *
     * @return true:有应用市场 false:没有应用市场
     */
    fun isAppStoreInstalled(context: Context): Boolean {
        // This check uses a fixed package name as the details id, not context.getPackageName() as
        // gotoAppStore does.
        var pkg = "com.dratavia.KidReading"

        // 包名为空时使用默认包名
        if (DigestUtils.isEmpty("com.dratavia.KidReading")) {
            pkg = "com.dratavia.KidReading.bookbook"
        }

        // 市场包名
        var appstorePkg = "null"
        val channelInfo = ChannelUtils.getInstance()
        // app 渠道名称
        val channelName = channelInfo.channelName
        if (DigestUtils.isEmpty(channelName) || "null" == channelName) {
            Logger2.forTag("AppStoreUtils").info("App 渠道获取失败 channelName = $channelName")
            return false
        } else {  // 根据渠道名称获取市场包名
            appstorePkg = getMarketPackage(channelName!!)
        }
        if ("null" == appstorePkg) {
            Logger2.forTag("AppStoreUtils").info("App 渠道对应应用商店包名获取失败 appstorePkg = $appstorePkg")
            return false
        }
        try {
            if (DigestUtils.isEmpty(appstorePkg)) {
                Logger2.forTag("AppStoreUtils").info("App 渠道对应应用商店包名获取为空null/empty appstorePkg = $appstorePkg")
                return false
            }
            val uri = Uri.parse("market://details?id=$pkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(appstorePkg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Builds the same pinned intent as launchMarketDetail but only tests resolution, never
            // starting it.
            if (isIntentResolvable(context, intent)) {
                Logger2.forTag("AppStoreUtils").info("App 找到对应渠道的应用商店")
                return true
            } else {
                Logger2.forTag("AppStoreUtils").info("App 没有找到对应渠道的应用商店")
            }
        } catch (e: Exception) {
            Logger2.forTag("AppStoreUtils").error(e, "App 跳转应用市场发生异常错误~~~")
            return false
        }

        // Reached when no activity resolves the intent.
        return false
    }

    /**
     * onSuccess fires after the market activity is started. onFailure covers a missing channel, an
     * unmapped channel, an unresolved intent or an exception.
     */
    interface MarketCallback {
        fun onFailure()
        fun onSuccess()
    }
}
