/*
 * Plain mutable flags with no synchronization. isBusy is true when any of four flags is set. reset
 * clears only the navigation, scene-change and ui-wait flags.
 */
package com.calreren.sdk.infra

/**
 * responsible for managing the various states for interactivity
 */
class InteractionState {
    companion object
    var isInteractionBusy: Boolean = false
    val isBusy: Boolean
        get() = isNavigationPending || isSceneChangePending || isWaitingForUi || isInteractionBusy
    var isDialogShowing: Boolean = false
    var isNavigationPending: Boolean = false
    var isSceneChangePending: Boolean = false
    var isWaitingForUi: Boolean = false
    var isScrollLocked: Boolean = false
    var isInputBlocked: Boolean = false

    fun reset() {
        isNavigationPending = false
        isWaitingForUi = false
        isSceneChangePending = false
    }
}
