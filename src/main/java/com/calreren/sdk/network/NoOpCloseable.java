/*
 * A Closeable whose close does nothing, for use when there is nothing to cancel.
 */
package com.calreren.sdk.network;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {
   @Override
   public void close() {
   }

   NoOpCloseable() {
   }
}
