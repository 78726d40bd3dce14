package com.calreren.sdk.infra

import android.app.Application

class AppContext(val application: Application, val isDebug: Boolean) {

    val packageName: String
        get() = application.packageName

    /** True when the SDK runs in the app this project ships, not inside another host app. */
    val isStandaloneApp: Boolean
        get() = application is com.calreren.app.JGOApplication

    /**
     * Shortcuts that resolve through AppHolder, so they are valid only once AppHolder holds an
     * AppContext.
     */
    companion object {
        val instance: AppContext
            get() = ServiceContainer.container.appContext

        val application: Application
            get() = instance.application
    }
}
