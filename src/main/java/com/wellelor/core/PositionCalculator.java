/*
 * Turns a screen y into an offset from the keyboard's top edge, minus 10. Missing views or a zero
 * screen height give -10.
 */
package com.wellelor.core;

import com.wellelor.ime.CandidateView;
import com.wellelor.ime.ScreenKeyboard;

public final class PositionCalculator {
    public static int computeY(int screenHeight, int y, ScreenKeyboard screenKeyboard, CandidateView candidateView) {
        if (screenKeyboard != null && candidateView != null && screenHeight != 0) {
            // Example with screen height 1000, keyboard 400, candidates 100 and y 700: 700 - 500 -
            // 100 = 100, and 90 after the margin.
            y = y - (screenHeight - screenKeyboard.getHeight() - candidateView.getHeight()) - candidateView.getHeight();
        } else {
            y = 0;
        }
        y -= 10;
        return y;
    }
}
