/*
 * Tracks the field boxes of one form by field id, checks them, and posts their values to the
 * "submit" API endpoint. A submit press goes through submit, which either queues the error action,
 * asks for a PIN in a dialog first, or calls submitRequest directly. onSubmitResult and
 * logSubmitError take the outcome with the same login flag and actions that submitRequest hands to
 * BoxResponseHandler. Success applies returned variables and may clear location fences after a
 * login, while failure queues the submit action or shows an error dialog. All of these steps share
 * the fields map.
 */
package com.calreren.sdk.box

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.widget.EditText
import com.android.volley.Request
import com.android.volley.VolleyError
import com.calreren.sdk.actiondata.ActionContext
import com.calreren.sdk.actiondata.ActionData
import com.calreren.sdk.actiondata.FormAction
import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.location.beacons.BeaconFenceManager
import com.calreren.sdk.location.fences.GeofenceManager
import com.calreren.sdk.loading.DialogRequest
import com.calreren.sdk.network.RequestManager
import com.calreren.sdk.network.ScenePrefetchQueue
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.report.JGOReportEventType
import com.calreren.sdk.util.JsonEquality
import org.json.simple.JSONObject

/** Helper class manage form validation and submission  */
class FormManager(private val mFormId: String) {

    fun clearFields() {
        this.fields.clear()
    }

    /**
     * True only when every registered field's isValid is true; a form with no fields counts as
     * valid.
     */
    fun isFormValid(): Boolean {
        return !this.fields.values.any { field: BaseFormFieldBox ->
            !field.isValid()
        }
    }

    /**
     * Submit boxes are never stored, and fields with a null or empty id are dropped. A field that
     * replaces another with the same id and has no stored value of its own takes the old one's
     * stored value. For example, if "email" held "a@b" and a new "email" box arrives empty, the
     * new box gets "a@b" through setCurrentValueSilently.
     */
    fun addField(formField: BaseFormFieldBox) {
        if (formField is FormSubmitBox) {
            return
        }
        val fieldId = formField.getFormFieldId()
        if (fieldId.isNullOrEmpty()) {
            return
        }
        val previous = this.fields.put(fieldId, formField)
        if (previous != null && formField.getStoredValue().isNullOrEmpty()) {
            formField.setCurrentValueSilently(previous.getStoredValue())
        }
    }

    /**
     * Removes the entry only when it is this exact instance, so removing an old box that addField
     * already replaced leaves the newer one registered. When the last field goes, the form is
     * dropped from the scene's data store under its form id.
     */
    fun removeField(field: BaseFormFieldBox) {
        val fieldId = field.getFormFieldId()
        if (fieldId.isNullOrEmpty()) {
            return
        }
        if (this.fields[fieldId] !== field) {
            return
        }
        this.fields.remove(fieldId)
        if (this.fields.size == 0) {
            field.scene.dataStore.removeForm(this.mFormId)
        }
    }

    /**
     * Validation comes first. An invalid form logs an error, queues errorAction if one is defined,
     * and sends nothing. A box that needs a PIN defers the request to the dialog's OK listener.
     */
    fun submit(sbBox: FormSubmitBox, context: ActionContext) {
        val actions = FormSubmitActions(sbBox)
        if (!this.isFormValid()) {
            context.report.logError(JGOReportEventType.DEBUG_FORM, "$mFormId is not valid")
            if (actions.errorAction != null) {
                context.actionQueue.enqueue(actions.errorAction)
            }
        } else if (sbBox.isPinRequired) {
            this.showPinDialog(sbBox, actions, context)
        } else {
            this.submitRequest(sbBox, null, actions, context)
        }
    }

    private fun showPinDialog(
        sbBox: FormSubmitBox,
        submitActionData: FormSubmitActions,
        context: ActionContext
    ) {
        val appDelegate = AppDelegate.instance
        // The dialog and its EditText are built inside runOnUiThreadOrPost, since Android views
        // must be created on the UI thread. The OK listener gets both the input and everything
        // needed to submit.
        appDelegate.runOnUiThreadOrPost {
            val activity = AppDelegate.instance.activity
            val input: EditText = createPinInput()
            val okClickListener = SubmitDialogClickListener(PinDialogArgs(this, sbBox, submitActionData, context), input)
            AlertDialog.Builder(activity)
                .setTitle("")
                .setView(input)
                .setPositiveButton("OK", okClickListener)
                .setNegativeButton("CANCEL", NoOpDialogClickListener.instance)
                .create()
                .show()
        }
    }

