/* Part of the native engine's stand-in (see Engine): EngineRenderer's natives. */
package enginestub;

import com.talrolio.engine.library.EngineRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native here only records its call and arguments in Engine.
 */
@Implements(EngineRenderer.class)
public class ShadowEngineRenderer {
	@Implementation protected static void nativeSurfaceCreated() { Engine.record("nativeSurfaceCreated"); }
	@Implementation protected static void nativeSurfaceChanged(int width, int height) { Engine.record("nativeSurfaceChanged", width, height); }
	@Implementation protected static void nativeDrawFrame() { Engine.record("nativeDrawFrame"); }
}
