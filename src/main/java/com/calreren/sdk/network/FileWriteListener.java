/*
 * Writes a downloaded byte array to the cache file. Once the file is written and closed, it
 * removes the item's name from the cache's in-flight collection.
 */
package com.calreren.sdk.network;

import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.io.CloseableKt;

final class FileWriteListener<T> implements Response.Listener<byte[]> {
    final EagerFileCache cache;
    final File file;
    final EagerFileCache.CacheItem entry;

    @Override
    public final void onResponse(byte[] b) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            Throwable cause = null;
            try {
                fos.write(b);
            } catch (Throwable t) {
                cause = t;
                throw t;
            } finally {
                // If the write failed, a close failure is attached to that error as suppressed
                // rather than replacing it.
                CloseableKt.closeFinally(fos, cause);
            }
            cache.getInFlight().remove(entry.getName());
        } catch (IOException e) {
            // The IOException escapes unchanged and unwrapped, and the in-flight entry stays in
            // place.
            throw sneakyThrow(e);
        }
    }

    FileWriteListener(EagerFileCache cache, File file, EagerFileCache.CacheItem entry) {
        this.cache = cache;
        this.file = file;
        this.entry = entry;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast is erased, so the original exception is thrown as is; the return type only lets
        // callers write throw.
        throw (E) thrown;
    }
}
