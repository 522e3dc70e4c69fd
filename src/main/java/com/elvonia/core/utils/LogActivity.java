package com.elvonia.core.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvonia.core.AppLog;

import java.util.ArrayList;

/**
 * Shows the stored logs, newest first: the app's messages (type "0"), then the page's console
 * messages (type "1").
 */
public class LogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> logs = new ArrayList<>(AppLog.getLogs("0"));
        // The app's messages come first, then the console messages; each list keeps the order
        // AppLog returns.
        logs.addAll(AppLog.getLogs("1"));
        ListView list = new ListView(this);
        // A plain ListView with the platform row layout; no app layout is needed.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, logs));
        setContentView(list);
    }
}
