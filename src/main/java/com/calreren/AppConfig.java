/*
 * Supplies the default property's build settings as string pairs, which JGOApplication.onCreate
 * parses; even the boolean flag is stored as text.
 */
package com.calreren;

import java.util.HashMap;
import java.util.Map;

/**
 * Build configuration values for the default property.
 */
public final class AppConfig {
    public static final Map<String, String> properties = new java.util.HashMap<String, String>() {{
        put("propName","Sample Resort");
        put("apiKey","YOUR_API_KEY");
        put("websiteUrl","http://www.sample-resort.example");
        put("fbAppId","YOUR_FACEBOOK_APP_ID");
        put("splashLoaderBar","#c5960b");
        put("splashLoaderBackground","#325b75");
        put("supportGtconnect","false");
        put("overridePropCode","rvrs");
    }};
    /**
     * Because this is null, onCreate skips the override loop and hands the SDK a null list.
     */
    public static final Map<String, java.util.Map> buildOverrides = null;
}
