/*
 * Holds one process-wide engine, INSTANCE, which init binds to a TonicSdk. load fetches the config
 * on the runtime's executor, hands the main page to bridges through deliverPage and preloads the
 * manifest. checkPackage and loadPackage do the same for per-package lists. Every fetched list
 * goes through fetchAssets and remember into the assets map, which interceptRequest and
 * getCacheFile look up by URL identity. getValidCacheFile decides whether a file on disk may serve
 * a request. Before init, calls give a neutral result: null, 1, an error to the listener, or, for
 * load, a direct page delivery.
 */
package com.dratavia.tonic

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.dratavia.kidreading.basic.ConfigManager
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger2
import com.dratavia.kidreading.pingback.TraceAgent
import com.dratavia.kidreading.pingback.bean.InterruptTrace
import com.dratavia.kidreading.pingback.bean.LaunchTrace
import com.dratavia.kidreading.pingback.bean.ManifestDownloadTrack
import com.dratavia.kidreading.pingback.bean.ManifestTrace
import com.dratavia.tonic.download.TonicDownloadEngine
import com.dratavia.tonic.download.getValidCacheFile
import com.dratavia.tonic.download.tonicHttpClient
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * How many asset downloads run at once.
 */
fun maxConcurrentDownloads(): Int = TonicThreadPool.corePoolSize

/**
 * Offline web-resource cache: fetches the manifest and package lists, keeps their assets downloaded
 * and answers WebView requests from the cache.
 */
class TonicEngine private constructor() {
    private val tag = "TonicEngine"

    /**
     * Non-null means initialized; it is written once, inside the synchronized init, and is read
     * without a lock elsewhere.
     */
    @Volatile
    private var sdk: TonicSdk? = null
    /**
     * Created in init; addPreload does nothing while this is null.
     */
    private var downloadEngine: TonicDownloadEngine? = null

    /** Known assets by identity (and by the identity of their match URL). */
    private val assets = ConcurrentHashMap<String, AssetModel>()
    /**
     * Lists fetched per packageKey; checkPackage reuses an entry without refetching, and only
     * fetchPackage replaces it.
     */
    private val packages = ConcurrentHashMap<String, List<AssetModel>>()
    private val listeners = CopyOnWriteArrayList<TonicListener>()
    /**
     * Held weakly so the engine does not keep bridges alive; deliverPage prunes cleared and
     * released entries.
     */
    private val bridges = CopyOnWriteArrayList<WeakReference<TonicBridge>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val urlMapper = UrlMapper(this)

    /**
     * The last URL given to load; registerListener replays it to each new listener.
     */
    @Volatile
    private var baseUrl: String? = null

    /** Page URL not yet handed to a bridge. */
    @Volatile
    private var pendingPageUrl: String? = null
    /**
     * initEndTime and initTime are set by init and feed the single launch trace in
     * onFirstPageLoaded.
     */
    private var initEndTime = 0L
    private var initTime = 0L
    private var launchReported = false

    fun isInitialized(): Boolean = sdk != null

    @Synchronized
    fun init(sdk: TonicSdk) {
        // A second init returns at once, so the first TonicSdk stays bound.
        if (this.sdk != null) return
        val start = System.currentTimeMillis()
        this.sdk = sdk
        // ResourceStore must be initialized before loadAllAssets below reads the stored rows.
        ResourceStore.init(sdk.context)
        downloadEngine = TonicDownloadEngine()
        // A changed assets version is only noted here; the next manifest drops what it no longer lists.
        sdk.checkAssetsUpdate()
        // Rebuilds the in-memory lookup from stored rows, so assets downloaded in earlier runs can
        // serve before any manifest arrives.
        ResourceStore.loadAllAssets().keys.forEach { remember(it) }
        initEndTime = System.currentTimeMillis()
        initTime = initEndTime - start
        Logger2.tag(tag).info("init: ${assets.size} stored assets, ${initTime}ms")
    }

    fun getRuntime(): TonicSdk = sdk ?: throw IllegalStateException("TonicEngine.init has not run")

    fun getUrlMapper(): UrlMapper = urlMapper

    /**
     * Loads the config and preloads its manifest (as load(url, false)) and announces the base URL
     * to the listeners (also to those registered later).
     */
    fun baseUrl(url: String) {
        // load's network work runs later on the executor, so listeners hear the URL before the
        // config or manifest has arrived.
        load(url, false)
        listeners.forEach { it.onLoadUrl(url) }
    }

    fun registerListener(listener: TonicListener) {
        // A listener that is already registered is not added twice, but it still gets the base URL
        // again.
        if (!listeners.contains(listener)) listeners.add(listener)
        baseUrl?.let { listener.onLoadUrl(it) }
    }

