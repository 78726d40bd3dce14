package com.calreren.sdk.network

/**
 * Background task for freshening the cache
 */
internal class CacheSyncTask(
    private val cache: EagerFileCache,
    private val items: List<EagerFileCache.CacheItem>,
    private val scope: EagerFileCache.Scope
) : Runnable {

    override fun run() {
        // delete all non-listed files
        val canonicalPaths = items.map { cache.fileFor(it.name, scope).canonicalPath }.toSet()
        // listFiles returns null if the directory cannot be read, and deletion is then skipped.
        val cacheFiles = cache.ensureDirectory(scope).listFiles()
        cacheFiles?.let { files ->
            files.filterNot { canonicalPaths.contains(it.canonicalPath) }
                .forEach { stale -> stale.delete() }
        }

        // download all listed files if necessary
        items.forEach { cache.download(it, scope) }
    }
}
