/*
 * Polls a ping endpoint under the base URL while the manager reports offline. It clears the
 * offline flag once the host resolves and a connection opens. Each failed attempt sleeps 100 ms
 * longer than the previous one.
 */
package com.calreren.sdk.network;

import com.calreren.sdk.box.UrlBuilder;
import com.calreren.sdk.util.SdkLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

final class ConnectivityPoller implements Runnable {
   final RequestManager manager;

   @Override
   public final void run() {
      int wait = 0;

      // The flag is re-read on every pass, so if another thread sets the manager online, polling
      // stops.
      while(this.manager.isOffline()) {
         InetAddress address = null;
         URL url;

         try {
            url = new URL(UrlBuilder.getBaseUrl() + "/v2/ping");
         } catch (MalformedURLException e) {
            SdkLog.warn(RequestManager.TAG, "Couldn't parse url: " + UrlBuilder.getBaseUrl());
            url = null;
         }

         if(url != null) {
            try {
               address = InetAddress.getByName(url.getHost());
            } catch (UnknownHostException e) {
               SdkLog.error(RequestManager.TAG, "Couldn't resolve base host: " + url.getHost());
            }

            if(address != null) {
               try {
                  // Opening and then closing the stream counts as reachable; no body is read.
                  url.openStream().close();
                  this.manager.setOffline(false);
                  return;
               } catch (IOException e) {
                  SdkLog.error(RequestManager.TAG, "Couldn't fetch: " + url + " " + e);
               }
            }
         }

         // Back off in growing 100 ms steps; once the step reaches 3000 ms, give up and clear the offline flag.
         if(wait < 3000) {
            // Sleeps run 100, 200, … 3000 ms: 30 sleeps, 46.5 s in total, across 31 attempts.
            wait += 100;
            try {
               Thread.sleep((long)wait);
            } catch (InterruptedException e) {
            }
            continue;
         }

         this.manager.setOffline(false);
         break;
      }

   }

   ConnectivityPoller(RequestManager manager) {
      this.manager = manager;
   }
}
