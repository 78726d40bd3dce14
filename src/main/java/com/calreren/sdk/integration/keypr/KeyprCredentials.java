/*
 * Supplies credentials to the Keypr SDK. getCredentials returns the string held in the private
 * credentials field, which the constructor sets to initialCredentials.
 */
package com.calreren.sdk.integration.keypr;

import android.content.Context;

import com.keypr.mobilesdk.digitalkey.KeyprSdkCredentialsProvider;

public final class KeyprCredentials implements KeyprSdkCredentialsProvider {
    final Context context;
    final kotlin.Function<String> callback;
    final String initialCredentials;
    private String credentials;

    KeyprCredentials(Context context, kotlin.Function<String> callback, String initialCredentials) {
        this.context = context;
        this.callback = callback;
        this.initialCredentials = initialCredentials;
        this.credentials = initialCredentials;
    }

    @Override
    public String getCredentials() {
        // Returns whatever the field currently holds, which is null if null was passed to the
        // constructor.
        return credentials;
    }
}
