package com.talrolio.engine.library;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class EngineGLSurfaceView extends GLSurfaceView {
	private final libActivity activity_;
	private final EngineRenderer renderer_;
	private volatile boolean dimUI_ = false;

	public EngineGLSurfaceView(Context context, libActivity activity, boolean useGL2) {
		super(context);
		activity_ = activity;
		if (useGL2)
			setEGLContextClientVersion(2);
		setPreserveEGLContextOnPause(libActivity.canPreserveGLcontext());
		renderer_ = new EngineRenderer(activity, useGL2);
		setRenderer(renderer_);
		// keys only reach a focused view
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public EngineRenderer GetRenderer() {
		return renderer_;
	}

	/**
	 * Called from the engine's thread; the system UI is changed on the UI thread.
	 */
	public void setDimUI(boolean dim) {
		dimUI_ = dim;
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}

	/** UI thread only. */
	public void updateUI() {
		setSystemUiVisibility(dimUI_ ? View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_VISIBLE);
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		libActivity.inputManager_.onTouchEvent(event);
		return true;
	}

	/** BACK and MENU go on to the activity, which asks the engine (nativeHandleBack, nativeHandleMenu). */
	private static boolean passesOn(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (passesOn(keyCode))
			return super.onKeyDown(keyCode, event);
		libActivity.inputManager_.onKeyEvent(keyCode, true);
		return true;
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (passesOn(keyCode))
			return super.onKeyUp(keyCode, event);
		libActivity.inputManager_.onKeyEvent(keyCode, false);
		return true;
	}
}
