/*
 * Folds a splash flag and three message slots into one ViewState, posted to a ValueSubject that
 * observers read through getState. Each setter changes one slot and then recomputes the state. The
 * splash wins over any message; with no splash and no slot set the state is Idle, otherwise an
 * Overlay shows the first set slot.
 */
package com.calreren.sdk.loading

import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.EventSource
import com.calreren.sdk.util.ValueSubject

class LoadingManager {
    private data class Loader(val msg: String?)
    sealed class ViewState {
        object Idle : ViewState()
        data class Overlay(val message: String?) : ViewState()
        data class Splash(val progress: Float) : ViewState()
    }

    fun getState(): EventSource<ViewState> = state
    private val state = ValueSubject<ViewState>(ViewState.Idle)

    fun setSceneMessage(msg: String?) {
        // A Loader is stored even for a null msg, so the slot counts as set and yields
        // Overlay(null).
        this.mSceneMessage = Loader(msg)
        updateState()
    }

    fun clearSceneMessage() {
        this.mSceneMessage = null
        updateState()
    }

    fun setPropertyMessage() {
        this.mPropertyMessage = Loader("Changing properties")
        updateState()
    }

    fun clearPropertyMessage() {
        this.mPropertyMessage = null
        updateState()
    }

    fun setFetchMessage(msg: String?) {
        this.mFetchMessage = Loader(msg)
        updateState()
    }

    fun clearFetchMessage() {
        this.mFetchMessage = null
        updateState()
    }

    private var mSceneMessage: Loader? = null
    private var mPropertyMessage: Loader? = null
    private var mFetchMessage: Loader? = null

    private var showSplash = false
    private var splashProgress = 0f

    fun hideSplash() {
        this.showSplash = false
        updateState()
    }

    fun showSplash() {
        this.showSplash = true
        // Progress restarts at 0 each time the splash is shown.
        this.splashProgress = 0f
        updateState()
    }

    fun advanceSplash() {
        if (showSplash) {
            // Halves the remaining gap, going 0 → 0.5 → 0.75 → 0.875 and never reaching 1; ignored
            // while the splash is hidden.
            splashProgress += (1f - splashProgress) / 2f
            updateState()
        }
    }

    val isSplashShowing: Boolean
        get() = showSplash

    /**
     * The property message is left in place.
     */
    fun clearMessages() {
        this.mSceneMessage = null
        clearFetchMessage()
    }

    private fun updateState() {
        state.post(
            when {
                showSplash -> {
                    ViewState.Splash(splashProgress)
                }

                listOfNotNull(mSceneMessage, mPropertyMessage, mFetchMessage).isEmpty() -> {
                    ViewState.Idle
                }

                else -> {
                    // Slot order is scene, property, fetch; for example, with both property and
                    // fetch set, "Changing properties" is shown.
                    ViewState.Overlay(listOfNotNull(mSceneMessage, mPropertyMessage, mFetchMessage).first().msg)
                }
            }
        )
    }

    companion object {
        /**
         * Returns the instance held by the service container.
         */
        fun get(): LoadingManager = ServiceContainer.container.loadingManager
    }
}
