/*
 * Static helpers shared by the screens: a bounded random integer, dp-to-pixel conversion,
 * thousands grouping, a short plain toast, TextView styling and alpha fades. None of them keep
 * state, and each call builds its own Random, DecimalFormat or animator. The application class
 * adds nothing to startup beyond the default.
 */
package com.solvedex.pongmobile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Random;

public class PongApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returns a value in [min, max], inclusive at both ends. For (3, 5) the span is 3, giving 3 +
     * n % 3, that is 3 to 5. A reversed range gives 0, and equal bounds give min.
     */
    public static int randomInRange(int min, int max) {    //난수 지정범위 리턴
        Random random = new Random();
        if (min > max) {
            return 0;
        }
        if (min == max) {
            return min;
        }

        return min + (Math.abs(random.nextInt()) % ((max - min) + 1));
    }

    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

    /**
     * Groups digits in threes with the default locale's grouping separator, so 1234567 becomes
     * "1,234,567" in an English locale.
     */
    public static String formatNumber(int number) {
        DecimalFormat df = new DecimalFormat("###,###");
        return df.format(number);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * fontSize is in pixels, so callers pass a converted value such as dpToPx(context, 16). Fake
     * bold is only ever added to the paint flags, never cleared, so a view once styled bold stays
     * bold if styled again with isBold false.
     */
    public static void styleText(TextView view, int fontSize, int fontColor, Typeface fontType, boolean isBold) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        view.setTextColor(fontColor);
        view.setTypeface(fontType);

        if (isBold) {
            view.setPaintFlags(view.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }
    }

    /**
     * Same styling as styleText, with the text set last.
     */
    public static void styleTextWithText(TextView view, int fontSize, int fontColor, Typeface fontType, boolean isBold, String text) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        view.setTextColor(fontColor);
        view.setTypeface(fontType);

        if (isBold) {
            view.setPaintFlags(view.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }

        view.setText(text);
    }

    /**
     * The colour string goes through Color.parseColor, which accepts forms like "#703725" and
     * throws IllegalArgumentException for a string it cannot parse.
     */
    public static void styleTextHex(TextView view, int fontSize, String fontColor, Typeface fontType, boolean isBold) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        view.setTextColor(Color.parseColor(fontColor));
        view.setTypeface(fontType);

        if (isBold) {
            view.setPaintFlags(view.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }
    }

    public static void styleTextHexWithText(TextView view, int fontSize, String fontColor, Typeface fontType, boolean isBold, String text) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        view.setTextColor(Color.parseColor(fontColor));
        view.setTypeface(fontType);

        if (isBold) {
            view.setPaintFlags(view.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        }

        view.setText(text);
    }

    /**
     * Animates alpha from 1 to 0 when fading out, or 0 to 1 when fading in, after delay
     * milliseconds and over duration milliseconds. A null listener is skipped. The start value is
     * forced, so a half-faded view first jumps to fully visible or invisible.
     */
    public static void fadeView(boolean isFadeIn, View v, long delay, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator fadeAnim;
        if (!isFadeIn) {
            fadeAnim = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f);
        } else {
            fadeAnim = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f);
        }
        fadeAnim.setStartDelay(delay);
        fadeAnim.setDuration(duration);
        if (listener != null) {
            fadeAnim.addListener(listener);
        }
        fadeAnim.start();
    }
}
