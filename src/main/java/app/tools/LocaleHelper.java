/*
 * Resolves the user's saved language preference to a locale code through a JSON lookup table from
 * CoreApplication and applies it to an activity's resources and the JVM default locale.
 */
package app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.elvonia.core.CoreApplication;

import java.util.Locale;

import org.json.JSONObject;

import files.LoggerHolder;

public class LocaleHelper {
    private static final String TAG = "b";

    /**
     * Returns "en" when the table is missing, lacks the key, or the lookup throws.
     */
    public static String lookupLanguageCode(String lang) {
        String elvoniaLang = "en";
        try {
            JSONObject lookup = CoreApplication.getLocalCodes();
            if (lookup != null && lookup.has(lang)) {
                elvoniaLang = lookup.getString(lang);
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " getLanguageCode " + e.getMessage());
        }
        return elvoniaLang;
    }

    public static String getSavedLanguage(Context context){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext());
        String language = sharedPref.getString("lang", "843");
        // An empty stored value is treated like a missing one and falls back to the same default
        // key.
        if("".equals(language)) language="843";
        return lookupLanguageCode(language);
    }

    /**
     * Sets the default locale, updates the resource configuration, then calls
     * onConfigurationChanged so the activity can refresh; any exception is printed and the locale
     * may be only partly applied.
     */
    public static void setLocale(Activity activity, String lang) {
        try {
            Locale myLocale = new Locale(lang);

            Locale.setDefault(myLocale);

            Resources res = activity.getResources();

            Configuration conf = res.getConfiguration();
            conf.setLocale(myLocale);

            res.updateConfiguration(conf, res.getDisplayMetrics());

            activity.onConfigurationChanged(conf);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    public static void applySavedLanguage(Activity activity){
        setLocale(activity, getSavedLanguage(activity));
    }

}
