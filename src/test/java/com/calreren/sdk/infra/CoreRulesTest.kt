/*
 * Checks the container built by the app's Application. It covers the action queue's run order and
 * its drop of quick repeated navigations, SettingsStore persistence, and event and value
 * subscriptions. Actions are Noted instances that record their label in ran and then complete
 * themselves on the queue. The tests poll by idling the main looper until the expected number of
 * labels is recorded.
 */
package com.calreren.sdk.infra

import android.os.Looper
import com.calreren.sdk.actiondata.ActionContext
import com.calreren.sdk.actiondata.ActionData
import com.calreren.sdk.actiondata.JGOActionType
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.ValueSubject
import com.calreren.sdk.util.subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.Collections

/** Rules of the core plumbing, on the container the app's Application builds. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val container get() = ServiceContainer.container
    /**
     * The list is synchronized, so labels appended from whatever thread runs an action are seen by
     * the polling test.
     */
    private val ran = Collections.synchronizedList(mutableListOf<String>())

    /** An action that notes its run and tells the queue it has finished, as real actions do. */
    private inner class Noted(type: JGOActionType, val label: String) : ActionData(null, type) {
        override fun execute(context: ActionContext) {
            ran.add(label)
            container.actionQueue.complete(this)
        }
    }

    /**
     * Idles the main looper before each check, for up to 250 passes of 20 ms, about 5 s.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun actionsRunInTheOrderTheyWereQueued() {
        val queue = container.actionQueue
        listOf("a", "b", "c", "d").forEach { queue.enqueue(Noted(JGOActionType.AT_SET_VARIABLE, it)) }

        assertTrue(waitFor { ran.size == 4 })
        assertEquals(listOf("a", "b", "c", "d"), ran)
    }

    @Test
    fun aRepeatedBackOrRootNavigationWithin250msIsDropped() {
        val queue = container.actionQueue
        queue.enqueue(Noted(JGOActionType.AT_NAVIGATE_BACK, "back"))
        // A root replacement queued within 250 ms of a back navigation is dropped, so only "back"
        // runs.
        queue.enqueue(Noted(JGOActionType.AT_REPLACE_ROOT_SCENE, "root too soon"))
        assertTrue(waitFor { ran.size == 1 })

        // 300 ms later on whichever clock the queue reads: the host's shadow clock or the wall clock
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        Thread.sleep(300)
        // 300 ms is past the 250 ms window on either clock, so this one runs.
        queue.enqueue(Noted(JGOActionType.AT_REPLACE_ROOT_SCENE, "root later"))

        assertTrue(waitFor { ran.size == 2 })
        assertEquals(listOf("back", "root later"), ran)
    }

    @Test
    fun settingsPersistAcrossANewStoreWrittenThroughOrOnFlush() {
        val settings = container.settingsStore
        settings.setPushToken("token-1")
        settings.setPostalCode("12345")
        settings.setDeviceKey("127.0.0.1:8123")
        settings.setCountryCode("K1")

        // A new store sees token, postal code and country at once because these are written
        // through. The device key is still empty before flush because it is only saved then.
        val beforeFlush = SettingsStore(container.appContext, container.propertyManager, container.errors)
        assertEquals("token-1", beforeFlush.getPushToken())
        assertEquals("12345", beforeFlush.getPostalCode())
        assertEquals("K1", beforeFlush.getCountryCode())
        assertEquals("", beforeFlush.getDeviceKey())

        settings.flush()
        val afterFlush = SettingsStore(container.appContext, container.propertyManager, container.errors)
        assertEquals("127.0.0.1:8123", afterFlush.getDeviceKey())
        assertEquals("12345", afterFlush.getPostalCode())
    }

    @Test
    fun anEventSourceStopsDeliveringAfterUnsubscribeAndAValueSubjectReplaysItsValue() {
        val events = EventQueue<String>()
        val got = mutableListOf<String>()
        val subscription = events.subscribe { got.add(it) }
        events.post("one")
        subscription.unsubscribe()
        events.post("two")
        assertEquals(listOf("one"), got)

        // A ValueSubject gives a new subscriber its current value first, so seen starts with
        // "current", not "first".
        val subject = ValueSubject("first")
        subject.post("current")
        val seen = mutableListOf<String>()
        subject.subscribe { seen.add(it) }
        subject.post("next")
        assertEquals(listOf("current", "next"), seen)
    }
}
