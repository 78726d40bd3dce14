/*
 * Sends the app's server requests through one Volley queue, attaches a shared set of headers and
 * form parameters to each, and acts on control headers found in responses.
 * handleApplicationCreated builds and starts the queue, and until then requestQueue is null, so
 * adds and cancels do nothing to it. A connectivity broadcast receiver, registered in
 * handleActivityOnCreate, keeps the offline flag current, and makeRequest fails at once while that
 * flag is set. Each request's tag is tracked in fetchTags so that cancelFetchTags can cancel
 * requests in bulk, and fetchJson wraps makeRequest as a suspending call.
 */
package com.calreren.sdk.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.infra.ActionDispatcher
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.AppLifecycle
import com.calreren.sdk.infra.DeviceIdentifier
import com.calreren.sdk.infra.InteractionState
import com.calreren.sdk.infra.LifecycleComponent
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.loading.DialogQueue
import com.calreren.sdk.loading.LoadingManager
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.ui.activity.JGOMainActivity
import com.calreren.sdk.ui.tasks.JGOBackgroundThreadExecutor
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.JGOWirelessAndNetworkInfo
import com.calreren.sdk.util.LocaleUtil
import com.calreren.sdk.util.ObservableUtils
import org.json.simple.JSONObject
import java.io.Closeable
import java.io.File
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Makes network fetches to the server. Takes care of setting up the necessary
 * parameters, headers, etc. for server fetches.
 */
