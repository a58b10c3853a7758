/*
 * Stand-in for the pattern helper of com.andrognito:patternlockview, not the real library:
 * written from what LockActivity and ChangePinActivity call.
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    /** The pattern as a string: the ids of its dots in drawing order, e.g. "0125". */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder sb = new StringBuilder();
        // A null pattern throws in this loop, while the library's version returns an empty string.
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.id);
        }
        return sb.toString();
    }
}