    fun addBridge(bridge: TonicBridge) {
        // Bridges are compared by identity, so the same bridge added twice is stored once.
        if (bridges.none { it.get() === bridge }) bridges.add(WeakReference(bridge))
        // A page delivered while no bridge was live is retried now that one exists.
        pendingPageUrl?.let { deliverPage(it) }
    }

    /**
     * Fetches the config and its manifest off the main thread, opens the main page when loadPage,
     * and preloads the manifest's assets that are not cached yet.
     */
    fun load(baseUrl: String, loadPage: Boolean) {
        // Stored before the sdk check, so the URL is kept for replay and package URLs even when
        // the engine is not initialized.
        this.baseUrl = baseUrl
        val runtime = sdk
        if (runtime == null) {
            // Without a runtime the main URL is delivered as it is, without going through
            // UrlMapper.
            if (loadPage) deliverPage(mainUrl())
            return
        }
        // execute reports whether the task was accepted; a false return is handled after the
        // block.
        val started = runtime.execute(Runnable {
            val loaded = try {
                ConfigManager.getInstance().load()
            } catch (e: Exception) {
                Logger2.tag(tag).error(e, "config load failed: ${e.message}")
                null
            }
            // If loading fails or returns null, the config already held by ConfigManager is used.
            val config = loaded ?: ConfigManager.getInstance().getConfig()
            // The page opens whether or not the config came; cached assets serve it offline.
            if (loadPage) deliverPage(urlMapper.map(mainUrl()))
            val manifestUrl = config?.manifest?.url
            if (manifestUrl.isNullOrEmpty()) {
                Logger2.tag(tag).info("no manifest in config")
                return@Runnable
            }
            try {
                // A relative manifest URL is resolved against baseUrl; failures are logged and
                // never reach the caller.
                preloadManifest(resolve(baseUrl, manifestUrl))
            } catch (e: Exception) {
                Logger2.tag(tag).error(e, "manifest load failed: ${e.message}")
            }
        })
        // If the executor refused the task, the page is still delivered, from the calling thread.
        if (!started && loadPage) deliverPage(urlMapper.map(mainUrl()))
    }

    private fun preloadManifest(manifestUrl: String) {
        val runtime = getRuntime()
        val manifestAssets = fetchAssets(manifestUrl)
        if (runtime.getNeedsUpdate()) {
            // New assets version: drop what the manifest no longer lists.
            val listed = manifestAssets.map { it.src }.toHashSet()
            // Stale means stored but absent from the new manifest by src; the rows, their cache
            // files and their header files all go.
            val stale = ResourceStore.loadAllAssets().keys.filter { it.src !in listed }
            if (stale.isNotEmpty()) {
                ResourceStore.removeAssets(stale)
                stale.forEach { forget(it) }
            }
        }
        manifestAssets.forEach { remember(it) }
        // Only assets without a valid cache file are queued; the HashSet drops entries that are
        // equal as AssetModel.
        val toDownload = HashSet(manifestAssets.filter { getValidCacheFile(it) == null })
        val total = manifestAssets.size
        // For example, 10 listed assets of which 3 are uncached give total 10 and hits 7.
        val hits = total - toDownload.size
        val listener = object : TonicDownloadEngine.PreloadListener() {
            override fun onNoNeedDownload() {
                runtime.commitAssetsVersion()
                trackManifest(ManifestTrace(manifestUrl, total, hits, null, null))
            }

            override fun onProgress(totalCount: Int, completedCount: Int, failedCount: Int) {
            }

            override fun onComplete(manifestDownloadTrack: ManifestDownloadTrack, failedAssets: HashSet<AssetModel>) {
                // The version is committed only when no asset failed, so after any failure
                // getNeedsUpdate stays as it is and the next manifest repeats the stale sweep.
                if (failedAssets.isEmpty()) runtime.commitAssetsVersion()
                val failUrls = if (failedAssets.isEmpty()) null else JSONArray(failedAssets.map { it.src })
                trackManifest(ManifestTrace(manifestUrl, total, hits, manifestDownloadTrack, failUrls))
            }

            override fun onError(error: Throwable) {
            }
        }
        addPreload(manifestUrl, toDownload, arrayListOf(listener), AssetModel.PRIORITY_MANIFEST)
    }

