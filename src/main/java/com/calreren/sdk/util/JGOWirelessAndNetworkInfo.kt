/*
 * Gathers device network details for the SDK. The carrier string is read lazily once, and the
 * Wi-Fi MAC address is read on first request and then cached. The SSID, IP address and Wi-Fi
 * status come from the last call to update, which re-reads them only when the given network info
 * prints differently from the stored one. Until update has run, the SSID and IP read null and
 * wifiStatus reads UNAVAILABLE.
 */
package com.calreren.sdk.util

import android.annotation.TargetApi
import android.content.Context
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.calreren.sdk.infra.ServiceContainer
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/** Utility for grabbing various networking details */
object JGOWirelessAndNetworkInfo {
    private val logTag = JGOWirelessAndNetworkInfo::class.java.simpleName

    @JvmStatic
    val carrierInfo: String get() = _carrierInfo

    @JvmStatic
    @Synchronized
    fun getMacAddress(): String? {
        // Only a non-blank result is kept, so a null or blank read is retried on the next call.
        if (macAddress.isNullOrBlank()) {
            macAddress = readWifiMacFromDevice()
        }
        return macAddress
    }
    private var macAddress: String? = null
        private set

    @JvmStatic
    @Synchronized
    fun getSsid(): String? = ssid
    private var ssid: String? = null
        private set

    @JvmStatic
    @Synchronized
    fun getIpAddress(): String? = ipAddress
    private var ipAddress: String? = null
        private set

    /** Carrier details, read once on first use. */
    private val _carrierInfo: String by lazy {
        // The value is computed once and reused for the life of the process, in the form
        // "name/countryIso/operator". It is an empty string when there is no telephony manager or
        // the operator name is empty.
        val telephonyManager = (ServiceContainer.container.appContext.application
            .getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
        if (telephonyManager != null && StringUtils.isNotEmpty(telephonyManager.networkOperatorName)) {
            String.format(Locale.US, "%s/%s/%s",
                telephonyManager.networkOperatorName,
                telephonyManager.networkCountryIso,
                telephonyManager.networkOperator)
        } else {
            ""
        }
    }

    enum class WifiStatus {

        /**
         * There is no Wi-Fi information available.
         */
        UNAVAILABLE,

        /**
         * Wi-Fi is not connected.
         */
        NOT_CONNECTED,

        /**
         * Wi-Fi is currently connecting.
         */
        CONNECTING,

        /**
         * Wi-Fi is connected.
         */
        CONNECTED
    }

    private var networkInfo: NetworkInfo? = null

    @JvmStatic
    val wifiStatus: WifiStatus
        @TargetApi(21)
        get() = when (this.networkInfo?.state) {
            NetworkInfo.State.CONNECTED -> WifiStatus.CONNECTED
            NetworkInfo.State.CONNECTING -> WifiStatus.CONNECTING
            NetworkInfo.State.DISCONNECTED -> WifiStatus.NOT_CONNECTED
            else -> WifiStatus.UNAVAILABLE
        }

    @JvmStatic
    val wifiStatusText: String
        get() = when (wifiStatus) {
            WifiStatus.UNAVAILABLE -> "wifi_unavailable"
            WifiStatus.NOT_CONNECTED -> "wifi_not_connected"
            WifiStatus.CONNECTING -> "wifi_connecting"
            WifiStatus.CONNECTED -> "wifi_connected"
        }

    private fun readWifiMacFromDevice(): String? {
        return try {
            val wm = ServiceContainer.container.appContext.application.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            if (wm != null) {
                val macAddr = wm.connectionInfo.macAddress
                // The interface list is searched when the reported MAC equals 02:00:00:00:00:00 or
                // contains "00:00:00" anywhere. Any other value, including null or empty, is
                // returned unchanged.
                if (macAddr != null &&
                    macAddr.isNotEmpty() &&
                    (macAddr.equals("02:00:00:00:00:00", ignoreCase = true) ||
                        macAddr.contains("00:00:00"))) {
                    // some devices may report 02:00:00:00:00:00 as a default MAC address
                    // we need to pull the real MAC address from the network interface list
                    for (nif in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        // Only the interface named wlan0 is used. If none matches, the loop ends
                        // and null is returned, and a missing hardware address on wlan0 also gives
                        // null.
                        if (nif.name.equals("wlan0", ignoreCase = true)) {
                            val macBytes = nif.hardwareAddress ?: return null
                            val macBuilder = StringBuilder()
                            for (b in macBytes) {
                                // Each byte becomes two lowercase hex digits plus a colon, and the
                                // trailing colon is removed below, so six bytes yield
                                // "aa:bb:cc:dd:ee:ff".
                                macBuilder.append(String.format(Locale.US, "%02x:", b))
                            }
                            if (macBuilder.isNotEmpty()) {
                                macBuilder.deleteCharAt(macBuilder.length - 1)
                            }
                            return macBuilder.toString()
                        }
                    }
                } else {
                    return macAddr
                }
            }
            null
        } catch (e: Exception) {
            // Any exception during the lookup is logged and turned into a null result.
            SdkLog.logError(logTag, "readWifiMacFromDevice: $e")
            null
        }
    }

    @JvmStatic
    fun update(context: Context, info: NetworkInfo?) {
        // Skip re-reading the details when the network info has not changed
        if (networkInfo != null && info != null) {
            // Equality is judged by toString, so differing objects that print alike count as
            // unchanged. A null argument or a null stored info always refreshes the fields and
            // stores the argument.
            if (networkInfo.toString() == info.toString()) {
                return
            }
        }
        networkInfo = info
        // SSID and IP come from the passed context's WifiManager, not from the application context
        // used for the MAC address and carrier.
        ssid = readWifiSsidFromDevice(context)
        ipAddress = readIPAddressFromDevice(context)
    }

    private fun readWifiSsidFromDevice(context: Context): String? {
        return try {
            val connManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = connManager.connectionInfo
            wifiInfo.ssid
        } catch (e: Exception) {
            SdkLog.logError(logTag, "readWifiSSIDFromDevice: $e")
            return null
        }
    }

    private fun readIPAddressFromDevice(context: Context): String? {
        try {
            val connManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = connManager.connectionInfo
            // The first octet is stored in the lowest byte
            val ip = wifiInfo.ipAddress
            return String.format(Locale.US, "%d.%d.%d.%d",
                ip and 0xff,
                ip shr 8 and 0xff,
                ip shr 16 and 0xff,
                ip shr 24 and 0xff)
        } catch (e: Exception) {
            SdkLog.logError(logTag, "readIPAddressFromDevice: $e")
            return null
        }
    }
}
