/*
 * Connects native game code to one of two online game services, Amazon GameCircle or Google Play
 * Games, which start() picks at runtime. onlineServiceType_ records which provider became active,
 * and every leaderboard, achievement and cloud method branches on it. While it is still
 * ONLINE_SERVICE_NONE, those methods do nothing or return false. A request to show leaderboards or
 * achievements while Google is signed out is stored in googleRequestAfterSignIn_ and replayed by
 * onSignInSucceeded(). Score queries and cloud loads report back asynchronously through the static
 * native methods. Cloud saves use a Google snapshot that is opened and conflict-resolved off the
 * UI thread, or a single Whispersync string named "gameData".
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.Score;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.amazon.ags.constants.LeaderboardFilter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.util.EnumSet;


public class OnlineManager implements GameHelper.GameHelperListener {

    private final static String TAG="onlineManager";

    /**
     * Static, so every instance shares it and each construction replaces it. The anonymous
     * runnables and callbacks read it when they run, not when they were created.
     */
    private static libActivity      activity_ = null;
    private        OnlineManager    onlineManager_ = null;
    
    //AMAZON_BEGIN
    private AmazonGames       amazonGames_ = null;
    /**
     * Cleared to empty when a GameCircle sign-in succeeds, and filled only when the local-player
     * request completes without error. The score loop treats null or empty as "no match", so no
     * entry is flagged as the player's own until then.
     */
    private String            amazonPlayerID_ = null;
    /**
     * Assigned only in onServiceReady. The Whispersync listener, loadFromCloud and saveToCloud all
     * fetch its "gameData" string, which is only reached once the GameCircle provider is active.
     */
    private GameDataMap       amazonGameDataMap_ = null;
    /**
     * Set by the Whispersync listener. It is cleared by start() and by a GameCircle loadFromCloud
     * that consumes it, and anyExternalCloudChanges reports it to callers.
     */
    private boolean           externalCloudChanges_ = false;
    /**
     * Set to true each time a Whispersync conflict is settled in favour of the cloud value.
     */
    private boolean           cloudConflictDetected_ = false;
    //AMAZON_END

    protected GameHelper      googleHelper_=null;
    /**
     * Set by onSignInSucceeded, or to empty when Google returns no current player. The score
     * callback compares each score holder against it to mark the player's own row.
     */
    private   String          googlePlayerID_=null;
    /**
     * Only meaningful while googleRequestAfterSignIn_ is GOOGLE_REQUEST_LEADERBOARD; it holds the
     * leaderboard ID to open after sign-in.
     */
    private   String          googleRequestString_;
    /**
     * Holds one of the GOOGLE_REQUEST_* codes. onSignInSucceeded replays it and resets it to
     * GOOGLE_REQUEST_NONE, and signIn() also resets it.
     */
    private   int             googleRequestAfterSignIn_ = 0;

    /**
     * Becomes true once Google services prove available or GameCircle reports ready. Nothing in
     * this class sets it back to false.
     */
    private boolean           leaderboardsAchievementsActive_;

    /**
     * These values serve both as startActivityForResult request codes and as pending-request
     * markers. onActivityResult recognises its own views by the codes 1 to 3.
     */
    public static final int   GOOGLE_REQUEST_NONE = 0;
    public static final int   GOOGLE_REQUEST_LEADERBOARD = 1;
    public static final int   GOOGLE_REQUEST_ACHIEVEMENTS = 2;
    public static final int   GOOGLE_REQUEST_ALL_LEADERBOARDS = 3;

    public enum               OnlineServiceType {
                                    ONLINE_SERVICE_NONE,
                                    ONLINE_SERVICE_GAMECIRCLE,
                                    ONLINE_SERVICE_GOOGLE
                              }

    /**
     * Written from a UI-thread runnable in start() and from GameCircle's onServiceReady callback,
     * so it can change some time after start() has returned.
     */
    OnlineServiceType         onlineServiceType_;

    /**
     * Creates the Google helper for both the games and snapshot clients whatever provider is
     * chosen later, because setSignInMessages and onActivityResult use it without checking the
     * provider.
     */
    public OnlineManager(Context context,libActivity thisActivity) {

        activity_=thisActivity;
        onlineManager_=this;
        
        leaderboardsAchievementsActive_ = false;
        
        onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_NONE;
       
            googleHelper_ = new GameHelper(activity_, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_SNAPSHOT);
            googleHelper_.enableDebugLog(true);
            // Passes this object as the helper's GameHelperListener; its onSignInSucceeded and
            // onSignInFailed methods are implemented below.
            googleHelper_.setup(this);
    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null,
     * and also when that network is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)activity_.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    } 
    
    /**
     * The fallback is the four-letter text "null", not a null reference, so callers always receive
     * a string.
     */
    public String getCurrentLeaderboardsAchievementsProvider() {
        return ( onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) ? "gamecircle" :
               ( (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) ? "google" : "null" );
    }

    /**
     * Only Google has stop work here; a GameCircle or unset provider makes this a no-op.
     */
    public void close() {
        if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
            googleHelper_.onStop();
        }
    }

    /**
     * Any serviceID other than "gamecircle" or "google" leaves the provider at NONE. Both sign-in
     * paths finish asynchronously, so the provider type is not set when this method returns.
     */
    public void start(String serviceID) {

        // Cleared first so cloud changes flagged in an earlier session are not reported as new.
        externalCloudChanges_ = false;

        // String.matches must match the whole string, and these patterns contain no regex
        // metacharacters, so only the exact words are accepted.
        if (serviceID.matches("gamecircle")) {
            amazonSignIn();
        } else if (serviceID.matches("google")) {
            activity_.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    // Any code other than ConnectionResult.SUCCESS leaves the provider at NONE and
                    // leaderboards inactive; the code is only logged.
                    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity_.getApplicationContext());
                    Log.v(TAG,"Google services errorCode (0=success) "+errorCode);
                    if (errorCode == ConnectionResult.SUCCESS) {
                        leaderboardsAchievementsActive_ = true;
                        onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_GOOGLE;
                        // The helper is started with the activity before auto sign-in is
                        // attempted. Auto sign-in does not force a prompt the way a user-initiated
                        // sign-in does.
                        googleHelper_.onStart(activity_);
                        googleHelper_.beginAutoSignInIfAllowed();
                    }
                }
            });
        }
    }

    //AMAZON_BEGIN
    void amazonSignIn()
    {
        // GameCircle setup is posted to the UI thread. The provider switches only inside
        // onServiceReady, so calls made before that callback still see the earlier provider type.
        activity_.runOnUiThread(new Runnable(){
            @Override public void run() {
                Log.i(TAG, "Requesting AGS services");

                // Requests achievements, leaderboards and Whispersync, the three GameCircle
                // features this class calls later.
                EnumSet<AmazonGamesFeature> myGameFeatures =
                 EnumSet.of(AmazonGamesFeature.Achievements,
                 AmazonGamesFeature.Leaderboards,
                 AmazonGamesFeature.Whispersync);

                AmazonGamesClient.initialize(activity_, new AmazonGamesCallback() {
                    @Override public void onServiceReady(AmazonGamesClient amazonGamesClient) {
                        Log.i(TAG, "AGS: service ready");
                        
                        // amazonGames_ must be set before the provider type changes, because every
                        // GameCircle branch dereferences it once the type reads GAMECIRCLE.
                        amazonGames_ = amazonGamesClient;
                        leaderboardsAchievementsActive_ = true;
                        onlineServiceType_ = OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE;
                        amazonGameDataMap_ = AmazonGamesClient.getWhispersyncClient().getGameData();
                        
                        AmazonGamesClient.getWhispersyncClient().setWhispersyncEventListener(
                                new WhispersyncEventListener() {
                                    @Override
                                    public void onNewCloudData() {
                                        Log.i(TAG, "GAMECIRCLE New cloud data");
                                        SyncableDeveloperString gameData =
                                        amazonGameDataMap_.getDeveloperString("gameData");
                                        // A conflict is settled by adopting the cloud value, which
                                        // overwrites the local unsynced string, then marking it
                                        // resolved.
                                        if (gameData.inConflict()) {
                                            Log.i(TAG, "GAMECIRCLE in conflict");
                                            gameData.setValue(gameData.getCloudValue());
                                            gameData.markAsResolved();
                                            cloudConflictDetected_ = true;
                                        }
                                        // Set whether or not there was a conflict, so the next
                                        // loadFromCloud reloads the freshly arrived data.
                                        externalCloudChanges_ = true;
                                    }
                                    @Override
                                    public void onDataUploadedToCloud() {
                                        Log.i(TAG, "GAMECIRCLE OnDataUploadedToCloud");
                                        SyncableDeveloperString gameData =
                                        amazonGameDataMap_.getDeveloperString("gameData");
                                        // After an upload, external changes are flagged only when
                                        // a conflict replaced the local value.
                                        if (gameData.inConflict()) {
                                            Log.i(TAG, "GAMECIRCLE in conflict");
                                            gameData.setValue(gameData.getCloudValue());
                                            gameData.markAsResolved();
                                            cloudConflictDetected_ = true;
                                            externalCloudChanges_ = true;
                                        }
                                        // synchronize is requested again after every upload
                                        // notification, whether or not a conflict was just
                                        // resolved.
                                        AmazonGamesClient.getWhispersyncClient().synchronize();
                                    }
                                }
                        );
                        // finds the local player, whose own scores are then marked
                        onSignInSucceeded();
                    }

                    // Only logs. The provider stays as it was, so GameCircle features remain off
                    // after a failed start.
                    @Override public void onServiceNotReady(AmazonGamesStatus amazonGamesStatus) {
                        switch (amazonGamesStatus) {
                            case CANNOT_BIND: Log.i(TAG, "AGS: cannot bind. Network unavailable"); break;
                            case CANNOT_AUTHORIZE: Log.i(TAG, "AGS: cannot authorize"); break;
                            case NOT_AUTHORIZED: Log.i(TAG, "AGS: device not registered with account"); break;
                            case NOT_AUTHENTICATED: Log.i(TAG, "AGS: disable Amazon Game Services in UI"); break;
                            default: break;
                        }
                    }
                }, myGameFeatures);
                
                AmazonGamesClient.getWhispersyncClient().synchronize();
            }
        });
    }

    /**
     * Only GameCircle has work to do here: any pending Whispersync changes are flushed when the
     * game pauses.
     */
    public void pause() {
        if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            AmazonGamesClient.getWhispersyncClient().flush();
        }        
    }

    //AMAZON_END

    public boolean areLeaderboardsAchievementsSupported() {
        return leaderboardsAchievementsActive_;
    }

    /**
     * No terms step exists for either provider, so this always returns true and
     * askUserToAcceptProviderTerms does nothing.
     */
    public boolean hasUserAcceptedProviderTerms() {
        return true;
    }

    public void askUserToAcceptProviderTerms() {
        
    }

    /**
     * Forwarded to the Google helper whatever provider is active; only Google's sign-in uses these
     * messages.
     */
    public void setSignInMessages(String signingInMessage,String signingOutMessage,String signingInErrorMessage) {
        googleHelper_.setSigningInMessage(signingInMessage);
        googleHelper_.setSigningOutMessage(signingOutMessage);
        googleHelper_.setSignInErrorMessage(signingInErrorMessage);
    }

    /**
     * Only Google has a signed-out state here. GameCircle and an unset provider both report true,
     * so true does not mean a service is reachable.
     */
    public boolean isSignedIn() {
        return (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) ? googleHelper_.isSignedIn() : true;
    }

    /**
     * Clearing the pending request first means a sign-in started here opens no leaderboard or
     * achievement view once it succeeds.
     */
    public void signIn(final boolean userInitiated) {
        if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
            activity_.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    googleRequestAfterSignIn_ = GOOGLE_REQUEST_NONE;
                    if (userInitiated) {
                        googleHelper_.beginUserInitiatedSignIn();
                    } else {
                        googleHelper_.beginAutoSignInIfAllowed();
                    }
                }
            });
        }
    }

    public void signOut() {
        if (onlineServiceType_==OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
            activity_.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    googleHelper_.signOut();
                }
            });
        }

    }

    /**
     * Returns "" for GameCircle, for an unset provider, when Google is signed out, and when Google
     * returns no current player. The player lookup is called twice, once to null-check and once to
     * read the name.
     */
    public String getSignedInUsername() {

        if (onlineServiceType_==OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
            if (googleHelper_.isSignedIn()) {
                if (Games.Players.getCurrentPlayer(googleHelper_.getApiClient()) != null) {
                    return Games.Players.getCurrentPlayer(googleHelper_.getApiClient()).getDisplayName();
                }
            }
        }
        return "";
    }

    /**
     * Called by the Google helper after sign-in and directly by GameCircle's onServiceReady. For
     * example, showLeaderboard("abc") while signed out stores code 1 and "abc"; the sign-in then
     * lands here and opens leaderboard "abc" with request code 1.
     */
    public void onSignInSucceeded() {
        if ( (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && googleHelper_.isSignedIn()) {

            Player player = Games.Players.getCurrentPlayer(googleHelper_.getApiClient());
            if (player != null) {
                googlePlayerID_ = player.getPlayerId();
            }
            else {
                // An empty ID makes the score callback flag no row as the player's own.
                googlePlayerID_ = "";
            }
            // The pending request is replayed once, then cleared so a later sign-in opens nothing.
            if (googleRequestAfterSignIn_ == GOOGLE_REQUEST_ALL_LEADERBOARDS) {
                activity_.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleHelper_.getApiClient()),GOOGLE_REQUEST_ALL_LEADERBOARDS);
            } else if (googleRequestAfterSignIn_ == GOOGLE_REQUEST_LEADERBOARD) {
                String leaderboardID = googleRequestString_;
                activity_.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleHelper_.getApiClient(),leaderboardID),GOOGLE_REQUEST_LEADERBOARD);
            } else if (googleRequestAfterSignIn_ == GOOGLE_REQUEST_ACHIEVEMENTS) {
                activity_.startActivityForResult(Games.Achievements.getAchievementsIntent(googleHelper_.getApiClient()),GOOGLE_REQUEST_ACHIEVEMENTS);
            }
            googleRequestAfterSignIn_ = GOOGLE_REQUEST_NONE;
        } else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            // Cleared before the asynchronous lookup so an ID from an earlier sign-in is not
            // matched while the request is pending. On error it stays empty.
            amazonPlayerID_ = "";
            AmazonGamesClient.getInstance().getPlayerClient().getLocalPlayer().setCallback(new AGResponseCallback<RequestPlayerResponse>() {
                @Override
                public void onComplete(RequestPlayerResponse result) {
                    if (!result.isError()) {
                        amazonPlayerID_ = result.getPlayer().getPlayerId();
                    }
                }
            });
        }
    }

    /**
     * Leaves googleRequestAfterSignIn_ untouched, so a queued view still opens after a later
     * successful sign-in unless signIn() clears it first.
     */
    public void onSignInFailed() {

    }

    protected void onActivityResult(int request,int response,Intent intent) {
        // Request codes 1 to 3 are kept away from googleHelper_ while Google is the provider. Any
        // other activity started with one of those codes would have its result dropped here. A
        // reconnect-required response from these views disconnects the API client, so isSignedIn()
        // is expected to turn false afterwards.
        if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && 
            ((request == GOOGLE_REQUEST_ALL_LEADERBOARDS) || (request == GOOGLE_REQUEST_LEADERBOARD) || (request == GOOGLE_REQUEST_ACHIEVEMENTS))) {
            // This is returning from the leaderboards or achievements view
            if ( (googleHelper_.getApiClient() != null) && (response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)) {
                googleHelper_.getApiClient().disconnect();
            }
        } else {
            // When GameCircle or no provider is active, codes 1 to 3 are forwarded to the helper
            // like any other request code.
            googleHelper_.onActivityResult(request, response, intent);
        }
    }

    /**
     * GameCircle shows its own overlay. Google opens the all-leaderboards view when signed in;
     * otherwise it queues the view and starts a user-initiated sign-in, and onSignInSucceeded
     * opens the view later.
     */
    public void showLeaderboards() {

        if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            //AMAZON_BEGIN
            LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
            lbClient.showLeaderboardsOverlay();
            //AMAZON_END
        } else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
            if (googleHelper_.isSignedIn()) {
                activity_.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleHelper_.getApiClient()),GOOGLE_REQUEST_ALL_LEADERBOARDS);
            } else {
                // The pending code is stored before the sign-in runnable is posted, so
                // onSignInSucceeded always sees it.
                googleRequestAfterSignIn_ = GOOGLE_REQUEST_ALL_LEADERBOARDS;
                activity_.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        googleHelper_.beginUserInitiatedSignIn();
                    }
                });
            }
        } 
    }

    /**
     * The Google branch matches showLeaderboards, but it also stores the ID. A later queued
     * request of another kind replaces the code and leaves this string in place.
     */
    public void showLeaderboard(String leaderboardID) {
        if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            //AMAZON_BEGIN
            Log.i(TAG, "Launching gamecircle leaderboard " + leaderboardID);
            LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
            lbClient.showLeaderboardOverlay(leaderboardID);
            //AMAZON_END
        } else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
            if (googleHelper_.isSignedIn()) {
                activity_.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(googleHelper_.getApiClient(),leaderboardID),GOOGLE_REQUEST_LEADERBOARD);
            } else {
                googleRequestAfterSignIn_ = GOOGLE_REQUEST_LEADERBOARD;
                googleRequestString_ = leaderboardID;
                activity_.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        googleHelper_.beginUserInitiatedSignIn();
                    }
                });
            }
        } 
    }

    /**
     * GameCircle scores are always submitted. A Google score while signed out is dropped rather
     * than queued for after sign-in.
     */
    public void setLeaderboardScore(String leaderboardID,int score) {
        if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            //AMAZON_BEGIN
            Log.i(TAG, "Submitting score " + score + " to leaderboard " + leaderboardID);
            LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
            lbClient.submitScore(leaderboardID, score);
            //AMAZON_END
        } else if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && (googleHelper_.isSignedIn())) {
            if (googleHelper_.isSignedIn()) {
                Games.Leaderboards.submitScore(googleHelper_.getApiClient(),leaderboardID,score);
            }
        } 
    }

    /**
     * Per request, nativeLeaderboardAddEntry is called once per returned row and then
     * nativeLeaderboardFinished is called once. requestID is passed back unchanged so the native
     * side can match the replies.
     */
    public static native void nativeLeaderboardFinished(boolean success,int requestID); 
    public static native void nativeLeaderboardAddEntry(int index,String name,int score,boolean isYou,int requestID);


    /**
     * requestID is captured for both Google score queries. A non-OK status gives Finished(false).
     * Zero rows gives Finished(true) with no entries. Otherwise each row is sent and then
     * Finished(true). The result buffer is released in every case.
     */
    ResultCallback< Leaderboards.LoadScoresResult> googleGetScoresLoadedResultCallback(final int requestID) {
        return new ResultCallback<Leaderboards.LoadScoresResult>() {
            @Override
            public void onResult(Leaderboards.LoadScoresResult scoreResult) {
                // process scoreResult
                int statusCode = scoreResult.getStatus().getStatusCode();
                if (statusCode != GamesStatusCodes.STATUS_OK) {
                    nativeLeaderboardFinished(false,requestID);
                } else {
                    if (scoreResult.getScores().getCount() == 0) {
                        nativeLeaderboardFinished(true,requestID);
                    } else {
                        for (int p=0; p < scoreResult.getScores().getCount(); p++) {
                            LeaderboardScore score = scoreResult.getScores().get(p);
                            String name = score.getScoreHolderDisplayName();
                            // getRawScore and getRank return long and are narrowed to int here.
                            int scoreValue = (int)score.getRawScore();
                            // The rank is what is passed as the index argument of
                            // nativeLeaderboardAddEntry.
                            int rank = (int)score.getRank();
                            boolean playerScore = false;

                            Player scorePlayer = score.getScoreHolder();
                            if (scorePlayer != null) {
                                // A null or empty googlePlayerID_ skips the comparison, so
                                // playerScore stays false.
                                if ( (scorePlayer.getPlayerId() != null ) && 
                                     (googlePlayerID_ != null ) && (googlePlayerID_.length() > 0) ) {
                                    if (scorePlayer.getPlayerId().compareTo(googlePlayerID_) == 0) {
                                        playerScore = true;
                                    }
                                }
                            }

                            nativeLeaderboardAddEntry(rank,name,scoreValue,playerScore,requestID);
                        }
                        nativeLeaderboardFinished(true,requestID);
                    }
                }
                // Releasing the result frees the score buffer; it runs after every row has been
                // read.
                scoreResult.release();
            }
        };
    }

    /**
     * If Google is not signed in, or no provider is active, neither branch runs and no native
     * callback is made for requestID.
     */
    public void retrieveLeaderboardTopScores(String leaderboardID,int maxResults,boolean friendsOnly,boolean thisPeriodOnly,final int requestID) {
        Log.i(TAG,"Attempt to retrieve top scores "+onlineServiceType_+" "+leaderboardID);

        if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && (googleHelper_.isSignedIn())) {
            int       timeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
            int       collection = LeaderboardVariant.COLLECTION_PUBLIC;
            // thisPeriodOnly chooses the daily time span and friendsOnly chooses the social
            // collection; without them the query is all-time and public.
            if (thisPeriodOnly) timeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
            if (friendsOnly) collection = LeaderboardVariant.COLLECTION_SOCIAL;

            // Google scores are capped at 25 per request, so a maxResults of 50 asks for 25. The
            // around-player query below is capped the same way.
            maxResults=Math.min(25,maxResults);

            ResultCallback<Leaderboards.LoadScoresResult> lsrc = googleGetScoresLoadedResultCallback(requestID);

            // The final true asks Google to reload the scores rather than use cached ones.
            PendingResult<Leaderboards.LoadScoresResult> result =Games.Leaderboards.loadTopScores(googleHelper_.getApiClient(),
                                                                               leaderboardID,
                                                                               timeSpan,
                                                                               collection,
                                                                               maxResults,
                                                                               true);
            result.setResultCallback(lsrc);  
                                              
            
        } else if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE)) {
            //AMAZON_BEGIN
            LeaderboardsClient lbClient = amazonGames_.getLeaderboardsClient();
            // GameCircle filters only on friendsOnly. thisPeriodOnly is not used on this path and
            // the filter is always all-time.
            LeaderboardFilter filter = LeaderboardFilter.GLOBAL_ALL_TIME;
            if (friendsOnly) {
                filter = LeaderboardFilter.FRIENDS_ALL_TIME;
                Log.i(TAG,"Friends only\n");
            } else {
                Log.i(TAG,"All time\n");
            }
            // The cap is 100, so a maxResults of 150 becomes 100. The copy is final so the
            // anonymous callback can capture it.
            maxResults = Math.min(100,maxResults);
            final int fMaxResults = maxResults;
            lbClient.getScores(leaderboardID, filter).setCallback(new AGResponseCallback<GetScoresResponse>() {
                @Override
                public void onComplete(GetScoresResponse result) {
                    if (result.isError()) {
                        nativeLeaderboardFinished(false,requestID);
                    } else {
                        if (result.getNumScores() == 0) {
                            nativeLeaderboardFinished(true,requestID);
                        } else {
                            for (int p=0; p < result.getNumScores(); p++) {
                                // Every score is returned but only the first fMaxResults are sent.
                                // With 120 scores and a cap of 100, indexes 100 to 119 are
                                // skipped, and Finished is still sent once.
                                if (p < fMaxResults) {
                                    Score score = result.getScores().get(p);
                                    String name = score.getPlayer().getAlias();
                                    int    scoreValue = (int)score.getScoreValue();
                                    int    rank = score.getRank();
                                    boolean playerScore = false;

                                    com.amazon.ags.api.player.Player scorePlayer = score.getPlayer();
                                    if (scorePlayer != null) {
                                        if ( (scorePlayer.getPlayerId() != null ) && 
                                             (amazonPlayerID_ != null ) && (amazonPlayerID_.length() > 0) ) {
                                            if (scorePlayer.getPlayerId().compareTo(amazonPlayerID_) == 0) {
                                                playerScore = true;
                                            }
                                        }
                                    }
                                    
                                    nativeLeaderboardAddEntry(rank,name,scoreValue,playerScore,requestID);
                                }
                            }
                            nativeLeaderboardFinished(true,requestID);
                        }
                    }
                }
            });
            //AMAZON_END
        }
    }

    /**
     * Only Google is served here. GameCircle or an unset provider gets no callback for requestID.
     */
    public void retrieveLeaderboardScoresAroundPlayer(String leaderboardID,int maxResults,boolean friendsOnly,boolean thisPeriodOnly,int requestID) {
        Log.i(TAG,"Attempt to retrieve scores around player "+onlineServiceType_);
        if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && (googleHelper_.isSignedIn())) {
            int       timeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
            int       collection = LeaderboardVariant.COLLECTION_PUBLIC;
            if (thisPeriodOnly) timeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
            if (friendsOnly) collection = LeaderboardVariant.COLLECTION_SOCIAL;

            maxResults=Math.min(25,maxResults);

            ResultCallback<Leaderboards.LoadScoresResult> lsrc = googleGetScoresLoadedResultCallback(requestID);

            // Same caps, filters and callback as the top-scores query, but the page is centred on
            // the signed-in player.
            PendingResult<Leaderboards.LoadScoresResult> result =Games.Leaderboards.loadPlayerCenteredScores(googleHelper_.getApiClient(),
                                                                               leaderboardID,
                                                                               timeSpan,
                                                                               collection,
                                                                               maxResults,
                                                                               true);
            result.setResultCallback(lsrc);           
        } 
    }

    /**
     * Uses the same show-or-queue pattern as showLeaderboards.
     */
    public void showAchievements() {
       
        if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            //AMAZON_BEGIN
            AchievementsClient acClient = amazonGames_.getAchievementsClient();
            acClient.showAchievementsOverlay();
            //AMAZON_END
        } else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) {
            if (googleHelper_.isSignedIn()) {
                try {
                    activity_.startActivityForResult(Games.Achievements.getAchievementsIntent(googleHelper_.getApiClient()),GOOGLE_REQUEST_ACHIEVEMENTS);
                } catch(Exception e) {
                    Log.i(TAG,"Exception caught in show achievements");
                    // An exception while getting or starting the achievements intent disconnects
                    // the API client, as a reconnect-required result does in onActivityResult.
                    googleHelper_.getApiClient().disconnect();
                }
            } else {
                googleRequestAfterSignIn_ = GOOGLE_REQUEST_ACHIEVEMENTS;
                activity_.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        googleHelper_.beginUserInitiatedSignIn();
                    }
                });
            }
        } 
    }

    public void unlockAchievement(String achievementID) {

        if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            //AMAZON_BEGIN
            AchievementsClient acClient = amazonGames_.getAchievementsClient();
            // GameCircle unlocks by setting progress to 100 percent. A Google unlock while signed
            // out is ignored.
            acClient.updateProgress(achievementID, 100.0f);
            //AMAZON_END
        } else if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && (googleHelper_.isSignedIn())) {
            Games.Achievements.unlock(googleHelper_.getApiClient(), achievementID);
        } 
    }

    /**
     * Always false for Google. The flag is not cleared here; a GameCircle loadFromCloud clears it.
     */
    public boolean anyExternalCloudChanges() {
        if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) && externalCloudChanges_) {
            Log.i(TAG, "GAMECIRCLE: there are external changes");
            return true;
        }
        return false;
    }

    /**
     * Every cloud load that returns true is followed by exactly one of these, posted to the render
     * thread.
     */
    public static native void nativeLoadFromCloudNoDataCallback(boolean success);
    public static native void nativeLoadFromCloudWithDataCallback(boolean success,byte [] data);

    /**
     * True means one native callback will follow. Google always follows up with WithData(true) or
     * NoData(false). GameCircle answers only when external changes are flagged, with
     * WithData(true), or NoData(true) when nothing is stored. False means no callback will come.
     */
    public boolean loadFromCloud(String snapshotName) {

        if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && (googleHelper_.isSignedIn())) {

            Log.i(TAG,"OnlineManager load from cloud");

            PendingResult<Snapshots.OpenSnapshotResult> result = null;
            
            try {
                // createIfMissing is false, so a missing snapshot ends as
                // STATUS_SNAPSHOT_NOT_FOUND, then a null snapshot, then NoData(false).
                result = Games.Snapshots.open(googleHelper_.getApiClient(), snapshotName, false);
            } catch(Exception e) {
                Log.i(TAG,"Exception trying to open snapshot");
                return false;
            }
            
            if (result == null) {
                Log.i(TAG,"Could not open snapshot");
                return false;
            }
            
            final ResultCallback<Snapshots.OpenSnapshotResult> openCallback =
                new ResultCallback<Snapshots.OpenSnapshotResult>() {

                    @Override
                    public void onResult(Snapshots.OpenSnapshotResult openResult) {
                        
                        Log.i(TAG, "openSnapshot(load) onResult");
                        final Snapshot   toRead = processSnapshotOpenResult(openResult,0);

                        if (toRead != null) {
                            try {
                                //read and process byte data
                                final byte [] cloudData = toRead.getSnapshotContents().readFully();
                                // The bytes are handed to native code on the render thread, not on
                                // the background thread that read them.
                                activity_.runOnRenderThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i(TAG, "Cloud data read success");
                                            nativeLoadFromCloudWithDataCallback(true,cloudData);
                                        }
                                    });
                                // Returning skips the failure callback below, but the finally
                                // block still runs, so the snapshot is closed either way.
                                return;
                            } catch (IOException e) {
                                Log.e(TAG, "Error while reading Snapshot.", e);
                            } finally {
                                // Closes the snapshot without writing anything back, after both a
                                // successful read and an IOException.
                                Games.Snapshots.discardAndClose(googleHelper_.getApiClient(), toRead);
                            }
                        } else {
                            Log.i(TAG,"loadFromCloud no snapshot toRead");
                        }

                        // Reached when the snapshot is null or reading it threw, so the native
                        // side learns the load failed.
                        activity_.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeLoadFromCloudNoDataCallback(false);
                            }
                        });
                    }
                };

            // Resolving a conflict blocks, so the result is awaited and processed off the UI thread.
            final PendingResult<Snapshots.OpenSnapshotResult> pending = result;
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    openCallback.onResult(pending.await());
                }
            });
            
            // Returns as soon as the background work is queued; the outcome arrives only through
            // the callbacks.
            return true;
        } else if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE)) {
            // The flag is cleared before loading, so repeated calls reload only after the listener
            // flags new cloud data.
            if (externalCloudChanges_) {
                externalCloudChanges_ = false;
                Log.i(TAG,"GAMECIRCLE: loading data");
                SyncableDeveloperString gameData = amazonGameDataMap_.getDeveloperString("gameData");
                if (gameData.isSet()) {
                    Log.i(TAG,"GAMECIRCLE: loading data - string exists of length"+gameData.getValue().length());
                    // getBytes uses the platform default charset, as writeSnapshot does when
                    // saving.
                    final byte [] data = gameData.getValue().getBytes();
                    activity_.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeLoadFromCloudWithDataCallback(true,data);
                            }
                    });
                    return true;
                }
                else {
                    activity_.runOnRenderThread(new Runnable() {
                            @Override
                            public void run() {
                                // GameCircle reports success with no data when the string was
                                // never set, unlike Google's NoData(false) on failure.
                                nativeLoadFromCloudNoDataCallback(true);
                            }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No completion is reported to native code by either provider. A Google save while signed out
     * does nothing at all.
     */
    public void saveToCloud(final String dataAsString,final String snapshotName,final String description) {
        
        if ((onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && (googleHelper_.isSignedIn())) {

            Log.i(TAG,"Google save to cloud");
            
            AsyncTask<Void,Void,Snapshot> task = 
                new AsyncTask<Void,Void,Snapshot>() {
                    @Override
                    protected Snapshot doInBackground(Void... unused) {
                        
                        Log.i(TAG,"Attempting to open or create if missing "+snapshotName);
                        boolean createIfMissing = true;
                        
                        Snapshots.OpenSnapshotResult result = null;
                        
                        try {
                            // await() blocks, and so may resolving a conflict, which is why the
                            // open and its processing run in doInBackground.
                            result = Games.Snapshots.open(googleHelper_.getApiClient(),
                                snapshotName, createIfMissing).await();
                        } catch(Exception e) {
                            Log.i(TAG,"Exception trying to open snapshot for writing");
                        }
                        
                        // A null result, from an exception or otherwise, comes back as a null
                        // snapshot and is only logged in onPostExecute.
                        return processSnapshotOpenResult(result,0);
                    }

                    @Override
                    protected void onPostExecute(Snapshot toWrite) {
                        if (toWrite != null) {
                            
                            // onPostExecute runs on the UI thread. writeSnapshot does not wait for
                            // the commit it starts.
                            writeSnapshot(toWrite,dataAsString, description);
                        
                        } else {
                            Log.i(TAG,"saveToCloud no snapshot toWrite");
                        }
                    }
                };

            task.execute();
        
        } else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            Log.i(TAG,"Amazon save to cloud");
            SyncableDeveloperString gameData = amazonGameDataMap_.getDeveloperString("gameData");
            // Whispersync holds one string under "gameData"; each save replaces it and then asks
            // for a sync.
            gameData.setValue(dataAsString);
            AmazonGamesClient.getWhispersyncClient().synchronize();
        }
    }

    /**
     * Returns the snapshot to read or write, or null. Null comes from a null result, a not-found
     * status, any unlisted status, or conflicts that stay unresolved after the retry limit. A
     * conflict keeps whichever side was modified later, resolves it, and feeds the resolve result
     * back through this method, which therefore blocks and must not run on the UI thread.
     */
    Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {

        Snapshot   toProcess=null;
        // Counts run 1, 2, 3 under a persistent conflict: the first two passes resolve and
        // recurse, and the third resolves, logs failure and returns null.
        int        MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

        if (result != null) {
            retryCount++;
            
            int status = result.getStatus().getStatusCode();

            Log.i(TAG, "Snapshot open Result status: " + status);
                
            if (status == GamesStatusCodes.STATUS_OK) {
                toProcess = result.getSnapshot();
            } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
                // Contents-unavailable still returns the snapshot, so callers may read or write it
                // as if the status were OK.
                toProcess = result.getSnapshot();
            } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
                Log.i(TAG, "Snapshot not found");
            } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                // Handle conflict by keeping the most recently modified snapshot
                Snapshot snapshot = result.getSnapshot();
                Snapshot conflict = result.getConflictingSnapshot();
                Snapshot resolved = snapshot;
                // With equal timestamps the opened snapshot is kept; the conflicting one wins only
                // if it was modified strictly later.
                if (snapshot.getMetadata().getLastModifiedTimestamp() <
                    conflict.getMetadata().getLastModifiedTimestamp()) {
                    resolved = conflict;
                    }
                Log.i(TAG, "Attempting to resolve snapshot conflict");
                Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(googleHelper_.getApiClient(), result.getConflictId(), resolved).await();
                if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                    return processSnapshotOpenResult(resolveResult, retryCount);
                } else {
                    Log.e(TAG, "Could not resolve snapshot conflicts");
                }
            }

        }
        
        return toProcess;
    }

    /**
     * Replaces the whole contents with the string's bytes and changes only the description in the
     * metadata. commitAndClose closes the snapshot, so toWrite must not be used afterwards.
     */
    public void writeSnapshot(Snapshot toWrite,String dataAsString,String description) {

        Log.i(TAG,"OnlineManager write to snapshot");
        
        //Change data and description, leave the rest of the metadata
        toWrite.getSnapshotContents().writeBytes(dataAsString.getBytes());
        
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
            .setDescription(description)
            .build();
        
        Games.Snapshots.commitAndClose(googleHelper_.getApiClient(),toWrite, metadataChange);
    }

    /**
     * Google needs a connected client to set the pop-up gravity; otherwise the call is skipped.
     * GameCircle always takes the position.
     */
    public void preferAchievementNotificationsAtTop() {
        if ( (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) &&
             (googleHelper_.getApiClient() != null) && googleHelper_.getApiClient().isConnected() ) {
            Games.setGravityForPopups(googleHelper_.getApiClient(),Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            amazonGames_.setPopUpLocation(PopUpLocation.TOP_CENTER);
        }
    }

    public void preferAchievementNotificationsAtBottom() {
        if ( (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GOOGLE) && 
             (googleHelper_.getApiClient() != null) && googleHelper_.getApiClient().isConnected() ) {
            Games.setGravityForPopups(googleHelper_.getApiClient(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else if (onlineServiceType_ == OnlineServiceType.ONLINE_SERVICE_GAMECIRCLE) {
            amazonGames_.setPopUpLocation(PopUpLocation.BOTTOM_CENTER);
        }
    }


    public static final int MAINSAVE_APPSTATE_KEY = 0;


}
