/*
 * Shows the settings screen by inflating the settings layout, then putting a new SettingsFragment
 * into the view with id ResourceIds.app.
 */
package com.elvonia.core;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

public class Settings extends Activity
{
JSONObject settingsJson = null;
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(LayoutRes.settings);
	
	// Display the fragment as the main content.
	getFragmentManager().beginTransaction()
            .replace(ResourceIds.app, new SettingsFragment())
            .commit();
}
}
