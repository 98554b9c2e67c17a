/* Part of the native engine's stand-in (see Engine): AdvertManager's natives. */
package enginestub;

import com.talrolio.engine.library.AdvertManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdvertManager.class)
public class ShadowAdvertManager {
	@Implementation protected static void nativeVideoAdvertFinished(boolean rewarded) { Engine.record("nativeVideoAdvertFinished", rewarded); }
}
