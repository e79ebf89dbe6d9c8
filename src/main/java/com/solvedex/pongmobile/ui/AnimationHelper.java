/*
 * Gathers reusable animations for views: a view-relative slide using the older Animation API, a
 * fade while moving, a vertical back-and-forth loop, and two quick scale bounces built with the
 * property animator API. Each method starts its animation at once and keeps no state, so one
 * instance can be shared. The two bounce methods differ only in the scale they reach, shrinking to
 * 0.95 for a press or growing to 1.2 for a pulse.
 */
package com.solvedex.pongmobile.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    /**
     * The from and to values are fractions of the view's own size, so toX = 1.0 moves it one full
     * width to the right. A finite slide uses repeat count 1, so it plays twice in restart mode;
     * setFillAfter keeps the view at the end position afterwards.
     */
    public void slideAnimate(View target, float fromX, float toX, float fromY, float toY,
                             int duration, boolean infinity,
                             Animation.AnimationListener listener) {
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        translate.setDuration(duration);
        if (infinity) {
            translate.setRepeatCount(Animation.INFINITE);
        } else {
            translate.setRepeatCount(1);
        }
        translate.setFillAfter(true);
        translate.setAnimationListener(listener);
        target.startAnimation(translate);
    }

    /**
     * Moves translationY from 1 to translateY while fading alpha from 1 to 0 over the same
     * duration. Nothing resets either property, so the view stays invisible and shifted until
     * other code restores it.
     */
    public void fadeTranslate(View v, int duration, int translateY) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator trans = ObjectAnimator.ofFloat(v,"translationY",1,translateY);
        ObjectAnimator fade = ObjectAnimator.ofFloat(v,"alpha",1,0);
        set.playTogether(trans, fade);
        set.setDuration(duration);
        set.start();
    }

    /**
     * With REVERSE mode, repeat count 1 means one trip from start to dest and one back to start;
     * infinity keeps it swinging between them until the animator is cancelled.
     */
    public void translateLoop(View v, int delay, int duration, int start, int dest, boolean
            infinity) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "translationY", start, dest);
        anim.setStartDelay(delay);
        anim.setDuration(duration);
        if(infinity) {
            anim.setRepeatCount(ValueAnimator.INFINITE);
        } else {
            anim.setRepeatCount(1);
        }
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();
    }

    public void pressBounce(View v, Animator.AnimatorListener listener) {
        // Single-value ofFloat animates from the view's current scale, so a press during a running
        // bounce starts from wherever the scale is.
        ObjectAnimator expandX = ObjectAnimator.ofFloat(v, "scaleX", 0.95f);
        ObjectAnimator expandY = ObjectAnimator.ofFloat(v, "scaleY", 0.95f);
        expandX.setDuration(10);
        expandY.setDuration(10);
        AnimatorSet expandSet = new AnimatorSet();
        expandSet.playTogether(expandX, expandY);

        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(v, "scaleX", 1f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(v, "scaleY", 1f);
        shrinkX.setDuration(10);
        shrinkY.setDuration(10);
        AnimatorSet shrinkSet = new AnimatorSet();
        shrinkSet.playTogether(shrinkX, shrinkY);

        // The shrink to 0.95 and the return to 1 each last 10 ms, so the bounce runs about 20 ms,
        // shaped by the bounce interpolator.
        AnimatorSet bounceSet = new AnimatorSet();
        bounceSet.playSequentially(expandSet, shrinkSet);
        bounceSet.setInterpolator(new BounceInterpolator());
        bounceSet.start();
        // The listener is attached only after start(), so callbacks that fire inside start() don't
        // reach it; later ones, such as the end, do.
        if (listener != null) {
            bounceSet.addListener(listener);
        }
    }

    public void pulseBounce(View v, Animator.AnimatorListener listener) {
        // Same sequence as pressBounce, but it grows to 1.2 times the size before going back to 1.
        ObjectAnimator expandX = ObjectAnimator.ofFloat(v, "scaleX", 1.2f);
        ObjectAnimator expandY = ObjectAnimator.ofFloat(v, "scaleY", 1.2f);
        expandX.setDuration(10);
        expandY.setDuration(10);
        AnimatorSet expandSet = new AnimatorSet();
        expandSet.playTogether(expandX, expandY);

        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(v, "scaleX", 1f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(v, "scaleY", 1f);
        shrinkX.setDuration(10);
        shrinkY.setDuration(10);
        AnimatorSet shrinkSet = new AnimatorSet();
        shrinkSet.playTogether(shrinkX, shrinkY);

        AnimatorSet bounceSet = new AnimatorSet();
        bounceSet.playSequentially(expandSet, shrinkSet);
        bounceSet.setInterpolator(new BounceInterpolator());
        bounceSet.start();
        if (listener != null) {
            bounceSet.addListener(listener);
        }
    }
}
