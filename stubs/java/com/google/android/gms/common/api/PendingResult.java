/*
 * Stand-in for Google Play services (see games/Games.java): the in-memory service answers at once;
 * a callback receives the answer on the main looper, await returns it; like the service's own, await
 * refuses to block the UI thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
	private final R result_;

	public PendingResult(R result) { result_ = result; }

	public R await() {
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("await must not be called on the UI thread");
		return result_;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() { callback.onResult(result_); }
		});
	}
}
