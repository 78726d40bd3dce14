/*
 * Adapts a network response callback to a form submit on a FormManager. The constructor captures
 * the manager, the reload flag, the listener and the action context. Success then goes to
 * onSubmitResult and failure to logSubmitError, each with those same captured values. The tag
 * argument is ignored in both paths.
 */
package com.calreren.sdk.box;

import com.android.volley.VolleyError;

import com.calreren.sdk.actiondata.ActionContext;
import com.calreren.sdk.network.ResponseCallback;

import org.json.simple.JSONObject;

public final class BoxResponseHandler
implements ResponseCallback {
    final FormManager.FormSubmitActions listener;
    final ActionContext submitActionData;

    final boolean reload;

    final FormManager box;

    BoxResponseHandler(FormManager box, boolean reload, FormManager.FormSubmitActions listener, ActionContext submitActionData) {
        this.box = box;
        this.reload = reload;
        this.listener = listener;
        this.submitActionData = submitActionData;
    }

    @Override
    public void onSuccess(JSONObject response, Object tag) {
        this.box.onSubmitResult(response, this.reload, this.listener, this.submitActionData);
    }

    @Override
    public void onError(VolleyError error, Object tag) {
        this.box.logSubmitError(error, this.listener, this.submitActionData);
    }
}
