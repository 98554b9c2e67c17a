package com.talrolio.engine.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import enginestub.Engine;

/** Test helper: launches libActivity the way Android's launcher does, and waits on other threads. */
class Launch {
	static ActivityController<libActivity> controller;

	static libActivity game() {
		return game(new Intent(Intent.ACTION_MAIN));
	}

	/** Created, started, resumed and focused, with the engine stand-in emptied first. */
	static libActivity game(Intent intent) {
		Engine.reset();
		controller = Robolectric.buildActivity(libActivity.class, intent).create().start().resume().visible().windowFocusChanged(true);
		return controller.get();
	}

	static byte[] png(android.graphics.Bitmap bitmap) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static EngineGLSurfaceView glView() {
		return (EngineGLSurfaceView) ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs the main looper until condition holds, for at most five seconds. */
	static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Waits until the engine has received a call starting with prefix. */
	static void untilCalled(final String prefix) throws Exception {
		until(() -> indexOf(prefix) >= 0);
	}

	static int indexOf(String prefix) {
		synchronized (Engine.calls) {
			for (int i = 0; i < Engine.calls.size(); i++)
				if (Engine.calls.get(i).startsWith(prefix))
					return i;
		}
		return -1;
	}

	/** Runs r on the render thread and waits for it. */
	static void onRenderThread(final Runnable r) throws Exception {
		final boolean[] done = {false};
		controller.get().runOnRenderThread(() -> {
			r.run();
			done[0] = true;
		});
		until(() -> done[0]);
	}
}
