/*
 * Hosts the game: onCreate shows a non-cancelable loading dialog, installs an empty FrameLayout
 * and updates a one-byte launch counter that decides whether to show a rating prompt. Each
 * onResume builds a fresh OpenGLES20View, adds it to the layout and shows the splash dialog again.
 * Each onPause calls NativeInterface.cleanUp under NativeInterface.nativeMutex, then removes and
 * drops the view. The static instance field is how NativeInterface reaches resources and private
 * files, so onCreate must set it before those helpers run.
 */
package com.solralix.racer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EntryActivity extends Activity {

    private OpenGLES20View mView;
    private FrameLayout layout;
    private int launchCount;
    
    /**
     * Set first thing in onCreate and never cleared in this class; NativeInterface uses it as its
     * Context for resources and private files.
     */
    public static Activity instance;
    public Dialog mSplashDialog;
    
    @Override
    protected void onCreate(Bundle icicle) {
    	EntryActivity.instance = this;
        super.onCreate(icicle);
        
        TextView text = new TextView(this);
        text.setFocusable(false);
        text.setClickable(false);
        text.setText("   Loading, please wait...   ");
        mSplashDialog = new Dialog(this);
        mSplashDialog.setContentView(text);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
        
        layout = new FrameLayout(this);
        Log.d("Fortress", "On CREATE! thread " + Thread.currentThread().getId());
        setContentView(layout);
        
        // Launch counter stored in the "launch" file; the rating prompt appears on the second launch.
        launchCount = -1;
        try {
            InputStream inputStream = openFileInput("launch");
            // Reads one stored byte, or -1 if the file is empty; a missing file leaves launchCount
            // at -1.
            launchCount = inputStream.read();
            inputStream.close();
        }
        catch (IOException e) { Log.d("Fortress", "Failed to read file." + e); }
        
        // Trace: no file gives -1, which is stored as 0; the next launch reads 0, stores 1 and
        // shows the prompt; later launches read 1 and skip this whole block.
        if (launchCount < 1) {
        	launchCount++;
        	try {
        		// The new count is written before the dialog is built, so it advances even if the
        		// user never answers the prompt.
        		FileOutputStream outputStream = instance.openFileOutput("launch", Context.MODE_PRIVATE);
        		outputStream.write(launchCount);
        		outputStream.close();
        	} catch (FileNotFoundException e) {
				e.printStackTrace();
        	} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	if (launchCount == 1) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setMessage("Did you enjoy this game?\n\nIf you did, would you please consider\n" +
	        			"helping me out by rating it?").setCancelable(false).setPositiveButton("Rate", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			// Opens this app's store page through an ACTION_VIEW intent on the market
	        			// scheme.
	        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solralix.racer"));
	        			startActivity(intent);
	        			dialog.cancel();
	        		}
	        	}).setNegativeButton("Don't rate", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int id) {
	        			dialog.cancel();
	        		}
	        	});
	        	AlertDialog alert = builder.create();
	        	alert.show();
        	}
        }
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	// cleanUp runs under the same lock that guards the event queue, so it cannot overlap a
    	// queueEvent call or a poll in pumpEvents.
    	synchronized (NativeInterface.nativeMutex) {
    		NativeInterface.cleanUp();
		}
    	mView.onPause();
        // The view is discarded rather than kept, and onResume constructs a new one, so no view
        // instance survives a pause.
        layout.removeView(mView);
    	mView = null;
    }
    
    @Override
    public void onBackPressed()
    {
    	// Action -1 marks a back press for NativeInterface.pumpEvents
    	NativeInterface.queueEvent(MotionEvent.obtain(0, 0, -1, 0, 0, 0));
    	NativeInterface.enableAds();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	mView = new OpenGLES20View(getApplication());
    	layout.addView(mView);
        Log.d("Fortress", "On RESUME! thread " + Thread.currentThread().getId());
        mView.onResume();
        // The splash dialog is shown again on every resume; no method in this class dismisses it.
        mSplashDialog.show();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
