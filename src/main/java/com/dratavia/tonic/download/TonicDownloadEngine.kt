/*
 * Schedules asset downloads with a cap on how many run at once, and groups per-manifest batches
 * into a single progress report. A request goes through addManifestResourcePreloadTask or
 * addSingleResourcePreloadTask to getOrCreateTask. That either serves the asset from a valid cache
 * file, starts it on the runtime executor, or posts it to a HandlerThread that queues it. When a
 * started task finishes, its internal callback frees a slot and asks the handler to start the next
 * queued task. ManifestTask counts each asset's success or failure and tells its listeners once
 * every asset has reported.
 */
package com.dratavia.tonic.download

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.pingback.bean.ManifestDownloadTrack
import com.dratavia.tonic.TonicEngine
import com.dratavia.tonic.TonicSdk
import com.dratavia.tonic.maxConcurrentDownloads
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class TonicDownloadEngine : Handler.Callback {
    private val tag = "TonicDownloadEngine"
    private val queueLooper: Looper
    private val handler: Handler
    private val queue = SonicDownloadQueue()
    /**
     * Incremented in startDownload and decremented by each task's internal onFinish;
     * getOrCreateTask compares it against maxConcurrentDownloads to choose between starting now
     * and queueing.
     */
    private val activeCount = AtomicInteger(0)
    /**
     * Registry that addSingleResourcePreloadTask consults to join an existing task. Downloaded
     * tasks remove themselves on success or error. Cache-served tasks stay registered with state
     * 5, so later requests recheck their cache file.
     */
    private val resourceTasks = ConcurrentHashMap<AssetModel, DownloadTask>()
    /**
     * One ManifestTask per manifest URL while its assets are outstanding; ManifestTask removes its
     * own entry once all assets have reported.
     */
    private val manifestTasks = ConcurrentHashMap<String, ManifestTask>()

    private val msgStartNext = 1
    private val msgQueueTask = 0

    /**
     * All handler messages, and so every addTask on the queue, run on this one thread in the order
     * they were posted.
     */
    init {
        val handlerThread = HandlerThread("Download-Thread")
        handlerThread.start()
        queueLooper = handlerThread.looper
        handler = Handler(queueLooper, this)
    }

    /**
     * msgQueueTask queues the task and marks it 1. msgStartNext starts at most one queued task per
     * message and does not compare activeCount with the cap.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            msgQueueTask -> {
                val task = msg.obj as DownloadTask
                queue.addTask(task)
                // queued
                task.state.set(1)
            }
            msgStartNext -> {
                if (queue.isEmpty()) {
                    return false
                }
                val task = queue.pollTask()
                if (task != null) {
                    startDownload(task)
                }
            }
        }
        return false
    }

    /**
     * Pending messages are removed before the looper quits, so no queued start runs afterwards.
     * manifestTasks is left as is here, unlike clear().
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)
        queueLooper.quit()
        resourceTasks.clear()
        queue.clear()
    }

    /**
     * Returns null for an empty src. A task still waiting in the queue only gains the new
     * callback. Otherwise a new task is created and is served from the cache, started, or queued.
     */
    private fun getOrCreateTask(assetModel: AssetModel, url: String, path: String, callback: DownloadCallback): DownloadTask? {
        val src = assetModel.src
        if (TextUtils.isEmpty(src)) {
            return null
        }
        // Only tasks still in the queue are found here; a task that has already been polled and
        // started is not in the queue and gets no extra callback through this path.
        synchronized(queue) {
            if (queue.containsKey(assetModel)) {
                val task = queue.get(assetModel)
                if (task != null) {
                    task.callbacks.add(callback)
                    Logger2.withTag(tag).log("sub resource download task has been in queue ($src).")
                    return task
                }
            }
        }
        val task = DownloadTask(assetModel)
        task.src = src
        task.callbacks.add(callback)
        // Internal bookkeeping callback: onFinish frees a download slot and triggers the next
        // queued task, and success or error drops the task from resourceTasks.
        task.callbacks.add(object : DownloadCallback() {
            override fun onFinish() {
                activeCount.decrementAndGet()
                handler.sendEmptyMessage(msgStartNext)
            }

            override fun onSuccess(assetModel: AssetModel, rspHeaders: Map<String, String>) {
                resourceTasks.remove(assetModel)
            }

            override fun onError(errorCode: Int, assetModel: AssetModel) {
                resourceTasks.remove(assetModel)
            }
        })
        // A cache hit skips the network entirely, so url and path are never set on the task.
        val file = getValidCacheFile(assetModel)
        if (file != null) {
            task.setFile(file)
            task.responseHeaders = getCacheHeaders(assetModel)
            // loaded from cache
            task.state.set(5)
            // Only the caller's callback is notified, so the internal callback does not run.
            // activeCount is not decremented for a slot that was never taken, and the task stays
            // in resourceTasks.
            callback.onStart()
            callback.onSuccess(task.assetModel, task.responseHeaders ?: HashMap())
            Logger2.withTag(tag).log("load sub resource($src) from cache.")
            return task
        }
        task.setUrl(url)
        task.setPath(path)
        // For example, with a cap of 3 and 3 active downloads, the task is posted as msgQueueTask
        // and waits for a finishing download's msgStartNext.
        if (activeCount.get() < maxConcurrentDownloads()) {
            startDownload(task)
        } else {
            handler.sendMessage(handler.obtainMessage(msgQueueTask, task))
        }
        return task
    }

    private fun startDownload(task: DownloadTask) {
        // The slot is taken before execute. If execute returns false, each callback's onFinish,
        // including the internal one, gives the slot back and posts msgStartNext.
        activeCount.incrementAndGet()
        if (!TonicEngine.getInstance().getRuntime().execute(PreloadRunnable(task))) {
            // could not be started
            task.state.set(6)
            // Each callback receives the full onStart, onError(-1), onFinish sequence, including
            // the internal callback, which also removes the task from resourceTasks.
            task.callbacks.forEach {
                it.onStart()
                it.onError(-1, task.assetModel)
                it.onFinish()
            }
        }
    }

    private class PreloadRunnable(private val task: DownloadTask) : Runnable {
        override fun run() {
            // downloading
            task.state.set(2)
            DownloadRunner(task).start()
        }

    }

    /**
     * A pending task for the same manifestUrl only absorbs the new listeners and starts no
     * downloads. An empty asset set gets onNoNeedDownload at once.
     */
    fun addManifestResourcePreloadTask(manifestUrl: String, preloadAssets: HashSet<AssetModel>,
                                       downloadListeners: ArrayList<PreloadListener>, priority: Int) {
        Logger2.withTag(tag).log("addManifestResourcePreloadTask before manifestUrl = $manifestUrl preloadAssets size = ${preloadAssets.size} resourceTasks size = ${resourceTasks.size}")
        if (preloadAssets.isEmpty()) {
            downloadListeners.forEach {
                it.onNoNeedDownload()
            }
            return
        }
        val manifestTask = manifestTasks[manifestUrl]
        if (manifestTask != null) {
            manifestTask.listeners.addAll(downloadListeners)
            if (preloadAssets.isEmpty()) {
                downloadListeners.forEach {
                    it.onNoNeedDownload()
                }
            } else {
                // Raises the asset's priority when the new request's priority is at least as high;
                // the queue lookup under its lock follows the change.
                preloadAssets.forEach { preloadAsset ->
                    if (priority >= preloadAsset.priority) {
                        preloadAsset.priority = priority
                        synchronized(queue) {
                            queue.get(preloadAsset)
                        }
                    }
                }
            }
            return
        }
        // Only reached when this manifest URL has no pending task.
        val sdk = TonicEngine.getInstance().getRuntime()

        // The ManifestTask gets its own copy of the set, so its removals do not change the
        // caller's preloadAssets.
        val manifestDownloadCallback = ManifestTask(manifestUrl, HashSet(preloadAssets), downloadListeners)
        // Registered before the loop: cached assets complete the task during it, and completion
        // drops this entry.
        manifestTasks[manifestUrl] = manifestDownloadCallback
        preloadAssets.forEach { preloadAsset ->
            addSingleResourcePreloadTask(sdk, preloadAsset, priority, manifestDownloadCallback)
        }
        Logger2.withTag(tag).log("addManifestResourcePreloadTask after manifestUrl = $manifestUrl preloadAssets size = ${preloadAssets.size} resourceTasks size = ${resourceTasks.size}")
    }

    fun addSingleResourcePreloadTask(runtime: TonicSdk, preloadAsset: AssetModel,
                                     priority: Int, downloadCallback: DownloadCallback = DownloadCallback()) {
        // Reports only onStart and onError, without onFinish, to a callback that joins an existing
        // task in a failed or stale state.
        val errorCallback = { errorCode: Int, assetModel: AssetModel ->
            downloadCallback.onStart()
            downloadCallback.onError(errorCode, assetModel)
        }
        val src = preloadAsset.src
        if (null == src || src.isEmpty()) return
        //注册任务
        if (!resourceTasks.containsKey(preloadAsset)) {
            startResourceTask(preloadAsset, runtime, downloadCallback, priority)
        } else {
            val task = resourceTasks[preloadAsset]
            task?.apply {
                // The contains check keeps one callback, such as a ManifestTask, from being
                // counted twice for the same task.
                if (!task.callbacks.contains(downloadCallback)) {
                    task.callbacks.add(downloadCallback)
                }
                // States 0 and 1 are still waiting; -4 is reported as success; 6 reports -1 and 3
                // reports -2; for 4 and 5 the cache file is checked again.
                when (state.get()) {
                    0, 1 -> {
                        // Priority is only raised, never lowered, and only while the task has not
                        // started.
                        if (priority > task.assetModel.priority) {
                            task.assetModel.priority = priority
                            synchronized(queue) {
                                queue.get(task.assetModel)
                            }
                        }
                    }
                    -4 -> {
                        downloadCallback.onStart()
                        downloadCallback.onSuccess(preloadAsset, responseHeaders ?: HashMap())
                    }
                    6 -> {
                        errorCallback(-1, task.assetModel)
                    }
                    3 -> {
                        errorCallback(-2, task.assetModel)
                    }
                    4, 5 -> {
                        // If the cache file no longer validates, a new task is started for the
                        // asset and this callback also receives error -3; otherwise it is told of
                        // success with the task's stored headers.
                        if (getValidCacheFile(preloadAsset) == null) {
                            startResourceTask(preloadAsset, runtime, downloadCallback, priority)
                            errorCallback(-3, task.assetModel)
                        } else {
                            downloadCallback.onStart()
                            downloadCallback.onSuccess(preloadAsset, responseHeaders ?: HashMap())
                        }
                    }
                    else -> {

                    }
                }
                Logger2.withTag(tag).log("manifestUrl addSingleResourcePreloadTask 这个资源已经在队列中了 t= ${task.assetModel} \r\n $preloadAsset")
            }
        }
    }

    private fun startResourceTask(preloadAsset: AssetModel, sdk: TonicSdk,
                                  downloadCallback: DownloadCallback, priority: Int) {

        // The priority is stored on the asset before the task is created, so a queued task carries
        // it.
        preloadAsset.priority = priority
        val task = getOrCreateTask(preloadAsset, sdk.getAssetUrl(preloadAsset), sdk.getAssetPath(preloadAsset), downloadCallback)

        // No task is created for an empty src, so nothing is registered. A task that could not
        // start (state 6) has already reported its error and is not registered, so a later
        // request retries.
        task?.apply {
            if (state.get() != 6) resourceTasks[preloadAsset] = this
        }
    }

    /**
     * Registered as the callback on every asset of one manifest. Each asset counts once, as
     * completed or failed; when the two counts reach the asset total, the entry is removed from
     * manifestTasks and every listener receives onComplete with a ManifestDownloadTrack and the
     * failed assets.
     */
    inner class ManifestTask(private val manifestUrl: String, private val pendingAssets: HashSet<AssetModel>,
                             val listeners: ArrayList<PreloadListener>) : DownloadCallback() {
        private val totalCount: Int = pendingAssets.size
        private var completedCount = 0
        private var failedCount = 0
        /**
         * Handed to listeners in onComplete, and its size becomes the failure count in
         * ManifestDownloadTrack.
         */
        private var failedAssets = HashSet<AssetModel>()

        /**
         * Set when the ManifestTask is built, so the reported costTime is the wall-clock seconds
         * from registration to the last result.
         */
        private var startTime = System.currentTimeMillis()
        private var totalSize = 0L
        private var totalCostTime = 0L
        private var totalRetry = 0

        /**
         * Synchronized with onError, so results arriving at the same time cannot interleave their
         * counter updates and completion checks.
         */
        @Synchronized
        override fun onSuccess(assetModel: AssetModel, rspHeaders: Map<String, String>) {
            super.onSuccess(assetModel, rspHeaders)
            // The pendingAssets check ignores assets outside this manifest and repeat reports for
            // the same asset.
            if (pendingAssets.contains(assetModel)) {
                pendingAssets.remove(assetModel)
                completedCount++
                totalSize += assetModel.size
                totalCostTime += assetModel.costTime
                totalRetry += assetModel.retry
                listeners.forEach {
                    it.onProgress(totalCount, completedCount, failedCount)
                }
                if (completedCount + failedCount == totalCount) {
                    manifestTasks.remove(manifestUrl)
                    // size divides totalSize by 1024 and speed divides it by totalCostTime in
                    // seconds. For example, totalSize 5120 and totalCostTime 2500 give size 5.0
                    // and speed 5.0 / 2.5 = 2.0, reported as 2; a totalCostTime of 0 gives speed
                    // 0.
                    val costTime = ((System.currentTimeMillis() - startTime) / 1000F)
                    val size = totalSize / 1024F
                    val speed = if (totalCostTime == 0L) 0F else size / (totalCostTime / 1000F)
                    val manifestDownloadTrack = ManifestDownloadTrack(totalCount, size.toLong(), costTime.toLong(),
                        speed.toInt(), totalRetry, failedAssets.size)
                    listeners.forEach {
                        it.onComplete(manifestDownloadTrack, failedAssets)
                    }
                    Logger2.withTag(tag).log("TonicLog 下载完成 onSuccess manifestUrl = $manifestUrl 总任务 = $totalCount 下载了  = $completedCount " +
                            "失败了 =  $failedCount mManifestResourceDownloadCallbacks.len = ${manifestTasks.size}")
                }
                Logger2.withTag(tag).log("TonicLog onSuccess manifestUrl = $manifestUrl 总任务 = $totalCount 下载了  = $completedCount 失败了 =  $failedCount assetModel = $assetModel")
            }
        }

        @Synchronized
        override fun onError(errorCode: Int, assetModel: AssetModel) {
            super.onError(errorCode, assetModel)
            // A failure adds only its retries to the totals; its size and cost time are not
            // counted, so they do not affect the speed figure.
            if (pendingAssets.contains(assetModel)) {
                pendingAssets.remove(assetModel)
                failedAssets.add(assetModel)
                failedCount++
                totalRetry += assetModel.retry
                listeners.forEach {
                    it.onProgress(totalCount, completedCount, failedCount)
                }
                if (completedCount + failedCount == totalCount) {
                    manifestTasks.remove(manifestUrl)
                    val costTime = ((System.currentTimeMillis() - startTime) / 1000F)
                    val size = totalSize / 1024F
                    val speed = if (totalCostTime == 0L) 0F else size / (totalCostTime / 1000F)
                    val manifestDownloadTrack = ManifestDownloadTrack(totalCount, size.toLong(), costTime.toLong(),
                        speed.toInt(), totalRetry, failedAssets.size)
                    listeners.forEach {
                        it.onComplete(manifestDownloadTrack, failedAssets)
                    }
                    Logger2.withTag(tag).log("TonicLog 下载完成 onError manifestUrl = $manifestUrl 总任务 = $totalCount 下载了  = $completedCount " +
                            "失败了 =  $failedCount mManifestResourceDownloadCallbacks.len = ${manifestTasks.size}")
                }
                Logger2.withTag(tag).log("TonicLog onError errorCode = $errorCode manifestUrl = $manifestUrl 总任务 = $totalCount 下载了  = $completedCount " +
                        "失败了 =  $failedCount assetModel = $assetModel")
            }
        }

    }

    /**
     * Receives a manifest batch's outcome from addManifestResourcePreloadTask and ManifestTask;
     * callbackId defaults to 0.
     */
    abstract class PreloadListener(val callbackId: Int = 0) {
        abstract fun onNoNeedDownload()
        abstract fun onProgress(totalCount: Int, completedCount: Int, failedCount: Int)
        abstract fun onComplete(manifestDownloadTrack: ManifestDownloadTrack, failedAssets: HashSet<AssetModel>)
        abstract fun onError(error: Throwable)
    }

    /**
     * Unlike release, this keeps the handler thread running, so the engine can still accept new
     * requests afterwards.
     */
    fun clear() {
        resourceTasks.clear()
        queue.clear()
        manifestTasks.clear()
    }
}
