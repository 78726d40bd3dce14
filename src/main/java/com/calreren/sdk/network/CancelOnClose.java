package com.calreren.sdk.network;

import java.io.Closeable;

/**
 * Closing cancels the underlying request.
 */
public final class CancelOnClose implements Closeable {
   final RequestManager.ParamsStringRequest request;

   @Override
   public void close() {
      this.request.cancel();
   }

   CancelOnClose(RequestManager.ParamsStringRequest request) {
      this.request = request;
   }
}
