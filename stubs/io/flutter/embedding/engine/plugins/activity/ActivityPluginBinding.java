// Stand-in for Flutter's engine: the activity a plugin is attached to; the host implements it.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    Activity getActivity();

    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);

    void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
