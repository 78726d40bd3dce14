/*
 * Unlocks a room lock through the OpenKeyManager SDK and a signed partner API, writing progress
 * strings into a JGOVariable. unlock runs one coroutine at a time. That coroutine may first switch
 * the session's room, then fetches a session token over Volley, then awaits the SDK's
 * authenticate, getKey and startScanning callbacks in that order. Each SDK callback is bridged to
 * a suspend call through one shared callback object that holds a single pending continuation, so
 * only one SDK call can wait at once. Server requests carry a detached libsodium signature over
 * method, path, body and the formatted UTC time.
 */
package com.calreren.sdk.integration

import android.util.Base64
import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import com.goterl.lazysodium.interfaces.Sign
import com.goterl.lazysodium.utils.Key
import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.PermissionManager
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.SdkLog
import com.calreren.sdk.util.ObservableUtils
import com.openkey.sdk.OpenKeyManager
import com.openkey.sdk.interfaces.OpenKeyCallBack
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject

class JGOOpenKey(
    private val appDelegate: AppDelegate,
    private val appContext: AppContext,
    val environment: BoxEnvironment
) {
    /**
     * Values written to envStatus: a successful attempt goes initializing, unlocking, unlocked,
     * and any failing step jumps to error.
     */
    enum class StatusVariableValue(val value: String) {
        inactive("inactive"),
        initializing("initializing"),
        unlocking("unlocking"),
        unlocked("unlocked"),
        error("error")
    }

    /**
     * Must be assigned before unlock runs, since every status update writes to it.
     */
    lateinit var envStatus: JGOVariable
    /**
     * Non-null only while an attempt runs; the finally block clears it, so a later unlock can
     * start again even after a failure.
     */
    private var unlockJob: Job? = null

    private val sodium by lazy {
        LazySodiumAndroid(SodiumAndroid())
    }

    /**
     * Lazy, so the SDK is initialized with the application and app ID on first use inside an
     * unlock, not at construction.
     */
    private val openkey by lazy {
        OpenKeyManager.getInstance().apply {
            init(
                appContext.application,
                OPEN_KEY_APP_ID
            )
        }
    }

    init {
        ObservableUtils.subscribe(appDelegate.appCycleEvents, OpenKeyStatusInitializer(this))
    }

    private fun updateStatus(status: StatusVariableValue) {
        envStatus.setLastValue(status.value)
    }

    @Synchronized
    fun unlock(sessionId: Int, roomNumber: String?) {
        // If this is called while an unlock job is already running, ignore it
        if (unlockJob?.isActive != true) {
            // Without fine location permission the call returns with no job and no status change.
            if (PermissionManager.instance.hasFineLocationPermission) {
                unlockJob = GlobalScope.launch {
                    try {
                        updateStatus(StatusVariableValue.initializing)

                        if (roomNumber != null) {
                            // Room numbers absent from roomIds, such as "14", skip the switch; a
                            // failed switch is only logged and the attempt goes on with the
                            // session's current room.
                            roomIds[roomNumber]?.let { roomId ->
                                SdkLog.log(tag, "Switching to room '$roomNumber'")
                                val success = setRoomId(sessionId, roomId)
                                SdkLog.log(tag, "setRoomId($sessionId, $roomId): $success")
                            }
                        }

                        // The key of the authenticated token opens the room's lock by a scan
                        authenticate(openkey, getToken(sessionId))
                        // If the callback delivers the other AuthResult type, this cast throws,
                        // which also ends in the error status.
                        val keyResult = getKey(openkey) as AuthResult.IsKeyAvailable
                        if (!keyResult.haveKey) throw RuntimeException("No key: $keyResult")
                        updateStatus(StatusVariableValue.unlocking)
                        val scanResult = startScanning(openkey) as AuthResult.StopScan
                        if (!scanResult.isLockOpened) throw RuntimeException("Not opened: $scanResult")
                        updateStatus(StatusVariableValue.unlocked)
                    } catch (e: Throwable) {
                        // Any failure, including cancellation, a missing token, no key or a lock
                        // that did not open, ends the attempt with the error status.
                        updateStatus(StatusVariableValue.error)
                    } finally {
                        unlockJob = null
                    }
                }
            }
        }
    }

    private suspend fun getToken(sessionId: Int): String {
        val data = JSONObject()
        data.put("session_id", sessionId)
        val response = makeOpenKeyServerToServerRequest(
            method = "POST",
            path = "/partner/v5/hotels/99/sessions/token",
            data = data
        )
        // A null response or a missing data/token field throws, which unlock turns into the
        // error status.
        val tokenData = response?.get("data") as? JSONObject
        return tokenData?.get("token") as? String
            ?: throw RuntimeException("No token in OpenKey token response")
    }

    private suspend fun setRoomId(sessionId: Int, roomId: Int): Boolean {
        val path = "/partner/v5/hotels/99/sessions/$sessionId"
        val data = JSONObject()
        data.put("hotel_room_id", roomId)
        val response = makeOpenKeyServerToServerRequest("PUT", path, data)
        // A response without a "success" key throws from get; a non-Boolean value or false yields
        // false.
        val success = response?.get("success") as? Boolean
        return success == true
    }

    private suspend fun makeOpenKeyServerToServerRequest(
        method: String,
        path: String,
        data: JSONObject
    ): JSONObject = suspendCancellableCoroutine { cont ->
        val resources = appContext.application.resources
        // Both keys are looked up as string resources by name at run time; an absent resource
        // gives identifier 0, so getString throws before any request is built.
        val publicKeyId = resources.getString(
            resources.getIdentifier(
                "openkey_public_key",
                "string",
                appContext.application.packageName
            )
        )
        val privateKey = resources.getString(
            resources.getIdentifier(
                "openkey_private_key",
                "string",
                appContext.application.packageName
            )
        )

        // The same string is signed and sent as the Date header, so both always match.
        val now = dateFormat.format(Date())

        val toSign = "$method\\n$path\\n$data\\n$now"

        val message: ByteArray = sodium.bytes(toSign)

        // Sign the message in detached mode
        val signature = ByteArray(Sign.BYTES)
        // Detached mode writes Sign.BYTES signature bytes into the buffer without the message; the
        // private key resource holds unwrapped Base64.
        if (!sodium.cryptoSignDetached(
                signature,
                message,
                message.size.toLong(),
                Key.fromBytes(Base64.decode(privateKey, Base64.NO_WRAP)).asBytes
            )
        ) {
            throw RuntimeException("Could not create a signature for your message in detached mode.")
        }
        // Header value has the form "OpenKeyAuth <public key id>:<Base64 signature>".
        val signedString =
            "OpenKeyAuth $publicKeyId:" + Base64.encodeToString(
                signature,
                Base64.NO_WRAP
            )

        val request = OpenKeyRequest(
            method,
            signedString,
            now,
            path,
            data,
            cont
        )

        // Cancelling the awaiting coroutine cancels the queued Volley request too; the request's
        // listeners were given cont to complete it.
        cont.invokeOnCancellation { request.cancel() }
        ServiceContainer.container.network.addRequest(request)
    }

    /**
     * URL is apiBaseOverride when set, else API_BASE, with path appended.
     */
    class OpenKeyRequest(
        private val method: String,
        private val auth: String,
        private val date: String,
        path: String,
        data: JSONObject,
        cont: Continuation<JSONObject>
    ) : JsonObjectRequest(
        "${apiBaseOverride ?: API_BASE}$path", data,
        OpenKeyResponseListener<JSONObject>(cont),
        CoroutineErrorListener(cont)
    ) {
        override fun getHeaders(): MutableMap<String, String> = mutableMapOf(
            "Accept" to "application/json",
            "X-OpenKey-App" to OPEN_KEY_APP_ID,
            "Authorization" to auth,
            "Date" to date
        )

        /**
         * With a non-null body Volley's JsonObjectRequest defaults to POST, so "POST" and any
         * string other than "PUT" are sent as POST.
         */
        override fun getMethod(): Int = when (method) {
            "PUT" -> Request.Method.PUT
            else -> super.getMethod()
        }
    }

    sealed class AuthResult {
        data class IsKeyAvailable(val haveKey: Boolean, private val response: String?) : AuthResult()
        data class StopScan(val isLockOpened: Boolean, private val response: String?) : AuthResult()
    }

    private object OpenKeyCallbackHolder : OpenKeyCallBack {
        /**
         * The single pending continuation; bind replaces any earlier one, which then never
         * resumes.
         */
        private var continuation: Continuation<AuthResult>? = null

        fun bind(
            method: String,
            cont: Continuation<AuthResult>
        ): OpenKeyCallBack = apply {
            synchronized(this) {
                continuation = cont
            }
        }

        /**
         * Hands the result to the bound continuation once; a later callback with none bound is
         * dropped.
         */
        private fun resume(result: AuthResult) {
            val cont = synchronized(this) {
                continuation.also { continuation = null }
            }
            cont?.resumeWith(Result.success(result))
        }

        override fun isKeyAvailable(haveKey: Boolean, response: String?) {
            resume(AuthResult.IsKeyAvailable(haveKey, response))
        }

        override fun stopScan(isLockOpened: Boolean, response: String?) {
            resume(AuthResult.StopScan(isLockOpened, response))
        }
    }

    companion object {
        const val OPEN_KEY_APP_ID = "YOUR_OPENKEY_APP_ID"
        const val API_BASE = "https://apidev.openkey.co"
        /** When set, replaces API_BASE: the partner API this machine serves instead. */
        @JvmStatic
        var apiBaseOverride: String? = null
        /**
         * Formats the time in UTC with English names: day abbreviation, comma, two-digit day,
         * month abbreviation, four-digit year, 24-hour time and a "+0000" offset.
         */
        val dateFormat = SimpleDateFormat(
            "EEE', 'dd' 'MMM' 'yyyy' 'HH:mm:ss' 'Z",
            Locale.US
        ).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        const val tag = "OpenKey"
        /**
         * Keys are the room numbers passed to unlock; values are the IDs sent as hotel_room_id.
         */
        val roomIds = mapOf(
            // Map room numbers to openkey's internal room IDs
            "11" to 789,
            "12" to 788,
            "13" to 790
        )

        /**
         * Built on suspendCoroutine, so cancelling unlockJob does not end this wait; only the
         * SDK's callback does.
         */
        suspend fun authenticate(
            openKeyManager: OpenKeyManager,
            response: String
        ): AuthResult = suspendCoroutine { cont ->
            openKeyManager.authenticate(
                response,
                OpenKeyCallbackHolder.bind("authenticate", cont),
                true
            )
        }

        suspend fun getKey(openKeyManager: OpenKeyManager): AuthResult =
            suspendCoroutine { cont ->
                openKeyManager.getKey(
                    OpenKeyCallbackHolder.bind("getKey", cont)
                )
            }


        /**
         * Moves the scan call onto Dispatchers.Default and waits for the stopScan result.
         */
        suspend fun startScanning(openKeyManager: OpenKeyManager): AuthResult =
            withContext(Dispatchers.Default) {
                suspendCoroutine {
                    openKeyManager.startScanning(
                        OpenKeyCallbackHolder.bind("startScanning", it),
                        "OKCROOMID"
                    )
                }
            }

    }


}
