/* Stand-in for Amazon GameCircle (see AmazonGamesClient): the local player. */
package com.amazon.ags.api.player;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;

public final class PlayerClient {
	public AGResponseHandle<RequestPlayerResponse> getLocalPlayer() {
		return new AGResponseHandle<RequestPlayerResponse>(new RequestPlayerResponse(AmazonGamesClient.LOCAL_PLAYER));
	}
}
