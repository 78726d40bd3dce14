/*
 * Stand-in for the IGT Cardless Connect SDK, which no Maven repository serves: only what the app
 * calls, written from the app's calls.
 */
package com.igt.systems.cardlessconnect.sdk.events;

/**
 * Receives what the processor reports: command and signal statuses as {@link StatusCodes} ordinals,
 * events by {@link EventStatusCodes.EventStatus} name.
 */
public interface ICommandListener {
    void onCommandAction(int status, String name, String message);

    void onSignalAction(int status, String name, String message);

    void onEventAction(String name, String message);
}
