/*
 * Buffers log events as JSON strings in an ordered, size-capped set and uploads them in batches to
 * the "report" API endpoint. Each log call ends in logEvent, which filters the event, builds a
 * JSON payload from settings, property, device, scene and geofence state, adds it to the set and
 * calls scheduleUpload. scheduleUpload first passes a sliding-window rate limiter; when refused, a
 * background RetryTask waits 30 seconds and calls it again. An upload sends one batch of up to 32
 * events that share session keys, and isUploading blocks a second upload until Calreren start or
 * pause resets it. Lifecycle hooks restore stored events, cancel requests on pause and arm a
 * repeating alarm when an activity stops.
 */
package com.calreren.sdk.report

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.SystemClock
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.location.LocationHistory
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.DeviceIdentifier
import com.calreren.sdk.infra.LifecycleComponent
import com.calreren.sdk.infra.NavigationStack
import com.calreren.sdk.infra.reportContentError
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.LocaleUtil
import com.calreren.sdk.util.SdkLog
import com.calreren.sdk.util.ObservableUtils
import com.calreren.sdk.util.StringUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Deque
import java.util.Locale
import java.util.TreeSet
import java.util.concurrent.LinkedBlockingDeque
import org.json.simple.JSONObject

/**
 * Handles logging and uploading reports
 * Note, to prevent unbounded growth, this class is fairly aggressive in evicting reports.
 */
