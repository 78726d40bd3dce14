/*
 * Polls the controller's scenes for one to reload, on the handler given at construction. A scene
 * with a template qualifies when the template is stale and its id is not in the scene names; a
 * scene without one qualifies by a non-empty template id not in the scene ids. While the
 * controller is inactive, a found scene is reloaded; when none is found, the task reposts itself
 * after the default delay.
 */
package com.calreren.sdk.refresh;

import android.os.Handler;

import com.calreren.sdk.box.JGOSceneTemplate;
import com.calreren.sdk.box.SceneInstance;

import java.util.Iterator;

public final class ItemDispatcher implements Runnable {
    @Override
    public void run() {
        Iterator iterator = restarter.controller.getScenes().iterator();
        SceneInstance sceneInstance;
        // find the first scene that still needs to be loaded or rendered
        while (true) {
            if (!iterator.hasNext()) {
                sceneInstance = null;
                break;
            }
            sceneInstance = (SceneInstance) iterator.next();
            JGOSceneTemplate template = sceneInstance.getTemplate();
            String sequence = sceneInstance.getTemplateId();
            if (template != null) {
                if (!template.isStale() || restarter.controller.getSceneNames().contains(template.getId())) {
                    continue;
                }
                // A zero ttl records the id, so this template is not picked on later passes; other
                // ttls leave it eligible whenever it is stale.
                if (sceneInstance.getTemplate().getTtl() == 0L) {
                    restarter.controller.getSceneNames().add(sceneInstance.getTemplate().getId());
                }
            } else {
                if (sequence == null || sequence.length() == 0 || restarter.controller.getSceneIds().contains(sequence)) {
                    continue;
                }
                // Recording the id means a template id without a template triggers at most one
                // reload while it stays in the list.
                restarter.controller.getSceneIds().add(sequence);
            }
            break;
        }
        // When the controller is active, nothing is reloaded and the task is not reposted, so
        // polling stops.
        if (!restarter.controller.getActive()) {
            if (sceneInstance != null) {
                if (!restarter.controller.getAppDelegate().hasActivity()) {
                    // Without an activity, the found scene is not reloaded and the task is not
                    // reposted.
                    return;
                }
                // A stale template and a scene still without one are both fetched again.
                restarter.controller.getSceneLoader().reloadScene(sceneInstance);
            } else {
                handler.postDelayed(this, SceneTimerManager.getDefaultDelayMs());
            }
        }
    }

    final Handler handler;
    final RestartRefreshTask restarter;

    ItemDispatcher(Handler handler, RestartRefreshTask restarter) {
        super();
        this.handler = handler;
        this.restarter = restarter;
    }
}