    /**
     * 0 when every asset of the package is cached and valid, else 1 (also for an unknown package).
     */
    fun checkPackage(type: String?, item: String?): Int {
        if (!isInitialized()) return 1
        return try {
            // An unknown package is fetched and waited for, for up to 30 seconds. A package with
            // an empty list counts as not ready, so it gives 1.
            val list = packages[packageKey(type, item)] ?: fetchPackageBlocking(type, item)
            if (list.isNotEmpty() && list.all { getValidCacheFile(it) != null }) 0 else 1
        } catch (e: Exception) {
            Logger2.tag(tag).error(e, "checkPackage $type/$item failed: ${e.message}")
            1
        }
    }

    /**
     * Downloads the package's uncached assets; the listener hears progress and the end.
     */
    fun loadPackage(type: String?, item: String?, listener: TonicDownloadEngine.PreloadListener?) {
        val runtime = sdk
        if (runtime == null) {
            listener?.onError(IllegalStateException("TonicEngine not initialized"))
            return
        }
        val started = runtime.execute(Runnable {
            try {
                // Unlike checkPackage, this always refetches the list and replaces the cached
                // entry in packages.
                val list = fetchPackage(type, item)
                val toDownload = HashSet(list.filter { getValidCacheFile(it) == null })
                val listeners = ArrayList<TonicDownloadEngine.PreloadListener>()
                listener?.let { listeners.add(it) }
                // Downloads are keyed by packageKey, so a package and the manifest (keyed by its
                // URL) are queued separately.
                addPreload(packageKey(type, item), toDownload, listeners, AssetModel.PRIORITY_BOOK)
            } catch (e: Exception) {
                Logger2.tag(tag).error(e, "loadPackage $type/$item failed: ${e.message}")
                listener?.onError(e)
            }
        })
        // A refused task reports an IOException to the listener at once.
        if (!started) listener?.onError(IOException("could not start package load"))
    }

    fun interceptRequest(url: String, trace: Boolean = false): WebResourceResponse? {
        val runtime = sdk ?: return null
        // A null result lets the WebView load the URL from the network.
        if (!runtime.isEnabled()) return null
        val start = System.currentTimeMillis()
        // The reason is not_in_manifest, not_cached, cached or error, and goes only into the
        // optional trace.
        var reason: String
        var error: String? = null
        var response: WebResourceResponse? = null
        try {
            val asset = findAsset(url)
            if (asset == null) {
                reason = "not_in_manifest"
            } else {
                val file = getValidCacheFile(asset)
                if (file == null) {
                    reason = "not_cached"
                } else {
                    // The opened stream is passed into the response and is not closed here.
                    response = runtime.createResponse(TonicUtils.getMimeType(url), "UTF-8",
                            FileInputStream(file), TonicUtils.getCacheHeaders(asset))
                    reason = "cached"
                }
            }
        } catch (e: Exception) {
            reason = "error"
            error = e.message
        }
        // The trace counts the request as hit (1) only when a response was built.
        if (trace && !TraceAgent.isNotInitialized()) {
            TraceAgent.getInstance().trackInterrupt(InterruptTrace(url, System.currentTimeMillis() - start,
                    if (response != null) 1 else 0, reason, error))
        }
        return response
    }

    fun getCacheFile(url: String?): File? {
        val runtime = sdk ?: return null
        if (url.isNullOrEmpty() || !runtime.isEnabled()) return null
        return findAsset(url)?.let { getValidCacheFile(it) }
    }

    /**
     * Reports launch timing once, when the first page has been shown.
     */
    fun onFirstPageLoaded() {
        // Later calls and calls before init report nothing.
        if (launchReported || !isInitialized()) return
        launchReported = true
        if (!TraceAgent.isNotInitialized()) {
            // Reports the time from the end of init until now, together with how long init took.
            TraceAgent.getInstance().trackLaunch(LaunchTrace(System.currentTimeMillis() - initEndTime, initTime))
        }
    }

    /**
     * Drops listeners, bridges and queued downloads; the engine stays usable.
     */
    fun exit() {
        // sdk is kept, so isInitialized stays true and init cannot run again.
        listeners.clear()
        bridges.clear()
        pendingPageUrl = null
        downloadEngine?.clear()
    }

    private fun addPreload(key: String, toDownload: HashSet<AssetModel>,
                           listeners: ArrayList<TonicDownloadEngine.PreloadListener>, priority: Int) {
        val engine = downloadEngine ?: return
        // Locking on the engine serializes tasks added from the executor threads and from the
        // caller.
        synchronized(engine) {
            engine.addManifestResourcePreloadTask(key, toDownload, listeners, priority)
        }
    }

    private fun trackManifest(trace: ManifestTrace) {
        if (!TraceAgent.isNotInitialized()) TraceAgent.getInstance().trackManifest(trace)
    }

