/*
 * Publishes whether audio is enabled, read from the environment variable audioEnabled, on an event
 * queue exposed as audioEnabledObservable. The value is re-posted whenever that variable changes
 * and whenever the activity starts or resumes. AudioVariableInitializer is also subscribed to the
 * same lifecycle events.
 */
package com.calreren.sdk.box

import android.media.AudioManager
import android.media.SoundPool
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.LifecycleComponent
import com.calreren.sdk.refresh.VariableManager
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.EventSource
import com.calreren.sdk.util.ObservableUtils
import com.calreren.sdk.util.ValueConverter

class SoundController(
    private val appDelegate: AppDelegate,
    val environment: BoxEnvironment,
    private val variableMonitor: VariableManager
) {
    private val audioEnabledSubject = EventQueue<Boolean>()

    init {
        ObservableUtils.subscribe(variableMonitor.envVariables) { variable ->
            if (variable.name == "audioEnabled") {
                audioEnabledSubject.post(isAudioEnabled())
            }
        }
        ObservableUtils.subscribe(appDelegate.appCycleEvents, object : LifecycleComponent() {
            override fun handleActivityOnStart() {
                audioEnabledSubject.post(isAudioEnabled())
            }

            override fun handleActivityOnResume() {
                audioEnabledSubject.post(isAudioEnabled())
            }
        })
        // Defines audioEnabled once the application is created.
        ObservableUtils.subscribe(appDelegate.appCycleEvents, AudioVariableInitializer(this))
    }

    fun isAudioEnabled(): Boolean =
        ValueConverter.asBooleanOrFalse(environment.getVariableValue("audioEnabled"))

    /**
     * The pool allows up to 16 simultaneous streams on the music stream type. The last argument is
     * the sample-rate converter quality.
     */
    fun createSoundPool(): SoundPool = SoundPool(16, AudioManager.STREAM_MUSIC, 0)

    val audioEnabledObservable: EventSource<Boolean>
        get() = audioEnabledSubject
}
