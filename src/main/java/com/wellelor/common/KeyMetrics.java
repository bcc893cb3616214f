/*
 * Static mutable fields shared across the process; each reads zero until some code assigns it, and
 * nothing here synchronizes access.
 */
package com.wellelor.common;

/**
 * Screen width and key widths of each keyboard, written by ScreenKeyboard.
 */
public final class KeyMetrics {
    public static int screenWidth;
    public static int qwertyKeyWidth;
    public static int symbolsKeyWidth;
    public static int symbolsShiftKeyWidth;
    public static int brailleKeyWidth;
    public static int numberKeyWidth;
}
