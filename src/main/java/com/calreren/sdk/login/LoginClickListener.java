/*
 * Login-button handler: reads the username and password typed into the dialog's layout and sends
 * them as a "login" request to the login API URL, with the manager as callback. The reply reaches
 * PreviewLoginManager.onSuccess or onError, which store the returned keys and start polling, or
 * report invalid credentials and reopen the form.
 */
package com.calreren.sdk.login;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calreren.sdk.R;
import com.calreren.sdk.box.UrlBuilder;
import com.calreren.sdk.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

class LoginClickListener implements DialogInterface.OnClickListener {
    final PreviewLoginManager manager;
    final LinearLayout layout;

    LoginClickListener(PreviewLoginManager manager, LinearLayout layout) {
        this.manager = manager;
        this.layout = layout;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The layout must be the one built by createLoginLayout, because both fields are found by
        // the ids it assigns.
        String username = ((EditText) layout.findViewById(R.id.pwd_dialog_username)).getText().toString();
        String password = ((EditText) layout.findViewById(R.id.pwd_dialog_password)).getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("no_sessionkey", "");
        params.put("username", username);
        params.put("password", password);
        manager.networkManager.makeRequest(manager, "login", PreviewLoginManager.TAG, 1, UrlBuilder.getApiUrl("login"), null, params, RequestManager.Companion.defaultRetryPolicy());
    }
}
