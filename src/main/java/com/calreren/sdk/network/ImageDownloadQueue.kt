/*
 * Limits image downloads for a scene's known image sources so that at most maxConcurrent (2) run
 * at once. URLs beyond that limit wait in pendingUrls, and drainQueue starts them in first-in
 * order when a download finishes or the queue resumes. pause and clear stop new starts but let
 * active downloads finish, and clear also drops every waiting URL. Lifecycle events from
 * appDelegate map onto pause, clear and un-pausing, and a URL whose size the environment already
 * holds is skipped without a fetch.
 */
package com.calreren.sdk.network

import com.calreren.sdk.box.BoxEnvironment
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.LifecycleComponent
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.subscribeValue
import java.util.Collections

// Queues image downloads, running only a limited number of them at once
class ImageDownloadQueue internal constructor(
    appDelegate: AppDelegate,
    private val bitmapFetcher: ImageLoader,
    val environment: BoxEnvironment
) : LifecycleComponent() {
    private var paused = false

    private val pendingUrls = Collections.synchronizedList(mutableListOf<String>())
    private val activeUrls = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Counts fetches started by enqueue; only onDownloadDone lowers it, so a slot stays taken
     * until that is called for the URL.
     */
    private var activeCount = 0

    init {
        appDelegate.appCycleEvents.subscribeValue(this)
    }

    fun pause() {
        paused = true
        // active requests continue to run
    }

    fun resume() {
        if (paused) {
            paused = false
            drainQueue()
        }
    }

    fun clear() {
        paused = true
        // active requests continue to run
        pendingUrls.clear()
    }

    override fun handlePauseCalreren() = pause()
    override fun handleResetCalreren() = clear()
    /**
     * Only clears the flag without draining, so waiting URLs start on the next resume or
     * onDownloadDone.
     */
    override fun handleStartCalreren() {
        paused = false
    }

    fun preloadScene(sceneId: String) {
        val template = environment.getSceneTemplate(sceneId)
        if (template != null) {
            val urls = template.getKnownImageSources()
            for (url in urls) {
                enqueue(url)
            }
        }
    }

    fun onDownloadDone(url: String) {
        activeCount -= 1
        activeUrls.remove(url)
        drainQueue()
    }

    private fun enqueue(url: String) {
        // With 2 downloads active, a third URL is parked; below the limit it is checked and
        // started at once.
        if (activeCount == maxConcurrent) {
            pendingUrls.add(url)
        } else {
            if (environment.hasImageSize(url)) {
                // A URL with a known size takes no slot; draining lets the next waiting URL use
                // that slot, recursing through enqueue.
                drainQueue() // already cached
            } else {
                activeCount++
                activeUrls.add(url)
                val fullyResolvedUrl = UrlBuilder.resolveUrlOrNull(url)!!
                bitmapFetcher.loadBitmap(
                    url = fullyResolvedUrl,
                    onResponse = ImageDimensionListener<Any>(this, fullyResolvedUrl, url),
                    onError = ImageErrorListener(this, url))
            }
        }
    }

    private fun drainQueue() {
        if (paused) {
            return
        }

        for (i in 0 until maxConcurrent) {
            // Runs at most maxConcurrent times and stops early once every slot is busy or nothing
            // is waiting.
            if (activeCount >= maxConcurrent || pendingUrls.size <= 0) {
                break
            }

            // Rechecked on each pass because enqueue can recurse back into drainQueue.
            if (paused) return

            val newImageURL = pendingUrls[0]
            if (pendingUrls.size > 0) {
                pendingUrls.removeAt(0)
            }
            enqueue(newImageURL)
        }
    }

    companion object {
        private val TAG = ImageDownloadQueue::class.java.simpleName

        @JvmStatic
        val instance get() = ServiceContainer.container.imageDownloadQueue

        // maximum number of image downloads running at the same time
        private var maxConcurrent = 2
    }
}
