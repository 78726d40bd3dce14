/*
 * Creates a JGOWebView for each WebViewBox and reloads it when the include URL attribute changes.
 * A hidden view defers the load until it becomes visible.
 */
package com.calreren.sdk.ui.view

import android.content.Context
import com.calreren.sdk.box.WebViewBox
import com.calreren.sdk.box.params.JGONodeAttributeKey

internal object WebViewBoxFactory : ViewFactory<WebViewBox, JGOWebView> {
    override fun createView(context: Context): JGOWebView = JGOWebView(context)

    override val bindings: NodeDefinition<WebViewBox, JGOWebView> = createNodeDefinition {
        bindAttributes(JGONodeAttributeKey.WEBVIEWBOX_INCLUDE_URL) {
            view.reloadIfVisible()
        }
    }
}
