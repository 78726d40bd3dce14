/*
 * Manages up to three IGTConnection instances, one per Slot, and publishes their combined state
 * into three environment variables. connect() checks for a card id, skips a slot that is already
 * active, and parks the slot in pendingSlot when Bluetooth is not ready. BleStatusHandler later
 * calls resume() to retry that slot. envSlots, envStatus and envMultimode must be assigned before
 * any connection reports a status update, or their first access throws.
 */
package com.calreren.sdk.integration.igt

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.JGOVariable
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.PermissionManager
import com.calreren.sdk.parsers.toJsonArray
import com.calreren.sdk.util.SdkLog
import com.calreren.sdk.util.ObservableUtils
import kotlin.math.max
import kotlin.math.min

class IGTConnectionManager(
    private val appDelegate: AppDelegate,
    private val appContext: AppContext,
    val environment: BoxEnvironment,
    private val permissions: PermissionManager
) {
    /**
     * Left uninitialised here; another component must assign them before onConnectionStatusUpdate
     * runs.
     */
    lateinit var envSlots: JGOVariable
    lateinit var envStatus: JGOVariable
    lateinit var envMultimode: JGOVariable
    /**
     * Holds only one slot; a second not-ready connect replaces the first.
     */
    private var pendingSlot: Slot? = null
    private val connections = mutableMapOf<Slot, IGTConnection>()
    private val bleHelper = BleStatusHandler(appDelegate, appContext, permissions, ::resume)

    init {
        ObservableUtils.subscribe(appDelegate.appCycleEvents, IGTStatusInitializer(this))
    }

    /**
     * The slot is cleared before retrying, so connect() can park it again if Bluetooth is still
     * not ready.
     */
    private fun resume() {
        pendingSlot?.let { slot ->
            pendingSlot = null
            connect(slot)
        }
    }

    fun onConnectionStatusUpdate() {
        // Entries are never removed from connections, so the check covers finished sessions as
        // well, which count as inactive.
        if (connections.values.none { it.isActive() }) {
            envMultimode.setLastValue(false)
        }
        // Example: slot 0 CONNECTED, slot 1 SCANNING and no connection on slot 2 gives
        // ["connected","scanning","inactive"]. The priority list then makes the overall status
        // "scanning".
        val slots = (0 until 3).map { idx ->
            connections[Slot.fromIndex(idx)]?.status ?: IGTConnection.Companion.Status.INACTIVE
        }
        envSlots.setLastValue(slots.map { it.value }.toJsonArray())

        val priorityList = listOf(
            IGTConnection.Companion.Status.SCANNING,
            IGTConnection.Companion.Status.ERROR,
            IGTConnection.Companion.Status.CONNECTED
        )
        envStatus.setLastValue(priorityList.firstOrNull { it in slots }?.value
            ?: IGTConnection.Companion.Status.INACTIVE.value)
    }

    fun connect(slot: Slot) {
        synchronized(this) {
            val cardId = environment.getStringValue("cardid")
            if (cardId.isNullOrBlank()) {
                SdkLog.log(LOG_TAG, "Missing Card ID")
                return

            }
            // A slot whose connection has finished falls through and is replaced by a new
            // instance.
            if (connections[slot]?.isActive() == true) {
                return
            }
            if (!bleHelper.isBluetoothReady) {
                pendingSlot = slot
                return
            }
            // Connections still CONNECTING are stopped before the new one starts, while CONNECTED
            // or READY sessions keep running.
            connections.entries.forEach { entry ->
                entry.value.connect()
            }

            val conn = IGTConnection(appDelegate, appContext, cardId, ::onConnectionStatusUpdate)
            connections[slot] = conn
            conn.start()
        }
    }

    fun disconnect(slot: Slot?) {
        synchronized(this) {
            if (slot == null) {
                connections.values.forEach { it.disconnect() }
            } else {
                connections[slot]?.disconnect()
            }
        }
    }

    /**
     * The index is clamped to 0..2, so fromIndex(5) gives slot 2 and fromIndex(-1) gives slot 0.
     * Data-class equality makes equal indices the same map key.
     */
    data class Slot private constructor(private val index: Int) {
        companion object {
            fun fromIndex(idx: Int): Slot {
                return Slot(max(0, min(idx, 2)))
            }
        }
    }

    companion object {
        private const val LOG_TAG = "JGOIGT"
    }
}
