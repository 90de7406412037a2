/*
 * Turns Flutter method calls into calls on the SkEgnManager singleton, and turns its listener
 * callbacks back into channel events. onAttachedToEngine must run first, because it creates the
 * channel and stores the application context and asset binding that every handler uses. The
 * activity callbacks then supply the Activity that the permission code needs. onMethodCall sends
 * each "RalraTo.*" name to one private handler. That handler builds an EngineSetting from a Dart
 * map, or a RecordSetting from a JSON string, and hands it to the engine along with an anonymous
 * listener that reports on the channel. A permission result comes back separately as an onGrant or
 * onDenied event.
 */
package com.ralrato.flutter_plugin_ralrato;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralrato.SkEgnManager;
import com.ralrato.listener.OnInitEngineListener;
import com.ralrato.listener.OnPlayerListener;
import com.ralrato.listener.OnRecorderListener;
import com.ralrato.setting.EngineSetting;
import com.ralrato.setting.RecordSetting;
import com.ralrato.util.AiUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class bridges the "flutter_plugin_ralrato" channel to SkEgnManager. Every handled call
 * answers right away, and engine, recording and playback progress is pushed back with
 * channel.invokeMethod. Events with data carry a map whose only key is "result", except
 * onInitEngineFailed.
 */
public class FlutterPluginRalratoPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
    private static final String TAG = "flutter_plugin_ralrato";
    /**
     * Created in onAttachedToEngine. Every anonymous listener built below sends its events through
     * this channel, so events can only be delivered after engine attachment.
     */
    private MethodChannel channel;
    /**
     * The application context from the plugin binding. It is used for engine lookups and asset
     * copies, so it never depends on an Activity being attached.
     */
    private Context context;
    /**
     * Kept so getResPath and getDefaultProvisionPath can turn asset names into AssetManager keys.
     */
    private FlutterPluginBinding flutterPluginBinding;
    /**
     * This is null until onAttachedToActivity. The permission code reads it, and the detach
     * callbacks reset it.
     */
    private Activity activity;
    /**
     * Kept so the permission result listener registered in initActivityBinding can be removed
     * again in onDetachedFromActivity.
     */
    private ActivityPluginBinding activityBinding;

    /**
     * 检查权限
     */
    private void checkPermission() {
        // The request is made when any of the three permissions compares unequal to
        // PERMISSION_GRANTED. activity is set in onAttachedToActivity and on reattach.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous, so this returns before the user answers.
            // ralratoInitEngine therefore carries on to initEngine without waiting for the grant.
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
            }, 0x01);
        }
    }

    /**
     * 获取默认的授权文件：返回的是授权文件的绝对路径
     * @return 默认的授权文件的位置
     */
    private String getDefaultProvisionPath() {
        // Stays null if any step below throws. Callers treat null and an empty string alike and
        // then leave the provision path unset.
        String path = null;
        try {
            // Resolves the app's own asset assets/skegn.provision into the key that
            // AssetManager.open expects.
            String assetKey = flutterPluginBinding.getFlutterAssets().getAssetFilePathBySubpath("assets/skegn.provision");
            InputStream inputStream = context.getAssets().open(assetKey);
            // The asset is written out to a real file under the directory AiUtil.externalFilesDir
            // returns, so an absolute filesystem path can be handed to the engine. The name is the
            // same on every call.
            File outputFile = new File(AiUtil.externalFilesDir(context), "skegn.provision");
            AiUtil.writeToFile(outputFile, inputStream);
            inputStream.close();
            // Assigned only after writeToFile and close both return, so a partial failure still
            // yields null.
            path = outputFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
        }
        return path;
    }

    /**
     * 获取资源文件的路径
     * @param fileName 资源文件名
     * @return path
     */
    private String getResPath(String fileName) {
        // Remains null when neither asset location produces a file, or when a lookup throws.
        String path = null;
        try {
            // The first lookup searches the host app's top-level assets directory for fileName.
            String assetKey = flutterPluginBinding.getFlutterAssets().getAssetFilePathByName("assets");
            File inputFile = FileUtil.copyRes(context, assetKey, fileName);
            // A null from the first copy falls back to the plugin's own packaged assets. For
            // example, native.res that the app does not ship is found under
            // packages/flutter_plugin_ralrato/assets.
            if (inputFile == null){
                assetKey = flutterPluginBinding.getFlutterAssets().getAssetFilePathByName("packages/flutter_plugin_ralrato/assets");
                inputFile = FileUtil.copyRes(context, assetKey, fileName);
            }
            if (inputFile != null) {
                path = inputFile.getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
        }
        return path;
    }

    /**
     * 初始化Activity绑定
     * @param binding ActivityPluginBinding
     */
    private void initActivityBinding(ActivityPluginBinding binding) {
        // Registering here routes the result of ActivityCompat.requestPermissions to
        // onRequestPermissionsResult. The matching removal happens in onDetachedFromActivity,
        // which prevents duplicates across config changes.
        binding.addRequestPermissionsResultListener(this);
        activity = binding.getActivity();
        activityBinding = binding;
    }

    /**
     * 请求录音、存储和电话状态权限
     * @param call 参数
     * @param result 结果
     */
    private void initPermission(MethodCall call, Result result) {
        // Same three-permission test as checkPermission, but reached directly from Dart. It needs
        // an attached activity.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                    },
                    0x01);
        }
        // Replies "success" whether or not a request was shown. The user's actual choice arrives
        // later as an onGrant or onDenied event.
        result.success("success");
    }

    /**
     * 取消
     * @param call 参数
     * @param result result
     */
    private void ralratoCancel(MethodCall call, Result result) {
        // Delegates to the engine's cancel and replies at once. The outcome of cancelling is not
        // reported through this result.
        SkEgnManager.getInstance(context).cancel();
        result.success("success");
    }

    /**
     * 释放SDK
     * @param call 参数
     * @param result 结果
     */
    private void ralratoDeleteEngine(MethodCall call, Result result) {
        // recycle on the engine singleton. Afterwards GetEngineStatus reports "false" if the
        // engine field is back at 0.
        SkEgnManager.getInstance(context).recycle();
        result.success("success");
    }

    /**
     * 清除监听并停止播放
     * @param call 参数
     * @param result 结果
     */
    private void ralratoDispose(MethodCall call, Result result) {
        // Both listeners are cleared before playback stops. The engine stays loaded, unlike
        // DeleteEngine, which calls recycle.
        SkEgnManager.getInstance(context).clearActivityListener();
        SkEgnManager.getInstance(context).clearInitListener();
        SkEgnManager.getInstance(context).stopPlay();
        result.success("success");
    }

    /**
     * 对已有音频进行评测
     * @param call 参数
     * @param result 结果
     */
    private void ralratoExistsAudioTrans(final MethodCall call, final Result result) {
        // This accepts the same keys as ralratoStart plus audioPath. Keep the two parsers in step.
        RecordSetting setting = new RecordSetting();
        // Unlike InitEngine, whose setting arrives as a Dart map, this setting arrives as a JSON
        // string that is parsed here.
        String dataJson = call.argument("setting");
        try {
            // Any parse or cast failure jumps to the catch block. That block answers with an error
            // and never reaches the engine.
            JSONObject jsonObject = new JSONObject(dataJson);
            if (jsonObject.has("coreType")) {
                setting.setCoreType((String) jsonObject.get("coreType"));
            }
            if (jsonObject.has("audioPath")) {
                // audioPath is mapped onto the record file path, and recordName is cleared. The
                // explicit recordName and recordFilePath keys are read later and therefore win.
                // For example, audioPath "a.wav" with recordFilePath "b.wav" ends up using
                // "b.wav".
                setting.setRecordFilePath((String) jsonObject.get("audioPath"));
                // 使用已有音频时 recordName 置空
                setting.setRecordName("");
            }
            if (jsonObject.has("coreProvideType")) {
                setting.setCoreProvideType((String) jsonObject.get("coreProvideType"));
            }
            if (jsonObject.has("seek")) {
                // JSONObject.get returns the parsed number type. A value held as Long or Double,
                // such as 2.5, fails this int cast with ClassCastException, which ends in the
                // error reply below.
                setting.setSeek((int) jsonObject.get("seek"));
            }
            if (jsonObject.has("ref_length")) {
                setting.setRef_length((int) jsonObject.get("ref_length"));
            }
            if (jsonObject.has("autoRetry")) {
                // The cast to boolean needs a real JSON true or false. A quoted "true" is a String
                // and throws.
                setting.setAutoRetry((boolean) jsonObject.get("autoRetry"));
            }
            if (jsonObject.has("forceRecord")) {
                setting.setForceRecord((boolean) jsonObject.get("forceRecord"));
            }
            if (jsonObject.has("recordName")) {
                setting.setRecordName((String) jsonObject.get("recordName"));
            }
            if (jsonObject.has("recordFilePath")) {
                setting.setRecordFilePath((String) jsonObject.get("recordFilePath"));
            }
            if (jsonObject.has("errIds")) {
                // getJSONArray throws if errIds is not an array. Each entry is read with
                // getString, so numeric ids are turned into their string form.
                JSONArray array = jsonObject.getJSONArray("errIds");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                setting.setErrIds(list);
            }
            if (jsonObject.has("needSoundIntensity")) {
                setting.setNeedSoundIntensity((boolean) jsonObject.get("needSoundIntensity"));
            }
            if (jsonObject.has("audioType")) {
                setting.setAudioType((String) jsonObject.get("audioType"));
            }
            if (jsonObject.has("sampleRate")) {
                setting.setSampleRate((int) jsonObject.get("sampleRate"));
            }
            if (jsonObject.has("compress")) {
                setting.setCompress((String) jsonObject.get("compress"));
            }
            if (jsonObject.has("max_ogg_delay")) {
                setting.setMax_ogg_delay((int) jsonObject.get("max_ogg_delay"));
            }
            if (jsonObject.has("serverTimeout")) {
                setting.setServerTimeout((int) jsonObject.get("serverTimeout"));
            }
            if (jsonObject.has("duration")) {
                setting.setDuration((int) jsonObject.get("duration"));
            }
            if (jsonObject.has("durationInterval")) {
                setting.setDurationInterval((int) jsonObject.get("durationInterval"));
            }
            if (jsonObject.has("chunkSize")) {
                setting.setChunkSize((int) jsonObject.get("chunkSize"));
            }
            if (jsonObject.has("customized_sig_url")) {
                setting.setCustomized_sig_url((String) jsonObject.get("customized_sig_url"));
            }
            if (jsonObject.has("customized_sig")) {
                setting.setCustomized_sig((String) jsonObject.get("customized_sig"));
            }
            if (jsonObject.has("request")) {
                // The nested request object is passed on as its serialized JSON text, not as a
                // JSONObject.
                setting.setRequest(jsonObject.getJSONObject("request").toString());
            }
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
            // The Dart future completes with code "error" and the exception message. No listener
            // is registered and no audio is processed.
            result.error("error", e.getMessage(), null);
            return;
        }
        // A fresh listener is created per call, and the engine invokes it as processing advances.
        // Each event is forwarded under the same method name the callback has.
        OnRecorderListener listener = new OnRecorderListener() {
            @Override
            public void onStart() {
                channel.invokeMethod("onStart", null);
            }

            @Override
            public void onStartRecordFail(String s) {
                Map<String, String> map = new HashMap<String, String>() {
                    {
                        // The failure text is wrapped under "result" so Dart reads every failure
                        // payload the same way.
                        put("result", s);
                    }
                };
                channel.invokeMethod("onStartRecordFail", map);
            }

            @Override
            public void onPause() {
                channel.invokeMethod("onPause", null);
            }

            @Override
            public void onRecording(int vad_status, int sound_intensity) {
                try {
                    // The two ints are packed into a JSON string, not a nested map. For example,
                    // vad_status 1 and sound_intensity 40 give the result
                    // {"vad_status":1,"sound_intensity":40}, which Dart has to decode.
                    JSONObject j = new JSONObject();
                    j.put("vad_status", vad_status);
                    j.put("sound_intensity", sound_intensity);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", j.toString());
                        }
                    };
                    channel.invokeMethod("onRecording", map);
                } catch (Exception e){
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    // If building the JSON throws, the event is still delivered, but with null
                    // arguments, so Dart must allow a missing result.
                    channel.invokeMethod("onRecording", null);
                }
            }

            @Override
            public void onRecordEnd() {
                channel.invokeMethod("onRecordEnd", null);
            }

            @Override
            public void onScore(String s) {
                Map<String, String> map = new HashMap<String, String>() {
                    {
                        // The score string from the engine is passed through unchanged under
                        // "result".
                        put("result", s);
                    }
                };
                channel.invokeMethod("onScore", map);
            }

            @Override
            public void onTick(long count, double percent) {
                try {
                    // For example, count 3000 and percent 0.5 are sent as the result
                    // {"millisUntilFinished":3000,"percentUntilFinished":0.5} in string form.
                    JSONObject j = new JSONObject();
                    j.put("millisUntilFinished", count);
                    j.put("percentUntilFinished", percent);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", j.toString());
                        }
                    };
                    channel.invokeMethod("onTick", map);
                } catch (Exception e){
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    channel.invokeMethod("onTick", null);
                }
            }
        };
        // The reply below is sent right after this call returns, so "success" means the request
        // was handed over, not that scoring finished.
        SkEgnManager.getInstance(context).existsAudioTrans(setting, listener);
        result.success("success");
    }

    /**
     * 获取引擎状态，如果engine为0，则说明未初始化成功或者SDK已经被释放
     * @param call 参数
     * @param result 结果
     */
    private void ralratoGetEngineStatus(MethodCall call, Result result) {
        // engine is read directly from the singleton. Zero means the engine was never initialised
        // or has been recycled.
        if (SkEgnManager.getInstance(context).engine != 0L) {
            // The answer is the string "true" or "false", not a boolean, so the Dart side compares
            // strings.
            result.success("true");
        } else {
            result.success("false");
        }
    }

    /**
     * 获取最后录音的路径
     * @param call 参数
     * @param result 结果
     */
    private void ralratoGetLastRecordPath(MethodCall call, Result result) {
        // Whatever getLastRecordPath returns is forwarded as it is. A null return reaches Dart as
        // null.
        result.success(SkEgnManager.getInstance(context).getLastRecordPath());
    }

    /**
     * 初始化Engine
     * @param call 参数
     * @param result 结果
     */
    private void ralratoInitEngine(final MethodCall call, final Result result) {
        // The argument is unboxed to a primitive, so the Dart side must always send
        // needPermission. A missing value throws before anything else runs.
        boolean needPermission = call.argument("needPermission");
        if (needPermission) {
            checkPermission();
        }

        String appKey = call.argument("appKey");
        String secretKey = call.argument("secretKey");
        String userId = call.argument("userId");
        // The setting map must be present, because containsKey is called on it unconditionally.
        Map<String, Object> map = call.argument("setting");
        // This local copy drives the default-path decisions below. With the default "cloud", the
        // native resource and provision paths are never filled in automatically.
        String engineType = "cloud";
        if (map.containsKey("engineType")) {
            engineType = (String) map.get("engineType");
        }
        // The shared setting object is filled in place, and then handed to initEngine together
        // with the credentials.
        EngineSetting setting = EngineSetting.getInstance(context);
        // Initialisation progress is reported asynchronously through these three events.
        setting.setOnInitEngineListener(new OnInitEngineListener() {
            @Override
            public void onStartInitEngine() {
                channel.invokeMethod("onStartInitEngine", null);
            }

            @Override
            public void onInitEngineSuccess() {
                channel.invokeMethod("onInitEngineSuccess", null);
            }

            @Override
            public void onInitEngineFailed(String s) {
                channel.invokeMethod("onInitEngineFailed", s);
            }
        });

        if (map.containsKey("engineType")) {
            setting.setEngineType((String) map.get("engineType"));
        }

        if (map.containsKey("serverAddress")) {
            setting.setServerAddress((String) map.get("serverAddress"));
        }

        if (map.containsKey("sdkCfgAddr")) {
            setting.setSdkCfgAddr((String)map.get("sdkCfgAddr"));
        }

        if (map.containsKey("connectTimeout")) {
            // Dart ints that fit in 32 bits arrive as Integer through the standard codec. Larger
            // ones arrive as Long and fail this cast.
            setting.setConnectTimeout((int) map.get("connectTimeout"));
        }

        if (map.containsKey("serverTimeout")) {
            setting.setServerTimeout((int) map.get("serverTimeout"));
        }

        if (map.containsKey("enableUploadLog")) {
            setting.setEnableUploadLog((boolean) map.get("enableUploadLog"));
        }

        if (map.containsKey("enableSaveLogCatToFile")) {
            setting.setEnableSaveLogCatToFile((boolean) map.get("enableSaveLogCatToFile"));
        }

        // An explicit nativeResourcePath always wins. Otherwise, for "native" or "multi", the
        // bundled native.res is located, unless a languages list is given without "en". For
        // example, languages ["cn"] sets this path to null, and languages ["en"] looks up
        // native.res.
        if (map.containsKey("nativeResourcePath")) {
            setting.setNativeResourcePath((String) map.get("nativeResourcePath"));
        } else {
            if (engineType.equals("native") || engineType.equals("multi")) {
                if (map.containsKey("languages")) {
                    List<String> languages = (List<String>) map.get("languages");
                    // A null list, or one lacking "en", clears the English resource path
                    // explicitly rather than leaving an earlier value in place.
                    if (languages == null || languages.contains("en") == false) {
                        setting.setNativeResourcePath(null);
                    } else {
                        String nativeResourcePath = getResPath("native.res");
                        // The setter runs only when the asset lookup produced a non-empty path. A
                        // failed lookup leaves the field as it was.
                        if (!(nativeResourcePath == null || nativeResourcePath.equals(""))) {
                            setting.setNativeResourcePath(nativeResourcePath);
                        }
                    }
                } else {
                    String nativeResourcePath = getResPath("native.res");
                    if (!(nativeResourcePath == null || nativeResourcePath.equals(""))) {
                        setting.setNativeResourcePath(nativeResourcePath);
                    }
                }
            }
        }

        // The same rules as the English path, keyed on "cn" and the bundled native_cn.res.
        if (map.containsKey("nativeCNResourcePath")) {
            setting.setNativeCNResourcePath((String) map.get("nativeCNResourcePath"));
        } else {
            if (engineType.equals("native") || engineType.equals("multi")) {
                if (map.containsKey("languages")) {
                    List<String> languages = (List<String>) map.get("languages");
                    if (languages == null || languages.contains("cn") == false) {
                        setting.setNativeCNResourcePath(null);
                    } else {
                        String nativeCNResourcePath = getResPath("native_cn.res");
                        if (!(nativeCNResourcePath == null || nativeCNResourcePath.equals(""))) {
                            setting.setNativeCNResourcePath(nativeCNResourcePath);
                        }
                    }
                } else {
                    String nativeCNResourcePath = getResPath("native_cn.res");
                    if (!(nativeCNResourcePath == null || nativeCNResourcePath.equals(""))) {
                        setting.setNativeCNResourcePath(nativeCNResourcePath);
                    }
                }
            }
        }

        if (map.containsKey("isVADEnabled")) {
            setting.setVADEnabled((boolean) map.get("isVADEnabled"));
        }

        if (map.containsKey("isSDKLogEnabled")) {
            setting.setSDKLogEnabled((boolean) map.get("isSDKLogEnabled"));
        }

        // logLevel also switches SDK logging on, and because it runs after isSDKLogEnabled it
        // overrides it. For example, isSDKLogEnabled false together with logLevel 3 ends with
        // logging enabled.
        if (map.containsKey("logLevel")) {
            setting.setSDKLogEnabled(true);
            setting.setLogLevel((int) map.get("logLevel"));
        }

        if (map.containsKey("autoDetectNetwork")) {
            setting.setAutoDetectNetwork((boolean) map.get("autoDetectNetwork"));
        }

        // An explicit provisionPath wins. For native or multi engines without one, the bundled
        // skegn.provision is copied out and used, if the copy worked.
        if (map.containsKey("provisionPath")) {
            setting.setProvisionPath((String) map.get("provisionPath"));
        } else {
            if (engineType.equals("native") || engineType.equals("multi")) {
                String provisionPath = getDefaultProvisionPath();
                if (!(provisionPath == null || provisionPath.equals(""))) {
                    setting.setProvisionPath(provisionPath);
                }
            }
        }

        // Initialisation completes later through the listener events above. "success" only
        // confirms that the call was handed over.
        SkEgnManager.getInstance(context).initEngine(appKey, secretKey, userId, setting);
        result.success("success");
    }

    /**
     * 暂停录音
     * @param call 参数
     * @param result 结果
     */
    private void ralratoPauseRecord(MethodCall call, Result result) {
        SkEgnManager.getInstance(context).pauseRecord();
        result.success("success");
    }

    /**
     * 播放音频
     * @param call 参数
     * @param result 结果
     */
    private void ralratoPlayWithPath(MethodCall call, Result result) {
        // The path is forwarded to playWithPath as given, with no existence check here.
        String path = call.argument("path");
        OnPlayerListener onPlayerListener = new OnPlayerListener() {
            @Override
            public void onPlayStart() {
                channel.invokeMethod("onPlayStart", null);
            }

            @Override
            public void onPlayEnd() {
                channel.invokeMethod("onPlayEnd", null);
            }

            @Override
            public void onPlayStartFail(String s) {
                Map<String, String> map = new HashMap<String, String>(){
                    {
                        put("result", s);
                    }
                };
                channel.invokeMethod("onPlayStartFail", map);
            }
        };
        // Each play call installs a new player listener, replacing the one from any earlier
        // PlayWithPath or Playback call.
        SkEgnManager.getInstance(context).setPlayerListener(onPlayerListener);
        SkEgnManager.getInstance(context).playWithPath(path);
        result.success("success");
    }

    /**
     * 播放音频
     * @param call 参数
     * @param result 结果
     */
    private void ralratoPlayback(MethodCall call, Result result) {
        // This is the same listener shape as PlayWithPath, but playback is started without a path
        // argument.
        OnPlayerListener onPlayerListener = new OnPlayerListener() {
            @Override
            public void onPlayStart() {
                channel.invokeMethod("onPlayStart", null);
            }

            @Override
            public void onPlayEnd() {
                channel.invokeMethod("onPlayEnd", null);
            }

            @Override
            public void onPlayStartFail(String s) {
                Map<String, String> map = new HashMap<String, String>(){
                    {
                        put("result", s);
                    }
                };
                channel.invokeMethod("onPlayStartFail", map);
            }
        };
        SkEgnManager.getInstance(context).setPlayerListener(onPlayerListener);
        // Start or failure is reported later through onPlayStart or onPlayStartFail. The reply
        // here is unconditional.
        SkEgnManager.getInstance(context).playback();
        result.success("success");
    }

    /**
     * 恢复录音
     * @param call 参数
     * @param result 结果
     */
    private void ralratoRestartRecord(MethodCall call, Result result) {
        // Resumes a recording paused by PauseRecord. The reply does not reflect whether a
        // recording was actually paused.
        SkEgnManager.getInstance(context).restartRecord();
        result.success("success");
    }

    /**
     * 开始音频评测
     * @param call 参数
     * @param result 结果
     */
    private void ralratoStart(final MethodCall call, final Result result){
        // This parsing mirrors ralratoExistsAudioTrans without the audioPath key. Change both
        // together.
        RecordSetting setting = new RecordSetting();
        String dataJson = call.argument("setting");
        try {
            // Parse and cast failures follow the same error reply as in ExistsAudioTrans.
            JSONObject jsonObject = new JSONObject(dataJson);
            if (jsonObject.has("coreType")) {
                setting.setCoreType((String) jsonObject.get("coreType"));
            }
            if (jsonObject.has("coreProvideType")) {
                setting.setCoreProvideType((String) jsonObject.get("coreProvideType"));
            }
            if (jsonObject.has("seek")) {
                setting.setSeek((int) jsonObject.get("seek"));
            }
            if (jsonObject.has("ref_length")) {
                setting.setRef_length((int) jsonObject.get("ref_length"));
            }
            if (jsonObject.has("autoRetry")) {
                setting.setAutoRetry((boolean) jsonObject.get("autoRetry"));
            }
            if (jsonObject.has("forceRecord")) {
                setting.setForceRecord((boolean) jsonObject.get("forceRecord"));
            }
            if (jsonObject.has("recordName")) {
                setting.setRecordName((String) jsonObject.get("recordName"));
            }
            if (jsonObject.has("recordFilePath")) {
                // recordFilePath here chooses where the new recording is written. Unlike
                // ExistsAudioTrans, it does not name an existing input.
                setting.setRecordFilePath((String) jsonObject.get("recordFilePath"));
            }
            if (jsonObject.has("errIds")) {
                JSONArray array = jsonObject.getJSONArray("errIds");
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                setting.setErrIds(list);
            }
            if (jsonObject.has("needSoundIntensity")) {
                setting.setNeedSoundIntensity((boolean) jsonObject.get("needSoundIntensity"));
            }
            if (jsonObject.has("audioType")) {
                setting.setAudioType((String) jsonObject.get("audioType"));
            }
            if (jsonObject.has("sampleRate")) {
                setting.setSampleRate((int) jsonObject.get("sampleRate"));
            }
            if (jsonObject.has("compress")) {
                setting.setCompress((String) jsonObject.get("compress"));
            }
            if (jsonObject.has("max_ogg_delay")) {
                setting.setMax_ogg_delay((int) jsonObject.get("max_ogg_delay"));
            }
            if (jsonObject.has("serverTimeout")) {
                setting.setServerTimeout((int) jsonObject.get("serverTimeout"));
            }
            if (jsonObject.has("duration")) {
                setting.setDuration((int) jsonObject.get("duration"));
            }
            if (jsonObject.has("durationInterval")) {
                setting.setDurationInterval((int) jsonObject.get("durationInterval"));
            }
            if (jsonObject.has("chunkSize")) {
                setting.setChunkSize((int) jsonObject.get("chunkSize"));
            }
            if (jsonObject.has("customized_sig_url")) {
                setting.setCustomized_sig_url((String) jsonObject.get("customized_sig_url"));
            }
            if (jsonObject.has("customized_sig")) {
                setting.setCustomized_sig((String) jsonObject.get("customized_sig"));
            }
            if (jsonObject.has("request")) {
                setting.setRequest(jsonObject.getJSONObject("request").toString());
            }
        } catch (Exception e) {
            Log.e("flutter_ralrato_plugin", "exception", e);
            result.error("error", e.getMessage(), null);
            return;
        }
        OnRecorderListener listener = new OnRecorderListener() {
            @Override
            public void onStart() {
                channel.invokeMethod("onStart", null);
            }

            @Override
            public void onStartRecordFail(String s) {
                Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("result", s);
                    }
                };
                channel.invokeMethod("onStartRecordFail", map);
            }

            @Override
            public void onPause() {
                channel.invokeMethod("onPause", null);
            }

            @Override
            public void onRecording(int vad_status, int sound_intensity) {
                try {
                    JSONObject j = new JSONObject();
                    j.put("vad_status", vad_status);
                    j.put("sound_intensity", sound_intensity);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", j.toString());
                        }
                    };
                    channel.invokeMethod("onRecording", map);
                } catch (Exception e){
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    channel.invokeMethod("onRecording", null);
                }
            }

            @Override
            public void onRecordEnd() {
                channel.invokeMethod("onRecordEnd", null);
            }

            @Override
            public void onScore(String s) {
                Map<String, String> map = new HashMap<String, String>() {
                    {
                        put("result", s);
                    }
                };
                channel.invokeMethod("onScore", map);
            }

            @Override
            public void onTick(long count, double percent) {
                try {
                    JSONObject j = new JSONObject();
                    j.put("millisUntilFinished", count);
                    j.put("percentUntilFinished", percent);
                    Map<String, Object> map = new HashMap<String, Object>() {
                        {
                            put("result", j.toString());
                        }
                    };
                    channel.invokeMethod("onTick", map);
                } catch (Exception e){
                    Log.e("flutter_ralrato_plugin", "exception", e);
                    channel.invokeMethod("onTick", null);
                }
            }
        };
        // Recording starts with the parsed setting, and from here on progress reaches Dart only
        // through the listener's events.
        SkEgnManager.getInstance(context).startRecord(setting, listener);
        result.success("success");
    }

    /**
     * 停止评测
     * @param call 参数
     * @param result 结果
     */
    private void ralratoStop(MethodCall call, Result result) {
        // Stops recording. The score is expected through the onScore event of the listener given
        // to Start.
        SkEgnManager.getInstance(context).stopRecord();
        result.success("success");
    }

    /**
     * 停止播放音频
     * @param call 参数
     * @param result 结果
     */
    private void ralratoStopPlay(MethodCall call, Result result) {
        // Stops playback without touching the recorder or the player listener.
        SkEgnManager.getInstance(context).stopPlay();
        result.success("success");
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Shares initActivityBinding with the reattach path, so both paths register the permission
        // listener once.
        initActivityBinding(binding);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the Dart side, and onMethodCall dispatches the "RalraTo.*"
        // names. context is the application context used by every SkEgnManager.getInstance call.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_plugin_ralrato");
        // This must be set before Dart sends any call, or the calls are never dispatched to
        // onMethodCall.
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromActivity() {
        // Assumes a prior attach set activityBinding. After this, permission calls have no
        // Activity until the plugin is reattached.
        activityBinding.removeRequestPermissionsResultListener(this);
        activityBinding = null;
        activity = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change detaches fully here and re-registers in
        // onReattachedToActivityForConfigChanges.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the handler is cleared. The channel field is kept, and listener callbacks still
        // call invokeMethod on it.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // Method names are matched exactly, with case. Every branch passes the same call and
        // result objects on to its handler.
        if (call.method.equals("RalraTo.InitPermission")) {
            initPermission(call, result);
        } else if (call.method.equals("RalraTo.InitEngine")) {
            ralratoInitEngine(call, result);
        } else if (call.method.equals("RalraTo.Start")) {
            ralratoStart(call, result);
        } else if (call.method.equals("RalraTo.Stop")) {
            ralratoStop(call, result);
        } else if (call.method.equals("RalraTo.Cancel")) {
            ralratoCancel(call, result);
        } else if (call.method.equals("RalraTo.Playback")) {
            ralratoPlayback(call, result);
        } else if (call.method.equals("RalraTo.PlayWithPath")) {
            ralratoPlayWithPath(call, result);
        } else if (call.method.equals("RalraTo.StopPlay")) {
            ralratoStopPlay(call, result);
        } else if (call.method.equals("RalraTo.DeleteEngine")) {
            ralratoDeleteEngine(call, result);
        } else if (call.method.equals("RalraTo.GetLastRecordPath")) {
            ralratoGetLastRecordPath(call, result);
        } else if (call.method.equals("RalraTo.GetEngineStatus")) {
            ralratoGetEngineStatus(call, result);
        } else if (call.method.equals("RalraTo.Dispose")) {
            ralratoDispose(call, result);
        } else if (call.method.equals("RalraTo.ExistsAudioTrans")) {
            ralratoExistsAudioTrans(call, result);
        } else if (call.method.equals("RalraTo.PauseRecord")) {
            ralratoPauseRecord(call, result);
        } else if (call.method.equals("RalraTo.RestartRecord")) {
            ralratoRestartRecord(call, result);
        } else {
            // Any name not listed completes the Dart future with a not-implemented response.
            result.notImplemented();
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Restores the activity and its binding after a configuration change, so permission
        // requests work again.
        initActivityBinding(binding);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 0x01 is the same request code that checkPermission and initPermission pass to
        // ActivityCompat.requestPermissions, so all three places must change together.
        if (requestCode == 0x01) {
            // The outcome is taken from the first entry, which is RECORD_AUDIO for requests made
            // by this class, because results follow the order of the requested permissions.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (channel != null) {
                    // Sent with no arguments. Returning true tells the Flutter embedding that this
                    // listener handled the request code.
                    channel.invokeMethod("onGrant", null);
                }
                return true;
            } else {
                // An empty result array, which happens when the request is interrupted, is
                // reported the same way as a denial.
                channel.invokeMethod("onDenied", null);
                return false;
            }
        }
        return false;
    }
}
