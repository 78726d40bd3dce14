/*
 * Checks JGOProperty.parseBuildConfigProp against the app's own AppConfig.properties under
 * Robolectric. One test parses that map and expects its fixed code, SMS keyword, name, splash
 * colours and false flags, so these expectations must change whenever that config does. The other
 * test drops apiKey from a copy and expects an IllegalArgumentException.
 */
package com.calreren.sdk.property

import com.calreren.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JGOPropertyTest {

    @Test
    fun startParsesTheBuildConfigAsTheApplicationDoes() {
        val property = JGOProperty.parseBuildConfigProp("rvrs", AppConfig.properties, false)

        assertEquals("rvrs", property.propertyCode)
        assertEquals("rvrs", property.smsKeyword)
        assertEquals("Sample Resort", property.propName)
        assertEquals("#c5960b", property.splashLoaderBar)
        assertEquals("#325b75", property.splashLoaderBackground)
        assertFalse(property.supportUnity)
        assertFalse(property.isTest)
    }

    @Test
    fun configWithoutApiKeyIsRefused() {
        // The HashMap copy keeps the removal of apiKey away from the shared AppConfig.properties
        // that the other test reads.
        val config = HashMap(AppConfig.properties).apply { remove("apiKey") }

        assertThrows(IllegalArgumentException::class.java) {
            JGOProperty.parseBuildConfigProp("rvrs", config, false)
        }
    }
}
