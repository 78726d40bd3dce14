/*
 * Drives the app's actions that hand off to other apps, such as links, the dialer, mail, SMS, the
 * calendar, settings, sharing and the Facebook login, and checks the intents they start. Each test
 * builds a fresh host whose buttons are labelled "B" plus their index, each carrying one JSON
 * action array. The test taps a button and pulls the started intent off Robolectric's queue.
 * Because that queue is consumed as it is read, a null from a later tap means that tap started
 * nothing, not that an earlier one is still pending. The fake package manager is set up per test,
 * after start and before the tap, so the action resolves against it.
 */
package com.calreren.app

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.CalendarContract
import android.provider.Settings
import android.widget.TextView
import com.facebook.FacebookActivity
import com.facebook.FacebookOperationCanceledException
import com.facebook.FacebookSdk
import com.facebook.internal.NativeProtocol
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OutsideAppJobsTest {
    private val host = AppHost()

    @Before
    fun facebook() {
        // The system creates the manifest's content providers (the Facebook SDK's init provider) as the app starts;
        // Robolectric does not. First the SDK's hosts are pointed at this machine, and its auto-init is off, so it
        // refuses its graph calls (not fully initialised).
        FacebookSdk.setFacebookDomain("localhost")
        FacebookSdk.setAutoInitEnabled(false)
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            // buildContentProvider needs a ContentProvider class, but Class.forName returns
            // Class<*>, hence the unchecked cast; create(it) passes the manifest's ProviderInfo so
            // the provider sees its declared authority.
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    @After
    fun stop() = host.stop()

    /**
     * Each action string becomes one button, and tapFor finds button i by the text "B$i", so the
     * order of the arguments fixes the indexes.
     */
    private fun startWith(vararg actions: String) = host.startWithButtons(*actions)

    /** Taps button [i] and returns the activity it starts, if any. */
    private fun tapFor(i: Int): Intent? {
        host.tap(host.viewWithText("B$i")!!)
        var started: Intent? = null
        // The predicate must return a Boolean, so also() keeps the popped intent in started while
        // the null check ends the wait; if nothing starts within the 2_000 limit, the result stays
        // null.
        host.waitFor(2_000) { shadowOf(host.activity).nextStartedActivity?.also { started = it } != null }
        return started
    }

    /**
     * Registers an activity under org.example.<name> with the given filter, so implicit intents
     * matching the filter resolve on the shadow package manager.
     */
    private fun installActivity(name: String, filter: IntentFilter) {
        val pm = shadowOf(host.activity.packageManager)
        val component = ComponentName("org.example.$name", "org.example.$name.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, filter)
    }

    /**
     * Reads only androidx AppCompat dialogs; a framework dialog, or one without a message view,
     * yields null, and the waitFor callers treat that as not yet shown.
     */
    private fun dialogMessage(): String? =
        (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun httpOpensTheLinkAndABlankOneNothing() {
        startWith("""["http","https://example.org/page"]""", """["http",""]""")

        val intent = tapFor(0)!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/page", intent.dataString)
        // The intent must carry FLAG_ACTIVITY_NEW_TASK; a bare and-test against zero checks that
        // bit whatever other flags are set.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // The blank link must start nothing; since tapFor(0) already popped its intent, any intent
        // here would have to come from button 1.
        assertNull(tapFor(1))
    }

    @Test
    fun openAppOpensTheUriOrElseTheFallbackUrl() {
        startWith("""["open_app","sampleapp://home","https://example.org/get-app"]""")
        // With checkActivities on, starting an intent that no installed activity can handle throws
        // instead of being recorded; that throw is what sends the action to its fallback URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        installActivity("browser", IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })

        // Only the https browser is installed at this point, so the sampleapp URI cannot resolve
        // and the fallback link opens instead.
        val fallback = tapFor(0)!!
        assertEquals(Intent.ACTION_VIEW, fallback.action)
        assertEquals("https://example.org/get-app", fallback.dataString)

        // Once an app claims the sampleapp scheme, the same button opens the URI itself, with no
        // fallback.
        installActivity("sample", IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("sampleapp") })
        assertEquals("sampleapp://home", tapFor(0)!!.dataString)
    }

    @Test
    fun telOpensTheDialerAndAnEmptyNumberNothing() {
        startWith("""["tel","5551234"]""", """["tel",""]""")
        shadowOf(host.activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)

        val intent = tapFor(0)!!
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:5551234", intent.dataString)
        assertNull(tapFor(1))
    }

    @Test
    fun emailOpensTheMailChooser() {
        startWith("""["email","guest@example.org","Hello","See you"]""")

        val chooser = tapFor(0)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Send email", chooser.getStringExtra(Intent.EXTRA_TITLE))
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The assertion message is the mailto string, so a failure shows the whole URI. The check
        // needs only that the address comes first and the subject "Hello" appears somewhere in it.
        assertTrue(mail.dataString!!, mail.dataString!!.startsWith("mailto:guest@example.org"))
        assertTrue(mail.dataString!!, mail.dataString!!.contains("Hello"))
    }

    @Test
    fun smsOpensTheMessageAppAndABlankNumberNothing() {
        // The second number is a single space, so whitespace-only counts as blank, just as the
        // empty string does in the tel test.
        startWith("""["sms","5551234","Table for two"]""", """["sms"," "]""")

        val intent = tapFor(0)!!
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("smsto:5551234", intent.dataString)
        assertEquals("Table for two", intent.getStringExtra("sms_body"))
        assertNull(tapFor(1))
    }

    @Test
    fun addToCalendarOpensTheCalendarAndABadDateShowsTheSorryDialog() {
        startWith(
            """["add_to_calendar","Dinner","2027-01-05T19:00:00Z","2027-01-05T21:00:00Z",false,15,"Main hall","Bring friends",""]""",
            """["add_to_calendar","Dinner","tomorrow","2027-01-05T21:00:00Z"]"""
        )
        installActivity("calendar", IntentFilter().apply {
            addAction(Intent.ACTION_INSERT); addAction(Intent.ACTION_EDIT); addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content"); addDataAuthority(CalendarContract.AUTHORITY, null)
        })

        val intent = tapFor(0)!!
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.data)
        assertEquals("Dinner", intent.getStringExtra(CalendarContract.Events.TITLE))
        // The ISO times arrive as epoch milliseconds. End minus begin is 1799182800000 −
        // 1799175600000 = 7,200,000 ms, the two hours from 19:00 to 21:00.
        assertEquals(1799175600000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(1799182800000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals("Main hall", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        assertEquals("Bring friends", intent.getStringExtra(CalendarContract.Events.DESCRIPTION))

        // A start of "tomorrow" does not parse, so the tap starts no activity and instead shows
        // the error dialog checked next.
        assertNull(tapFor(1))
        assertTrue(host.waitFor { dialogMessage()?.startsWith("Sorry, something went wrong.") == true })
    }

    @Test
    fun openSettingsOpensThisAppsDetails() {
        startWith("""["open_settings"]""")

        val intent = tapFor(0)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:" + host.activity.packageName, intent.dataString)
    }

    @Test
    fun shareOffersFourTargetsAndEachOpensItsApp() {
        startWith("""["share","Sample Resort","Come and stay","Subject","",""]""")
        // INTERNET is granted because the first share target goes through the Facebook SDK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET)
        shadowOf(host.activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        // Every choice taps button 0 again. The tap itself starts nothing and opens the "Share to"
        // list, and the chosen row is then clicked. Cancel, at index 4, must start nothing.
        fun choose(which: Int): Intent? {
            assertNull(tapFor(0))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Share to", shadowOf(dialog).title)
            val list = dialog.listView
            assertEquals(listOf("Facebook", "Twitter", "Email", "SMS Text Message", "Cancel"),
                (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
            list.performItemClick(null, which, which.toLong())
            var started: Intent? = null
            host.waitFor(2_000) { shadowOf(host.activity).nextStartedActivity?.also { started = it } != null }
            return started
        }

        val facebook = choose(0)!!
        assertEquals(FacebookActivity::class.java.name, facebook.component?.className)
        val twitter = choose(1)!!
        assertEquals(Intent.ACTION_VIEW, twitter.action)
        // The text parameter is the title and the share link joined by a newline.
        assertEquals("Sample Resort\nhttps://share.example/a/rvrs/store", twitter.data!!.getQueryParameter("text"))
        val email = choose(2)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("Sample Resort", email.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(email.getStringExtra(Intent.EXTRA_HTML_TEXT)!!.contains("Come and stay"))
        val sms = choose(3)!!
        assertEquals("smsto:", sms.dataString)
        // The SMS target has no number, so the URI is a bare smsto:, and the body is the title and
        // text joined with ";".
        assertEquals("Sample Resort;Come and stay", sms.getStringExtra("sms_body"))
        assertNull(choose(4))
    }

    @Test
    fun shareToFacebookCompletesOnItsResultAndTheNextActionRuns() {
        startWith("""["share","Sample Resort","Come and stay","Subject","",""]""", """["http","https://example.org/next"]""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET)
        assertNull(tapFor(0))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)

        // The Facebook share dialog is started for a result, so it is read from the for-result
        // queue rather than through tapFor.
        var feed: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        assertTrue(host.waitFor { shadowOf(host.activity).nextStartedActivityForResult?.also { feed = it } != null })
        // Starting for a result also puts the intent on the plain started queue; clearing it makes
        // the later tapFor(1) see only the http intent.
        shadowOf(host.activity).clearNextStartedActivities()
        val params = feed!!.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS)!!.getBundle("params")!!
        assertEquals(listOf("https://share.example/a/rvrs/store", "Come and stay"), listOf(params.getString("link"), params.getString("quote")))
        // A RESULT_CANCELED reply with a protocol result carrying an operation-canceled exception
        // ends the share, and only after that may button 1's action run.
        shadowOf(host.activity).receiveResult(feed!!.intent, Activity.RESULT_CANCELED,
            NativeProtocol.createProtocolResultIntent(feed!!.intent, null, FacebookOperationCanceledException()))
        assertEquals("https://example.org/next", tapFor(1)?.dataString)
    }

    @Test
    fun facebookConnectStartsTheFacebookLogin() {
        startWith("""["facebook_connect"]""")
        // Tapped directly, not through tapFor, because the login is read from the for-result queue
        // below.
        host.tap(host.viewWithText("B0")!!)

        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        assertTrue(host.waitFor { shadowOf(host.activity).nextStartedActivityForResult?.also { started = it } != null })
        assertEquals(FacebookActivity::class.java.name, started!!.intent.component?.className)
        // The request code must be the SDK's Login offset, which the SDK's callback manager uses
        // to route the result back to the login flow.
        assertEquals(com.facebook.internal.CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), started!!.requestCode)
        val request = started!!.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        assertTrue(request.permissions.containsAll(listOf("public_profile", "user_friends", "email")))
    }
}
