/*
 * Application entry point that builds the app's property from AppConfig and sets up Bugsnag unless
 * that property is a test one. It then parses any per-property build overrides and hands all of
 * these to the SDK's own onCreate. createBugsnagReporters reads the key and optional endpoints
 * from manifest metadata and tags every report with the property code and name. It returns an
 * error reporter and a breadcrumb reporter that share one client, or two nulls for a test
 * property.
 */
package com.calreren.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Client;
import com.bugsnag.android.Configuration;
import com.calreren.AppConfig;
import com.calreren.sdk.infra.JGOErrors;
import com.calreren.sdk.property.JGOProperty;
import com.calreren.sdk.util.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import kotlin.Pair;

public class JGOApplication extends com.calreren.sdk.JGOApplication implements Observer {
    private Pair<Callback<JGOErrors.ReportedError>, Callback<JGOErrors.Breadcrumb>> createBugsnagReporters(JGOProperty property) {
        if (property.isTest()) {
            return new Pair(null, null);
        }

        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so failing to read the app's own metadata aborts startup instead
            // of continuing without a key.
            throw new RuntimeException(e);
        }
        Bundle metadata = appInfo.metaData;

        Configuration config = new Configuration(metadata.getString("com.bugsnag.android.API_KEY"));
        // Reports and sessions go to the endpoints the manifest names, when it names them.
        if (metadata.getString("com.bugsnag.android.ENDPOINT") != null) {
            config.setEndpoints(metadata.getString("com.bugsnag.android.ENDPOINT"),
                    metadata.getString("com.bugsnag.android.SESSIONS_ENDPOINT"));
        }
        config.getMetaData().addToTab("app", "propCode", property.getPropertyCode());
        config.getMetaData().addToTab("app", "propName", property.getPropName());
        config.beforeSend(new RootSceneMetadataCallback(this));
        // Bugsnag does not catch uncaught exceptions by itself; errors reach it through the
        // reporters built below.
        config.setEnableExceptionHandler(false);
        Client client = Bugsnag.init(this, config);
        // Only frames under com.calreren are passed as in-project packages.
        client.setProjectPackages(new String[]{"com.calreren"});
        return new Pair(new BugsnagErrorReporter(this, client), new BugsnagBreadcrumbReporter(this, client));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The property code is a literal that matches AppConfig's overridePropCode value "rvrs".
        final JGOProperty property = JGOProperty.parseBuildConfigProp("rvrs", AppConfig.properties, false);

        Pair<Callback<JGOErrors.ReportedError>, Callback<JGOErrors.Breadcrumb>> reporters = createBugsnagReporters(property);

        List<JGOProperty> buildOverrides = null;

        if (AppConfig.buildOverrides != null) {
            buildOverrides = new ArrayList<>();

            // Each override map is parsed with its key as the property code, in the map's key-set
            // order.
            for (String propCode : AppConfig.buildOverrides.keySet()) {
                Map config = AppConfig.buildOverrides.get(propCode);
                JGOProperty prop = JGOProperty.parseBuildConfigProp(propCode, config, false);
                buildOverrides.add(prop);
            }
        }

        // Called after the reporters and overrides exist, since the SDK receives them here;
        // AppInitializer runs only once the SDK is set up.
        super.onCreate(
                property,
                buildOverrides,
                false,
                reporters.getFirst(),
                reporters.getSecond()
        );
        AppInitializer.initialize(this);
    }
}
