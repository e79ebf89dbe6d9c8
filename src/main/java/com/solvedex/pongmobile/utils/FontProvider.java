/*
 * Maps every text role of the screens onto three system typefaces. Title, name, primary and the
 * plain getTypeface roles get bold. Body, label, toast and secondary roles get regular, and
 * number, score and combo roles get monospace. Each role getter delegates to one of three base
 * getters, so changing a base changes every role tied to it.
 */
package com.solvedex.pongmobile.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the screens. No font file is shipped, so each one is a system typeface.
 */
public class FontProvider {

    /**
     * The context is not kept, so a provider can be created per view, as the game screen does for
     * each answer blank.
     */
    public FontProvider(Context context) {
    }

    public Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }

    public Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public Typeface getTypeface() {
        return getBoldTypeface();
    }

    public Typeface getTitleTypeface() {
        return getBoldTypeface();
    }

    public Typeface getTitleFont() {
        return getBoldTypeface();
    }

    public Typeface getNameFont() {
        return getBoldTypeface();
    }

    public Typeface getPrimaryTypeface() {
        return getBoldTypeface();
    }

    public Typeface getBodyTypeface() {
        return getRegularTypeface();
    }

    public Typeface getToastFont() {
        return getRegularTypeface();
    }

    public Typeface getLabelFont() {
        return getRegularTypeface();
    }

    public Typeface getSecondaryTypeface() {
        return getRegularTypeface();
    }

    public Typeface getNumberTypeface() {
        return Typeface.MONOSPACE;
    }

    public Typeface getNumberFont() {
        return getNumberTypeface();
    }

    public Typeface getScoreFont() {
        return getNumberTypeface();
    }

    public Typeface getComboFont() {
        return getNumberTypeface();
    }
}
