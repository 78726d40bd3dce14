/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls.
 */
package com.igt.systems.cardlessconnect.sdk.events;

/**
 * Asks the machine to take the card out.
 */
public class CardOutEvent {
    private final String cardId;

    public CardOutEvent(String cardId) {
        this.cardId = cardId;
    }

    @Override
    public String toString() {
        return "CardOutEvent(" + cardId + ")";
    }
}
