/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls.
 */
package com.igt.systems.cardlessconnect.sdk.events;

/**
 * Asks the machine to check the card.
 */
public class CheckCardEvent {
    private final String cardId;

    public CheckCardEvent(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public String toString() {
        return "CheckCardEvent(" + cardId + ")";
    }
}
