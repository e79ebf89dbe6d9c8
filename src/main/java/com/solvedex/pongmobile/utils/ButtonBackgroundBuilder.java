/*
 * Makes button backgrounds: either a two-state selector from two drawables, or a tinted copy of a
 * drawable resource.
 */
package com.solvedex.pongmobile.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

public class ButtonBackgroundBuilder {

    // 눌림 상태에는 pressed, 그 밖에는 normal을 보여주는 배경
    public StateListDrawable build(Drawable normal, Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();
        // States are matched in insertion order. The pressed entry must come before the empty set,
        // which matches every state.
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    // color로 칠한 drawable
    public Drawable build(Context context, int drawableId, int color) {
        // mutate gives this drawable its own state, so the filter does not tint other users of the
        // same resource. SRC_IN keeps its alpha shape and fills it with color.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
