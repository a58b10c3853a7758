/*
 * Stand-in for the pattern helper of com.andrognito:patternlockview, not the real library:
 * written from what LockActivity and ChangePinActivity call, under the names they call.
 */
package com.andrognito.patternlockview.b;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class a {
    /** The pattern as a string: the ids of its dots in drawing order, e.g. "0125". */
    public static String a(PatternLockView patternLockView, List<PatternLockView.a> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.a dot : pattern) {
            sb.append(dot.id);
        }
        return sb.toString();
    }
}
