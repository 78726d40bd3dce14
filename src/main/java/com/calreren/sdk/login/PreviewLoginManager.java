/*
 * Runs the preview login flow. Unless a state code is already stored, it shows a username and
 * password dialog whose credentials go out as a "login" request; on success it stores the returned
 * keys and polls a "preview" request every five seconds. onSuccess and onError route replies by
 * comparing the tag with "login" and "preview". Polling state lives in previewHandler and
 * previewPaused, which PreviewStarter, PreviewPoller and PreviewStopper share; app pause stops
 * polling and app start resumes it when a state code exists. A preview reply whose data differs
 * from the last stored copy stops polling and loads that data as a new root scene.
 */
package com.calreren.sdk.login;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.calreren.sdk.R;
import com.calreren.sdk.actiondata.JGOActionType;
import com.calreren.sdk.actiondata.JGOCauseType;
import com.calreren.sdk.actiondata.NavigationAction;
import com.calreren.sdk.box.BoxEnvironment;
import com.calreren.sdk.box.params.JGOTransition;
import com.calreren.sdk.box.params.ValueWithTransition;
import com.calreren.sdk.infra.AppDelegate;
import com.calreren.sdk.infra.Dimens;
import com.calreren.sdk.infra.LifecycleComponent;
import com.calreren.sdk.infra.SceneNavigator;
import com.calreren.sdk.infra.ServiceContainer;
import com.calreren.sdk.loading.DialogQueue;
import com.calreren.sdk.loading.DialogRequest;
import com.calreren.sdk.network.ImageDownloadQueue;
import com.calreren.sdk.network.RequestManager;
import com.calreren.sdk.network.ResponseCallback;
import com.calreren.sdk.network.SceneFetcher;
import com.calreren.sdk.network.ScenePrefetchQueue;
import com.calreren.sdk.prefs.SettingsStore;
import com.calreren.sdk.parsers.JsonParser;
import com.calreren.sdk.property.JGOPropertyManager;
import com.calreren.sdk.refresh.SceneTimerManager;
import com.calreren.sdk.ui.activity.JGOMainActivity;
import com.calreren.sdk.util.JsonEquality;
import com.calreren.sdk.util.ObservableUtils;
import com.calreren.sdk.util.StringUtils;

import org.json.simple.JSONObject;

public class PreviewLoginManager extends LifecycleComponent implements ResponseCallback {
    /**
     * Passed as the third makeRequest argument by both the login and the preview request.
     */
    static final String TAG;
    private final AppDelegate appDelegate;
    /**
     * Null until PreviewStarter creates it and again after PreviewStopper runs; PreviewPoller
     * reschedules itself on it, and it is package-private so those runnables can reach it.
     */
    Handler previewHandler;
    /**
     * Read by PreviewPoller before each request; PreviewStarter sets it back to false.
     */
    boolean previewPaused = false;
    private final SettingsStore sessionStore;
    /**
     * Package-private because LoginClickListener and PreviewPoller send their requests through it.
     */
    final RequestManager networkManager;
    private final ScenePrefetchQueue requestQueue;
    private final ImageDownloadQueue connectionManager;
    private final SceneTimerManager errorReporter;
    private final SceneNavigator sdkContext;
    private final JGOPropertyManager propertyManager;
    private final BoxEnvironment box;
    private final DialogQueue eventTracker;

    public PreviewLoginManager(AppDelegate appDelegate, SettingsStore sessionStore, RequestManager networkManager, ScenePrefetchQueue requestQueue, ImageDownloadQueue connectionManager, SceneTimerManager errorReporter, SceneNavigator sdkContext, JGOPropertyManager propertyManager, BoxEnvironment box, DialogQueue eventTracker) {
        this.appDelegate = appDelegate;
        this.sessionStore = sessionStore;
        this.networkManager = networkManager;
        this.requestQueue = requestQueue;
        this.connectionManager = connectionManager;
        this.errorReporter = errorReporter;
        this.sdkContext = sdkContext;
        this.propertyManager = propertyManager;
        this.box = box;
        this.eventTracker = eventTracker;
        // Subscribes to appDelegate's app cycle events; handlePauseCalreren and
        // handleStartCalreren below react to pause and start.
        ObservableUtils.subscribe(appDelegate.getAppCycleEvents(), this);
    }

