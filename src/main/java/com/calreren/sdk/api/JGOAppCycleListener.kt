/*
 * Callback contract with one no-argument method per event: six activity lifecycle steps, SDK
 * start, pause and reset, and application creation. An implementer must define all ten unless it
 * inherits defaults.
 */
package com.calreren.sdk.api

/**
 * Receives the activity and SDK cycle events that AppLifecycle sends to its listeners.
 * infra.LifecycleComponent gives an empty default for each.
 */
interface JGOAppCycleListener {
    fun handleActivityOnCreate()
    fun handleActivityOnDestroy()
    fun handleActivityOnPause()
    fun handleActivityOnResume()
    fun handleActivityOnStart()
    fun handleActivityOnStop()
    fun handlePauseCalreren()
    fun handleResetCalreren()
    fun handleStartCalreren()
    fun handleApplicationCreated()
}
