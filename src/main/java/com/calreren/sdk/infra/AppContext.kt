package com.calreren.sdk.infra

import android.app.Application

class AppContext(val application: Application, val isDebug: Boolean) {

    val packageName: String
        get() = application.packageName

    /**
     * Shortcuts that resolve through AppHolder, so they are valid only once AppHolder holds an
     * AppContext.
     */
    companion object {
        val instance: AppContext
            get() = AppHolder.getInstance().appContext

        val application: Application
            get() = instance.application
    }
}
