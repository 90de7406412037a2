// Stand-in for Flutter's engine: the listener a plugin adds for permission results.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
