/*
 * Shared base for the game's screens. In onCreate every subclass gets a full-screen, portrait
 * window that stays on and shows over the lock screen. It also gets helpers that read the stored
 * user id, name and serial number from the "USER" preferences and show a styled, centred toast.
 * onCreate stores the decor view and its system UI flags in fields, and onWindowFocusChanged
 * reuses them, so it depends on onCreate having run first. Subclasses call super.onCreate before
 * their own setup so these window settings are already in place.
 */
package com.solvedex.pongmobile;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.solvedex.pongmobile.utils.AppStorage;
import com.solvedex.pongmobile.utils.FontProvider;
import com.solvedex.pongmobile.utils.Preferences;
import com.solvedex.pongmobile.utils.SerialNumberGenerator;

public class BaseActivity extends AppCompatActivity {
    String appName = "mobile_pong";

    /**
     * Converts density-independent pixels to pixels for the current screen and truncates toward
     * zero; at density 1.5, 12 dp gives 18.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

    /**
     * Gives 0 when no user id has been stored.
     */
    public int getUserId(Context context) {
        return new Preferences(context).getInt("USER", "user_id", 0);
    }

    public String getContentPath(Context context, String folder) {
        return AppStorage.getContentPath(context,folder);
    }

    public String getUserName(Context context) {
        return new Preferences(context).getString("USER", "user_name", "unknown user");
    }

    /**
     * The text size is set in raw pixels from dpToPx, so 12 dp becomes 24 px on a density-2.0
     * screen. The toast is long, centred, and uses the inflated layout as its whole view.
     */
    public void showToast(Context context, String text) {
        View layout = getLayoutInflater().inflate(R.layout.custom_toast_layout, (ViewGroup) findViewById(R.id.custom_toast_layout));

        TextView message = layout.findViewById(R.id.tv_toast_message);
        message.setBackgroundResource(R.drawable.pong_toast);

        message.setTextColor(Color.BLACK);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(context, 12));

        message.setText(text);
        message.setTypeface(new FontProvider(context).getToastFont());

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * The generator runs on every call, because its result is the default argument and is
     * evaluated before the stored value is looked up.
     */
    public String getSerialNum(Context context) {
        return new Preferences(context).getString("USER", "serial_num", new SerialNumberGenerator().generate());
    }

    private View decorView;
    private int uiVisibility;

    /**
     * The window flags and orientation are set before super.onCreate; the decor view's UI flags
     * are set after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 상태바(status bar) 제거
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 셀로폰 잠금 막기
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // 세로 방향 고정(방향 센서에 따라 정방향/역방향 세로로 회전됨)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        super.onCreate(savedInstanceState);

        // --Hide the status bar.--
        // 현재 Winow의 DecoView(최상위 View)를 얻어온다.
        decorView = getWindow().getDecorView();

        // 시스템 UI 상태를 상태바가 보이지 않도록 설정.
        uiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // Sticky immersive mode is only added from KitKat on, so older devices get just the
        // fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiVisibility);
    }

    /**
     * Sets the saved flags again each time the window regains focus, so full screen comes back
     * after another window such as a dialog has held focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus)
            decorView.setSystemUiVisibility(uiVisibility);
    }
}
