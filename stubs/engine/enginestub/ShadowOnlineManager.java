/* Part of the native engine's stand-in (see Engine): OnlineManager's natives. */
package enginestub;

import com.talrolio.engine.library.OnlineManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback only records its call; the data array is kept in Engine.bytes, with its length
 * recorded.
 */
@Implements(OnlineManager.class)
public class ShadowOnlineManager {
	@Implementation protected static void nativeLoadFromCloudNoDataCallback(boolean success) {
		Engine.record("nativeLoadFromCloudNoDataCallback", success);
	}
	@Implementation protected static void nativeLoadFromCloudWithDataCallback(boolean success, byte[] data) {
		Engine.bytes = data;
		Engine.record("nativeLoadFromCloudWithDataCallback", success, data.length);
	}
	@Implementation protected static void nativeLeaderboardFinished(boolean success, int requestID) {
		Engine.record("nativeLeaderboardFinished", success, requestID);
	}
	@Implementation protected static void nativeLeaderboardAddEntry(int index, String name, int score, boolean isYou, int requestID) {
		Engine.record("nativeLeaderboardAddEntry", index, name, score, isYou, requestID);
	}
}