    private void cancelPreviewPolling() {
        appDelegate.runOnUiThread(new PreviewStopper(this));
    }

    private void reportInvalidCredential() {
        // Shows the toast, then reopens the form through showLoginDialog, which still skips the
        // form if a state code is stored.
        eventTracker.enqueue(new DialogRequest.Toast("Invalid Credential", Integer.valueOf(1)));
        appDelegate.runOnUiThread(this::showLoginDialog);
    }

    public void startPreviewPolling() {
        // Only preview apps poll; for any other property every start call, including the one after
        // login, returns here.
        if (!propertyManager.getActiveProperty().isPreviewApp()) {
            return;
        }
        // PreviewStarter sets up the handler on the UI thread, and the first preview request goes
        // out five seconds later, not at once.
        appDelegate.runOnUiThread(new PreviewStarter(this));
    }

    public void pausePreview() {
        // Set here, before the stop is posted, so a PreviewPoller that runs in between sees it and
        // does not reschedule.
        previewPaused = true;
        cancelPreviewPolling();
    }

    public void showLoginDialog() {
        // A non-empty state code, stored by handleLoginResponse and cleared on a forbidden error,
        // skips the form and resumes polling.
        if (StringUtils.isNotEmpty(sessionStore.getStateCode())) {
            startPreviewPolling();
            return;
        }
        LinearLayout loginLayout = createLoginLayout();
        // AlertDialog must be built and shown on the UI thread with a live activity; the same
        // loginLayout goes to LoginClickListener so it can read the fields this layout holds.
        new AlertDialog.Builder(appDelegate.getActivity()).setTitle("").setView(loginLayout).setPositiveButton("LOGIN", new LoginClickListener(this, loginLayout))
                .setNegativeButton("CANCEL", new CancelClickListener(this)).create().show();
    }

    @Override
    public void handlePauseCalreren() {
        pausePreview();
    }

    @Override
    public void handleStartCalreren() {
        // Only resumes after a login; without a state code, starting the app shows no dialog here.
        if (StringUtils.isNotEmpty(sessionStore.getStateCode())) {
            startPreviewPolling();
        }
    }

    private void handlePreviewResponse(JSONObject response) {
        // Replies without a true success flag are ignored and polling keeps running.
        if (!JsonParser.getBoolean(response, "success", false)) {
            return;
        }
        JSONObject data = JsonParser.getJsonObject(response, "data");
        if (data != null) {
            String json = data.toString();
            // Compares the data's JSON text with the copy kept through getTimeZone, so an
            // identical reply changes nothing and the scene reloads only when the preview content
            // changes.
            if (!JsonEquality.equalsCaseSensitive(json, sessionStore.getTimeZone(), true)) {
                // Stored first, so after polling restarts a reply with the same JSON is treated as
                // unchanged.
                sessionStore.setTimeZone(json);
                // Polling, pending tag fetches and errorReporter are all stopped before the new
                // scene loads; nothing here restarts polling, only a later startPreviewPolling
                // call does.
                pausePreview();
                networkManager.cancelFetchTags();
                errorReporter.deactivate();
                String templateId = JsonParser.getString(data, "id", null);
                // A missing or empty id throws; by then polling is stopped and the new JSON is
                // already stored.
                if (!StringUtils.isNotEmpty(templateId))
                    throw new RuntimeException("Missing template ID");
                // Replaces the root scene with preview as cause and no transition, aimed at the
                // current scene's root box, with templateId as the value.
                NavigationAction action = new NavigationAction(JGOActionType.AT_REPLACE_ROOT_SCENE, JGOCauseType.CT_PREVIEW, null, new ValueWithTransition(templateId, null), JGOTransition.TT_NONE, sdkContext.getCurrentScene().getRootBox(), null, null, false);
                // Both queues are cleared before loading so queued prefetches and image downloads
                // for the old scene are dropped.
                requestQueue.clearQueue();
                connectionManager.clear();
                // Loads the scene from the data already in hand, keyed by templateId.
                new SceneFetcher(networkManager, this.box).loadPreview(action, data, templateId);
            }
        }
    }

