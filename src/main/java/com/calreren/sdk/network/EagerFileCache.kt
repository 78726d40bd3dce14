package com.calreren.sdk.network

import com.android.volley.Request
import com.calreren.sdk.box.UrlBuilder
import com.calreren.sdk.infra.AppContext
import java.io.File
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.Executors

/**
 * Makes a best-effort to populate a cache on disk with a set of files from a remote server.
 * Purges files that are no longer in the list, and downloads new files.
 */
class EagerFileCache(
    private val networkQueue: RequestManager,
    private val appContext: AppContext
) {
    private val executor = Executors.newSingleThreadExecutor()
    val inFlight = ConcurrentSkipListSet<String>()

    /**
     * Sync the responsibility of the cache to the given list of entries.
     * Scope is passed in to namespace the cache, e.g. keep audio files separate from video files
     */
    fun prefetch(items: List<CacheItem>, scope: Scope) {
        // All syncs run one at a time on a single thread, so audio and video syncs never overlap.
        executor.execute(CacheSyncTask(this, items, scope))
    }

    internal fun download(item: CacheItem, scope: Scope) {
        // A name already in flight makes this call remove it from the set and return without
        // downloading.
        if (!inFlight.add(item.name)) {
            // exists
            inFlight.remove(item.name)
            return
        }

        val file = fileFor(item.name, scope)
        // An existing file counts as cached; its contents are not compared against the URL.
        if (file.exists()) {
            // file exists on disk
            inFlight.remove(item.name)
            return
        }

        networkQueue.addRequest(
            BytesRequest(
                url = UrlBuilder.resolveUrl(item.url),
                listener = FileWriteListener<Any>(this, file, item),
                errorListener = CacheRemoveErrorListener(this, item),
                _priority = Request.Priority.LOW
            ).apply { setShouldCache(false) }
        )
    }

    fun getCachedPath(name: String, scope: Scope): String? {
        val file = fileFor(name, scope)
        // A name still in flight is reported as not cached, even if a partial file exists on disk.
        return if (file.exists() && !inFlight.contains(name)) {
            file.absolutePath
        } else {
            null
        }
    }

    internal fun fileFor(name: String, scope: Scope): File {
        val dir = ensureDirectory(scope)
        // replace every character that is not safe in a file name
        val escapedName = name.replace("[^a-zA-Z0-9_\\-]".toRegex(), "_")
        return File(dir, escapedName)
    }

    /**
     * Creates the scope directory on every call; mkdirs has no effect when it already exists.
     */
    internal fun ensureDirectory(scope: Scope): File =
        File("${appContext.application.filesDir}/${scope.path}").apply { mkdirs() }

    class CacheItem(val name: String, val url: String) {
        override fun equals(other: Any?): Boolean =
            this === other ||
                    other is CacheItem &&
                    name == other.name && url == other.url

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + url.hashCode()
            return result
        }

        override fun toString(): String {
            return "Item(name=$name, url=$url)"
        }
    }

    enum class Scope(val path: String) {
        AUDIO("audios"),
        VIDEO("videos")
    }

    companion object {
        private val TAG = EagerFileCache::class.java.simpleName
    }
}
