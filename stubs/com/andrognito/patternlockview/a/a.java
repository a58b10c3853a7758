/*
 * Stand-in for the pattern listener of com.andrognito:patternlockview, not the real library:
 * written from what LockActivity and ChangePinActivity call, under the names they call.
 */
package com.andrognito.patternlockview.a;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface a {
    // drawing started
    void a();

    // a dot joined the pattern drawn so far
    void a(List<PatternLockView.a> progressPattern);

    // the pattern was cleared
    void b();

    // the finger was lifted: the pattern is complete
    void b(List<PatternLockView.a> pattern);
}
