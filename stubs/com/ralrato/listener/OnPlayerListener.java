// Stand-in for the speech-evaluation SDK: a playback's progress.
package com.ralrato.listener;

public interface OnPlayerListener {
    void onPlayStart();

    void onPlayEnd();

    void onPlayStartFail(String reason);
}
