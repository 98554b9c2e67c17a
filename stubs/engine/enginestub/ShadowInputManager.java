/* Part of the native engine's stand-in (see Engine): InputManager's natives. */
package enginestub;

import com.talrolio.engine.library.InputManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each input native here only records its arguments in Engine.
 */
@Implements(InputManager.class)
public class ShadowInputManager {
	@Implementation protected static void nativeTouch(int action, int pointerId, float x, float y) { Engine.record("nativeTouch", action, pointerId, x, y); }
	@Implementation protected static void nativeKey(int keyCode, boolean down) { Engine.record("nativeKey", keyCode, down); }
	@Implementation protected static void nativeAccelerometer(float x, float y, float z) { Engine.record("nativeAccelerometer", x, y, z); }
}
