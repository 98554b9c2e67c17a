/*
 * Passes GLSurfaceView's render-thread callbacks on to the native engine and uploads bitmaps as
 * textures for it. Each frame calls the activity's update before the native draw. Texture upload
 * takes the ES 2.0 or ES 1.x path according to the flag given at construction, which must match
 * the context version the view created.
 */
package com.talrolio.engine.library;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineRenderer implements GLSurfaceView.Renderer {
	private final libActivity activity_;
	private final boolean useGL2_;

	public EngineRenderer(libActivity activity, boolean useGL2) {
		activity_ = activity;
		useGL2_ = useGL2;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeSurfaceCreated();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeSurfaceChanged(width, height);
	}

	public void onDrawFrame(GL10 gl) {
		// update runs before the native draw, so whatever it does on the render thread is done
		// before each frame is drawn.
		activity_.update();
		nativeDrawFrame();
	}

	/**
	 * Render thread only: uploads the bitmap to a new texture and returns its name.
	 */
	public int convertBitmapToGLTexture(Bitmap bitmap) {
		// glGenTextures writes the new name into this one-element array.
		int[] textures = new int[1];
		// With mipmaps the minifying filter blends between levels; without, it is plain linear,
		// since a mipmap filter on a texture with no levels would leave it incomplete.
		boolean mipmaps = libActivity.canUseMipmaps();
		if (useGL2_) {
			GLES20.glGenTextures(1, textures, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, mipmaps ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// ES 2.0 builds the levels after level 0 has been uploaded, the reverse of the ES 1.1
			// order below.
			if (mipmaps)
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		} else {
			GLES10.glGenTextures(1, textures, 0);
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, mipmaps ? GLES10.GL_LINEAR_MIPMAP_LINEAR : GLES10.GL_LINEAR);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
			// ES 1.1 builds the mipmaps while the level 0 image is uploaded
			if (mipmaps)
				GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP, GLES10.GL_TRUE);
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		// The new texture is left bound to GL_TEXTURE_2D.
		return textures[0];
	}

	private static native void nativeSurfaceCreated();
	private static native void nativeSurfaceChanged(int width, int height);
	private static native void nativeDrawFrame();
}
