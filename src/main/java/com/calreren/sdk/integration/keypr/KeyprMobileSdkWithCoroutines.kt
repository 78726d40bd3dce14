/*
 * Adapts the listener-based Keypr SDK to suspend functions. build first obtains a token, then
 * creates the SDK with the production environment and four lock-vendor key creator factories. The
 * instance methods fetch the most recent checked-in reservation and a digital key ready for
 * unlocking. Each call suspends until the consumer objects passed in resume the continuation with
 * a result or an error.
 */
package com.calreren.sdk.integration.keypr

import android.content.Context
import com.keypr.android.logger.Logger
import com.keypr.mobilesdk.digitalkey.ProdEnvironment
import com.keypr.mobilesdk.digitalkey.api.KeyprReservationWithDetails
import com.keypr.mobilesdk.digitalkey.assaabloy.AssaAbloyKeyCreatorFactory
import com.keypr.mobilesdk.digitalkey.dormakaba.DormakabaKeyCreatorFactory
import com.keypr.mobilesdk.digitalkey.hafele.HafeleKeyCreatorFactory
import com.keypr.mobilesdk.digitalkey.listeners.KeyprMobileSdkWithListeners
import com.keypr.mobilesdk.digitalkey.salto.SaltoKeyCreatorFactory
import kotlin.coroutines.suspendCoroutine

internal class KeyprMobileSdkWithCoroutines(private val sdk: KeyprMobileSdkWithListeners) {

    suspend fun fetchMostRecentReservation(): KeyprReservationWithDetails =
        suspendCoroutine { cont ->
            sdk.getMostRecentCheckedInReservation(
                KeyprReservationConsumer(cont),
                KeyprErrorConsumer(cont),
            )
        }

    /**
     * Given the continuation's type, DigitalKeyConsumer must resume with a DigitalKeyUnlocker, so
     * callers get a scan-and-unlock wrapper rather than the raw key.
     */
    suspend fun fetchDigitalKey(reservationId: String): DigitalKeyUnlocker =
        suspendCoroutine { cont ->
            sdk.getDigitalKey(
                reservationId,
                DigitalKeyConsumer(cont),
                KeyCreationErrorConsumer(cont)
            )
        }

    companion object {
        private const val TAG = "KeyprSdk"

        /**
         * getToken is called once up front so a token exists before the SDK is built; the function
         * itself also goes to KeyprCredentials together with that first token.
         */
        suspend fun build(context: Context, getToken: suspend () -> String): KeyprMobileSdkWithCoroutines {
            val token = getToken()
            return suspendCoroutine { cont ->
                KeyprMobileSdkWithListeners.build(
                    context.applicationContext,
                    ProdEnvironment,
                    KeyprCredentials(context, getToken, token),
                    context.applicationContext.packageName,
                    listOf(
                        AssaAbloyKeyCreatorFactory(),
                        DormakabaKeyCreatorFactory(),
                        SaltoKeyCreatorFactory(),
                        HafeleKeyCreatorFactory(),
                    ),
                    KeyprSdkConsumer(cont),
                    KeyprSdkCreationErrorConsumer(cont),
                    false,
                    "",
                    NoOpLogger
                )
            }
        }
    }

    /**
     * Logger implementation that overrides nothing; it is what build hands to the SDK.
     */
    object NoOpLogger : Logger
}
