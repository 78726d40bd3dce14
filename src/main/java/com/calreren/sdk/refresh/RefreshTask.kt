/*
 * Fires after the computed delay and requests the variable by name only if the refresher can still
 * fetch at that moment.
 */
package com.calreren.sdk.refresh

import kotlin.jvm.internal.Ref

class RefreshTask(val task: DelayedRefreshTask,val delayRef: Ref.LongRef): Runnable {
    override fun run () {
            if (task.refresher.canFetch) {
                task.monitor.requestVariable(task.refresher.variable.name)
            }
        }
}
