// Stand-in for Flutter's engine: what a plugin is handed when the engine attaches it.
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final Context applicationContext;
        private final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.binaryMessenger = binaryMessenger;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }

        /** Asset keys as the engine lays the Flutter assets out in the app's apk. */
        public FlutterAssets getFlutterAssets() {
            return new FlutterAssets() {
                @Override
                public String getAssetFilePathByName(String assetFileName) {
                    return "flutter_assets/" + assetFileName;
                }

                @Override
                public String getAssetFilePathBySubpath(String assetSubpath) {
                    return "flutter_assets/" + assetSubpath;
                }
            };
        }
    }

    /**
     * This stub has only the one-argument lookups; Flutter's FlutterAssets also has overloads that
     * take a package name as a second argument.
     */
    interface FlutterAssets {
        String getAssetFilePathByName(String assetFileName);

        String getAssetFilePathBySubpath(String assetSubpath);
    }
}
