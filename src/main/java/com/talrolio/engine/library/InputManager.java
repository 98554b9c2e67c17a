/*
 * Queues touch and key input from the UI thread and keeps the newest accelerometer reading, then
 * delivers all of it to native code when poll runs on the render thread. The queue and reading are
 * guarded by the object's monitor; poll copies and clears them under the lock and calls native
 * code outside it, so input keeps arriving during delivery. setup must run before resume, which
 * registers the sensor listener; pause unregisters it and drops anything not yet delivered.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Touch and key events arrive on the UI thread and are queued; poll() hands them, and the latest
 * accelerometer reading, to the engine on the render thread.
 */
public class InputManager implements SensorEventListener {
	/**
	 * One record serves both kinds: key events store 1 for down and 0 for up, with x and y left at
	 * 0.
	 */
	private static class InputEvent {
		final boolean touch;
		final int action, pointerOrKey;
		final float x, y;

		InputEvent(boolean touch, int action, int pointerOrKey, float x, float y) {
			this.touch = touch;
			this.action = action;
			this.pointerOrKey = pointerOrKey;
			this.x = x;
			this.y = y;
		}
	}

	private final Context context_;
	private final List<InputEvent> queue_ = new ArrayList<InputEvent>();
	private SensorManager sensorManager_;
	private Sensor accelerometer_;
	/**
	 * Null means no new reading since the last poll.
	 */
	private float[] acceleration_;
	private boolean xperia_;

	public InputManager(Context context, libActivity activity) {
		context_ = context;
	}

	public void setup() {
		sensorManager_ = (SensorManager) context_.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager_ != null)
			accelerometer_ = sensorManager_.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		xperia_ = Build.MODEL.startsWith("R800") || Build.DEVICE.equals("zeus");
	}

	public void resume() {
		// accelerometer_ is null on devices without one or before setup, and then no listener is
		// registered.
		if (accelerometer_ != null)
			sensorManager_.registerListener(this, accelerometer_, SensorManager.SENSOR_DELAY_GAME);
	}

	public synchronized void pause() {
		if (accelerometer_ != null)
			sensorManager_.unregisterListener(this);
		queue_.clear();
		// Queued input and the last reading are dropped so they aren't delivered after resuming.
		acceleration_ = null;
	}

	public void close() {
		if (accelerometer_ != null)
			sensorManager_.unregisterListener(this);
	}

	public boolean isXperia() {
		return xperia_;
	}

	/** On Japanese Xperia Plays the circle key confirms and cross goes back. */
	public boolean xperiaAreXOkeysSwapped() {
		// Only the countries are compared, so a default locale of ja_JP gives JP, matching
		// Locale.JAPAN.
		return xperia_ && Locale.JAPAN.getCountry().equals(Locale.getDefault().getCountry());
	}

	public synchronized void onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A move event carries every pointer's position, so two fingers moving yield two queued
		// events; other actions concern only the pointer at getActionIndex.
		if (action == MotionEvent.ACTION_MOVE) {
			for (int i = 0; i < event.getPointerCount(); i++)
				queue_.add(new InputEvent(true, action, event.getPointerId(i), event.getX(i), event.getY(i)));
		} else {
			int i = event.getActionIndex();
			queue_.add(new InputEvent(true, action, event.getPointerId(i), event.getX(i), event.getY(i)));
		}
	}

	public synchronized void onKeyEvent(int keyCode, boolean down) {
		queue_.add(new InputEvent(false, down ? 1 : 0, keyCode, 0, 0));
	}

	public void poll() {
		List<InputEvent> events;
		float[] acceleration;
		synchronized (this) {
			// A copy is taken so native delivery below runs without holding the lock.
			events = new ArrayList<InputEvent>(queue_);
			queue_.clear();
			acceleration = acceleration_;
			acceleration_ = null;
		}
		for (InputEvent e : events) {
			if (e.touch)
				nativeTouch(e.action, e.pointerOrKey, e.x, e.y);
			else
				nativeKey(e.pointerOrKey, e.action == 1);
		}
		// Only the newest reading is delivered; readings between two polls overwrite each other.
		if (acceleration != null)
			nativeAccelerometer(acceleration[0], acceleration[1], acceleration[2]);
	}

	public synchronized void onSensorChanged(SensorEvent event) {
		// Cloned so the stored reading doesn't depend on the event's own array.
		acceleration_ = event.values.clone();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	private static native void nativeTouch(int action, int pointerId, float x, float y);
	private static native void nativeKey(int keyCode, boolean down);
	private static native void nativeAccelerometer(float x, float y, float z);
}