    /**
     * successAction is queued before the request is sent, so it is queued no matter what the
     * server replies. A non-empty pin is added as a top-level "PIN" parameter next to "id" and
     * "fields".
     */
    fun submitRequest(
        sbBox: FormSubmitBox,
        pin: String?,
        actions: FormSubmitActions,
        context: ActionContext
    ) {
        if (actions.successAction != null) {
            context.actionQueue.enqueue(actions.successAction)
        }
        val formData: Pair<MutableMap<String, String>, Boolean> =
            this.buildFormData(sbBox, context)
        val params = formData.first
        val containsLogin = formData.second
        if (!pin.isNullOrEmpty()) {
            params[PIN_KEY] = pin
        }

        if (containsLogin) {
            context.report.logInfo(JGOReportEventType.LOGIN, "logging in")
        }

        val retry = RequestManager.defaultRetryPolicy()
        // The POST carries the parameters as a form body. The login flag and the actions go to
        // BoxResponseHandler, which keeps them for the outcome.
        RequestManager.getInstance().makeRequest(
            BoxResponseHandler(this, containsLogin, actions, context),
            null, TAG, Request.Method.POST,
            UrlBuilder.getApiUrl("submit"),
            null, params, retry
        )
    }

    /**
     * Builds the POST parameters: "id" holds the form id and "fields" holds a JSON string mapping
     * field id to value, with null values sent as "". Later sources overwrite earlier ones for the
     * same key: form fields first, then the navigator's intent parameters, then the submit box's
     * own id and value. A field keyed "action", or any field whose value is "login", marks the
     * submit as a login.
     */
    private fun buildFormData(
        sbBox: FormSubmitBox,
        context: ActionContext
    ): Pair<MutableMap<String, String>, Boolean> {
        val params: MutableMap<String, String> = HashMap()
        val fields: MutableMap<String, String> = HashMap()
        var containsLogin = false
        for ((key, field) in this.fields) {
            val value = field.getValue()
            fields[key] = value ?: ""
            // Both comparisons use JsonEquality.equalsCaseSensitive with false as the last
            // argument. Either match sets the flag, so it stays true once any field matches.
            if (JsonEquality.equalsCaseSensitive(key, ACTION_KEY, false) ||
                JsonEquality.equalsCaseSensitive(value, LOGIN_KEY, false)
            ) {
                containsLogin = true
            }
        }

        val infraFields = context.sceneNavigator.getFilteredIntentParams()
        if (infraFields != null && infraFields.size > 0) {
            fields.putAll(infraFields)
        }

        val submitFieldKey = sbBox.getFormFieldId()
        val submitValue = sbBox.getValue()
        if (submitFieldKey != null && submitValue != null) {
            fields[submitFieldKey] = submitValue
        }

        params[ID_KEY] = this.mFormId
        params[FIELDS_KEY] = JSONObject.toJSONString(fields)
        return Pair(params, containsLogin)
    }

    /**
     * Each name under data.invalidates is released first, then data.vars is applied and marked as
     * requested. Nothing happens to variables when "data" is missing. The top-level session_key is
     * always passed to SettingsStore.setPostalCode, even when absent. finalAction goes on the
     * shared ActionQueue.instance, not the context's queue.
     */
    private fun handleSubmitSuccess(
        json: JSONObject,
        containsLogin: Boolean,
        actions: FormSubmitActions,
        context: ActionContext
    ) {
        val data = JsonParser.getJsonObject(json, "data")
        if (data != null) {
            val invalidations = JsonParser.getArray(data, "invalidates")
            if (invalidations != null) {
                for (i in 0 until invalidations.size) {
                    val invalidateVarName = JsonParser.getStringAt(invalidations, i)
                    ServiceContainer.container.variableManager.releaseVariableEntry(invalidateVarName)
                }
            }

            // May be null when the response has no "vars"; it is passed to the variable manager as
            // is.
            val variables = JsonParser.getJsonObject(data, "vars")
            ServiceContainer.container.variableManager.applyVariables(variables)
            ServiceContainer.container.variableManager.markVariablesRequested(variables)
        }

        val sessionKey = JsonParser.getString(json, "session_key")
        SettingsStore.getInstance().setPostalCode(sessionKey)
        if (containsLogin) {
            // user logged in, so clear all fences
            GeofenceManager.getManager()?.clearFences()
            BeaconFenceManager.instance.reset()
            ScenePrefetchQueue.instance.clearFencesLoaded()
        }

        if (actions.finalAction != null) {
            ActionQueue.instance.enqueue(actions.finalAction)
        }
    }

