/*
 * Runs one refresh pass over every variable entry after clearing paused and ready. A fetchable
 * variable whose ttl has elapsed since its last request, or that never received a value, is
 * requested again. Any other fetchable variable is refreshed without a request.
 */
package com.calreren.sdk.refresh;

import java.util.Iterator;
import java.util.Map;

final class PageRefreshTask implements Runnable {
    final VariableManager manager;

    @Override
    public final void run() {
        manager.setPaused(false);
        manager.setReady(false);
        float staleRatio = manager.getSettings().getRefreshInterval();
        Iterator<Map.Entry<String, VariableRefresher>> it = manager.getVariableEntries().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, VariableRefresher> next = it.next();
            String id = next.getKey();
            VariableRefresher variableRefresher = next.getValue();
            if (variableRefresher.getCanFetch()) {
                long ttl = variableRefresher.getVariable().getTtl();
                long elapsedSinceRequest = System.currentTimeMillis() - variableRefresher.getVariable().getLastRequestedTime();
                // request again once the ttl has passed or no value was ever received
                if (elapsedSinceRequest >= ttl || variableRefresher.getVariable().getLastUpdatedTime() <= 0L) {
                    manager.requestVariable(id);
                    // Ready becomes true only when a requested variable's ttl is at least the
                    // refresh interval setting.
                    if (ttl >= staleRatio) {
                        manager.setReady(true);
                    }
                } else {
                   variableRefresher.refresh(false, false, manager, manager.getAppDelegate());
                }
            }
        }
    }

    PageRefreshTask (VariableManager manager) {
        super();
        this.manager = manager;
    }
}
