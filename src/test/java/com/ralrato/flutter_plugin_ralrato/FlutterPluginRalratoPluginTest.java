/*
 * Drives the plugin through ExampleHost as a calls file would, and asserts on the lines the host
 * prints: channel answers as "success:", "error:" or "notImplemented", and plugin events as
 * "event:". JUnit makes a new test instance, and so a new host, for each test, and the @Before
 * method attaches the plugin to the engine and an activity before any call. Timing is checked by
 * moving the main looper's clock with "wait" lines, because the engine's ticks and playback end
 * are posted there. Scores arrive as JSON text inside onScore events, which lastScore pulls back
 * out.
 */
package com.ralrato.flutter_plugin_ralrato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The jobs of the plugin, driven through the example host as the engine and Dart drive them. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPluginRalratoPluginTest {
    /**
     * Non-empty keys and the cloud type make the engine init succeed; needPermission false keeps
     * the init from asking for permissions, unlike the failing init below.
     */
    private static final String CLOUD_INIT = "RalraTo.InitEngine {\"needPermission\": false, \"appKey\": \"k\","
            + " \"secretKey\": \"s\", \"userId\": \"u\", \"setting\": {\"engineType\": \"cloud\"}}";
    private final ExampleHost host = new ExampleHost();

    @Before
    public void start() {
        host.start();
    }

    /** Runs the lines as a calls file does and gives what they printed. */
    private List<String> run(String... lines) throws Exception {
        // The printed list only grows, so its size before the lines marks where their output
        // starts.
        int from = host.printed.size();
        for (String line : lines) {
            host.run(line);
        }
        // This is a view of the printed list, not a copy: read it before the next run, since
        // further prints make an ArrayList sublist throw ConcurrentModificationException.
        return host.printed.subList(from, host.printed.size());
    }

    private static String start(String settings) {
        // quote sends the settings as one JSON string, not a nested object; start("{}") gives
        // RalraTo.Start {"setting": "{}"}.
        return "RalraTo.Start {\"setting\": " + JSONObject.quote(settings) + "}";
    }

    /** The score's JSON from the last onScore event. */
    private JSONObject lastScore() throws Exception {
        // Keeps the last onScore event; get throws NoSuchElementException when nothing has been
        // scored.
        String event = host.printed.stream().filter(e -> e.startsWith("event: onScore")).reduce((a, b) -> b).get();
        // The host prints the arguments map as "{result=...}", so cutting that prefix and the
        // closing brace leaves the score's JSON.
        return new JSONObject(event.substring("event: onScore {result=".length(), event.length() - 1));
    }

    @Test
    public void registerAnswersUnknownMethodsAndDetachStopsTheChannel() throws Exception {
        assertEquals(Arrays.asList("notImplemented", "success: false"),
                run("RalraTo.Nothing", "RalraTo.GetEngineStatus"));
        host.plugin.onDetachedFromEngine(host.binding);
        // The host prints notImplemented when the channel has no handler, so this shows detaching
        // cleared it.
        assertEquals(Arrays.asList("notImplemented"), run("RalraTo.GetEngineStatus"));
    }

    @Test
    public void initPermissionAsksForThreePermissionsAndReportsTheAnswer() throws Exception {
        // The answer comes first because the call returns before the "deny" line answers the
        // request.
        assertEquals(Arrays.asList("success: success", "event: onDenied"), run("RalraTo.InitPermission", "deny"));
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // A new activity after rotation, or after a detach, gets the request, and its answer is sent once.
        host.plugin.onDetachedFromActivityForConfigChanges();
        // Every binding adds its listener to the host's one list, so a listener left behind by the
        // old activity would print a second onDenied.
        host.plugin.onReattachedToActivityForConfigChanges(host.activityBinding());
        assertEquals(Arrays.asList("success: success", "event: onDenied"), run("RalraTo.InitPermission", "deny"));
        host.plugin.onDetachedFromActivity();
        host.plugin.onAttachedToActivity(host.activityBinding());
        assertEquals(Arrays.asList("success: success", "event: onGrant"), run("RalraTo.InitPermission", "grant"));

        ExampleHost granted = new ExampleHost();
        granted.start();
        granted.run("RalraTo.InitPermission");
        assertNull(shadowOf(granted.activity).getLastRequestedPermission());
    }

    @Test
    public void cloudInitSucceedsAndEmptyKeyFailsWithABareString() throws Exception {
        assertEquals(Arrays.asList("event: onStartInitEngine", "event: onInitEngineSuccess", "success: success",
                "success: true"), run(CLOUD_INIT, "RalraTo.GetEngineStatus"));
        List<String> failed = run("RalraTo.InitEngine {\"needPermission\": true, \"appKey\": \"\", \"secretKey\": \"s\","
                + " \"userId\": \"u\", \"setting\": {}}", "RalraTo.GetEngineStatus");
        // Index 1 follows onStartInitEngine; the reason is sent bare, not wrapped in a result map.
        assertEquals("event: onInitEngineFailed appKey and secretKey are required", failed.get(1));
        assertEquals("success: false", failed.get(3));
        // needPermission true still asks for permissions, with code 1, although the init fails.
        assertEquals(1, shadowOf(host.activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void nativeInitCopiesResourcesThenTheLicenceIsRefused() throws Exception {
        String init = "RalraTo.InitEngine {\"needPermission\": false, \"appKey\": \"k\", \"secretKey\": \"s\","
                + " \"userId\": \"u\", \"setting\": {\"engineType\": \"native\"%s}}";
        File dir = host.activity.getExternalFilesDir(null);
        // With only "en", native.res is copied but native_cn.res is not; the init then fails on
        // the licence and the status stays false.
        List<String> en = run(String.format(init, ", \"languages\": [\"en\"]"), "RalraTo.GetEngineStatus");
        assertTrue(en.get(1).startsWith("event: onInitEngineFailed "));
        assertEquals("success: false", en.get(3));
        assertEquals("app native.res\n", new String(Files.readAllBytes(new File(dir, "native.res").toPath())));
        assertFalse(new File(dir, "native_cn.res").exists());

        run(String.format(init, ""));
        // The expected contents tell which asset file each copy came from.
        assertEquals("plugin native_cn.res\n", new String(Files.readAllBytes(new File(dir, "native_cn.res").toPath())));
    }

    @Test
    public void recordingTicksThenStopScoresTheRecordedLength() throws Exception {
        assertEquals("event: onStartRecordFail {result=engine not initialised}", run(start("{}")).get(0));
        run(CLOUD_INIT);
        // A malformed settings string makes the handler throw; the host prints it as one error and
        // no event follows.
        List<String> bad = run(start("{bad"));
        assertEquals(1, bad.size());
        assertTrue(bad.get(0).startsWith("error: error "));
        // After 1000 of 5000 ms the tick reports 4000 left and 4000 / 5000 = 0.8;
        // needSoundIntensity adds onRecording(0, 0).
        List<String> events = run(start("{\"coreType\": \"word.eval\", \"duration\": 5000, \"durationInterval\": 1000,"
                + " \"needSoundIntensity\": true, \"request\": {\"refText\": \"hi\"}}"), "wait 1000", "RalraTo.Stop");
        assertEquals(Arrays.asList("event: onStart", "success: success",
                "event: onTick {result={\"millisUntilFinished\":4000,\"percentUntilFinished\":0.8}}",
                "event: onRecording {result={\"vad_status\":0,\"sound_intensity\":0}}",
                "event: onRecordEnd"), events.subList(0, 5));
        JSONObject score = lastScore();
        assertEquals("word.eval", score.getString("coreType"));
        assertEquals("hi", score.getJSONObject("request").getString("refText"));
        // 1000 ms recorded becomes rate × 1000 / 1000 × 2 data bytes, and that over a byte rate of
        // rate × 2 reads back as 1000 ms.
        assertEquals(1000, score.getLong("audioLength"));
        assertTrue(new File(score.getString("audioPath")).isFile());
    }

    @Test
    public void pauseIsNotRecordedAndCancelGivesNoScore() throws Exception {
        run(CLOUD_INIT, start("{\"coreType\": \"word.eval\", \"duration\": 10000}"), "wait 1000");
        // The 5000 ms while paused is not counted.
        assertEquals(Arrays.asList("event: onPause", "success: success"), run("RalraTo.PauseRecord", "wait 5000"));
        // Index 0 is RestartRecord's answer, so the tick is the first event after resuming.
        assertTrue(run("RalraTo.RestartRecord", "wait 1000").get(1).startsWith("event: onTick"));
        run("wait 500", "RalraTo.Stop");
        // 1000 before the pause, 1000 after it and 500 more: 2500 ms.
        assertEquals(2500, lastScore().getLong("audioLength"));

        List<String> cancelled = run(start("{}"), "wait 1000", "RalraTo.Cancel", "wait 5000", "RalraTo.Stop");
        // Cancel drops the recording, so the later Stop has nothing to end or score.
        assertFalse(cancelled.stream().anyMatch(e -> e.startsWith("event: onRecordEnd") || e.startsWith("event: onScore")));
    }

    @Test
    public void existsAudioTransScoresTheGivenFile() throws Exception {
        File wav = new File(host.activity.getExternalFilesDir(null), "given.wav");
        // A 44-byte header for 8000 Hz mono 16-bit (16000 bytes a second) followed by 4000 zero
        // bytes: 4000 × 1000 / 16000 = 250 ms.
        ByteBuffer header = ByteBuffer.allocate(44 + 4000).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 4000).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(4000);
        Files.write(wav.toPath(), header.array());
        // The %s is filled with the file's path before each call.
        String trans = "RalraTo.ExistsAudioTrans {\"setting\": " + JSONObject.quote("{\"coreType\": \"sent.eval\", \"audioPath\": \"%s\"}") + "}";
        run(CLOUD_INIT);
        assertEquals(Arrays.asList("event: onStart", "event: onRecordEnd"), run(String.format(trans, wav)).subList(0, 2));
        assertEquals(250, lastScore().getLong("audioLength"));
        assertEquals("sent.eval", lastScore().getString("coreType"));
        // A missing file cannot be read as WAV, so the call fails before onStart.
        assertTrue(run(String.format(trans, wav + ".missing")).get(0).startsWith("event: onStartRecordFail"));
    }

    @Test
    public void playbackPlaysForTheFileLengthAndStopPlayEndsIt() throws Exception {
        // Index 3 follows the init's two events and answer; nothing has been recorded yet.
        assertTrue(run(CLOUD_INIT, "RalraTo.Playback").get(3).startsWith("event: onPlayStartFail"));
        run(start("{}"), "wait 1500", "RalraTo.Stop");
        String path = lastScore().getString("audioPath");
        // Playback ends after the recording's 1500 ms, so 1499 ms prints no end and 1 ms more
        // does.
        assertEquals(Arrays.asList("event: onPlayStart", "success: success"), run("RalraTo.Playback", "wait 1499"));
        assertEquals(Arrays.asList("event: onPlayEnd"), run("wait 1"));
        assertTrue(run("RalraTo.PlayWithPath {\"path\": \"/no/such.wav\"}").get(0).startsWith("event: onPlayStartFail"));
        // StopPlay cancels the pending end, so the 5000 ms wait prints no onPlayEnd.
        assertEquals(Arrays.asList("event: onPlayStart", "success: success", "success: success"),
                run("RalraTo.PlayWithPath {\"path\": \"" + path + "\"}", "wait 500", "RalraTo.StopPlay", "wait 5000"));
    }

    @Test
    public void lastPathStatusDisposeAndDeleteEngine() throws Exception {
        run(CLOUD_INIT, start("{}"), "wait 100", "RalraTo.Stop");
        assertEquals("success: " + lastScore().getString("audioPath"), run("RalraTo.GetLastRecordPath").get(0));
        // Indexes 2 and 3 are Dispose's answer and the status, so the wait printed nothing between
        // them and Dispose leaves the engine initialised.
        assertEquals(Arrays.asList("success: success", "success: true"),
                run("RalraTo.Playback", "RalraTo.Dispose", "wait 5000", "RalraTo.GetEngineStatus").subList(2, 4));
        // DeleteEngine releases the engine, so the status turns false and a new recording fails as
        // before any init.
        assertEquals(Arrays.asList("success: success", "success: false", "event: onStartRecordFail {result=engine not initialised}"),
                run("RalraTo.DeleteEngine", "RalraTo.GetEngineStatus", start("{}")).subList(0, 3));
    }
}