    private fun deliverPage(url: String) {
        // Set before posting, so a bridge added before the post runs gets the page through
        // addBridge.
        pendingPageUrl = url
        mainHandler.post {
            val live = bridges.mapNotNull { it.get() }.filter { !it.isReleased() }
            // The != false test also drops references whose bridge has been collected.
            bridges.removeAll { it.get()?.isReleased() != false }
            // Delivers only if no newer URL has replaced this one in the meantime; an older post
            // finds a different pending URL and does nothing.
            if (live.isNotEmpty() && pendingPageUrl == url) {
                pendingPageUrl = null
                live.forEach { it.onLoadUrl(url) }
            }
        }
    }

    private fun mainUrl(): String = BaseApplication.getContext().getUrlConfig().getMainUrl()

    private fun remember(asset: AssetModel) {
        // The asset is keyed by its src identity, which findAsset rebuilds from a request URL in
        // the same constructor slot.
        assets[asset.identity] = asset
        val match = asset.match
        // An absolute match URL gets a second key, so requests for either the match URL or src
        // find the asset; a relative match is ignored.
        if (!match.isNullOrEmpty() && match.contains("://")) {
            assets[AssetModel(null, null, match, null, 0).identity] = asset
        }
    }

    private fun forget(asset: AssetModel) {
        assets.remove(asset.identity)
        // Removes the cached body and the saved headers that sit beside it.
        File(CachePaths.getCachePath(asset.identity)).delete()
        File(TonicUtils.getHeaderPath(asset)).delete()
    }

    private fun findAsset(url: String): AssetModel? = assets[AssetModel(null, null, url, null, 0).identity]

    private fun packageKey(type: String?, item: String?) = "pkg/$type/$item"

    private fun packageUrl(type: String?, item: String?): String =
            resolve(baseUrl ?: BaseApplication.getContext().getUrlConfig().getBaseUrl(), "${packageKey(type, item)}.json")

    private fun fetchPackage(type: String?, item: String?): List<AssetModel> {
        val list = fetchAssets(packageUrl(type, item))
        list.forEach { remember(it) }
        packages[packageKey(type, item)] = list
        return list
    }

    /**
     * Fetches on a pool thread and waits, so a caller on the main thread does no network I/O.
     */
    private fun fetchPackageBlocking(type: String?, item: String?): List<AssetModel> {
        val future = FutureTask { fetchPackage(type, item) }
        if (!getRuntime().execute(future)) throw IOException("could not start package fetch")
        // On timeout this throws TimeoutException; the fetch is not cancelled and may still fill
        // packages later.
        return future.get(30, TimeUnit.SECONDS)
    }

    /**
     * Reads an asset list: {"assets":[{"match","src","md5","policy","size"}, ...]}.
     */
    private fun fetchAssets(url: String): List<AssetModel> {
        val request = Request.Builder().url(url).build()
        // use closes the response whether the body was read or an exception was thrown.
        val text = tonicHttpClient.newCall(request).execute().use { rsp ->
            if (!rsp.isSuccessful) throw IOException("http ${rsp.code()} for $url")
            rsp.body()?.string() ?: throw IOException("empty body for $url")
        }
        // A body without an "assets" array gives an empty list.
        val array = JSONObject(text).optJSONArray("assets") ?: JSONArray()
        val result = ArrayList<AssetModel>()
        for (i in 0 until array.length()) {
            val o = array.optJSONObject(i) ?: continue
            val src = o.optText("src")
            // Entries that are not objects, or that have no src, are skipped.
            if (src.isNullOrEmpty()) continue
            // A relative src is resolved against the list's own URL.
            result.add(AssetModel(null, o.optText("match"), resolve(url, src), o.optText("md5"), o.optInt("policy")).apply {
                size = o.optInt("size")
            })
        }
        return result
    }

    /**
     * isNull is true for both a missing key and JSON null, so both give Kotlin null instead of a
     * string.
     */
    private fun JSONObject.optText(key: String): String? = if (isNull(key)) null else optString(key)

    private fun resolve(base: String, url: String): String {
        // A URL with a scheme is already absolute and is returned unchanged.
        if (Uri.parse(url).scheme != null) return url
        var b = java.net.URI(base)
        if (b.path.isNullOrEmpty()) b = java.net.URI("$base/")
        return b.resolve(url).toString()
    }

    companion object {
        /**
         * JvmField lets Java read the instance as TonicEngine.INSTANCE.
         */
        @JvmField
        val INSTANCE = TonicEngine()

        fun getInstance(): TonicEngine = INSTANCE

        /**
         * The engine once initialized, else null.
         */
        fun instance(): TonicEngine? = if (INSTANCE.isInitialized()) INSTANCE else null
    }
}
