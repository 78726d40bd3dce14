/*
 * Fetches a digital key for a reservation and, when asked, scans to unlock with it, reporting
 * progress through the `envStatus` variable. `fetchKey` and `unlockKey` start a coroutine. If the
 * reservation changed, it cancels the running job and launches a new one under `keyMutex`. That
 * job gets a cached or newly built SDK under `sdkMutex`, fetches the key, then unlocks only if an
 * unlock is pending for the same reservation. Any failure, or no pending unlock, returns the
 * status to inactive. A logout drops the cached SDK, and `envStatus` must be assigned before any
 * key call.
 */
package com.calreren.sdk.integration.keypr

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.FormManager
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.SessionManager
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.util.ObservableUtils
import com.keypr.mobilesdk.digitalkey.UnlockResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import org.json.simple.JSONObject

internal class JGOKeypr(
    private val appDelegate: AppDelegate,
    private val appContext: AppContext,
    private val networkQueue: RequestManager,
    environment: BoxEnvironment,
    session: SessionManager
) {

    lateinit var envStatus: JGOVariable

    private var sdk: KeyprMobileSdkWithCoroutines? = null

    private var job: Job? = null
    /**
     * Holds the reservation of the current job. `EMPTY` marks the idle state, so a null request
     * (meaning most recent reservation) still counts as a change.
     */
    private var reservationId: String? = EMPTY
    /**
     * Reservation for which an unlock was requested; the job compares it with its own reservation
     * to decide whether to scan.
     */
    private var keyReservationId: String? = EMPTY

    /**
     * `keyMutex` guards `job`, both reservation fields and the status transitions, while
     * `sdkMutex` guards `sdk`.
     */
    private val keyMutex = Mutex()
    private val sdkMutex = Mutex()

    init {
        ObservableUtils.subscribe(appDelegate.appCycleEvents, KeyprStatusInitializer(this, environment))
        ObservableUtils.subscribe(session.loggedOut) {
            // Drop the cached SDK so the next use builds a new one
            runBlocking {
                // `runBlocking` is used because the logout callback is not suspending, and it
                // waits for any `getSdk` holding the lock.
                sdkMutex.withLock {
                    sdk?.let {
                        sdk = null
                    }
                }
            }
        }
    }

    enum class StatusVariableValue {
        inactive,
        initializing,
        unlocking,
        unlocked
    }

    fun fetchKey(reservationId: String?) {
        launchKeyForReservation(reservationId, false)
    }

    fun unlockKey(reservationId: String?) {
        launchKeyForReservation(reservationId, true)
    }

    /**
     * Example: `fetchKey("A")` then `unlockKey("A")` while A is still loading only sets
     * `keyReservationId`, so the running job unlocks. `unlockKey("B")` instead cancels the A job
     * and starts over.
     */
    private fun launchKeyForReservation(reservationId: String?, unlock: Boolean) {
        GlobalScope.launch {
            keyMutex.withLock {
                if (this@JGOKeypr.reservationId != reservationId) {
                    // The previous job must end before the fields and status are reassigned for
                    // the new reservation.
                    job?.cancelAndJoin()
                    this@JGOKeypr.reservationId = reservationId
                    if (unlock) {
                        keyReservationId = reservationId
                    }
                    envStatus.setLastValue(StatusVariableValue.initializing.name)
                    // The key fetch runs outside the lock, so network work does not block later
                    // calls.
                    job = GlobalScope.launch {
                        getKeyAndStartUnlockingIfShould(reservationId)
                    }
                } else if (unlock) {
                    keyReservationId = reservationId
                }
            }
        }
    }

    internal suspend fun getKeyAndStartUnlockingIfShould(reservationId: String?) {
        try {
            val key = getKey(reservationId)
            // The check is made under the lock, so an `unlockKey` that arrives during `getKey` is
            // still seen.
            keyMutex.withLock {
                if (keyReservationId == reservationId) {
                    envStatus.setLastValue(StatusVariableValue.unlocking.name)
                    try {
                        // The scan is limited to `TIMEOUT_MS` (5000 ms), and a timeout becomes
                        // `JGOKeyprError` so the outer catch resets the status.
                        withTimeout(TIMEOUT_MS) {
                            if (key.scanAndUnlock() != UnlockResult.UNLOCK_SUCCESS) {
                                throw JGOKeyprError()
                            }
                            setStatus(StatusVariableValue.unlocked)
                        }
                    } catch (e: TimeoutCancellationException) {
                        throw JGOKeyprError()
                    }
                } else {
                    // The key was fetched but no unlock is pending, so the status goes back to
                    // inactive.
                    setStatus(StatusVariableValue.inactive)
                }
            }
        } catch (e: JGOKeyprError) {
            // Only `JGOKeyprError` resets the status here.
            keyMutex.withLock {
                setStatus(StatusVariableValue.inactive)
            }
        }
    }

    internal suspend fun getKey(reservationId: String?): DigitalKeyUnlocker {
        return getSdk().let {
            // A null reservation means the SDK's most recent reservation is used.
            val keyReservationId: String = reservationId ?: it.fetchMostRecentReservation().id
            return  it.fetchDigitalKey(keyReservationId)
        }
    }

    internal suspend fun getSdk(): KeyprMobileSdkWithCoroutines {
        return sdkMutex.withLock {
            var result = sdk
            if(result == null) {
                // `getToken` is handed to the SDK as its token source, and the instance is reused
                // until logout clears it.
                result = KeyprMobileSdkWithCoroutines.build(appContext.application, ::getToken)
                sdk = result
            }
            result
        }
    }

    internal suspend fun getToken(): String {
        val result: String?
        try {
            val url = UrlBuilder.getApiUrl("submit")
            val params = mapOf(
                FormManager.FIELDS_KEY to JSONObject.toJSONString(mapOf(
                    FormManager.ID_KEY to "keyprjwt",
                    "given_name" to "Jordan",
                    "family_name" to "Jordan",
                    "email" to "jordan@mail.example"
                ))
            )
            val response = networkQueue.fetchJson(1, url, TAG, params)
            val body = JsonParser.getJsonObject(response, "data")
            val variables = JsonParser.getJsonObject(body, "vars")
            // The token is read from `data.vars.access_token`; a missing or non-string value
            // fails.
            result = variables?.get("access_token") as? String ?: throw JGOKeyprError()
        } catch(_: Throwable) {
            throw JGOKeyprError()
        }
        return result
    }

    /**
     * Clearing both reservation fields lets the next request, even for the same reservation, start
     * a fresh job. Callers hold `keyMutex`.
     */
    private fun setStatus(value: StatusVariableValue) {
        envStatus.setLastValue(value.name)
        keyReservationId = EMPTY
        this.reservationId = EMPTY
    }

    internal companion object {
        private const val TAG = "JGOKeypr"
        private const val TIMEOUT_MS: Long = 5000
        private const val EMPTY: String = ""
    }
}
