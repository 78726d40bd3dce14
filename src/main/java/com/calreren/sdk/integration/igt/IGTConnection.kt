/*
 * Manages one Bluetooth card session with the CardlessConnect processor for a single card id.
 * start() arms a 15-second timeout and begins scanning. The inner listener then moves
 * connectionState from CONNECTING to CONNECTED on a connection signal, which triggers a card
 * check, and to READY on ReadyForSwipe, mirroring these as Multimode states 0, 1 or 2.
 * connectionState is swapped atomically by processor callbacks and guarded by synchronized blocks
 * in connect and disconnect. Every write to status is reported through onStatusUpdate.
 */
package com.calreren.sdk.integration.igt

import com.igt.systems.cardlessconnect.sdk.CardlessConnectConfig
import com.igt.systems.cardlessconnect.sdk.CardlessConnectProcessor
import com.igt.systems.cardlessconnect.sdk.events.CardOutEvent
import com.igt.systems.cardlessconnect.sdk.events.CheckCardEvent
import com.igt.systems.cardlessconnect.sdk.events.CheckCardStatusCodes
import com.igt.systems.cardlessconnect.sdk.events.Commands
import com.igt.systems.cardlessconnect.sdk.events.EventStatusCodes
import com.igt.systems.cardlessconnect.sdk.events.ICommandListener
import com.igt.systems.cardlessconnect.sdk.events.StatusCodes
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.util.SdkLog
import java.util.Timer
import java.util.concurrent.atomic.AtomicReference

