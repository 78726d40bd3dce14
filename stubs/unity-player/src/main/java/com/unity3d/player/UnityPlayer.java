/*
 * Stand-in for the Unity player, a host program that is not served here: only what the app's Unity
 * bridge calls. There is no game engine behind it; the view only keeps the state the bridge's
 * lifecycle calls put it in.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private boolean running;
    private boolean destroyed;

    public UnityPlayer(Context context) {
        super(context);
    }

    public void resume() {
        if (!destroyed) {
            running = true;
        }
    }

    public void pause() {
        running = false;
    }

    public void destroy() {
        running = false;
        destroyed = true;
        removeAllViews();
    }
}
