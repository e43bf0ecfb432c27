package com.solralix.racer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Starts the game on Robolectric, which stands in for the phone: run by JUnitCore (see README), not
 * by surefire. It plays the GL thread's part for the view that EntryActivity adds and reads
 * commands from standard input, one a line, drawing one frame after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    private ActivityController<EntryActivity> controller;
    private OpenGLES20View view;
    private int dialogsShown = 0;

    @Test
    public void play() throws IOException {
        ShadowLog.stream = System.out;
        controller = launch();
        frame();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; frame()) {
            String[] words = line.trim().split("\\s+");
            float[] xy = new float[words.length - 1];
            try {
                for (int i = 0; i < xy.length; i++)
                    xy[i] = Float.parseFloat(words[i + 1]);
                run(words[0], xy);
            } catch (RuntimeException e) {
                System.out.println("Not done: " + line + " (" + e + ")");
            }
        }
    }

    private void run(String command, float[] xy) {
        if (command.equals("down") && xy.length == 2) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, xy));
        } else if (command.equals("move") && (xy.length == 2 || xy.length == 4)) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, xy));
        } else if (command.equals("up") && xy.length == 2) {
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 0, xy));
        } else if (command.equals("back")) {
            controller.get().onBackPressed();
        } else if (command.equals("pause") && view != null) {
            controller.pause();
        } else if (command.equals("resume") && view == null) {
            controller.resume();
        } else if (command.equals("launch")) {
            controller.pause().stop().destroy();
            controller = launch();
        } else if (command.equals("rate") || command.equals("norate")) {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (alert == null || !alert.isShowing())
                throw new IllegalStateException("no rating dialog");
            alert.getButton(command.equals("rate") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        } else {
            throw new IllegalArgumentException("unknown here");
        }
    }

    /** Draws a frame on the activity's view, after creating its surface when the view is new. */
    private void frame() {
        OpenGLES20View current = view(controller.get());
        if (current != null && current != view)
            start(current);
        view = current;
        if (view != null)
            view.onDrawFrame(null);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsShown < shown.size(); dialogsShown++)
            System.out.println("Dialog:" + texts(shown.get(dialogsShown).getWindow().getDecorView()));
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            System.out.println("Started: " + intent.toUri(0));
    }

    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).length() == 0 ? "" : " [" + ((TextView) view).getText() + "]";
        String texts = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }

    /** A launch of the app: EntryActivity made, started and resumed. */
    static ActivityController<EntryActivity> launch() {
        return Robolectric.buildActivity(EntryActivity.class).setup();
    }

    /** The GL view that the activity hosts, or null while it is paused. */
    static OpenGLES20View view(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (OpenGLES20View) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** Plays the GL thread's part when the view's surface is made, at a phone's screen size. */
    static void start(OpenGLES20View view) {
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 1080, 1920);
    }

    /** A touch event whose fingers have ids from firstId on, at the coordinates xy (x, y a finger). */
    static MotionEvent touch(int action, int firstId, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
