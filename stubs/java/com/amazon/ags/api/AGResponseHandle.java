/* Stand-in for Amazon GameCircle (see AmazonGamesClient): an answer, given to its callback on the main looper. */
package com.amazon.ags.api;

import android.os.Handler;
import android.os.Looper;

public class AGResponseHandle<T> {
	private final T response_;

	public AGResponseHandle(T response) { response_ = response; }

	public void setCallback(final AGResponseCallback<T> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { callback.onComplete(response_); }
		});
	}
}
