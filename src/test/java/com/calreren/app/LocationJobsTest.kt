/*
 * Checks that location events are reported to /v2/trigger. The events are a fused location inside
 * a served fence, geofence transition intents passed through the broadcast receiver and its job
 * service, beacon regions handed to the beacon library, and a fence dropped once the server stops
 * listing it. Each test starts an AppHost and waits until the fences it needs are loaded. It then
 * feeds one event in by hand and looks for the trigger request with the matching event field. Fine
 * location is granted before every test, because the location code needs it.
 */
package com.calreren.app

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import androidx.core.app.JobIntentService
import com.calreren.AppConfig
import com.calreren.sdk.location.NetworkLocationCallback
import com.calreren.sdk.location.fences.GeofenceManager
import com.calreren.sdk.location.fences.JGOFenceTransitionsBroadcastReceiver
import com.calreren.sdk.location.fences.JGOFenceTransitionsJobIntentService
import com.calreren.sdk.property.JGOProperty
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationResult
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.IntentHandler
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.MonitoringData
import org.altbeacon.beacon.startup.RegionBootstrap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.nio.file.Files

/** Location updates, geofence transitions and beacon regions reported to /v2/trigger. */
@RunWith(RobolectricTestRunner::class)
class LocationJobsTest {
    private val host = AppHost()
    /**
     * This is a getter because Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    @After
    fun stop() = host.stop()

    /**
     * Stamps the location with the current wall-clock and elapsed-realtime times, with 10 m
     * accuracy.
     */
    private fun location(lat: Double, lng: Double) = Location("fused").apply {
        latitude = lat
        longitude = lng
        accuracy = 10f
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    /**
     * Returns trigger requests whose event field matches, in the order the server received them.
     */
    private fun triggers(event: String) = host.server.requests().filter { it.path == "/v2/trigger" && it.fields["event"] == event }

    /** The intent Play Services sends to the app's PendingIntent for a transition of the fence [id]. */
    private fun transitionIntent(transition: Int, id: String, at: Location): Intent {
        // Builds a 100 m circle around at that never expires and has only the given transition
        // type.
        val fence = Geofence.Builder().setRequestId(id).setCircularRegion(at.latitude, at.longitude, 100f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(transition).build()
        // The geofence is written to a parcel and marshalled to bytes, the form the geofence list
        // extra holds. The parcel can be recycled once the bytes are taken.
        val parcel = Parcel.obtain()
        (fence as Parcelable).writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        // The intent names the receiver and carries its action, so the receiver accepts it.
        return Intent(app, JGOFenceTransitionsBroadcastReceiver::class.java)
            .setAction(JGOFenceTransitionsBroadcastReceiver.action)
            .putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
            .putExtra("com.google.android.location.intent.extra.triggering_location", at)
    }

    /** Sends [intent] to the receiver, then runs the job it enqueued as the system would. */
    private fun deliver(intent: Intent) {
        // The receiver enqueues work rather than handling it, so the wait lets the broadcast
        // arrive and the job be scheduled.
        app.sendBroadcast(intent)
        host.waitFor(200) { false }
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as android.app.job.JobScheduler
        assertTrue(scheduler.allPendingJobs.any { it.id == JGOFenceTransitionsJobIntentService.jobId })
        // Robolectric does not run scheduled jobs, so the service is built by hand. onHandleWork
        // is protected in JobIntentService and is called through reflection, which dispatches to
        // the service's override.
        val service = Robolectric.buildService(JGOFenceTransitionsJobIntentService::class.java).create().get()
        JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, intent)
    }

    @Test
    fun locationInsideAFenceAndATransitionReportFenceEnterAndExit() {
        host.start()
        // Fence 12 must be loaded before a location can fall inside it.
        assertTrue(host.waitFor { GeofenceManager.getManager()!!.getFence("12") != null })

        val inside = location(36.1147, -115.1728)
        // Hands the location straight to the network location manager's callback, as if an update
        // had arrived.
        NetworkLocationCallback(host.container.networkLocationManager).onLocationResult(LocationResult.create(listOf(inside)))
        assertTrue(host.waitFor { triggers("fence_enter").isNotEmpty() })
        val enter = triggers("fence_enter").first()
        assertEquals("12", enter.fields["fence_id"])
        // The header holds latitude and longitude joined by a comma.
        assertEquals("36.1147,-115.1728", enter.headers["x-gps-location"])
        // Later requests list the fences the device is in, with each id followed by a comma.
        assertTrue(host.waitFor { host.server.requests().any { it.headers["x-calreren-in-fences"] == "12," } })

        // an errored event from the platform changes nothing
        val outside = location(36.2, -115.3)
        deliver(transitionIntent(Geofence.GEOFENCE_TRANSITION_EXIT, "12", outside).putExtra("gms_error_code", 1000))
        // The wait gives an errored event time to reach the server, so an empty result means it
        // was ignored rather than slow.
        host.waitFor(500) { false }
        assertTrue(triggers("fence_exit").isEmpty())

        deliver(transitionIntent(Geofence.GEOFENCE_TRANSITION_EXIT, "12", outside))
        assertTrue(host.waitFor { triggers("fence_exit").isNotEmpty() })
        assertEquals("12", triggers("fence_exit").first().fields["fence_id"])
        assertEquals(2, GeofenceManager.getManager()!!.getFence("12")!!.fenceStatus)
    }

    @Test
    fun aFenceTheServerNoLongerSendsIsDroppedOnTheNextFetch() {
        host.start()
        assertTrue(host.waitFor { GeofenceManager.getManager()!!.getFence("12") != null })
        // The served fences are now empty, so the next fetch leaves fence 12 out.
        Files.writeString(host.content.resolve("fences.json"), """{"circles": [], "polys": [], "beacons": []}""")
        // Counts fetches made so far, so only a later fetch passes the check below.
        val fetches = host.paths().count { it == "/v2/fences" }

        // the user leaves the app, comes back and goes on to the next scene
        host.pauseLikeAUser()
        // The controller pauses and resumes the activity, and Next moves to the next scene.
        // Together these must bring a new fences fetch.
        host.controller.pause().resume()
        host.tap(host.viewWithText("Next")!!)
        assertTrue(host.waitFor { host.paths().count { it == "/v2/fences" } > fetches })
        // A fence missing from the new fetch is removed from the manager.
        assertTrue(host.waitFor { GeofenceManager.getManager()!!.getFence("12") == null })
    }

    @Test
    @Config(application = BeaconApp::class)
    fun firstRegionEventsOfBeaconsReportBeaconEnterAndExit() {
        val fences = host.content.resolve("fences.json")
        val beacon = { id: Int -> """{"id":$id,"label":"Bar $id","url":"/v2/trigger","ttl":86400,"uuid":"2f234454-cf6d-4a0f-adf2-f4911ba9ffa6","major":1,"minor":$id}""" }
        // Adds beacons 31 and 32 by text replacement, so the served file must contain
        // "\"beacons\": []" exactly as written.
        Files.writeString(fences, Files.readString(fences).replace("\"beacons\": []", "\"beacons\": [${beacon(31)},${beacon(32)}]"))
        // Bluetooth is switched on before the start, so the app finds it enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        host.start()
        // the notifier and regions the app handed the library to monitor
        val manager = host.container.beaconFenceManager
        // The bootstrap appears only after start-up, so the test waits for the private field
        // before reading it.
        assertTrue(host.waitFor { ReflectionHelpers.getField<RegionBootstrap?>(manager, "regionBootstrap") != null })
        val bootstrap = ReflectionHelpers.getField<RegionBootstrap>(manager, "regionBootstrap")
        val notifier = ReflectionHelpers.getField<MonitorNotifier>(bootstrap, "monitorNotifier")
        // Sorting by id3, the minor value, puts beacon 31's region first. There is one region per
        // served beacon.
        val regions = ReflectionHelpers.getField<List<Region>>(bootstrap, "regions").sortedBy { it.id3.toInt() }
        assertEquals(2, regions.size)

        // the first state seen for a beacon is reported at once
        notifier.didEnterRegion(regions[0])
        assertTrue(host.waitFor { triggers("beacon_enter").isNotEmpty() })
        assertEquals("31", triggers("beacon_enter").first().fields["fence_id"])
        notifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, regions[1])
        assertTrue(host.waitFor { triggers("beacon_exit").isNotEmpty() })
        assertEquals("32", triggers("beacon_exit").first().fields["fence_id"])
    }
}

/** The app built with a property of the test's own that supports beacons. */
class BeaconApp : com.calreren.sdk.JGOApplication() {
    /**
     * After the normal start-up, calls the SDK's onCreate again with a property parsed from
     * AppConfig.properties. The map's plus replaces any existing supportBeacon entry with "true".
     */
    override fun onCreate() {
        super.onCreate()
        onCreate(JGOProperty.parseBuildConfigProp("rvrs", AppConfig.properties + ("supportBeacon" to "true"), false), null, false, null, null)
    }
}
