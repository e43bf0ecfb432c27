/*
 * Robolectric tests that launch EntryActivity through Play's helpers, play the GL thread's part by
 * calling the view's renderer callbacks directly, and check what the engine logged under the
 * "Fortress" tag. The play helper runs the surface callbacks before the first frame, the same
 * order a phone's GL thread uses. Several assertions index into the engine log, so they rely on
 * gameInit, graphicsInit and the first step being logged before any touch or back press. A
 * one-byte "launch" file in app storage decides whether a launch shows the rating dialog.
 */
package com.solralix.racer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RacerTest {

    /** Plays the GL thread's part for the activity's view up to its first frame. */
    private static OpenGLES20View play(EntryActivity activity) {
        OpenGLES20View view = Play.view(activity);
        // Play.start must come first: the engine needs gameInit and graphicsInit before its first
        // step.
        Play.start(view);
        view.onDrawFrame(null);
        return view;
    }

    /** What the engine reported; its messages, unlike the Java code's, begin in lower case. */
    private static List<String> engine() {
        return ShadowLog.getLogsForTag("Fortress").stream().map(item -> item.msg)
                .filter(message -> Character.isLowerCase(message.charAt(0))).collect(Collectors.toList());
    }

    @Test
    public void viewRunsTheEngineAndDismissesTheSplashAfterItsFirstFrame() {
        EntryActivity activity = Play.launch().get();
        OpenGLES20View view = Play.view(activity);
        Play.start(view);
        // The surface exists, but the splash closes only from the first onDrawFrame.
        assertTrue(activity.mSplashDialog.isShowing());
        // The test runs on the main thread, so runOnUiThread dismisses the splash at once instead
        // of queueing it.
        view.onDrawFrame(null);
        assertFalse(activity.mSplashDialog.isShowing());
        List<String> engine = engine();
        assertTrue(engine.get(0).startsWith("gameInit: loaded 45 resources"));
        // 1080x1920 is the screen size that Play.start passes, and the first step is frame 1.
        assertEquals(List.of("graphicsInit: 1080x1920", "step: frame 1"), engine.subList(1, engine.size()));
    }

    @Test
    public void loadFileReturnsTheBytesOfARawResource() throws Exception {
        Play.launch();
        Method loadFile = NativeInterface.class.getDeclaredMethod("loadFile", String.class);
        loadFile.setAccessible(true);
        // The name has no extension; it is resolved as a raw resource name.
        ByteBuffer texture = (ByteBuffer) loadFile.invoke(null, "menurace");
        byte[] signature = new byte[8];
        // Rewinding reads the signature from byte 0 whatever position the buffer was left at.
        texture.rewind();
        texture.get(signature);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, signature);
        ByteBuffer font = (ByteBuffer) loadFile.invoke(null, "font");
        // The buffer must hold the whole file, so its capacity matches font.ttf's size on disk.
        assertEquals(new File("src/main/res/raw/font.ttf").length(), font.capacity());
    }

    @Test
    public void touchesAreSavedOnPauseAndBackAtTheNextLaunch() {
        ActivityController<EntryActivity> first = Play.launch();
        OpenGLES20View view = play(first.get());
        MotionEvent down = Play.touch(MotionEvent.ACTION_DOWN, 0, 10, 20);
        view.dispatchTouchEvent(down);
        // The framework recycles each event after dispatch, so the up may reuse the same object.
        down.recycle();
        view.dispatchTouchEvent(Play.touch(MotionEvent.ACTION_UP, 0, 10, 20));
        // Touches reach the engine on a frame, so this step runs them before the pause saves them.
        view.onDrawFrame(null);
        first.pause().stop().destroy();
        play(Play.launch().get());
        List<String> engine = engine();
        // The first launch's gameInit entry reports no saved touches yet.
        assertTrue(engine.get(0).endsWith("save: 0 touches"));
        assertTrue(engine.containsAll(List.of("touchDown: 10,20; touches: 1", "touchUp: 10,20", "cleanUp: saved 1 touches")));
        // The second launch's gameInit reports the saved touch; graphicsInit and step follow it,
        // which makes it third from last.
        assertTrue(engine.get(engine.size() - 3).endsWith("save: 1 touches"));
    }

    @Test
    public void movesReadTheirFingersByIndex() {
        OpenGLES20View view = play(Play.launch().get());
        // One finger whose id is 1: the engine reads by index, so it logs 30,40 for the first slot
        // and 0,0 for the empty second.
        view.dispatchTouchEvent(Play.touch(MotionEvent.ACTION_MOVE, 1, 30, 40));
        view.dispatchTouchEvent(Play.touch(MotionEvent.ACTION_MOVE, 0, 1, 2, 3, 4));
        // A three-finger move leaves no log entry, as the expected list below shows.
        view.dispatchTouchEvent(Play.touch(MotionEvent.ACTION_MOVE, 0, 1, 2, 3, 4, 5, 6));
        view.onDrawFrame(null);
        List<String> engine = engine();
        // subList(3) skips gameInit, graphicsInit and the first step.
        assertEquals(List.of("step: frame 2", "touchMove: 1 fingers, 30,40 0,0", "touchMove: 2 fingers, 1,2 3,4"),
                engine.subList(3, engine.size()));
    }

    @Test
    public void secondLaunchAsksOnceForARating() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Play.launch();
        // The first launch writes 0 to the launch file and asks for nothing.
        assertEquals(0, context.openFileInput("launch").read());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Play.launch();
        assertEquals(1, context.openFileInput("launch").read());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Did you enjoy this game?"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the dialog is gone and the
        // store intent is recorded.
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.solralix.racer", intent.getDataString());

        // Makes the next launch the second again.
        try (OutputStream out = context.openFileOutput("launch", Context.MODE_PRIVATE)) {
            out.write(0);
        }
        Play.launch();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(alert.isShowing());
        // Declining starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Play.launch();
        // A fourth launch shows no new dialog, so the latest one is still the declined one.
        assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backPressReachesTheEngineOnTheNextFrame() {
        ActivityController<EntryActivity> controller = Play.launch();
        OpenGLES20View view = play(controller.get());
        controller.get().onBackPressed();
        // The back press is queued for the engine and not yet seen.
        assertFalse(engine().contains("backPress"));
        view.onDrawFrame(null);
        assertTrue(engine().contains("backPress"));
    }

    @Test
    public void pauseCleansUpAndResumeAddsANewViewBehindTheSplash() {
        ActivityController<EntryActivity> controller = Play.launch();
        EntryActivity activity = controller.get();
        OpenGLES20View view = play(activity);
        controller.pause();
        // No touches were made, so the pause saves 0.
        assertTrue(engine().contains("cleanUp: saved 0 touches"));
        // Pausing removes the GL view from the content.
        assertNull(Play.view(activity));
        controller.resume();
        assertNotSame(view, Play.view(activity));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The new view has drawn no frame yet, so the splash shows again.
        assertTrue(activity.mSplashDialog.isShowing());
        play(activity);
        assertFalse(activity.mSplashDialog.isShowing());
    }
}
