/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls.
 */
package com.igt.systems.cardlessconnect.sdk;

/**
 * Settings a {@link CardlessConnectProcessor} is created with.
 */
public class CardlessConnectConfig {
    int connectionThreshold;
    int walkawayThreshold;
    int publicSigningKeyResourceId;

    public void setConnectionThreshold(int threshold) {
        connectionThreshold = threshold;
    }

    public void setWalkawayThreshold(int threshold) {
        walkawayThreshold = threshold;
    }

    public void setPublicSigningKeyResourceId(int resourceId) {
        publicSigningKeyResourceId = resourceId;
    }
}
