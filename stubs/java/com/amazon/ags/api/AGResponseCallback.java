/* Stand-in for Amazon GameCircle (see AmazonGamesClient): receives an answer. */
package com.amazon.ags.api;

public interface AGResponseCallback<T> {
	void onComplete(T result);
}