    fun onSubmitResult(
        json: JSONObject,
        containsLogin: Boolean,
        actions: FormSubmitActions,
        context: ActionContext
    ) {
        // The fetch message is cleared before the status is checked, so it clears on both the
        // success and failure paths.
        context.loading.clearFetchMessage()

        // Defaults to false, so a response without "success" takes the failure path.
        val status = JsonParser.getBoolean(json, "success", false)
        context.report.logInfo(JGOReportEventType.DEBUG_FORM, "form submit success: $status")

        if (status) {
            this.handleSubmitSuccess(json, containsLogin, actions, context)
        } else {
            this.handleSubmitFailure(json, actions, context)
        }
    }

    /**
     * If submitAction is a FormAction with a non-empty formName, it is queued unchanged. Otherwise
     * the message is the first entry of data.errors, or "Submit Error" when there is none. A
     * submit action, if present, gets that message as its formName and is queued; without one, a
     * message dialog is shown. Example: data.errors ["Bad PIN"] and no submit action produce a
     * dialog reading "Bad PIN".
     */
    private fun handleSubmitFailure(json: JSONObject, actions: FormSubmitActions, context: ActionContext) {
        var noSubmitActionError: String? = null
        if (actions.submitAction is FormAction) {
            noSubmitActionError = (actions.submitAction as FormAction).formName
        }

        if (!noSubmitActionError.isNullOrEmpty()) {
            context.actionQueue.enqueue(actions.submitAction)
        } else {
            var errorMsg: String? = noSubmitActionError

            val error = JsonParser.getJsonObject(json, "data")
            if (error != null) {
                val errors = JsonParser.getArray(error, "errors")
                if (errors != null && errors.size > 0) {
                    errorMsg = JsonParser.getStringAt(errors, 0)
                }
            }

            if (errorMsg == null) {
                errorMsg = "Submit Error"
            }

            if (actions.submitAction != null) {
                if (actions.submitAction is FormAction) {
                    (actions.submitAction as FormAction).formName = errorMsg
                }
                context.actionQueue.enqueue(actions.submitAction)
            } else {
                val request = DialogRequest.Message(errorMsg)
                context.dialogs.enqueue(request)
            }
        }
    }

    /**
     * Handles a failed request. The status code comes from the network response when there is one,
     * otherwise "no_error_reported" is logged. The same submitAction used on a server failure is
     * queued here, with no message set on it.
     */
    fun logSubmitError(
        e: VolleyError?,
        actions: FormSubmitActions,
        context: ActionContext
    ) {
        context.loading.clearFetchMessage()

        val statusCode = e?.networkResponse?.statusCode ?: "no_error_reported"
        context.report.logError(JGOReportEventType.DEBUG_FORM, "form submit failed > $statusCode")

        context.actionQueue.enqueue(actions.submitAction)
    }

    /**
     * Keyed by form field id, so at most one box per id. addField and removeField keep it in step
     * with the boxes on screen.
     */
    private val fields = HashMap<String, BaseFormFieldBox>()

    /**
     * Built fresh for each submit from the submit box's action lists. Any of the four may be null;
     * submit, submitRequest and handleSubmitSuccess check for null before queueing.
     */
    class FormSubmitActions(sbBox: FormSubmitBox) {
        val submitAction: ActionData?
        val successAction: ActionData?
        val errorAction: ActionData?
        val finalAction: ActionData?

        init {
            // The submit action comes from onErrorActions, while success, error and final come
            // from onSubmit, onFailure and onSuccess in that order.
            this.submitAction = ActionData.create(
                sbBox,
                sbBox.onErrorActions,
                JGOCauseType.CT_FORM
            )
            this.successAction = ActionData.create(
                sbBox,
                sbBox.onSubmit,
                JGOCauseType.CT_FORM
            )
            this.errorAction = ActionData.create(
                sbBox,
                sbBox.onFailure,
                JGOCauseType.CT_FORM
            )
            this.finalAction = ActionData.create(
                sbBox,
                sbBox.onSuccess,
                JGOCauseType.CT_FORM
            )
        }
    }

    companion object {
        private val TAG: String = FormManager::class.java.simpleName
        /**
         * ACTION_KEY, ID_KEY and FIELDS_KEY are public, while the login value and the PIN
         * parameter name stay private.
         */
        val ACTION_KEY: String = "action"
        private val LOGIN_KEY: String = "login"
        val ID_KEY: String = "id"
        val FIELDS_KEY: String = "fields"
        private val PIN_KEY = "PIN"

        /**
         * Builds a single-line, password-masked text input for the current activity, with 10dp of
         * padding on every side converted to pixels.
         */
        fun createPinInput(): EditText {
            val activity = AppDelegate.instance.activity
            val input = EditText(activity)
            val padding = Dimens.dpToPx(10)
            input.setPadding(padding, padding, padding, padding)
            input.setGravity(Gravity.LEFT)
            input.setSingleLine(true)
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            input.transformationMethod = PasswordTransformationMethod.getInstance()
            return input
        }
    }
}
