/* Part of the native engine's stand-in (see Engine): libActivity's natives. */
package enginestub;

import com.talrolio.engine.library.libActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each native records its call in Engine; answers come from Engine's settable fields, and arrays
 * handed in stay in Engine.bytes or Engine.pixels.
 */
@Implements(libActivity.class)
public class ShadowLibActivity extends ShadowActivity {
	/**
	 * Copies at most buffer.length bytes; a buffer longer than saveData keeps its tail unchanged.
	 */
	@Implementation protected static void nativeOFStreamRead(byte[] buffer) {
		Engine.record("nativeOFStreamRead", buffer.length);
		System.arraycopy(Engine.saveData, 0, buffer, 0, Math.min(buffer.length, Engine.saveData.length));
	}
	@Implementation protected static int nativeOFStreamSize() {
		Engine.record("nativeOFStreamSize");
		return Engine.saveData.length;
	}
	@Implementation protected static void nativeIFStream(byte[] buffer, int size) {
		Engine.bytes = buffer;
		Engine.record("nativeIFStream", size);
	}
	@Implementation protected static boolean nativeTextureFromStringCallback(byte[] data, int textWidth, int textHeight, int texWidth, int texHeight) {
		Engine.bytes = data;
		Engine.record("nativeTextureFromStringCallback", textWidth, textHeight, texWidth, texHeight);
		return Engine.textureFromStringAccepted;
	}
	@Implementation protected static void nativeTextureData(int[] data, int wx, int wy, int format) {
		Engine.pixels = data;
		Engine.record("nativeTextureData", wx, wy, format);
	}
	@Implementation protected void nativeSetOrientationDegrees(int orientation) { Engine.record("nativeSetOrientationDegrees", orientation); }
	@Implementation protected static void nativeHandleAlertOption(int option) { Engine.record("nativeHandleAlertOption", option); }
	@Implementation protected void nativeInit() { Engine.record("nativeInit"); }
	@Implementation protected void nativeDone() { Engine.record("nativeDone"); }
	@Implementation protected boolean nativeDoesPreferLandscape() {
		Engine.record("nativeDoesPreferLandscape");
		return Engine.prefersLandscape;
	}
	@Implementation protected boolean nativeHandleBack() {
		Engine.record("nativeHandleBack");
		return Engine.handlesBack;
	}
	@Implementation protected boolean nativeHandleMenu() {
		Engine.record("nativeHandleMenu");
		return Engine.handlesMenu;
	}
	@Implementation protected void nativePassFlags(String flags) { Engine.record("nativePassFlags", flags); }
}
