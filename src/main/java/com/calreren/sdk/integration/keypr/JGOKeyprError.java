/*
 * Message-less unchecked exception; the Keypr error consumers set the SDK error as its cause.
 */
package com.calreren.sdk.integration.keypr;

public final class JGOKeyprError extends RuntimeException {
}
