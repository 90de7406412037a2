// Stand-in for the speech-evaluation SDK: how an engine init goes.
package com.ralrato.listener;

public interface OnInitEngineListener {
    void onStartInitEngine();

    void onInitEngineSuccess();

    void onInitEngineFailed(String reason);
}
