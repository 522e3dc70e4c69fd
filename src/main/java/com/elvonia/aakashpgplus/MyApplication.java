/*
 * Application subclass that installs multidex before anything else loads. It then registers
 * WebEngage activity lifecycle callbacks, built from a config that holds the license key and has
 * debug mode on.
 */
package com.elvonia.aakashpgplus;

import android.content.Context;

import com.elvonia.core.CoreApplication;
import com.webengage.sdk.android.WebEngageActivityLifeCycleCallbacks;
import com.webengage.sdk.android.WebEngageConfig;

import androidx.multidex.MultiDex;

public class MyApplication extends CoreApplication {

        private static final String WEBENGAGE_LICENSE_CODE = "YOUR_WEBENGAGE_LICENSE_CODE";

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // MultiDex.install has to run in attachBaseContext, before onCreate. This lets classes
            // in secondary dex files load on devices without native multidex.
            MultiDex.install(this);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            WebEngageConfig webEngageConfig = new WebEngageConfig.Builder()
                    .setWebEngageKey(WEBENGAGE_LICENSE_CODE)
                    .setDebugMode(true)
                    .build();

            // These callbacks let the SDK follow every activity's lifecycle from here on.
            registerActivityLifecycleCallbacks(new WebEngageActivityLifeCycleCallbacks(this, webEngageConfig));
        }
}
