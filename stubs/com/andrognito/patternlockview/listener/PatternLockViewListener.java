/*
 * Stand-in for the pattern listener of com.andrognito:patternlockview, not the real library:
 * written from what LockActivity and ChangePinActivity call.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    // a dot joined the pattern drawn so far
    void onProgress(List<PatternLockView.Dot> progressPattern);

    // the finger was lifted: the pattern is complete
    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
