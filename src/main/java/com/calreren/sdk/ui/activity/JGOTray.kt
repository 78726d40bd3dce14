/*
 * Holds the tray's observable state: the open flag with its edge, the height, and the scene shown
 * in it. Each sits in a ValueSubject exposed read-only, both as an EventSource for observers and
 * as its current value. Writers post new values, and every state change keeps or sets an edge, so
 * observers always get a complete TrayState.
 */
package com.calreren.sdk.ui.activity

import com.calreren.sdk.box.SceneInstance
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.util.EventSource
import com.calreren.sdk.util.ValueSubject

class JGOTray(private val report: JGOReport) {
    /**
     * Value type compared on both fields; its hash starts from 1 when open or 0 when closed, times
     * 31, plus the edge's hash.
     */
    class TrayState(val isOpen: Boolean, val edge: Edge) {
        override fun equals(other: Any?): Boolean = when {
            this === other -> true
            other !is TrayState -> false
            isOpen != other.isOpen -> false
            edge != other.edge -> false
            else -> true
        }

        override fun hashCode(): Int {
            var result = if (isOpen) 1 else 0
            result = 31 * result + edge.hashCode()
            return result
        }

        override fun toString(): String {
            return "State(isOpen=$isOpen, edge=$edge)"
        }
    }

    enum class Edge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Starts closed on the left edge, with height 200.
     */
    private val state = ValueSubject(TrayState(false, Edge.LEFT))
    private val heightSubject = ValueSubject(200)
    private val activeSceneSubject: ValueSubject<SceneInstance?> = ValueSubject(null)

    val edge get() = state.value.edge
    val activeSceneFlow: EventSource<SceneInstance?> get() = activeSceneSubject
    val activeScene get() = activeSceneSubject.value
    val height: Int get() = heightSubject.value
    val isOpen get() = state.value.isOpen
    val stateFlow: EventSource<TrayState> get() = state
    val heightFlow: EventSource<Int> get() = heightSubject

    fun setHeight(height: Int) { heightSubject.post(height) }

    fun close() {
        // close() and open() only change the state, while hide() and show() also report tray view
        // time.
        state.post(TrayState(false, edge))
    }

    fun open(edge: Edge) {
        state.post(TrayState(true, edge))
    }

    fun hide() {
        // Closing keeps the current edge, so a later show or close posts the same side.
        state.post(TrayState(false, edge))
        report.logTrayViewTime()
    }

    fun show() {
        state.post(TrayState(true, edge))
        // Tray view time starts only when a scene is active, keyed by that scene's template and
        // content ids.
        activeScene?.let { scene ->
            report.startTrayView(ValueWithTransition(scene.templateId, scene.contentId))
        }
    }

    fun setActiveScene(value: SceneInstance?) {
        activeSceneSubject.post(value)
    }

    companion object
}
