/* Part of the native engine's stand-in (see Engine): PurchaseManager's natives. */
package enginestub;

import com.talrolio.engine.library.PurchaseManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PurchaseManager.class)
public class ShadowPurchaseManager {
	@Implementation protected static void nativePurchaseResult(String itemID, boolean success) { Engine.record("nativePurchaseResult", itemID, success); }
}
