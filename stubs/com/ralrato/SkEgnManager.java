// Stand-in for the speech-evaluation SDK's engine. The real one drives a native engine, a cloud
// service, the microphone and a player, none of which can be had here. This one initialises the
// cloud engine when it is given keys and refuses the offline engine (native, multi), whose
// provision licence it never accepts. Its microphone hears silence: a recording is a WAV of
// silence as long as the time recorded, and a score names what was asked, the audio file and the
// length read from that file. Timers run on the main looper.
package com.ralrato;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ralrato.listener.OnInitEngineListener;
import com.ralrato.listener.OnPlayerListener;
import com.ralrato.listener.OnRecorderListener;
import com.ralrato.setting.EngineSetting;
import com.ralrato.setting.RecordSetting;
import com.ralrato.util.AiUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class SkEgnManager {
    private static final String NO_ENGINE = "engine not initialised";
    private static SkEgnManager instance;
    /** The engine's handle: 0 until an init succeeds, and again after a failed init or recycle. */
    public long engine;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecorderListener recorderListener;
    private OnPlayerListener playerListener;
    /** The recording's settings; null when none goes on. */
    private RecordSetting recordSetting;
    private File recordFile;
    /** Milliseconds recorded up to the last pause. */
    private long recordedMs;
    /** Uptime of the last start or resume; -1 while paused. */
    private long resumedAt = -1;
    private String lastRecordPath;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int duration = recordSetting.getDuration();
            long left = duration - recorded();
            if (duration > 0 && left <= 0) {
                stopRecord();
                return;
            }
            if (recorderListener != null && duration > 0) {
                recorderListener.onTick(left, (double) left / duration);
            }
            if (recorderListener != null && recordSetting.isNeedSoundIntensity()) {
                recorderListener.onRecording(0, 0);
            }
            handler.postDelayed(this, nextTick());
        }
    };

    private final Runnable playEnd = new Runnable() {
        @Override
        public void run() {
            playerListener.onPlayEnd();
        }
    };

    private SkEgnManager(Context context) {
        this.context = context;
    }

    /** One instance an app. */
    public static synchronized SkEgnManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SkEgnManager(context.getApplicationContext());
        }
        return instance;
    }

    public void initEngine(String appKey, String secretKey, String userId, EngineSetting setting) {
        OnInitEngineListener listener = setting.getOnInitEngineListener();
        listener.onStartInitEngine();
        String type = setting.getEngineType();
        String reason = null;
        if (appKey == null || appKey.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            reason = "appKey and secretKey are required";
        } else if ("native".equals(type) || "multi".equals(type)) {
            reason = "the " + type + " engine's provision licence is refused";
        }
        engine = reason == null ? 1 : 0;
        if (reason == null) {
            listener.onInitEngineSuccess();
        } else {
            listener.onInitEngineFailed(reason);
        }
    }

    public void clearInitListener() {
        EngineSetting.getInstance(context).setOnInitEngineListener(null);
    }

    public void clearActivityListener() {
        recorderListener = null;
        playerListener = null;
    }

    public void startRecord(RecordSetting setting, OnRecorderListener listener) {
        if (engine == 0) {
            listener.onStartRecordFail(NO_ENGINE);
            return;
        }
        cancel();
        recorderListener = listener;
        recordSetting = setting;
        recordFile = recordFile(setting);
        recordedMs = 0;
        resumedAt = SystemClock.uptimeMillis();
        listener.onStart();
        handler.postDelayed(tick, nextTick());
    }

    public void pauseRecord() {
        if (recordSetting == null || resumedAt < 0) {
            return;
        }
        recordedMs = recorded();
        resumedAt = -1;
        handler.removeCallbacks(tick);
        if (recorderListener != null) {
            recorderListener.onPause();
        }
    }

    public void restartRecord() {
        if (recordSetting == null || resumedAt >= 0) {
            return;
        }
        resumedAt = SystemClock.uptimeMillis();
        handler.postDelayed(tick, nextTick());
    }

    public void stopRecord() {
        if (recordSetting == null) {
            return;
        }
        RecordSetting setting = recordSetting;
        long length = recorded();
        cancel();
        String score = null;
        try {
            writeSilence(recordFile, setting.getSampleRate(), length);
            lastRecordPath = recordFile.getAbsolutePath();
            score = score(setting, recordFile);
        } catch (IOException | JSONException e) {
            Log.e("SkEgnManager", "recording not saved", e);
        }
        if (recorderListener != null) {
            recorderListener.onRecordEnd();
            if (score != null) {
                recorderListener.onScore(score);
            }
        }
    }

    /** Ends the recording with no file and no score. */
    public void cancel() {
        handler.removeCallbacks(tick);
        recordSetting = null;
    }

    public void existsAudioTrans(RecordSetting setting, OnRecorderListener listener) {
        if (engine == 0) {
            listener.onStartRecordFail(NO_ENGINE);
            return;
        }
        String score;
        try {
            score = score(setting, recordFile(setting));
        } catch (IOException | JSONException e) {
            listener.onStartRecordFail(e.getMessage());
            return;
        }
        listener.onStart();
        listener.onRecordEnd();
        listener.onScore(score);
    }

    public void setPlayerListener(OnPlayerListener listener) {
        playerListener = listener;
    }

    public void playWithPath(String path) {
        stopPlay();
        long length;
        try {
            length = wavMillis(new File(path));
        } catch (IOException e) {
            playerListener.onPlayStartFail(e.getMessage());
            return;
        }
        playerListener.onPlayStart();
        handler.postDelayed(playEnd, length);
    }

    /** Plays the last recording. */
    public void playback() {
        if (lastRecordPath == null) {
            playerListener.onPlayStartFail("nothing recorded");
            return;
        }
        playWithPath(lastRecordPath);
    }

    public void stopPlay() {
        handler.removeCallbacks(playEnd);
    }

    public String getLastRecordPath() {
        return lastRecordPath;
    }

    /** Stops recording and playback and releases the engine. */
    public void recycle() {
        cancel();
        stopPlay();
        engine = 0;
    }

    private long recorded() {
        return recordedMs + (resumedAt < 0 ? 0 : SystemClock.uptimeMillis() - resumedAt);
    }

    /** The wait for the next tick: an interval, or what is left of the duration when less. */
    private long nextTick() {
        int duration = recordSetting.getDuration();
        long interval = recordSetting.getDurationInterval();
        return duration > 0 ? Math.min(interval, duration - recorded()) : interval;
    }

    /** recordFilePath joined with recordName; a blank recordName: recordFilePath is the file. */
    private File recordFile(RecordSetting setting) {
        String folder = setting.getRecordFilePath();
        if (folder == null) {
            folder = new File(AiUtil.externalFilesDir(context), "record").getPath();
        }
        String name = setting.getRecordName();
        if (name == null) {
            name = System.currentTimeMillis() + ".wav";
        }
        return name.trim().isEmpty() ? new File(folder) : new File(folder, name);
    }

    private static String score(RecordSetting setting, File audio) throws IOException, JSONException {
        JSONObject score = new JSONObject();
        score.put("coreType", setting.getCoreType());
        if (setting.getRequest() != null) {
            score.put("request", new JSONObject(setting.getRequest()));
        }
        score.put("audioPath", audio.getAbsolutePath());
        score.put("audioLength", wavMillis(audio));
        return score.toString();
    }

    /** Writes a 16-bit mono WAV of silence, ms long. */
    private static void writeSilence(File file, int sampleRate, long ms) throws IOException {
        int dataSize = (int) (sampleRate * ms / 1000) * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        AiUtil.writeToFile(file, new ByteArrayInputStream(wav.array()));
    }

    /** A WAV file's length in ms, from its header's data size and byte rate. */
    private static long wavMillis(File file) throws IOException {
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(header);
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        if (!new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") || wav.getInt(28) <= 0) {
            throw new IOException(file + " is not a WAV file");
        }
        return wav.getInt(40) * 1000L / wav.getInt(28);
    }
}
