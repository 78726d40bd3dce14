/*
 * Keeps one SceneTimerHolder per tracked TimerBox in a synchronized list and starts, resets or
 * cancels them as boxes and scenes come and go. It also gathers the current scene, its child
 * scenes and the tray's active scene into scenes. As it starts, activates or drops scenes, it
 * posts RestartRefreshTask or StopRefreshTask to the UI thread. On construction it subscribes a
 * ManagerLifecycleListener to the app lifecycle events.
 */
package com.calreren.sdk.refresh

import android.os.Handler
import com.calreren.sdk.box.SceneInstance
import com.calreren.sdk.box.TimerBox
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ObservableUtils
import java.util.Collections

class SceneTimerManager (
    val appDelegate: AppDelegate,
    val sceneLoader: SceneNavigator

) {
    var handler : Handler? = null
    var active  = false
    val scenes = ArrayList<SceneInstance>()
    val sceneNames = ArrayList<String>()
    val sceneIds = ArrayList<String>()
    /**
     * Every iteration locks this list, because a synchronized list guards only single calls, not
     * its iterators.
     */
    private val allSceneTimers = Collections.synchronizedList(mutableListOf<SceneTimerHolder>())

    init {
        ObservableUtils.subscribe(
            appDelegate.appCycleEvents,
            ManagerLifecycleListener(this)
        )
    }

    fun restartAllTimers() {
            synchronized(allSceneTimers) {
                for (f in allSceneTimers) {
                    f?.reset()
                }
            }
        }

    private fun stopAllTimers() {
        synchronized(allSceneTimers) {
            for (f in allSceneTimers) {
                f?.cancel()
            }
        }
    }


     private fun postSceneRefresh() {
        appDelegate.runOnUiThread(RestartRefreshTask(this))

        }

    private fun postStateUpdate() {
        appDelegate.runOnUiThread(StopRefreshTask(this))
    }

    fun clearSceneLists() {
        sceneNames.clear()
        sceneIds.clear()
    }

    /**
     * First posts a stop, marks the manager inactive and empties scenes. Without an activity or a
     * current scene it stops there; only a found current scene leads to a restart post.
     */
    fun start() {
        postStateUpdate()
        active = false
        scenes.clear()
        if (!appDelegate.hasActivity()) {
            return
        }
        sceneLoader.currentScene?.let {
            collectScene(it)
            ServiceContainer.container.tray.activeScene?.let { traySceneInst -> collectScene(traySceneInst) }
            postSceneRefresh()
        }
    }

    /**
     * Cancels every timer and then runs activate, so active ends true and pending navigation is
     * cancelled.
     */
    fun deactivate() {
        stopAllTimers()
        activate()
    }

    fun activate() {
        sceneLoader.cancelPendingNavigation()
        active = true
        postStateUpdate()
    }

    /**
     * Works depth first: child scenes are added before their parent, and a scene already in the
     * list is not added twice.
     */
    private fun collectScene(s: SceneInstance) {
        for (sub in s.childScenes) {
            collectScene(sub)
        }
        if (!scenes.contains(s)) {
            scenes.add(s)
        }
    }

    /**
     * Matching holders are copied out under the lock and removed afterwards, because removing
     * while iterating would break the iterator. Child scenes are then handled recursively.
     */
    fun removeSceneTimers(s: SceneInstance) {
        val ref: MutableList<SceneTimerHolder> = ArrayList()
        synchronized(allSceneTimers) {
            for (f in allSceneTimers) {
                if (f?.timerBox?.scene == s) {
                    ref.add(f)
                }
            }
        }
        for (f in ref) {
            removeTimer(f)
        }
        ref.clear()
        for (sub in s.childScenes) {
            removeSceneTimers(sub)
        }
    }

    /**
     * Only the first scene whose template id or parent box include name equals target exactly is
     * dropped. A refresh is posted in every case, even when fromLoading is true or nothing
     * matched.
     */
    fun removeScene(target: String?, fromLoading: Boolean) {
        if (!fromLoading && target != null) {
            var scene: SceneInstance? = null
            for (s in scenes) {
                if (JsonEquality.equalsCaseSensitive(
                        s.templateId,
                        target,
                        caseSensitive = true
                    ) || s.parentBox != null && JsonEquality.equalsCaseSensitive(
                        s.parentBox?.includeName,
                        target,
                        caseSensitive = true
                    )
                ) {
                    scene = s
                    break
                }
            }
            if (scene != null) {
                scenes.remove(scene)
            }
        }
        postSceneRefresh()
    }

    private fun hasTimer(timerBox: TimerBox): Boolean {
        return findTimer(timerBox) != null
    }

    private fun findTimer(timerBox: TimerBox): SceneTimerHolder? {
        synchronized(allSceneTimers) {
            for (f in allSceneTimers) {
                if (f.timerBox == timerBox) {
                    return f
                }
            }
        }
        return null
    }


    fun removeTimerFor(timerBox: TimerBox) {
        synchronized(allSceneTimers) {
            for (f in allSceneTimers) {
                if (timerBox == f.timerBox) {
                    removeTimer(f)
                    // Stops right after removing so the iterator is not advanced over a list that
                    // has just changed.
                    break
                }
            }
        }
    }

    /**
     * A destroyed box is left alone. An invisible box gets no new holder, but a holder it already
     * has is still reset.
     */
    fun addOrRestartTimer(timerBox: TimerBox) {
        if (timerBox.isDestroyed) {
            return
        }
        if ( timerBox.isVisible && !hasTimer(timerBox)) {
            val newTimer = SceneTimerHolder(timerBox)
            allSceneTimers.add(newTimer)
        }
        findTimer(timerBox)?.reset()
    }

    fun refreshTimer(timerBox: TimerBox) {
        addOrRestartTimer(timerBox)
    }

    fun removeTimer(timerHolder: SceneTimerHolder) {
        timerHolder.cancel()
        allSceneTimers.remove(timerHolder)
    }


    companion object SceneTimerManagerCompanion {
        private val TAG = SceneTimerManager::class.java.simpleName

        @JvmStatic
        var defaultDelayMs : Long  = 5000
        @JvmStatic
        val instance get() = ServiceContainer.container.sceneTimerManager

    }
}
