package com.ralrato.flutter_plugin_ralrato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The example host: under Robolectric it plays Flutter's engine and the Dart caller. It attaches
 * the plugin to the stand-in engine and an activity, runs the calls file that the "calls" system
 * property names, and prints each answer and every event the plugin sends.
 * <pre>mvn -q test -Dtest=ExampleHost -Dcalls=example/calls.txt</pre>
 * A line is "METHOD JSON" (a call with the JSON object as its arguments), "wait MS" (the main
 * looper's clock moves on), or "grant" / "deny" (the answer to the last permission request).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost implements BinaryMessenger {
    /** Each answer and event, as printed. */
    public final List<String> printed = new ArrayList<>();
    /**
     * The binding carries the application context and this host as the messenger, so the plugin's
     * setMessageHandler call in onAttachedToEngine fills handlers.
     */
    public final FlutterPluginRalratoPlugin plugin = new FlutterPluginRalratoPlugin();
    public final FlutterPlugin.FlutterPluginBinding binding =
            new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), this);
    public Activity activity;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /**
     * The plugin adds and removes these through the activity binding; answerPermissions answers
     * every listener still in this list, so one left behind after a detach would get the answer
     * again.
     */
    private final List<PluginRegistry.RequestPermissionsResultListener> listeners = new ArrayList<>();

    /** Attaches the plugin to the engine, then to an activity, as the engine does. */
    public void start() {
        plugin.onAttachedToEngine(binding);
        plugin.onAttachedToActivity(activityBinding());
    }

    /** A binding to a new activity, as the engine makes one for each activity it attaches. */
    public ActivityPluginBinding activityBinding() {
        // Each binding replaces activity, so later waits, calls and permission answers go to the
        // newest activity.
        Activity bound = activity = Robolectric.setupActivity(Activity.class);
        return new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return bound;
            }

            @Override
            public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                listeners.add(listener);
            }

            @Override
            public void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
                listeners.remove(listener);
            }
        };
    }

    @Test
    public void run() throws Exception {
        start();
        // The path comes from the "calls" system property; blank lines and surrounding spaces are
        // skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (!line.trim().isEmpty()) {
                run(line.trim());
            }
        }
    }

    /** Runs one line of a calls file. */
    public void run(String line) throws Exception {
        System.out.println("> " + line);
        // At most two words, so a JSON object that holds spaces stays whole.
        String[] words = line.split(" ", 2);
        if (words[0].equals("wait")) {
            // idleFor moves the main looper's clock on and runs each task that falls due on the
            // way, so the plugin's timers fire as in real time.
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
        } else if (words[0].equals("grant") || words[0].equals("deny")) {
            answerPermissions(words[0].equals("grant"));
        } else {
            // A method with no JSON gets null arguments; the JSON must be an object, as new
            // JSONObject throws on anything else.
            call(words[0], words.length > 1 ? decode(new JSONObject(words[1])) : null);
        }
    }

    /** Calls method on the plugin's channel as Dart does, then runs what the main looper has due. */
    public void call(String method, Object arguments) {
        // Only this channel is called. A missing or null handler, before attach or after a detach,
        // answers notImplemented.
        MethodChannel.MethodCallHandler handler = handlers.get("flutter_plugin_ralrato");
        if (handler == null) {
            print("notImplemented");
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    print("success: " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    print("error: " + errorCode + " " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    print("notImplemented");
                }
            });
        } catch (RuntimeException e) {
            // The engine answers a handler's exception with an error.
            print("error: error " + e);
        }
        // Runs only what is due now, without moving the clock, so events the call posted print
        // before the next line runs.
        shadowOf(activity.getMainLooper()).idle();
    }

    private void answerPermissions(boolean grant) {
        // The latest request on the current activity; a fresh activity from activityBinding() has
        // none until asked.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            print("no permission request");
            return;
        }
        if (grant) {
            // The grant also stays on the shared application, so later permission checks find it;
            // a deny leaves earlier grants as they are.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside its callback.
        for (PluginRegistry.RequestPermissionsResultListener listener : listeners) {
            listener.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        // The channel is ignored. Arguments print by toString, so a Map gives "event: onScore
        // {result=...}", the shape lastScore in the tests cuts up.
        print("event: " + call.method + (call.arguments == null ? "" : " " + call.arguments));
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    private void print(String text) {
        System.out.println(text);
        // Kept as well as printed, so tests can slice out what each run added.
        printed.add(text);
    }

    /** JSON as Flutter's codec delivers it: Map, List, String, Integer or Long, Double, Boolean, null. */
    private static Object decode(Object json) throws Exception {
        // A HashMap, so key order from the file is lost. Numbers keep org.json's types (Integer,
        // Long or Double), as the codec would deliver them.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(decode(((JSONArray) json).get(i)));
            }
            return list;
        }
        // org.json's NULL marker becomes a real null.
        return json == JSONObject.NULL ? null : json;
    }
}
