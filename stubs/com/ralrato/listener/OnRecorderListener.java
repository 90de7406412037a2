// Stand-in for the speech-evaluation SDK: a recording's and an evaluation's progress.
package com.ralrato.listener;

public interface OnRecorderListener {
    void onStart();

    void onStartRecordFail(String reason);

    void onPause();

    void onRecording(int vad_status, int sound_intensity);

    void onRecordEnd();

    void onScore(String result);

    void onTick(long millisUntilFinished, double percentUntilFinished);
}
