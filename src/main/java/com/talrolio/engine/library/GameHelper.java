/*
 * Connects a GoogleApiClient for the games API, the Drive app folder or both, chosen by the
 * clients bit mask. setup must run before the other calls, which use the client and listener it
 * stores. Whether sign-in starts by itself on start is kept in shared preferences: signOut or a
 * cancelled resolution turns it off, a user-initiated sign-in turns it on. Connection results come
 * back through the callbacks, which tell the listener; a failed user-initiated attempt may first
 * go through a resolution screen whose outcome arrives in onActivityResult.
 */
package com.talrolio.engine.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to Google Play Games: builds the API client for the clients named, connects
 * on start when auto sign-in is allowed, and resolves a failed user-initiated sign-in through the
 * activity.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public interface GameHelperListener {
		void onSignInSucceeded();
		void onSignInFailed();
	}

	/**
	 * Bit flags for the constructor's mask; CLIENT_GAMES | CLIENT_SNAPSHOT, which is 3, adds both
	 * APIs.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_SNAPSHOT = 2;
	/** The request code of the sign-in resolution; OnlineManager's codes are 1 to 3. */
	static final int RC_RESOLVE = 9001;
	private static final String TAG = "GameHelper";
	private static final String AUTO_SIGN_IN_KEY = "autoSignIn";

	private final Activity activity_;
	private final int clients_;
	private final SharedPreferences preferences_;
	private GoogleApiClient apiClient_ = null;
	private GameHelperListener listener_ = null;
	private boolean debugLog_ = false;
	private boolean userInitiated_ = false;
	private String signingInMessage_ = "";
	private String signingOutMessage_ = "";
	private String signInErrorMessage_ = "";

	public GameHelper(Activity activity, int clients) {
		activity_ = activity;
		clients_ = clients;
		// A private preferences file, so the auto sign-in choice lasts across launches.
		preferences_ = activity.getSharedPreferences("GameHelper", Activity.MODE_PRIVATE);
	}

	public void enableDebugLog(boolean enabled) { debugLog_ = enabled; }

	private void debugLog(String message) {
		if (debugLog_)
			Log.d(TAG, message);
	}

	public void setup(GameHelperListener listener) {
		listener_ = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity_, this, this);
		// A mask of 2 skips this test and adds only Drive with its app-folder scope.
		if ((clients_ & CLIENT_GAMES) != 0)
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		if ((clients_ & CLIENT_SNAPSHOT) != 0)
			builder.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER);
		apiClient_ = builder.build();
	}

	public GoogleApiClient getApiClient() { return apiClient_; }

	public boolean isSignedIn() { return apiClient_ != null && apiClient_.isConnected(); }

	public void setSigningInMessage(String message) { signingInMessage_ = message; }
	public void setSigningOutMessage(String message) { signingOutMessage_ = message; }
	public void setSignInErrorMessage(String message) { signInErrorMessage_ = message; }

	private void showMessage(String message) {
		if (message != null && message.length() > 0)
			Toast.makeText(activity_, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True until something stores false, so the first launch signs in by itself.
	 */
	private boolean isAutoSignInAllowed() { return preferences_.getBoolean(AUTO_SIGN_IN_KEY, true); }

	private void setAutoSignInAllowed(boolean allowed) { preferences_.edit().putBoolean(AUTO_SIGN_IN_KEY, allowed).apply(); }

	public void onStart(Activity activity) {
		beginAutoSignInIfAllowed();
	}

	public void onStop() {
		debugLog("onStop: disconnecting");
		if (apiClient_ != null)
			apiClient_.disconnect();
	}

	public void beginAutoSignInIfAllowed() {
		if (isAutoSignInAllowed()) {
			// Cleared so a failed automatic attempt shows no toast and starts no resolution.
			userInitiated_ = false;
			connect();
		}
	}

	public void beginUserInitiatedSignIn() {
		setAutoSignInAllowed(true);
		userInitiated_ = true;
		connect();
	}

	private void connect() {
		// Avoids a second connect and a repeated signing-in toast while a connection is up or
		// pending.
		if (apiClient_.isConnected() || apiClient_.isConnecting())
			return;
		debugLog("connecting");
		showMessage(signingInMessage_);
		apiClient_.connect();
	}

	public void signOut() {
		setAutoSignInAllowed(false);
		if (isSignedIn()) {
			showMessage(signingOutMessage_);
			// Games.signOut runs first, while the client is still connected.
			Games.signOut(apiClient_);
			apiClient_.disconnect();
		}
	}

	public void onConnected(Bundle connectionHint) {
		debugLog("connected");
		listener_.onSignInSucceeded();
	}

	public void onConnectionSuspended(int cause) {
		debugLog("connection suspended " + cause);
		// A suspended connection is simply opened again.
		apiClient_.connect();
	}

	public void onConnectionFailed(ConnectionResult result) {
		debugLog("connection failed " + result.getErrorCode());
		// Only a user-initiated attempt with a resolution opens the resolution screen; automatic
		// ones fail quietly to the listener.
		if (userInitiated_ && result.hasResolution()) {
			try {
				result.startResolutionForResult(activity_, RC_RESOLVE);
				// Returning here leaves the outcome to onActivityResult instead of reporting a
				// failure now.
				return;
			} catch (Exception e) {
				Log.e(TAG, "can't start the resolution " + e);
			}
		}
		signInFailed();
	}

	/** The result of the sign-in resolution: OK connects again, anything else fails. */
	public void onActivityResult(int request, int response, Intent data) {
		if (request != RC_RESOLVE)
			return;
		if (response == Activity.RESULT_OK) {
			// userInitiated_ is still set, so a second failure may start another resolution.
			connect();
		} else {
			// A cancelled or failed resolution turns auto sign-in off, so later starts don't try
			// again.
			setAutoSignInAllowed(false);
			signInFailed();
		}
	}

	private void signInFailed() {
		// The error toast is for user attempts only; the listener hears every failure.
		if (userInitiated_)
			showMessage(signInErrorMessage_);
		listener_.onSignInFailed();
	}
}
