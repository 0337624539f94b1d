// Stand-in for the PatternLockView library's listener (com.andrognito.patternlockview), which no registry serves here.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

/**
 * Told by a PatternLockView when a pattern is started, grows, is finished or is cleared.
 */
public interface PatternLockViewListener {

    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
