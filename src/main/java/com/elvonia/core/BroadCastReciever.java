/*
 * On each broadcast received, initializes the bootstrap singleton with the given context, then
 * enables and starts its service; exceptions from either call are caught here.
 */
package com.elvonia.core;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.bootstrap.BootstrapManager;

public class  BroadCastReciever extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BootstrapManager.getInstance().initialize(context);
			BootstrapManager.getInstance().enableAndStartService();
		} catch (Exception  e) {
			String mess = e.getMessage();
		}

	}

}
