/*
 * Shows one string resource, chosen by name through the "type" extra, in a full-screen text
 * layout; a null or empty name leaves the view as laid out.
 */
package com.solvedex.pongmobile;

import android.os.Bundle;
import android.widget.TextView;

public class PongTextActivity extends BaseActivity {

    private String type;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pong_text);

        type = getIntent().getStringExtra("type");
        textView = findViewById(R.id.text_view);

        if (type != null && !type.equals("")) {
            // getIdentifier returns 0 for a name with no matching string resource.
            textView.setText(getResources().getIdentifier(type, "string", getPackageName()));
        }
    }
}
