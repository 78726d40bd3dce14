/*
 * Describes a web view box whose include URL, request method and post data come from its JSON and
 * can be updated by key. The getters convert each stored value to a string. The timing methods act
 * only when the box's view is a JGOWebView.
 */
package com.calreren.sdk.box

import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.ui.view.JGOWebView
import com.calreren.sdk.util.ValueConverter

internal class WebViewBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {

    /**
     * Only the include URL is found by key here. Request method and post data can be set, but a
     * lookup for them goes to the base class.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
        return when (attrKey) {
            JGONodeAttributeKey.WEBVIEWBOX_INCLUDE_URL -> this.includeUrlAttr
            else -> super.findAttribute(attrKey)
        }
    }


    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        // Checked before the key dispatch, so it also blocks keys that would otherwise reach the
        // base class.
        if (this.isDestroyed) {
            // destroyed boxes ignore further attribute updates
            return
        }
        when (attrKey) {
            JGONodeAttributeKey.WEBVIEWBOX_INCLUDE_URL -> this.includeUrlAttr.assignValue(value)
            JGONodeAttributeKey.WEBVIEWBOX_REQUEST_METHOD -> this.requestMethodAttr.assignValue(value)
            JGONodeAttributeKey.WEBVIEWBOX_POST_DATA -> this.postDataAttr.assignValue(value)
            else -> super.setAttributeValue(attrKey, value)
        }
    }

    /**
     * Each getter passes the attribute's current value through ValueConverter.asString instead of
     * returning the attribute itself.
     */
    fun getIncludeUrl(): String? {
        return ValueConverter.asString(this.includeUrlAttr.value)
    }

    fun getPostData(): String? {
        return ValueConverter.asString(this.postDataAttr.value)
    }

    fun getRequestMethod(): String? {
        return ValueConverter.asString(this.requestMethodAttr.value)
    }

    fun reportViewTime() {
        val webView = this.view
        // A null view or a view of another type fails this check, and the call does nothing.
        if (webView is JGOWebView) {
            webView.reportViewTime()
        }
    }

    fun resetLoadTime() {
        val webView = this.view
        if (webView is JGOWebView) {
            webView.resetLoadTime()
        }
    }

    /**
     * Like other property initializers, these are set only after the JGOBox constructor has
     * returned.
     */
    private val includeUrlAttr = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.WEBVIEWBOX_INCLUDE_URL,
        parameters.json
    )

    private val postDataAttr = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.WEBVIEWBOX_POST_DATA,
        parameters.json
    )

    private val requestMethodAttr = JGONodeAttribute.createAttributeFromJson(
        this,
        JGONodeAttributeKey.WEBVIEWBOX_REQUEST_METHOD,
        parameters.json
    )
}