class JGOReport internal constructor(
    private val networkQueue: RequestManager,
    private val settings: SettingsStore,
    private val propertyManager: JGOPropertyManager,
    private val sceneStack: NavigationStack,
    private val uuid: DeviceIdentifier,
    appDelegate: AppDelegate
) : LifecycleComponent() {

    //#region fields
    enum class Level {
        INFO,
        ERROR
    }

    /**
     * Limits how often scheduleUpload may proceed: at most tokenCapacity (25) calls within any
     * rateWindowMs (30 s) span.
     */
    private val rateLimiter = RateLimiter()
    /**
     * Ordered by ReportEvent's compareTo; pollFirst in addEvent takes the lowest entry. Guarded by
     * its own monitor. An event that compares equal to one already held is not added, as TreeSet
     * relies on compareTo.
     */
    internal val events = TreeSet<ReportEvent>()
    /**
     * A single Date is reset to the current time on each buildEventJson call instead of allocating
     * a new one.
     */
    private val timestamp = Date() // reuse for formatting purposes
    /**
     * The pending delayed retry, if any; replaced by RateLimiter and cancelled and cleared by
     * scheduleUpload.
     */
    internal var retryTask: RetryTask? = null
    /**
     * Scene being timed; its start time in sceneStartTime is wall-clock milliseconds, used by
     * setCurrentScene to compute view duration.
     */
    private var currentScene: ValueWithTransition? = null
    private var sceneStartTime: Long = 0
    /**
     * Tray being timed between startTrayView and logTrayViewTime.
     */
    private var currentTray: ValueWithTransition? = null
    private var trayStartTime: Long = 0
    /**
     * Set by uploadReports while a batch request is out; cleared by handleStartCalreren and
     * handlePauseCalreren.
     */
    internal var isUploading: Boolean = false
    internal var isInBackground: Boolean = false
    private var isStarted: Boolean = false
    /**
     * When true, logEvent drops every event until resumeLogging is called.
     */
    private var isLoggingSuspended = false

    init {
        // Subscribes this component to the app delegate's lifecycle events.
        ObservableUtils.subscribe(appDelegate.appCycleEvents, this)
    }

    private inner class RateLimiter {
        /**
         * Holds the elapsed-realtime stamps of granted calls; the bounded deque makes offer fail
         * once 25 stamps are held.
         */
        private val tokens: Deque<Long> = LinkedBlockingDeque<Long>(tokenCapacity)
        fun tryAcquire(): Boolean {
            // Locks the limiter itself, so pruning and offering happen as one step across threads.
            synchronized(this) {
                val now = SystemClock.elapsedRealtime()
                val iterator = tokens.iterator()
                // Stamps are added in time order, so expired ones sit at the head; pruning stops
                // at the first stamp still inside the window. Example: with a 30000 ms window at
                // now = 50000, a stamp of 15000 is dropped and one of 25000 is kept.
                while (iterator.hasNext() && iterator.next() + getRateWindow() < now) {
                    iterator.remove()
                }
                // offer only fails when all 25 slots hold stamps from the last 30 seconds.
                if (tokens.offer(now)) {
                    return true
                }

                // A refused call starts a RetryTask; this only replaces a missing or finished
                // task, so at most one live task is held.
                if (retryTask == null || retryTask!!.status == AsyncTask.Status.FINISHED) {
                    retryTask = RetryTask()
                    retryTask!!.execute()
                }

                return false
            }
        }
    }

    internal inner class RetryTask : AsyncTask<Void, Void, Void?>() {
        private var startTime: Long = 0

        override fun doInBackground(vararg params: Void): Void? {
            // Waits retryDelayMs in total, measured on the elapsed-realtime clock from startTime.
            var remainingMs = retryDelayMs
            startTime = SystemClock.elapsedRealtime()
            while (remainingMs > 0) {
                try {
                    Thread.sleep(remainingMs)
                } catch (e: InterruptedException) {
                    // if isCancelled() is true, terminate the thread, otherwise continue waiting
                    if (isCancelled) {
                        return null
                    }
                }

                val elapsed = SystemClock.elapsedRealtime() - startTime
                // Recomputing from elapsed time rather than subtracting the sleep argument keeps
                // the total wait right even when sleep ends early.
                remainingMs = retryDelayMs - elapsed
            }

            // Checked again after the wait so a task cancelled during its final sleep does not
            // trigger an upload.
            if (isCancelled) {
                return null
            }

            // Runs on the background thread; the call passes through the rate limiter like any
            // other.
            scheduleUpload()
            return null
        }

        override fun toString(): String {
            // Elapsed time since the wait began, used only for the text form.
            val elapsed = SystemClock.elapsedRealtime() - startTime
            return String.format("RetryAfterDelay(status=%s, elapsed=%d, delay=%d)",
                status.toString(), elapsed, retryDelayMs)
        }
    }
    //#endregion

    //#region lifecycle
    fun onAppStart() {
        // Logs APP_START only on the first call after construction or after onAppStop, so repeated
        // starts give one event.
        if (!isStarted) {
            isStarted = true
            isInBackground = false
            logInfo(JGOReportEventType.APP_START, "start application")
        }
    }

    fun onAppStop() {
        // Unlike onAppStart this has no guard; each call logs APP_STOP.
        isStarted = false
        isInBackground = false
        logInfo(JGOReportEventType.APP_STOP, "stop application")
    }

    override fun handleStartCalreren() {
        isInBackground = false
        // Clearing the flag first lets the scheduleUpload calls below start an upload even if one
        // was marked in flight before.
        isUploading = false

        // restoreEvents loads the general stored events and already calls scheduleUpload; the
        // property-specific events are then added and a second scheduleUpload is made, each taking
        // a rate-limiter token.
        restoreEvents()
        for (e in ReportStore.loadEventsFor(propertyManager)) {
            addEvent(e)
        }
        scheduleUpload()
    }

    override fun handlePauseCalreren() {
        // Requests sent with TAG are cancelled, so the in-flight flag is cleared here rather than
        // waiting for a response.
        isUploading = false
        networkQueue.cancelRequests(TAG)
        // Passing null ends scene timing and logs the current scene's view time when an ad id is
        // set.
        setCurrentScene(null)
        // Calls flush on each buffered event while holding the events lock.
        flushEvents()
    }

    override fun handleResetCalreren() {
        // Drops both the in-memory events and everything in ReportStore.
        clearEvents()
    }

    override fun handleActivityOnResume() {
        // Marks the app as in the foreground again.
        isInBackground = false
    }

    override fun handleActivityOnStop() {
        // Calls uploadReports directly, skipping the rate limiter, so buffered events are sent as
        // the app goes to the background.
        uploadReports()
        isInBackground = true
        val context = ServiceContainer.container.appContext.application
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, JGOAlarmReceiver::class.java)
        // Request code 0 and the same intent give an equal PendingIntent each time, so
        // AlarmManager replaces any earlier alarm instead of adding another.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // Seven hours: 7 × 60 × 60 × 1000 = 25,200,000 ms.
        val alarmIntervalMillis = 7L * 60L * 60L * 1000L
        // Inexact repeating alarm on the elapsed-realtime clock that may wake the device; the
        // first firing is one interval from now.
        alarmManager.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + alarmIntervalMillis,
            alarmIntervalMillis,
            pendingIntent
        )
    }

    fun suspendLogging() {
        // Only affects logEvent; uploads of events already buffered continue.
        isLoggingSuspended = true
    }

    fun resumeLogging() {
        isLoggingSuspended = false
    }
    //#endregion

    //#region dynamic properties
    private val eventCount: Int
        get() = synchronized(events) { events.size }

    private fun flushEvents() {
        // Holding the lock keeps addEvent and clearEvents from changing the set during iteration.
        synchronized(events) {
            for (event in events) {
                event.flush()
            }
        }
    }

    private fun restoreEvents() {
        // Each stored event goes through addEvent, so the size cap and eviction rule apply to
        // restored events too.
        for (event in ReportStore.loadEvents()) {
            addEvent(event)
        }
        scheduleUpload()
    }

    private fun clearEvents() {
        synchronized(events) {
            // Memory is cleared under the lock; the store is cleared afterwards outside it.
            events.clear()
        }
        ReportStore.clear()
    }

    private fun addEvent(event: ReportEvent) {
        synchronized(events) {
            var newEvent = event
            // Cap is maxEvents (32 × 25 = 800). At the cap the lowest-ordered event is removed
            // before adding, so the size never grows past 800.
            if (events.size >= maxEvents) {
                val leastImportant = events.pollFirst()
                if (leastImportant != null) {
                    // If the incoming event ranks below the one just removed, the removed one is
                    // put back and the incoming event is dropped; either way the lower of the two
                    // is lost.
                    if (newEvent.compareTo(leastImportant) < 0) {
                        // the new event is dropped if it ranks below the evicted one
                        newEvent = leastImportant
                    }
                }
            }
            events.add(newEvent)
        }
    }

    private fun buildUploadBatch(src: TreeSet<ReportEvent>,
                                 dest: ArrayList<ReportEvent>): HashMap<String, String> {
        val reports = StringBuilder()
        reports.append('[')
        var sessionKey: String? = null
        var consoleSessionKey: String? = null
        var batchCount = 0
        val iterator = src.iterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            // The first event fixes the session key and console session key for the batch; later
            // events must match both.
            if (batchCount == 0) {
                sessionKey = event.sessionKey
                consoleSessionKey = event.consoleSessionKey
            } else if (sessionKey != event.sessionKey) {
                // Stops at the first key change rather than skipping ahead, so the batch is a run
                // of matching events from the front of the set. Example: keys A, A, B, A give a
                // batch of two events.
                break
            } else if (consoleSessionKey != event.consoleSessionKey) {
                break
            }

            // The event is taken after the session checks above, so a batch holds only events
            // whose session keys match the first.
            reports.append(if (++batchCount > 1) "," else "")
            // Each event's json is already a serialized object, so joining them with commas inside
            // brackets forms a JSON array.
            reports.append(event.json)
            dest.add(event)
            // Caps a batch at batchSize (32) events.
            if (batchCount == batchSize) {
                break
            }
        }
        // With an empty source the result is "[]" and no session key params are set.
        reports.append(']')

        val params = HashMap<String, String>()
        params["reports"] = reports.toString()
        // Session keys are added only when non-null; uploadReports then moves the session key from
        // these params into the headers.
        sessionKey?.let { params[RequestManager.sessionKeyParam] = it }
        consoleSessionKey?.let { params[RequestManager.consoleSessionKeyParam] = it }

        return params
    }

    fun scheduleUpload() {
        // Each call, granted or refused, goes through the limiter first; a refusal has already
        // started a RetryTask to call this again later.
        if (!rateLimiter.tryAcquire()) return

        synchronized(events) {
            // If we're uploading then bail out (to be safe)
            if (isUploading) {
                return
            }

            // A granted call supersedes any pending delayed retry, so it is cancelled with
            // interruption and the reference dropped.
            if (retryTask != null && retryTask!!.status != AsyncTask.Status.FINISHED) {
                retryTask!!.cancel(true)
            }
            retryTask = null

            if (events.size == 0) {
                return
            }

            // The events monitor is reentrant, so uploadReports taking the same lock again from
            // inside this block does not deadlock.
            uploadReports()
        }
    }
    //#endregion

    //#region reporting
    fun uploadReports() {
        // eventCount takes the lock on its own, so the check and the batch build below are
        // separate locked steps.
        if (eventCount > 0 && !isUploading) {
            // Set before building the batch so a concurrent scheduleUpload returns early.
            isUploading = true
            val uploadEvents = ArrayList<ReportEvent>()
            val params = synchronized(events) {
                buildUploadBatch(events, uploadEvents)
            }

            // only specify the session key in the header, not the body
            val headers = HashMap<String, String>()
            // Moving the session key out of params keeps it in the header only; the console
            // session key stays in the body params.
            val sessionKey = params.remove(RequestManager.sessionKeyParam)
            if (sessionKey == null) {
                // Without a session key the request is still sent, with no session key header.
                SdkLog.warn(TAG, "uploadReports: null session key")
            } else {
                headers[RequestManager.sessionKeyParam] = sessionKey
            }

            // The callback receives the exact events in this batch; the request is tagged with TAG
            // so handlePauseCalreren can cancel it.
            val callback = ReportSendCallback(this, uploadEvents)
            networkQueue.makeRequest(
                callback, uploadEvents, TAG, 1,
                UrlBuilder.getApiUrl("report"), headers, params, RequestManager.defaultRetryPolicy()
            )
        }
    }
    //#endregion

    //#region scenes/trays
    fun setCurrentScene(scene: ValueWithTransition?) {
        // Setting the same scene again keeps the running timer instead of restarting it.
        if (scene == currentScene) {
            return
        }

        // The outgoing scene's view time is logged only when an ad id is set; the timer is reset
        // either way.
        if (currentScene != null && StringUtils.isNotEmpty(settings.getAdId())) {
            // Wall-clock milliseconds turned into seconds. Example: 4500 ms gives 4.5, sent as
            // "4.50" in params and "4.5 secs" in the message.
            val duration = (System.currentTimeMillis() - sceneStartTime) / 1000.0f
            val params = HashMap<String, String>()
            params[KEY_DURATION] = String.format(Locale.US, "%.2f", duration)
            logInfoForScene(
                JGOReportEventType.SCENE_VIEW_TIME,
                currentScene!!,
                String.format(Locale.US, "view %s in %.1f secs", currentScene.toString(), duration), params
            )
        }

        currentScene = scene
        sceneStartTime = System.currentTimeMillis()
    }

    fun startTrayView(trayData: ValueWithTransition) {
        // Overwrites any tray already being timed without logging it.
        currentTray = trayData
        trayStartTime = System.currentTimeMillis()
    }

    fun logTrayViewTime() {
        // Logged under the same SCENE_VIEW_TIME type as scenes, with the tray as the scene.
        if (currentTray != null) {
            val duration = (System.currentTimeMillis() - trayStartTime) / 1000.0f
            val params = HashMap<String, String>()
            params[KEY_DURATION] = String.format(Locale.US, "%.2f", duration)
            logInfoForScene(
                JGOReportEventType.SCENE_VIEW_TIME,
                currentTray!!,
                String.format(Locale.US, "view %s in %.1f secs", currentTray.toString(), duration), params
            )
        }

        // Always cleared, so a second call without startTrayView logs nothing.
        currentTray = null
        trayStartTime = 0
    }

    fun logListViewTime(listView: ValueWithTransition?,
                        listVar: String?, duration: Float) {
        val params = HashMap<String, String>()
        // Duration is given by the caller here, not measured.
        params[KEY_DURATION] = String.format(Locale.US, "%.2f", duration)
        // A null listVar is sent as an empty string in params but appears as "null" in the message
        // text.
        params[KEY_LIST_VAR] = listVar?: ""
        // Without a list view nothing is logged.
        if (listView != null) {
            // Blank or null primary and secondary values are left out of params.
            listView.primaryValue?.takeIf { !it.isBlank() }?.let {
                params[KEY_LIST] = it
            }
            listView.secondaryValue?.takeIf { !it.isBlank() }?.let {
                params[KEY_LIST_CONTENT_ID] = it
            }
            logInfoForScene(
                JGOReportEventType.LIST_VIEW_TIME, listView,
                String.format(Locale.US, "list %s.%s in %.2f secs", listView.toString(), listVar, duration), params
            )
        }
    }
    //#endregion

    //#region webview
    fun logWebViewReport(jsonMessage: String?, screenName: String?) {
        // A null or empty message is ignored without any report.
        if (StringUtils.isNotEmpty(jsonMessage)) {
            val map = JsonParser.parseJsonObject(jsonMessage)
            if (map != null) {
                val params = HashMap<String, String>()
                for (key in map.keys) {
                    // Keys are cast to String, so the parsed map must have string keys.
                    val name = key as String
                    // Every JSON value is turned into a string; a null value in the parsed map
                    // becomes "null".
                    params[name] = map[name].toString()
                }
                // The screen name fills the "property" field only when the JSON did not set one
                // and the name is not blank.
                if (screenName != null && !screenName.isBlank() && !params.containsKey("property")) {
                    params["property"] = screenName
                }
                // Tagged with the scene on top of the navigation stack.
                logInfoForScene(
                    JGOReportEventType.WEBVIEW, sceneStack.peekTop(),
                    "report from webview", params
                )
            } else {
                // An unparsable message is raised as a content error instead of being logged as an
                // event.
                reportContentError(RuntimeException("Couldn't parse webview report: $jsonMessage"))
            }
        }
    }
    //#endregion

    //#region services
    fun logError(event: JGOReportEventType, message: String?) {
        // Error and info helpers attach the scene on top of the navigation stack; logInfoForScene
        // takes the scene from the caller.
        logEvent(LEVEL_ERROR, event, sceneStack.peekTop(), message, null)
    }

    fun logInfo(event: JGOReportEventType, message: String?) {
        logEvent(LEVEL_INFO, event, sceneStack.peekTop(), message, null)
    }

    fun logInfoWithData(event: JGOReportEventType, message: String?, data: HashMap<String, String>?) {
        logEvent(LEVEL_INFO, event, sceneStack.peekTop(), message, data)
    }

    fun logInfoForScene(event: JGOReportEventType, scene: ValueWithTransition?,
                        message: String?, data: HashMap<String, String>?) {
        logEvent(LEVEL_INFO, event, scene, message, data)
    }

    fun logCrash(exception: Throwable?) {
        // Logs two error events: APP_STOP with the exception message (which may print as "null"),
        // then APP_CRASH with the flattened stack trace.
        logError(JGOReportEventType.APP_STOP,
            "exit application (crash) > " + if (exception != null) exception.message else "no message" )
        logError(JGOReportEventType.APP_CRASH,
            exception?.let { formatStackTrace(it) }?: "app has crashed unexpectedly" )
    }

    fun logLocation(newLocation: Location?, isForeground: Boolean, isValid: Boolean) {
        // A null location logs nothing.
        if (newLocation == null) {
            return
        }
        val age = LocationHistory.getAge(newLocation)
        // Example message: "[fg]->1.500000,2.250000,gps,acc= 5.0,age= 30,isValid=true", with
        // coordinates fixed to six decimals in US format.
        val message = StringBuilder()
            .append(if (isForeground) "[fg]" else "[bg]")
            .append("->")
            .append(String.format(Locale.US, "%.6f", newLocation.latitude))
            .append(',')
            .append(String.format(Locale.US, "%.6f", newLocation.longitude))
            .append(',')
            .append(newLocation.provider).append(',')
            .append("acc= ").append(newLocation.accuracy).append(',')
            .append("age= ").append(String.format(Locale.US, "%d", age)).append(',')
            .append("isValid=").append(isValid)
            .toString()
        // Valid fixes log as LOCATION; others as DEBUG_LOCATION_INFO, which logEvent treats by the
        // debug rules.
        logInfo(if (isValid) JGOReportEventType.LOCATION else JGOReportEventType.DEBUG_LOCATION_INFO,
            message)
    }
    //#endregion

    //#region logging internals
    private fun logEvent(level: Level, type: JGOReportEventType, scene: ValueWithTransition?,
                         message: String?, data: HashMap<String, String>?) {
        // Suspension drops events outright; they are not queued for later.
        if (isLoggingSuspended) {
            return
        }
        // Only bother uploading these if required by a special switch
        // otherwise, for efficiency, we don't allow an unbounded growing queue
        if (type.isDebugEvent) {
            // Debug events are kept only once consent is given.
            if (!settings.isConsentGiven) {
                return
            }
            if (type == JGOReportEventType.DEBUG_BEACON_INFO) {
                // beacon debug info is never reported
                return
            }
        }

        val json = buildEventJson(level, type, scene, message, data)
        // Every kept event is buffered and then an upload is attempted, subject to the rate
        // limiter.
        addEvent(ReportEvent(settings, propertyManager, json))
        scheduleUpload()
    }

    private fun buildEventJson(level: Level, type: JGOReportEventType, scene: ValueWithTransition?,
                               msg: String?, data: HashMap<String, String>?): String {
        val payload = HashMap<String, String?>()
        // Time is stamped when the JSON is built, formatted as "yyyy-MM-dd HH:mm:ss.SSS Z" in US
        // locale.
        timestamp.time = System.currentTimeMillis()
        payload[KEY_TIME] = TIME_FORMAT.format(timestamp)
        payload[KEY_LEVEL] = if (level == LEVEL_ERROR) "ERROR" else "INFO"
        payload[KEY_EVENT] = type.toString()

        val adId = settings.getAdId()
        val appVersion = propertyManager.activeProperty.appVersion
        // A null or blank ad id is sent as "-1".
        payload[KEY_APP_ID] = if (adId.isNullOrBlank()) "-1" else adId
        payload[KEY_APP_VERSION] = appVersion
        payload[KEY_PUSH_TOKEN] = settings.getCookie()
        payload[KEY_PLATFORM] = "android"
        payload[KEY_DEVICE_INFO] = buildDeviceInfo()
        payload[KEY_DEVICE_TOKEN] = uuid.shortDeviceId
        payload[KEY_LOCALE] = LocaleUtil.cachedLocale
        payload[KEY_PATRON_ID] = settings.getSessionId()
        payload[KEY_SESSION_KEY] = settings.postalCodePrefix

        // Append scene and location
        if (scene != null) {
            // Scene is "-1" when no scene is given or its primary value is empty; the content id
            // is added only when the secondary value is non-empty.
            payload[KEY_SCENE] = if (StringUtils.isNotEmpty(scene.primaryValue)) scene.primaryValue else "-1"
            if (StringUtils.isNotEmpty(scene.secondaryValue)) {
                payload[KEY_CONTENT_ID] = scene.secondaryValue
            }
        } else {
            payload[KEY_SCENE] = "-1"
        }
        // Stored location is added only if the caller's data does not already carry a location and
        // settings report one; the address needs a non-empty location string as well.
        if ((data == null || !data.containsKey(KEY_LOCATION))
            && settings.hasLocation()) {
            val loc = settings.getLocationString()
            if (StringUtils.isNotEmpty(loc)) {
                payload[KEY_LOCATION] = loc
                val addr = settings.getLocationAddress()
                if (StringUtils.isNotEmpty(addr)) {
                    payload[KEY_LOCATION_EXTRA] = addr
                }
            }
        }

        // Active fences
        payload[KEY_IN_FENCES] = ServiceContainer.container.geofenceManager.getActiveFenceIds()

        // Finalize message description
        val description = StringBuilder().apply {
            // Example description: version 3.1, a debug event and message "hi" give "[a,3.1,debug]
            // hi"; a null message appends "null".
            append("[a,")
            append(appVersion)
            if (type.isDebugEvent) {
                append(",debug")
            }
            append("]")
            append(" ").append(msg)
        }.toString()
        payload[KEY_DESCRIPTION] = description

        // Append extra key/values
        if (data != null && data.size > 0) {
            // Caller data is merged after the standard fields, so equal keys from the caller
            // replace them.
            payload.putAll(data)
        }

        // Add active beacons
        if (propertyManager.activeProperty.supportBeacon) {
            val beaconManager = ServiceContainer.container.beaconFenceManager
            payload[KEY_IN_BEACONS] = beaconManager.activeFenceIds
            payload[KEY_BEACONS_SUMMARY] = beaconManager.getStatusSummary()
            payload[KEY_BT_STATUS] = if (settings.isNotificationsEnabled) "on" else "off"
        }

        // Append fence status summary
        payload[KEY_FENCES_SUMMARY] = ServiceContainer.container.geofenceManager.getFenceSummary()

        // Serialized with json-simple; values left null in the map come out as JSON null.
        return JSONObject.toJSONString(payload)
    }
    //#endregion

    companion object ReportHelper {
        internal val TAG = JGOReport::class.java.simpleName
        private val batchSize: Int = 32 // number of events per batch
        private val tokenCapacity: Int = 25 // maximum number of tokens
        /**
         * 32 × 25 = 800 events: enough to fill one batch per token of a full rate window.
         */
        private val maxEvents = batchSize * tokenCapacity // maximum buffered events
        /**
         * Shared formatter with an explicit zone offset so the timestamp is unambiguous across
         * devices.
         */
        private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US)
        private val LEVEL_INFO = Level.INFO
        private val LEVEL_ERROR = Level.ERROR
        /**
         * A refused scheduleUpload retries after 30 seconds, the same span as the rate window.
         */
        private val retryDelayMs: Long = 30000L // delay if we hit rate limit
        private val rateWindowMs: Long = 30000L // window for rate limiting

        private const val KEY_TIME = "time"
        private const val KEY_LEVEL = "level"
        private const val KEY_EVENT = "event"
        private const val KEY_APP_ID = "app_id"
        private const val KEY_SCENE = "scene"
        private const val KEY_CONTENT_ID = "contentId"
        private const val KEY_LIST = "list"
        private const val KEY_LIST_CONTENT_ID = "list_contentId"
        private const val KEY_DESCRIPTION = "description"
        private const val KEY_APP_VERSION = "app_version"
        private const val KEY_PATRON_ID = "x-calreren-patron-id"
        private const val KEY_PUSH_TOKEN = "push_token"
        private const val KEY_SESSION_KEY = "session_key"
        private const val KEY_PLATFORM = "platform"
        private const val KEY_DEVICE_INFO = "device_info"
        private const val KEY_DEVICE_TOKEN = "device_token"
        private const val KEY_LOCALE = "locale"
        const val KEY_LOCATION = "location"
        const val KEY_LOCATION_EXTRA = "location-extra"

        // Common params
        const val KEY_DURATION = "duration"
        const val KEY_HOW = "how"
        const val KEY_TO = "to"
        const val KEY_TO_CONTENT_ID = "toContentId"
        const val KEY_FROM = "from"
        const val KEY_FROM_CONTENT_ID = "fromContentId"
        const val KEY_BUTTON = "button"
        const val KEY_URL = "url"
        const val KEY_FENCE_ID = "fence_id"
        const val KEY_LIST_VAR = "list_var"

        // Local links
        const val KEY_MAILTO = "mailto"
        const val KEY_SMS = "sms"
        const val KEY_TEL = "tel"

        // Beacon and fences
        private const val KEY_BT_STATUS = "bt_status"
        private const val KEY_LAST_BEACONS = "last_beacons"
        private const val KEY_IN_BEACONS = "in_beacons"                      // active beacons
        private const val KEY_BEACONS_SUMMARY = "beacons_summary"
        private const val KEY_MONITORED_BEACONS = "monitored_beacons"
        private const val KEY_IN_FENCES = "in_fences"                        // current active fences
        private const val KEY_FENCES_SUMMARY = "fences_summary"
        private const val KEY_MONITORED_FENCES = "monitored_fences"

        /**
         * Static access for Java callers to the instance held by the service container.
         */
        @JvmStatic
        val report: JGOReport
            get() = ServiceContainer.container.report

        fun getRateWindow(): Long {
            return rateWindowMs
        }

        private fun buildDeviceInfo(): String {
            // Example: "Brand:acme/Model:X1/OS:33/Release:13".
            return "Brand:" + Build.BRAND +
                    "/Model:" + Build.MODEL +
                    "/OS:" + Build.VERSION.SDK_INT +
                    "/Release:" + Build.VERSION.RELEASE
        }

        private fun formatStackTrace(e: Throwable?): String {
            // A null throwable gives a fixed placeholder rather than an empty trace.
            if (e == null) {
                return "(no stack trace)"
            }

            val writer = StringWriter()
            val printWriter = PrintWriter(writer)
            e.printStackTrace(printWriter)
            val trace = writer.toString()
            // Line breaks, tabs and backslashes become spaces so the whole trace sits on one line
            // of the event description.
            return trace
                .replace("\r\n", " ")
                .replace("\n", " ")
                .replace("\t", " ")
                .replace("\\", " ")
        }
    }
}
