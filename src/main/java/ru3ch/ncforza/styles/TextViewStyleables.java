package ru3ch.ncforza.styles;

import ru3ch.ncforza.R;

/**
 * Styleable attribute arrays of the custom views, in the index order their constructors read.
 */
public class TextViewStyleables {

    /**
     * Index 0 is the rotation, index 1 the font name (attrs.xml declares them in that order).
     */
    public static final int[] TextViewPlus = R.styleable.TextViewPlus;
}