    public static PreviewLoginManager getInstance() {
        // Returns the instance held by ServiceContainer; this class does not create one itself.
        return ServiceContainer.getContainer().getPreviewLoginManager();
    }

    @Override
    public void onSuccess(JSONObject response, Object tag) {
        // The tag is cast to String and compared with the request names; any other name falls
        // through both checks and is ignored.
        String requestName = (String) tag;
        if (JsonEquality.equalsCaseSensitive(requestName, "login", false)) {
            handleLoginResponse(response);
            return;
        }
        if (JsonEquality.equalsCaseSensitive(requestName, "preview", false)) {
            handlePreviewResponse(response);
        }
    }

    private void handleLoginResponse(JSONObject response) {
        if (JsonParser.getBoolean(response, "success", false)) {
            JSONObject data = JsonParser.getJsonObject(response, "data");
            if (data != null) {
                String consoleSessionKey = JsonParser.getString(data, "console_session_key", null);
                // Stores the console session key, which showLoginDialog and handleStartCalreren
                // later test to skip login; if data is absent nothing is stored, yet polling still
                // starts.
                sessionStore.setStateCode(consoleSessionKey);
                String key = JsonParser.getString(data, "key", null);
                // key goes to setCountryCode; like the console session key it is null when data
                // lacks it.
                sessionStore.setCountryCode(key);
            }
            startPreviewPolling();
        } else {
            // A reply without success counts as a failed login: toast, then the form again.
            reportInvalidCredential();
        }
    }

    @Override
    public void onError(VolleyError error, Object tag) {
        int statusCode;
        // Errors with no network response, such as a request that got no HTTP reply, get status 0
        // and fall through to the tag checks below.
        if ((error != null) && (error.networkResponse != null)) {
            statusCode = error.networkResponse.statusCode;
        } else {
            statusCode = 0;
        }
        // A forbidden status ends the session whichever request caused it: the state code is
        // cleared, polling stops and the form reappears. Example: a preview poll answered with
        // that status leads to the login dialog, not to onPreviewFailure.
        if (statusCode == RequestManager.Companion.getForbiddenStatus()) {
            sessionStore.setStateCode(null);
            pausePreview();
            appDelegate.runOnUiThread(this::showLoginDialog);
            return;
        }
        String requestName = (String) tag;
        // A failed login, including one with status 0, reports invalid credentials and reopens the
        // form.
        if (JsonEquality.equalsCaseSensitive(requestName, "login", false)) {
            reportInvalidCredential();
            return;
        }
        if (JsonEquality.equalsCaseSensitive(requestName, "preview", false)) {
            onPreviewFailure();
        }
    }

    private void onPreviewFailure() {
    }

    public static LinearLayout createLoginLayout() {
        // Uses the activity from ServiceContainer rather than an instance's appDelegate, which is
        // what lets this method be static.
        JGOMainActivity activity = ServiceContainer.getContainer().getAppDelegate().getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(128);
        // Sizes are given in dp and converted with Dimens.dpToPx: 5 dp of padding on every side of
        // the form.
        int padding = Dimens.dpToPx(5);
        layout.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams usernameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        usernameParams.leftMargin = Dimens.dpToPx(8);
        usernameParams.topMargin = Dimens.dpToPx(4);
        usernameParams.rightMargin = Dimens.dpToPx(4);
        usernameParams.bottomMargin = Dimens.dpToPx(4);
        EditText usernameField = new EditText(activity);
        // LoginClickListener looks the username up by this id, and the password by the one set
        // below, so both ids must stay in step with it.
        usernameField.setId(R.id.pwd_dialog_username);
        usernameField.setHint("Username");
        layout.addView(usernameField, usernameParams);
        LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The password field is indented 16 dp on the left, twice the username's 8 dp; the other
        // margins match.
        passwordParams.leftMargin = Dimens.dpToPx(16);
        passwordParams.topMargin = Dimens.dpToPx(4);
        passwordParams.rightMargin = Dimens.dpToPx(4);
        passwordParams.bottomMargin = Dimens.dpToPx(4);
        EditText passwordField = new EditText(activity);
        passwordField.setId(R.id.pwd_dialog_password);
        passwordField.setHint("Password");
        // The password variation masks the typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordField, passwordParams);
        return layout;
    }

    static {
        TAG = "f";
    }
}
