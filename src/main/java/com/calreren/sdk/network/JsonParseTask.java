/*
 * Parses a response body into a JSONObject on a background thread and passes it, with the token,
 * to the callback's onSuccess.
 */
package com.calreren.sdk.network;

import com.calreren.sdk.parsers.JsonParser;

import org.json.simple.JSONObject;

final class JsonParseTask implements Runnable {
   final StringResponseListener listener;
   final String json;

   @Override
   public final void run() {
      String json = this.json;
      // A null or empty body skips parsing and reports success with a null object.
      JSONObject response = json != null && json.length() > 0 ? JsonParser.parseJsonObject(this.json) : null;
      StringResponseListener source = this.listener;
      source.listener.onSuccess(response, source.token);
   }

   JsonParseTask(StringResponseListener listener, String json) {
      this.listener = listener;
      this.json = json;
   }
}
