/*
 * Bridges Java and the native game library: the static block loads it, and the native methods
 * carry touch, back, lifecycle and frame calls into it. UI-thread code calls queueEvent to add
 * MotionEvents to a shared queue, and pumpEvents drains that queue, turning each event into
 * touchDown, touchUp, touchMove or backPress. Every access to the queue happens inside
 * nativeMutex, which EntryActivity also holds around cleanUp. The file helpers read raw resources
 * or app-private files through EntryActivity.instance into direct ByteBuffers, and keep the latest
 * one in gcBlocker until releaseForGC drops it.
 */
package com.solralix.racer;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class NativeInterface
{
    /**
     * Runs on first use of the class, so the library is loaded before any native method can be
     * called.
     */
    static
    {
    	System.loadLibrary("native");
    }

    public static native void touchDown(int x, int y);
    public static native void touchUp(int x, int y);
    public static native void touchMove(int number, int x1, int y1, int x2, int y2);
    public static native void backPress();
    public static native void gameInit();
    public static native void graphicsInit(int width, int height);
    public static native void step();
    public static native void cleanUp();
    
    /**
     * LinkedList is not thread-safe on its own, so every add and poll in this class goes through
     * nativeMutex.
     */
    private static Queue<MotionEvent> queue = new LinkedList<MotionEvent>();
    public static final Object nativeMutex = new Object();
    // Keeps the last direct buffer handed to native code reachable until releaseForGC
    private static ByteBuffer gcBlocker = null;
    
    public static void queueEvent(MotionEvent event) {
    	synchronized (NativeInterface.nativeMutex) {
    		queue.add(event);
		}
    }
    
    private static void releaseForGC() {
    	// Dropping this reference lets the last buffer be collected once nothing else holds it.
    	NativeInterface.gcBlocker = null;
    	Log.d("Fortress", "DIRECT BUFFER RELEASED FOR GARBAGE COLLECTION");
    }
    
    public static void enableAds() {}
    private static void disableAds() {}
    
    private static ByteBuffer loadFile(String resourceName) {
    	ByteArrayOutputStream stream = null;
    	ByteBuffer buffer;
    	byte[] data;
    	
    	try {
    		// Looks the resource up by name in the raw type, so the names are those of the R.raw
    		// fields, for example "font".
    		int id = EntryActivity.instance.getResources().getIdentifier(resourceName, "raw", "com.solralix.racer");
            InputStream inputStream = EntryActivity.instance.getResources().openRawResource(id);
            // available() only sizes the initial array; the loop below reads until -1, so the
            // result is complete even if that estimate is low.
            stream = new ByteArrayOutputStream(inputStream.available());
            BufferedInputStream in = new BufferedInputStream(inputStream);
            int value;
            while ((value = in.read()) != -1)
                stream.write(value);
            in.close();
    	}
    	catch (IOException e) { Log.d("Fortress", "Failed to read file." + e); }
    	data = stream.toByteArray();
    	
    	// The bytes are copied into a direct buffer so native code can address its memory; put
    	// leaves the position at data.length.
    	buffer = ByteBuffer.allocateDirect(data.length);
    	Log.d("Fortress", "JAVA LOAD FILE, ALLOCATED A " + data.length + " BYTE DIRECT BUFFER.");
    	buffer.put(data);
    	gcBlocker = buffer;
    	return buffer;
    }

    /**
     * The buffer must have position 0 and limit equal to capacity, since capacity() relative get()
     * calls each advance one byte. MODE_PRIVATE overwrites the file.
     */
    private static void writeInternalFile(String filename, ByteBuffer data) {
    	FileOutputStream outputStream;
        try {
  		  outputStream = EntryActivity.instance.openFileOutput(filename, Context.MODE_PRIVATE);
  		  for (int i = 0; i < data.capacity(); ++i)
  			  outputStream.write(data.get());
  		  outputStream.close();
        } catch (FileNotFoundException e) {
  		  e.printStackTrace();
        } catch (IOException e) {
  		  e.printStackTrace();
        }
    }
    
    private static ByteBuffer readInternalFile(String filename) {
    	ByteArrayOutputStream outputStream;
    	InputStream inputStream;
    	ByteBuffer buffer;
    	byte[] data;
        try {
		  inputStream = EntryActivity.instance.openFileInput(filename);
		  outputStream = new ByteArrayOutputStream(inputStream.available());
		  int value;
		  while ((value = inputStream.read()) != -1)
			  outputStream.write(value);
		  inputStream.close();
		  data = outputStream.toByteArray();
		  outputStream.close();
        } catch (IOException e) {
      	    Log.d("Fortress", "Failed to read file." + e);
      	    // On any read failure, including a missing file, a zero-capacity buffer is returned
      	    // instead of null.
      	    buffer = ByteBuffer.allocateDirect(0);
      	    return buffer;
        }
        buffer = ByteBuffer.allocateDirect(data.length);
      	Log.d("Fortress", "JAVA LOAD FILE, ALLOCATED A " + data.length + " BYTE DIRECT BUFFER.");
      	buffer.put(data);
      	gcBlocker = buffer;
      	return buffer;
    }
    
    /**
     * Polls one event per lock acquisition, so queueEvent can keep adding while the native calls
     * run outside the lock; the loop ends when poll returns null on an empty queue.
     */
    private static void pumpEvents() {
    	MotionEvent current;
	    synchronized (NativeInterface.nativeMutex) {
			current = queue.poll();
		}
    	while (current != null) {
    		// Only the pointer at getActionIndex is reported for down and up; ACTION_POINTER_DOWN
    		// and ACTION_POINTER_UP mask to other values and are skipped.
    		if (current.getActionMasked() == MotionEvent.ACTION_DOWN) {
    			int index = current.getActionIndex();
    			NativeInterface.touchDown((int)current.getX(index), (int)current.getY(index));
    		} else if (current.getActionMasked() == MotionEvent.ACTION_UP) {
    			int index = current.getActionIndex();
    			NativeInterface.touchUp((int)current.getX(index), (int)current.getY(index));
    		} else if (current.getActionMasked() == MotionEvent.ACTION_MOVE) {
    			int pointerCount = current.getPointerCount();
    			// Unused slots are sent as 0; a single finger sends x2 = y2 = 0.
    			// getX and getY take pointer indexes, not pointer ids.
    			int pointer1 = 0, pointer2 = 1;
    			int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
    			if (pointerCount == 1) {
    				x1 = (int)current.getX(pointer1);
    				y1 = (int)current.getY(pointer1);
    			} else if (pointerCount == 2) {
    				x1 = (int)current.getX(pointer1);
    				y1 = (int)current.getY(pointer1);
    				x2 = (int)current.getX(pointer2);
    				y2 = (int)current.getY(pointer2);
    			} else {
    				// no move event is generated when more than two fingers are down
    				synchronized (NativeInterface.nativeMutex) {
    					current = queue.poll();
    				}
    				// The next event is polled here because continue jumps past the poll at the
    				// end of the loop.
    				continue;
    			}
    			NativeInterface.touchMove(pointerCount, x1, y1, x2, y2);
    		} else if (current.getAction() == -1) {
    			NativeInterface.backPress();
    		}
    		synchronized (NativeInterface.nativeMutex) {
    			current = queue.poll();
    		}
    	}
    }
}