internal class IGTConnection(
    private val appDelegate: AppDelegate,
    private val appContext: AppContext,
    private val cardId: String,
    private val onStatusUpdate: () -> Unit
) {
    /**
     * Starts in CONNECTING, so isActive() is already true before start() is called.
     */
    val connectionState = AtomicReference<ConnectionState>(ConnectionState.CONNECTING)
    /**
     * The setter calls onStatusUpdate on every assignment, even when the value does not change.
     */
    var status: Status = Status.INACTIVE
        set(value) {
            field = value
            onStatusUpdate()
        }
    private val processor: CardlessConnectProcessor
    /**
     * The Timer is cancelled in disconnect and cannot be scheduled again, and the same TimerTask
     * cannot be scheduled twice, so start() may run at most once per instance.
     */
    private val timer = Timer()
    private val timeoutTask = IGTConnectionTimeoutTask(this)

    init {
        val app = appContext.application
        val listener = ConnectionCommandListener()
        val config = CardlessConnectConfig().apply {
            setConnectionThreshold(-55)
            setWalkawayThreshold(-85)
            // getIdentifier looks the raw resource up by name and returns 0 if the package has no
            // such resource.
            setPublicSigningKeyResourceId(
                appContext.application.resources.getIdentifier(
                    "ec_pub_prod",
                    "raw",
                    appContext.packageName
                )
            )
        }
        processor = CardlessConnectProcessor(app, listener, config)
    }

    fun start() {
        timer.schedule(timeoutTask, 15000)
        processor.startBluetooth()
        status = Status.SCANNING
    }

    /**
     * From READY this only sends a card-out event and leaves state and status as they are.
     * Teardown finishes when the CardoutSuccess or CardoutFailure event sets DISCONNECTED and
     * calls back in here, taking the DISCONNECTED branch. Calling it again is harmless: the timer
     * cancel repeats and the status is set again.
     */
    fun disconnect() = synchronized(connectionState) {
        timer.cancel()
        when (connectionState.get()!!) {
            ConnectionState.DISCONNECTED -> {
                status = Status.INACTIVE
            }
            ConnectionState.CONNECTING, ConnectionState.CONNECTED -> {
                processor.stopBluetooth()
                connectionState.set(ConnectionState.DISCONNECTED)
                status = Status.INACTIVE
            }
            ConnectionState.READY -> {
                processor.trigger(CardOutEvent(cardId))
            }
        }
    }

    fun isActive(): Boolean {
        return connectionState.get() != ConnectionState.DISCONNECTED
    }

    /**
     * Connections already CONNECTED or READY are kept; those still CONNECTING, or already
     * DISCONNECTED, go through disconnect(). The lock is reentrant, so the nested synchronized
     * call does not block.
     */
    fun connect() = synchronized(connectionState) {
        when (connectionState.get()!!) {
            ConnectionState.READY,
            ConnectionState.CONNECTED -> Unit
            ConnectionState.CONNECTING,
            ConnectionState.DISCONNECTED -> disconnect()
        }
    }

    inner class ConnectionCommandListener : ICommandListener {
        override fun onCommandAction(status: Int, name: String, message: String) {
            // find returns null for codes the enum does not know, which are logged as a missing
            // action rather than dropped silently.
            StatusCodes.CommandStatus.find(status)?.let { s ->
                when (s) {
                    StatusCodes.CommandStatus.Unknown -> {
                        // Unknown-status callbacks for the COMMAND_AVAILABLE command are expected
                        // and are not logged as warnings.
                        if (name != Commands.COMMAND_AVAILABLE.toString()) {
                            SdkLog.log(
                                tag,
                                "Received unknown status $s $status $message",
                                SdkLog.Level.WARN
                            )
                        }
                    }

                    StatusCodes.CommandStatus.Connected -> {
                        this@IGTConnection.status = Status.CONNECTED
                    }
                    StatusCodes.CommandStatus.Disconnected -> {
                        // An empty-message disconnect while the session is not torn down is
                        // treated as an error; connectionState itself is left unchanged.
                        if (message.isEmpty() && connectionState.get()?.let {
                                it != ConnectionState.DISCONNECTED
                            } == true) {
                            this@IGTConnection.status = Status.ERROR
                        }
                    }

                    else -> SdkLog.log(tag, "Received other status $s $status $message")
                }

            } ?: run {
                SdkLog.log(listenerTag, "Missing command action event")
            }
        }

        override fun onSignalAction(status: Int, name: String, message: String) {
            StatusCodes.SignalStatus.find(status)?.let { s ->
                when (s) {
                    StatusCodes.SignalStatus.Unknown -> {
                        SdkLog.log(tag, "Received unknown signal action $s", SdkLog.Level.WARN)
                    }

                    StatusCodes.SignalStatus.Connection -> {
                        // Every Connection signal moves the state to CONNECTED, but only the first
                        // one after CONNECTING sends the card check, so repeated signals do not
                        // re-trigger it.
                        if (connectionState.getAndSet(ConnectionState.CONNECTED) == ConnectionState.CONNECTING) {
                            val event = CheckCardEvent(cardId)
                            processor.trigger(event)
                        }
                    }

                    StatusCodes.SignalStatus.Walkaway -> {
                        // The state always falls back to CONNECTED. Multimode becomes 1 when the
                        // phone walked away from READY, and 0 otherwise, for example when walking
                        // away while only CONNECTED.
                        val newState = if (connectionState.getAndSet(ConnectionState.CONNECTED) == ConnectionState.READY) {
                            1
                        } else {
                            0
                        }
                        Multimode.setState(appDelegate, newState)
                    }

                    StatusCodes.SignalStatus.ReadyForSwipe -> {
                        connectionState.set(ConnectionState.READY)
                        Multimode.setState(appDelegate, 2)
                    }

                    StatusCodes.SignalStatus.WaitingForResults -> SdkLog.log(tag,
                            "Received status $s $status $message")
                    else -> Unit
                }
            }
        }

        override fun onEventAction(name: String, message: String) {
            EventStatusCodes.EventStatus.find(name)?.let { s ->
                when (s) {
                    EventStatusCodes.EventStatus.Unknown -> {
                        SdkLog.log(tag, "Received unknown event name $s")
                    }
                    EventStatusCodes.EventStatus.CheckCardSuccess -> {
                        // The message carries the numeric card result code; a non-numeric message
                        // makes parseInt throw here.
                        val result = CheckCardStatusCodes.CardResult.find(Integer.parseInt(message))
                        SdkLog.log(tag, "Card is not usable $result $name  $message")
                        disconnect()
                    }

                    EventStatusCodes.EventStatus.CheckCardFailure -> {
                        SdkLog.log(tag, "Check card error: Triggering card out $name $message")
                        // Marking DISCONNECTED before card-out means the follow-up disconnect()
                        // only marks the status INACTIVE instead of sending card-out again.
                        connectionState.set(ConnectionState.DISCONNECTED)
                        Multimode.setState(appDelegate, 0)
                        processor.trigger(CardOutEvent(cardId))
                    }

                    EventStatusCodes.EventStatus.CardoutSuccess -> {
                        SdkLog.log(tag, "Cardout complete - setting state to SCANNING $message")
                        // Bluetooth is stopped here directly, because the disconnect() that
                        // follows sees DISCONNECTED and only cancels the timer and sets the status
                        // to INACTIVE.
                        connectionState.set(ConnectionState.DISCONNECTED)
                        Multimode.setState(appDelegate, 0)
                        processor.stopBluetooth()
                        disconnect()
                    }

                    EventStatusCodes.EventStatus.CardoutFailure -> {
                        SdkLog.log(tag, "Received card out failure $s $name $message")
                        connectionState.set(ConnectionState.DISCONNECTED)
                        processor.stopBluetooth()
                        disconnect()
                    }

                    EventStatusCodes.EventStatus.RegistrySuccess -> SdkLog.log(tag, "Received success $s $name $message")
                    EventStatusCodes.EventStatus.RegistryFailure -> SdkLog.log(tag, "Received failure $s $name $message")
                    else -> SdkLog.log(tag, "Received other event name $s $name  $message")
                }
            }
        }
    }

    companion object {
        private val tag = IGTConnection::class.java.simpleName
        private val listenerTag = ConnectionCommandListener::class.java.simpleName

        /**
         * Runs CONNECTING → CONNECTED → READY, with DISCONNECTED as the end state; the Walkaway
         * signal can move READY back to CONNECTED.
         */
        internal enum class ConnectionState {
            CONNECTING,
            CONNECTED,
            READY,
            DISCONNECTED
        }
        /**
         * value is the lowercase string written into the environment; toString returns it so
         * interpolation yields the same text.
         */
        internal enum class Status(val value: String) {
            SCANNING("scanning"),
            INACTIVE("inactive"),
            CONNECTED("connected"),
            ERROR("error");

            override fun toString(): String {
                return value
            }
        }
    }
}
