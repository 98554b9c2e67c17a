/*
 * Checks the render loop and the input path: touches, keys and accelerometer readings are queued
 * when they arrive and are handed to the engine on the next onDrawFrame, ahead of nativeDrawFrame.
 * frame() runs one onDrawFrame on the render thread and waits for it through
 * Launch.onRenderThread. Engine.reset is called just before each frame, so Engine.calls then holds
 * only what that frame sent. Engine.threads is indexed like Engine.calls, which lets a test check
 * the name of the thread each call ran on.
 */
package com.talrolio.engine.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

import enginestub.Engine;

@RunWith(RobolectricTestRunner.class)
public class FrameLoopInputTest {
	private static void touch(int action, float x, float y) {
		// Down time and event time are both 0, and the event goes straight to the GL view rather
		// than through the activity.
		Launch.glView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void frame() throws Exception {
		final EngineRenderer renderer = Launch.glView().GetRenderer();
		Launch.onRenderThread(() -> { renderer.onDrawFrame(null); });
	}

	@Test public void eachFrameUpdatesThenDrawsAndExitFinishes() throws Exception {
		libActivity game = Launch.game();
		final EngineRenderer renderer = Launch.glView().GetRenderer();
		Launch.onRenderThread(() -> {
			renderer.onSurfaceCreated(null, null);
			// Surface callbacks are forwarded with their size; for example, 640 by 480 becomes
			// "nativeSurfaceChanged 640 480".
			renderer.onSurfaceChanged(null, 640, 480);
		});
		assertEquals(Arrays.asList("nativeSurfaceCreated", "nativeSurfaceChanged 640 480"), Engine.calls.subList(Engine.calls.size() - 2, Engine.calls.size()));
		touch(MotionEvent.ACTION_DOWN, 1, 2);
		// The touch was sent before this reset, yet it shows up after the frame, which proves it
		// waited in a queue.
		Engine.reset();
		frame();
		assertEquals(Arrays.asList("nativeTouch 0 0 1.0 2.0", "nativeDrawFrame"), Engine.calls);
		// Index 1 is nativeDrawFrame, so drawing ran on the GLThread.
		assertTrue(Engine.threads.get(1).startsWith("GLThread"));

		libActivity.exitGame();
		touch(MotionEvent.ACTION_UP, 1, 2);
		Engine.reset();
		frame();
		assertTrue(game.isFinishing());
		// After exitGame the activity finishes and the following touch is not passed on; only the
		// draw remains.
		assertEquals(Arrays.asList("nativeDrawFrame"), Engine.calls);
	}

	@Test public void textureUploadOnRenderThread() throws Exception {
		Launch.game();
		final byte[] bytes = Launch.png(Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
		final int[] size = new int[2];
		final int[] texture = new int[1];
		// The decoded width and height are written into size, here 16 and 8 from the PNG.
		Launch.onRenderThread(() -> { texture[0] = libActivity.convertLoadedTextureToGLTexture(0, bytes, size); });
		assertArrayEquals(new int[] {16, 8}, size);
		assertTrue(texture[0] > 0);
	}

	@Test public void lowProfileIsAppliedOnUiThread() throws Exception {
		Launch.game();
		Launch.onRenderThread(() -> { libActivity.systemUILowProfile(true); });
		// The flag is requested from the render thread but reaches the view only once the main
		// looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, Launch.glView().getSystemUiVisibility());
		Launch.onRenderThread(() -> { libActivity.systemUILowProfile(false); });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, Launch.glView().getSystemUiVisibility());
	}

	@Test public void touchesAndKeysReachEngineOnceInOrder() throws Exception {
		libActivity game = Launch.game();
		touch(MotionEvent.ACTION_DOWN, 1, 2);
		touch(MotionEvent.ACTION_MOVE, 3, 4);
		touch(MotionEvent.ACTION_UP, 5, 6);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		Engine.reset();
		frame();
		frame();
		// Actions arrive as MotionEvent codes (DOWN 0, MOVE 2, UP 1) and keys arrive by keycode,
		// 29 for A. Each queued event is sent once, in the first frame, and the second frame only
		// draws.
		assertEquals(Arrays.asList("nativeTouch 0 0 1.0 2.0", "nativeTouch 2 0 3.0 4.0", "nativeTouch 1 0 5.0 6.0",
				"nativeKey 29 true", "nativeKey 29 false", "nativeDrawFrame", "nativeDrawFrame"), Engine.calls);

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(Engine.calls.contains("nativeHandleBack"));
		// Here the back key is offered to the engine and the activity still finishes, unlike the
		// case in LibActivityJobsTest where Engine.handlesBack is set to true.
		assertTrue(game.isFinishing());
	}

	@Test public void accelerometerOnlyWhileResumed() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Launch.game();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
		Engine.reset();
		frame();
		assertEquals("nativeAccelerometer 1.0 2.0 3.0", Engine.calls.get(0));

		Launch.controller.pause();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {4, 5, 6}).build());
		Engine.reset();
		// While the activity is paused the reading is not queued, so a direct poll sends nothing.
		libActivity.inputManager_.poll();
		assertEquals(Arrays.asList(), Engine.calls);
	}

	@Test public void xperiaDetection() {
		Launch.game();
		assertFalse(libActivity.isXperia());
		assertFalse(libActivity.xperiaAreXOkeysSwapped());
		ShadowBuild.setModel("R800i");
		// The model is changed before a fresh launch, after which isXperia turns true.
		Launch.game();
		assertTrue(libActivity.isXperia());
	}
}
