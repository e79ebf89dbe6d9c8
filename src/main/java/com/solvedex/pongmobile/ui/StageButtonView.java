/*
 * Compound stage button that inflates its own layout and exposes setters for background, label
 * text, star rating and a blinking highlight. The constructor inflates the layout and finds the
 * child views; every setter then writes straight to those children. The blink uses one stored
 * animator, so repeated calls replace the blink instead of stacking animations.
 */
package com.solvedex.pongmobile.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvedex.pongmobile.PongApplication;
import com.solvedex.pongmobile.R;

public class StageButtonView extends RelativeLayout {

    RelativeLayout wrapLayout;
    ImageView starView;
    TextView textView;
    ImageView blinkView;
    /**
     * Kept so the next setBlinked call can cancel the running endless animation.
     */
    private ObjectAnimator blinkAnimator;

    public StageButtonView(Context context) {
        super(context);
        inflateLayout();
    }

    /**
     * The view is inflated with attachToRoot false and then added by hand; if no inflater is
     * available, the child fields stay null and any later setter would fail.
     */
    private void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.pong_stage_button, this, false);
            this.addView(view);
            wrapLayout = view.findViewById(R.id.pong_custom_stage_button_ll_wrap);
            starView = view.findViewById(R.id.pong_custom_stage_button_iv_star);
            textView = view.findViewById(R.id.pong_custom_stage_button_tv_);
            blinkView = view.findViewById(R.id.pong_custom_stage_iv_blink);
        }
    }

    // Reads the button attributes by their index in the styleable array.
    private void setTypedArray(TypedArray a) {
        int mainBg = a.getResourceId(1, 0);
        wrapLayout.setBackgroundResource(mainBg);
        int textBg = a.getResourceId(0, 0);
        textView.setBackgroundResource(textBg);
        String text = a.getString(4);
        textView.setText(text);
        int textColor = a.getColor(5, 0);
        textView.setTextColor(textColor);
        int starImage = a.getResourceId(3, 0);
        starView.setImageResource(starImage);
        // The TypedArray is recycled here, so the caller must not read from it after this call.
        a.recycle();
    }

    public void setBg(int resId) {
        wrapLayout.setBackgroundResource(resId);
    }

    public void setBg(Drawable bg) {
        wrapLayout.setBackground(bg);
    }

    /**
     * Each call ends the last blink; true starts a new endless animator. Alpha goes 0 to 1 in
     * 800 ms, then back, for a 1.6 s cycle.
     */
    public void setBlinked(boolean blinked) {
        if(blinkAnimator != null) blinkAnimator.cancel();
        if(blinked){
            blinkView.setVisibility(VISIBLE);
            blinkAnimator = ObjectAnimator.ofFloat(blinkView,"alpha",0,1);
            blinkAnimator.setDuration(800);
            blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
            blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
            blinkAnimator.start();
        } else {
            blinkView.setVisibility(GONE);
        }
    }

    /**
     * Only 1, 2 or 3 pick a star image; any other count, including 0 or negatives, clears the
     * image with resource id 0.
     */
    public void setStarCount(int stars) {
        if (stars == 1) {
            starView.setImageResource(R.drawable.pong_category_btn_star1);
        } else if (stars == 2) {
            starView.setImageResource(R.drawable.pong_category_btn_star2);
        } else if (stars == 3) {
            starView.setImageResource(R.drawable.pong_category_btn_star3);
        } else {
            starView.setImageResource(0);
        }
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextBg(int resId) {
        textView.setBackgroundResource(resId);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        // size is divided by 3 with integer division before the conversion, so 40 becomes 13 and 2
        // becomes 0. The result is applied in pixel units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PongApplication.dpToPx(getContext(), size / 3));
    }

    public void setTypeFont(Typeface fontFamily) {
        textView.setTypeface(fontFamily);
    }
}