public open class RequestManager internal constructor(
    private val appDelegate: AppDelegate,
    private val appContext: AppContext,
    private val interactionState: InteractionState,
    private val settings: SettingsStore,
    val actionHandler: ActionDispatcher,
    private val propertyManager: JGOPropertyManager,
    private val actionQueue: ActionQueue,
    val executor: JGOBackgroundThreadExecutor,
    private val uuid: DeviceIdentifier,
    private val loading: LoadingManager,
    val dialogs: DialogQueue
) : LifecycleComponent() {

    /**
     * Remembered so that handleActivityOnDestroy unregisters the receiver from the same activity
     * it was registered on.
     */
    private var mainActivity: JGOMainActivity? = null
    /**
     * While non-null, handleActivityOnCreate returns early, so only one receiver exists until
     * handleActivityOnDestroy unregisters it and clears this field.
     */
    private var connectivityReceiver: BroadcastReceiver? = null
    /**
     * Null until handleApplicationCreated, and every use is null-safe, so earlier calls reach no
     * queue.
     */
    private var requestQueue: RequestQueue? = null

    /**
     * When set together with the interaction state, requests carry the same-device header
     */
    var isSameDevice: Boolean = false

    /**
     * The flag that is set to true when there is possibly no internet connection
     */
    private var _isOffline: Boolean = false
    /**
     * Public view of _isOffline, which the connectivity receiver writes and resetFlags sets back
     * to false.
     */
    public var isOffline: Boolean
        get() = _isOffline
        set(value) { _isOffline = value }
    /**
     * Read and replaced only under synchronized(this) in startRefreshThread.
     */
    private var refreshThread: Thread? = null

    /**
     * Built once, at the first header build, from the property active at that time. The line break
     * sits inside the ${} template expression, so the value stays on one line, for example
     * "Android X (13) a/b/c".
     */
    private val clientVersion: String by lazy {
        val property = propertyManager.activeProperty
        """Android ${Build.MODEL} (${Build.VERSION.RELEASE}) ${property.marketingVersion}/${property
            .jcpVersion}/${property.appVersion}"""
    }

    /**
     * Incremented in addRequest and checked by isBusy; this manager is also passed to the
     * RequestCounterListener attached in handleApplicationCreated.
     */
    val requestCounter = AtomicInteger(0)
    /**
     * Receives each new counter value posted by addRequest.
     */
    private val _requestCount = EventQueue<Int>()
    public val requestCount: EventQueue<Int> get() = _requestCount

    /**
     * Recomputed on every read, and mkdirs creates filesDir/volley if it is missing; the result of
     * mkdirs is not checked.
     */
    private val volleyCacheDir: File
        get() {
            val volleyCacheDirPath = appContext.application.filesDir.toString() + "/volley"
            val volleyCacheDir = File(volleyCacheDirPath)
            volleyCacheDir.mkdirs()
            return volleyCacheDir
        }
    /**
     * A synchronized list, but iterating it still needs an explicit lock on the list, which
     * cancelFetchTags takes.
     */
    private val fetchTags = Collections.synchronizedList(ArrayList<String>())

    /**
     * Subscribes this component to the delegate's app-cycle events.
     */
    init {
        ObservableUtils.subscribe(appDelegate.appCycleEvents, this)
    }

    /**
     * After pause, start or reset, the offline flag stays false until the next connectivity
     * broadcast sets it again.
     */
    private fun resetFlags() {
        isSameDevice = false
        _isOffline = false
    }

    // Starts a new refresh thread unless one is still running
    fun startRefreshThread() {
        // Uses the same monitor as buildHeaders; checking and starting under the lock keeps two
        // callers from both starting a poller.
        synchronized(this) {
            val thread = refreshThread
            if (thread == null || thread.state == Thread.State.TERMINATED) {
                refreshThread = Thread(ConnectivityPoller(this)).also { it.start() }
            }
        }
    }

    override fun handlePauseCalreren() = resetFlags()

    /**
     * Forgets the tracked tags without cancelling the requests that carry them.
     */
    override fun handleResetCalreren() {
        fetchTags.clear()
        resetFlags()
    }

    override fun handleStartCalreren() = resetFlags()

    override fun handleApplicationCreated() {

        // 1024 * 1024 * 100 = 104,857,600 bytes of disk cache.
        val cache = DiskBasedCache(volleyCacheDir, 1024 * 1024 * 100)
        // API 21 and later use the default stack. Older versions try TlsSocketFactory and fall
        // back to the default stack if building it throws either exception.
        val network =
            if (Build.VERSION.SDK_INT >= 21) {
                BasicNetwork(HurlStack())
            } else {
                try {
                    BasicNetwork(HurlStack(null, TlsSocketFactory()))
                } catch (e: KeyManagementException) {
                    BasicNetwork(HurlStack())
                } catch (e: NoSuchAlgorithmException) {
                    BasicNetwork(HurlStack())
                }
            }
        // A static setting, so it applies to every HttpURLConnection in the process, not only to
        // this queue.
        java.net.HttpURLConnection.setFollowRedirects(true)
        requestQueue = RequestQueue(cache, network)
        // The finished listener is attached before start, so the first request that finishes
        // already reports to it.
        requestQueue?.let { queue ->
            queue.addRequestFinishedListener(RequestCounterListener<Any>(this))
            queue.start()
        }
    }

    override fun handleActivityOnCreate() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        if (connectivityReceiver == null) {
            connectivityReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connectivityManager.activeNetworkInfo
                    // Hands the new network info to JGOWirelessAndNetworkInfo, the same object
                    // buildHeaders later reads carrier, MAC, IP and SSID values from.
                    JGOWirelessAndNetworkInfo.update(context, networkInfo)
                    // Offline only when there is no active network at all
                    if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        _isOffline = false
                    } else {
                        _isOffline = networkInfo == null
                    }
                }
            }
        } else {
            return
        }
        // Registers on the delegate's current activity; if there is none, nothing is registered
        // and mainActivity is null.
        mainActivity = appDelegate.activity?.apply { registerReceiver(connectivityReceiver, filter) }
    }

    override fun handleActivityOnPause() = Unit
    override fun handleActivityOnResume() = Unit
    /**
     * Both fields must be set. The receiver is cleared only after it unregisters cleanly, which
     * lets the next onCreate create and register a new one.
     */
    override fun handleActivityOnDestroy() {
        val rec = connectivityReceiver ?: return
        val main = mainActivity ?: return
        try {
            main.unregisterReceiver(rec)
            connectivityReceiver = null
        } catch (e: IllegalArgumentException) {
            // receiver was not registered
        }
    }

    /**
     * Cancels the tracked requests first, then empties the disk cache.
     */
    public fun clearCache() {
        cancelFetchTags()
        requestQueue?.cache?.clear()
    }

    /**
     * Each tag is cancelled while the list is locked; clear runs after the lock is released and is
     * synchronized by the list itself.
     */
    public fun cancelFetchTags() {
        synchronized(fetchTags) {
            for (tag in fetchTags) {
                requestQueue?.cancelAll(tag)
            }
        }
        fetchTags.clear()
    }

    /**
     * Locking on requestCount keeps the increment and its post together, so values are posted in
     * increasing order.
     */
    public fun <T> addRequest(req: Request<T>) {
        synchronized(requestCount) {
            _requestCount.post(requestCounter.incrementAndGet())
        }
        this.requestQueue?.add(req)
    }

    /**
     * Volley calls this from getHeaders when the request is sent, so values such as location and
     * session id are read at send time, not at makeRequest time. Defaults are written first and
     * headerData last, so caller values override defaults of the same name. apiKeyHeader is the
     * exception: it is consumed and never sent. For example, {headerApiKey:"k1", x-locale:"fr"}
     * gives authentication "key=k1" and x-locale "fr".
     */
    private fun buildHeaders(headerData: Map<String, String>?): Map<String, String> {
        synchronized(this) {
            val headers: MutableMap<String, String> = HashMap()
            headers["Content-Type"] = "application/x-www-form-urlencoded; charset=UTF-8"
            headers[clientVersionHeader] = clientVersion
            // An empty value is sent when the device id is null.
            headers[uuidHeader] = uuid.deviceId ?: ""
            val pToken = settings.getCookie()
            // The push token is sent only when it is non-empty and notifications are enabled.
            if (pToken != null && pToken.isNotEmpty() && ServiceContainer.container.fcmMessageHandler.areNotificationsEnabled()) {
                headers[pushTokenHeader] = pToken.toString()
            }
            headers[localeHeader] = LocaleUtil.getLocaleTag()
            // Epoch seconds by integer division, so 12345678 ms becomes "12345".
            headers[deviceTimestampHeader] = (System.currentTimeMillis() / 1000).toString()
            // Each header build takes the next sequence value, so every call to getHeaders uses a
            // new id.
            headers[requestIdHeader] = settings.nextSequence().toString()

            val carrierInfo = JGOWirelessAndNetworkInfo.carrierInfo
            if (carrierInfo.isNotEmpty()) {
                headers[carrierInfoHeader] = carrierInfo
            }

            val macAddress = JGOWirelessAndNetworkInfo.getMacAddress()
            if (macAddress != null) {
                headers[macAddressHeader] = macAddress
            }

            val ipAddress = JGOWirelessAndNetworkInfo.getIpAddress()
            if (ipAddress != null) {
                headers[ipAddressHeader] = ipAddress
            }
            val ssid = JGOWirelessAndNetworkInfo.getSsid()
            if (ssid != null) {
                headers[ssidHeader] = ssid
            }
            val currentProperty = propertyManager.activeProperty
            // An explicit header key wins. Otherwise a preview app sends the country code and any
            // other app sends the property's apiKey.
            var apiKey = headerData?.get(apiKeyHeader)
            if (apiKey == null) {
                apiKey = if (currentProperty.isPreviewApp) {
                    settings.getCountryCode()
                } else {
                    currentProperty.apiKey
                }
            }
            headers[smsKeywordHeader] = currentProperty.smsKeyword
            headers[authenticationHeader] = "key=$apiKey"
            val isLocationOn = settings.isLocationEnabled
            headers[locationServicesHeader] = if (isLocationOn) "on" else "off"
            val headerGps = headerData?.get(gpsLocationHeader)
            val headerAddress = headerData?.get(locationExtraHeader)
            // The caller's location is used only when both values are given; otherwise the saved
            // one is used, for example "1.5,-2.25". If the caller gives only one of the pair, the
            // loop below still writes that one over the saved value.
            if (headerGps != null && headerAddress != null) {
                headers[gpsLocationHeader] = headerGps
                headers[locationExtraHeader] = headerAddress
            } else if (settings.hasLocation()) {
                val saveLocation = settings.getLatitude().toString() + "," + settings.getLongitude()
                headers[gpsLocationHeader] = saveLocation
                val locationAddress = settings.getLocationAddress()
                if (locationAddress != null && locationAddress.isNotEmpty()) {
                    headers[locationExtraHeader] = locationAddress
                }
            }
            headers[inFencesHeader] = ServiceContainer.container.geofenceManager.getActiveFenceIds()
            // x-bluetooth follows settings.isNotificationsEnabled.
            if (propertyManager.activeProperty.supportBeacon) {
                headers[bluetoothHeader] = if (settings.isNotificationsEnabled) "on" else "off"
                headers[inBeaconsHeader] = ServiceContainer.container.beaconFenceManager.activeFenceIds
            }
            // Both the scroll lock and isSameDevice must be true; resetFlags clears isSameDevice
            // on pause, start and reset.
            if (interactionState.isScrollLocked && isSameDevice) {
                headers[sameDeviceHeader] = "true"
            }
            headers[patronIdHeader] = settings.getSessionId()
            if (headerData != null && headerData.isNotEmpty()) {
                for ((key, value) in headerData) {
                    if (key == apiKeyHeader) {
                        continue
                    }
                    headers[key] = value
                }
            }
            return headers
        }
    }

    /**
     * Cancels the tag even if it was never tracked, and removes it from fetchTags when present.
     */
    public fun cancelRequests(tag: String) {
        requestQueue?.cancelAll(tag)
        fetchTags.remove(tag)
    }

    /**
     * Same as the full overload with no headers or params; the Closeable it returns is dropped.
     */
    public fun makeRequest(
        responseListener: ResponseCallback,
        responseObject: Any?,
        requestTag: String,
        method: Int,
        url: String,
        retry: DefaultRetryPolicy
    ) {
        makeRequest(responseListener, responseObject, requestTag, method, url, null, null, retry)
    }

    /**
     * While offline, no request is made: the fetch message is cleared and onError(null,
     * responseObject) runs on the calling thread before the method returns a no-op Closeable.
     * Otherwise the tag is tracked, the request is tagged, given the retry policy, counted and
     * queued, and the returned Closeable wraps that request.
     */
    public open fun makeRequest(
        responseListener: ResponseCallback,
        responseObject: Any?,
        requestTag: String,
        method: Int,
        url: String,
        headers: Map<String, String>?,
        params: Map<String, String>?,
        retry: DefaultRetryPolicy
    ): Closeable {
        if (this._isOffline) {
            loading.clearFetchMessage()
            responseListener.onError(null, responseObject)
            return NoOpCloseable()
        }
        // Tracked before queuing, so a cancelFetchTags that runs after this line also covers the
        // request.
        addFetchTag(requestTag)
        val request = ParamsStringRequest(
            method,
            url,
            headers,
            params,
            StringResponseListener<Any>(this, responseListener, responseObject),
            ErrorPostListener(this, url, responseListener, responseObject)
        )
        request.tag = requestTag
        request.retryPolicy = retry
        addRequest(request)
        return CancelOnClose(request)
    }

    /**
     * Copies the caller's params except dataSessionKey and the no_sessionkey marker (any case);
     * only the marker's presence matters, not its value. session_key comes from dataSessionKey, or
     * else from the postal code, and is added only when non-empty and the marker is absent. For
     * example, in a non-preview app {a:"1", dataSessionKey:"s"} gives {a:"1", session_key:"s"}.
     */
    private fun buildParams(params: Map<String, String>?): Map<String, String> {
        val toReturn = HashMap<String, String>()
        var bAddSessionKey = true

        if (params != null && params.isNotEmpty()) {
            for ((key, value) in params) {
                if (key == dataSessionKeyParam) {
                    continue
                }
                if (key.equals("no_sessionkey", ignoreCase = true)) {
                    bAddSessionKey = false
                    continue
                }
                toReturn[key] = value
            }
        }

        // Preview apps also send preview=1 and, when the state code is non-empty,
        // console_session_key.
        if (propertyManager.activeProperty.isPreviewApp) {
            toReturn[previewParam] = "1"
        }

        if (bAddSessionKey) {
            val postalCode = settings.getPostalCode()
            val sessionKey = params?.get(dataSessionKeyParam) ?: postalCode
            if (sessionKey != null && sessionKey.isNotEmpty()) {
                toReturn[sessionKeyParam] = sessionKey.toString()
            }
        }
        if (propertyManager.activeProperty.isPreviewApp) {
            val sessionKey = settings.getStateCode()
            if (sessionKey != null && sessionKey.isNotEmpty()) {
                toReturn[consoleSessionKeyParam] = sessionKey
            }
        }
        propertyManager.activeProperty.supportUnity
        return toReturn
    }

    /** True while a request made through this manager has not finished. */
    public val isBusy: Boolean get() = requestCounter.get() > 0

    private fun addFetchTag(tag: String?) {
        if (tag == null) return
        // Duplicate tags, the trigger and mark_content_read tags (any case), report uploads and
        // variable batches are not tracked, so cancelFetchTags never cancels them.
        if (!fetchTags.contains(tag) &&
            !tag.equals(triggerParam, ignoreCase = true) &&
            !tag.equals(markContentReadParam, ignoreCase = true) && tag != JGOReport.TAG && tag != VariableManager.tag
        ) {
            fetchTags.add(tag)
        }
    }

    /**
     * Writes on every response that has headers. "true" in any case gives true; a missing header,
     * or a value such as "1" or "yes", writes false.
     */
    private fun setForceUpgradeFlag(headerValue: String?) {
        var value = false
        if (!headerValue.isNullOrEmpty() && headerValue!!.toBoolean()) {
            value = true
        }
        settings.setConsentGiven(value)
    }

    /**
     * Only a non-empty value is stored; a missing header keeps the saved id.
     */
    private fun savePatronId(headerValue: String?) {
        if (!headerValue.isNullOrEmpty()) {
            settings.setSessionId(headerValue)
        }
    }

    /**
     * The ids are compared as strings, not numbers: stored "a1" against server "a2" triggers a
     * reset, but stored "5" against server "10" does not, because '5' sorts after '1'. This runs
     * inside parseNetworkResponse, on Volley's network thread.
     */
    private fun applyServerReset(installId: String?) {
        if (installId.isNullOrEmpty()) {
            return
        }
        val settingsInstallId = settings.getInstallId()
        if (settingsInstallId.isNullOrEmpty() || settingsInstallId!!.compareTo(installId) < 0) {
            JGOReport.report.logInfo(
                JGOReportEventType.INFO,
                String.format(Locale.US, "reset from server: %s", installId)
            )
            settings.setInstallId(installId)
            ServiceContainer.container.appLifecycle.setNeedsRefresh(true)
            ServiceContainer.container.appLifecycle.refresh()
        }
    }

    /**
     * When the server's minimum is above the running build, the minimum is stored through
     * setAccountId and the root scene is replaced with the scene from the header, which may be
     * null.
     */
    private fun checkMinimumVersion(reqMinVersion: String?, sceneId: String?) {
        if (reqMinVersion.isNullOrEmpty()) {
            return
        }
        val actualVersion = ServiceContainer.container.boxEnvironment.buildVersion
        // Compared segment by segment, numerically where both segments are numbers; nothing
        // happens when the build version is unknown or empty.
        if (actualVersion?.isNotEmpty() == true && AppLifecycle.compareVersions(reqMinVersion!!, actualVersion) > 0) {
            settings.setAccountId(reqMinVersion)
            actionHandler.replaceRootScene(sceneId)
        }
    }

    /**
     * An inner class so it can reach buildHeaders, buildParams and the response handlers of this
     * manager.
     */
    private inner class ParamsStringRequest(
        method: Int,
        url: String,
        private val headers: Map<String, String>?,
        private val params: Map<String, String>?,
        listener: Response.Listener<String>,
        private val mErrorListener: Response.ErrorListener
    ) : StringRequest(method, url, listener, mErrorListener) {

        /**
         * Hands every error straight to the stored error listener.
         */
        public override fun deliverError(error: VolleyError) {
            mErrorListener.onErrorResponse(error)
        }

        public override fun getHeaders(): Map<String, String> = buildHeaders(headers)

        override fun getParams(): Map<String, String> = buildParams(params)

        /**
         * Control headers are applied before super turns the body into a String, in this order:
         * debug flag, minimum version, server reset, patron id.
         */
        override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
            if (response != null) {
                val headers = response.headers
                if (headers != null) {
                    setForceUpgradeFlag(headers[debugHeader])
                    checkMinimumVersion(
                        headers[minimumAndroidVersionHeader],
                        headers[forceUpgradeSceneHeader]
                    )
                    applyServerReset(headers[resetHeader])
                    savePatronId(headers[patronIdHeaderName])
                }
            }
            return super.parseNetworkResponse(response)
        }
    }

    /**
     * Suspends until the callback resumes the continuation. When offline, makeRequest calls
     * onError inside this block, before it returns.
     */
    public suspend fun fetchJson(
        method: Int,
        url: String,
        requestTag: String,
        params: Map<String, String>? = null,
        headers: Map<String, String>? = null,
        policy: DefaultRetryPolicy = defaultRetryPolicy()
    ): JSONObject = suspendCancellableCoroutine { cont ->
        val request = this.makeRequest(
            responseListener = CoroutineCallback(cont),
            responseObject = null,
            requestTag = requestTag,
            method = method,
            url = url,
            headers = headers,
            params = params,
            retry = policy
        )
        // Cancelling the coroutine closes the Closeable returned by makeRequest.
        cont.invokeOnCancellation { request.close() }
    }

    public companion object {
        @JvmField
        val TAG: String = RequestManager::class.java.simpleName
        private val requestIdHeader = "x-request-id"

        private val sameDeviceHeader = "x-same-device"
        private val patronIdHeader = "x-calreren-patron-id"
        private val inBeaconsHeader = "x-calreren-in-beacons"
        private val inFencesHeader = "x-calreren-in-fences"
        private val smsKeywordHeader = "x-calreren-sms-keyword"
        private val dataSessionKeyParam = "dataSessionKey"
        val sessionKeyParam = "session_key"
        val consoleSessionKeyParam = "console_session_key"
        private val previewParam = "preview"
        private val debugHeader = "x-calreren-debug"
        private val resetHeader = "x-calreren-reset"
        private val apiKeyHeader = "headerApiKey"
        private val minimumAndroidVersionHeader = "x-calreren-minimum-android-version"
        private val forceUpgradeSceneHeader = "x-calreren-force-upgrade-scene"
        private val patronIdHeaderName = "x-calreren-patron-id"
        /**
         * Status codes that callers read through the getters below.
         */
        private val FORBIDDEN_STATUS = 403
        private val SERVICE_UNAVAILABLE_STATUS = 503
        private val triggerParam = "trigger"
        private val markContentReadParam = "mark_content_read"

        public fun getApiKeyHeader(): String = apiKeyHeader

        public fun getTriggerParam(): String = triggerParam

        @JvmStatic
        public fun getInstance(): RequestManager {
            return ServiceContainer.container.network
        }

        public fun getDataSessionKeyParam(): String = dataSessionKeyParam

        public fun getForbiddenStatus(): Int {
            return FORBIDDEN_STATUS
        }

        public fun getServiceUnavailableStatus(): Int {
            return SERVICE_UNAVAILABLE_STATUS
        }

        /**
         * A 20 s timeout with 0 retries, so one attempt only.
         */
        public fun shortRetryPolicy(): DefaultRetryPolicy {
            return DefaultRetryPolicy(
                20000,
                0,
                1.0f
            )
        }

        /**
         * A 60 s timeout with no retries.
         */
        public fun longRetryPolicy(): DefaultRetryPolicy {
            return DefaultRetryPolicy(
                60000,
                0,
                1.0f
            )
        }

        /**
         * Up to 16 attempts. Volley adds timeout * multiplier after each one, so the timeout runs
         * 30000, 63000, 132300 ms and so on.
         */
        public fun backoffRetryPolicy(): DefaultRetryPolicy {
            return DefaultRetryPolicy(
                30000,
                15,
                1.1f
            )
        }

        /**
         * True only when a response with a 400–599 status came back; a null error or a missing
         * response gives false.
         */
        public fun isHttpError(error: VolleyError?): Boolean {
            if (error == null) {
                return false
            }
            val networkResponse = error.networkResponse
            return networkResponse != null && networkResponse.statusCode in 400..599
        }

        /**
         * Connection-level failures only. Errors that carry a server response, such as ServerError
         * or AuthFailureError, fall to else and give false.
         */
        public fun isNetworkFailure(error: VolleyError?): Boolean {
            when (error) {
                null -> return false
                is TimeoutError -> return true
                is NoConnectionError -> return true
                is NetworkError -> return true
                else -> return false
            }
        }

        /** 404: the scene or content does not exist on the server. */
        public fun isContentUnavailable(error: VolleyError?): Boolean =
            error?.networkResponse?.statusCode == 404

        /** No answer at all: the connection is missing or too slow. */
        public fun isLimitedConnectivity(error: VolleyError?): Boolean = isNetworkFailure(error)

        /** 413 or 414: the body or the url was more than the server takes. */
        public fun isRequestTooLarge(error: VolleyError?): Boolean =
            error?.networkResponse?.statusCode.let { it == 413 || it == 414 }

        /** A failure that may pass on a later try: no connection, a timeout or a 5xx status. */
        public fun isRetryableError(error: VolleyError?): Boolean =
            isNetworkFailure(error) || (error?.networkResponse?.statusCode ?: 0) in 500..599

        /**
         * A 30 s timeout with a single attempt; fetchJson uses it when no policy is given.
         */
        public fun defaultRetryPolicy(): DefaultRetryPolicy =
            DefaultRetryPolicy(
                30000,
                0,
                1.0f
            )

        /**
         * Throws if either report key is missing. Because both values are present, buildHeaders
         * takes this pair over the saved location.
         */
        public fun buildReportParams(reportData: Map<String, String>): Map<String, String> {
            val headerParams = HashMap<String, String>()
            headerParams[gpsLocationHeader] = reportData[JGOReport.KEY_LOCATION] ?: throw NullPointerException()
            headerParams[locationExtraHeader] = reportData[JGOReport.KEY_LOCATION_EXTRA] ?: throw NullPointerException()
            return headerParams
        }

        private val clientVersionHeader = "x-client-version"
        private val authenticationHeader = "authentication"
        private val gpsLocationHeader = "x-gps-location"
        private val locationExtraHeader = "x-location-extra"
        private val locationServicesHeader = "x-location-services"
        private val localeHeader = "x-locale"
        private val uuidHeader = "x-uuid"
        private val pushTokenHeader = "x-push-token"
        private val carrierInfoHeader = "x-carrier-info"
        private val macAddressHeader = "x-mac-address"
        private val ipAddressHeader = "x-ip-address"
        private val ssidHeader = "x-ssid"
        private val bluetoothHeader = "x-bluetooth"
        private val deviceTimestampHeader = "x-device-timestamp"
        private val gaPropertyIdHeader = "x-ga-propertyid"
    }
}
