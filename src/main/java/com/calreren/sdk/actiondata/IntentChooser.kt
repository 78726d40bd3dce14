/*
 * Builds an intent that opens content with any resolving app except one excluded package. If the
 * system default handler is among the remaining matches, it is used directly. A single match is
 * returned as is; otherwise a chooser shows the first match with the rest as extra initial
 * intents.
 */
package com.calreren.sdk.actiondata

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager

object IntentChooser {
    @JvmStatic
    fun createChooserExcluding(
        packageManager: PackageManager,
        intent: Intent,
        excludedPackageName: String,
        chooserTitle: String = "Open with..."
    ): Intent {

        // Create the base intents.
        val actualInfielderIntents = mutableListOf<Intent>()
        val availablePackageNames = mutableListOf<String>()
        // Each resolved activity outside the excluded package gets its own copy of the intent
        // pinned to its package.
        for (resolveInfo in packageManager.queryIntentActivities(intent, 0)) {
            val packageName = resolveInfo.activityInfo.packageName
            if (packageName != excludedPackageName) {
                val infiel = Intent(intent)
                infiel.setPackage(packageName)
                actualInfielderIntents.add(infiel)
                availablePackageNames.add(packageName)
            }
        }

        // Throws ActivityNotFoundException when only the excluded package can handle the intent.
        if (actualInfielderIntents.isEmpty()) {
            throw ActivityNotFoundException()
        }

        // The return inside let leaves the function with the default's package, and null falls
        // through to the fallback below.
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)?.let {
            if (availablePackageNames.contains(it.activityInfo.packageName)) {
                return Intent(intent).setPackage(it.activityInfo.packageName)
            } else return@let null
        } ?: if (actualInfielderIntents.size == 1) {
            actualInfielderIntents[0]
        } else {
            // For example, with matches A, B and C, the chooser targets A and offers B and C as
            // initial intents.
            val target = actualInfielderIntents.removeAt(0)
            Intent.createChooser(target, chooserTitle).putExtra(
                Intent.EXTRA_INITIAL_INTENTS, actualInfielderIntents.toTypedArray()
            )
        }
    }
}
