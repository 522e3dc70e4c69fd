package com.elvonia.core.notify;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import app.tools.LocaleHelper;

/**
 * Class to create pop up dialog over activities
 * to notify the user
 */
public class NotifyActivity extends Activity {

    /**
     * The title, text and logo all come from the launching intent; a missing logo extra gives
     * resource id 0, which leaves the image empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.notify_dialog_layout);

        LocaleHelper.applySavedLanguage(this);

        String title = getIntent().getStringExtra("notification_title_text");
        String context =  getIntent().getStringExtra("notification_context_text");
        int logoImageId= getIntent().getIntExtra("notification_title_image", 0);

        ImageView img =findViewById(ResourceIds.notification_title_image);
        img.setImageResource(logoImageId);

        TextView titleText = findViewById(ResourceIds.notification_title_text);
        titleText.setText(title);

        TextView contextText =findViewById(ResourceIds.notification_context_text);
        contextText.setText(context);

        // Scrolling keeps long notification text readable inside the fixed dialog layout.
        contextText.setMovementMethod(new ScrollingMovementMethod());

        findViewById(ResourceIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
