/*
 * Wraps a Volley request as a Closeable, so closing it cancels that request.
 */
package com.calreren.sdk.network;

import com.android.volley.Request;

import java.io.Closeable;

public final class CancelOnClose implements Closeable {
   final Request<?> request;

   @Override
   public void close() {
      this.request.cancel();
   }

   CancelOnClose(Request<?> request) {
      this.request = request;
   }
}
