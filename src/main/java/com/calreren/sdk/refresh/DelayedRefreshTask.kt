/*
 * Runs on the UI thread to work out how long to wait before refreshing a variable. It then posts a
 * RefreshTask on a main-looper Handler after that delay and stores the handler on the refresher.
 */
package com.calreren.sdk.refresh

import android.os.Handler
import android.os.Looper
import com.calreren.sdk.infra.AppDelegate
import kotlin.jvm.internal.Ref

class DelayedRefreshTask(
    val refresher: VariableRefresher,
    private val appDelegate: AppDelegate,
    private val useShortTtl: Boolean,
    private val useLongTtl: Boolean,
    val monitor: VariableManager
): Runnable {

   override fun run () {
         refresher.cancelPending(appDelegate)
         val delayRef = Ref.LongRef()
         delayRef.element = 0L
         val elapsedTime = System.currentTimeMillis() - refresher.variable.lastRequestedTime
         val ttl = refresher.variable.ttl
         // Wait out the rest of the TTL, unless a capped short or long delay is requested.
         if (elapsedTime < ttl) {
             delayRef.element = ttl - elapsedTime
         }
         // A flag replaces the remaining-time delay. With ttl 60000 and 20000 elapsed, the wait is
         // 40000, but useShortTtl makes it min(10000, 60000) = 10000. A negative ttl is treated as
         // 90000.
         if (useShortTtl) {
             delayRef.element = minOf(VariableRefresher.shortTtlMs, if (ttl < 0L) VariableRefresher.longTtlMs else ttl)
         } else if (useLongTtl) {
             delayRef.element = minOf(VariableRefresher.longTtlMs, if (ttl < 0L) VariableRefresher.longTtlMs else ttl)
         }
         val handler = Handler(Looper.getMainLooper())
         handler.postDelayed(
             RefreshTask(this,delayRef),
             delayRef.element
         )
         refresher.handler = handler
    }
}
