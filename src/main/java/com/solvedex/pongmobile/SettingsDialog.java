/*
 * Shows a fixed-size settings dialog with nickname, license and privacy policy buttons and the
 * app's version name. All three buttons forward to one caller-supplied listener and share the same
 * background pair. Unlike the other dialogs here it does not call setCancelable(false), so the
 * back key can dismiss it.
 */
package com.solvedex.pongmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;

public class SettingsDialog extends Dialog {

    private Context context;
    /**
     * Receives clicks from all three buttons, so it has to tell them apart by the clicked view's
     * ID.
     */
    private View.OnClickListener clickListener;

    private TextView versionText;

    private Button nickButton;
    private Button licenseButton;
    private Button privacyButton;


    public SettingsDialog(Context context, View.OnClickListener clickListener){
        super(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * Truncating dp-to-pixel conversion; 221 dp at density 2.0 gives 442 px.
     */
    public int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // Sets the window to 221 by 208 dp, converted to pixels, before the content is set.
        getWindow().setLayout(dpToPx(context, 221),dpToPx(context, 208));



        setContentView(R.layout.pong_set_dialog);

        nickButton = findViewById(R.id.pong_set_btn_nick);
        licenseButton = findViewById(R.id.pong_set_btn_license);
        privacyButton = findViewById(R.id.pong_set_btn_privacy_policy);

        nickButton.setOnClickListener(clickListener);
        licenseButton.setOnClickListener(clickListener);
        privacyButton.setOnClickListener(clickListener);

        // All three buttons use the same pong_set_btn normal and _ov drawables.
        nickButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context, R.drawable.pong_set_btn),
                ContextCompat.getDrawable(context, R.drawable.pong_set_btn_ov)));

        licenseButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context, R.drawable.pong_set_btn),
                ContextCompat.getDrawable(context, R.drawable.pong_set_btn_ov)));

        privacyButton.setBackground(new ButtonBackgroundBuilder().build(
                ContextCompat.getDrawable(context, R.drawable.pong_set_btn),
                ContextCompat.getDrawable(context, R.drawable.pong_set_btn_ov)));


        // Reads the versionName of the app's own package from PackageManager. If the lookup
        // throws, the stack trace is printed and the text keeps whatever the layout defines.
        versionText = findViewById(R.id.pong_set_tv_version);
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
