package com.calreren.sdk.ui.activity

import android.content.Intent

/**
 * An activity result as the activity received it, handed on to the lifecycle listeners.
 */
data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
