/*
 * Hosts a native game engine in one Android activity and exposes static bridge methods that native
 * code calls for audio, file input and output, textures, web views, purchases, adverts, online
 * services, dialogs, dates and telemetry. onCreate stores the activity in a static field and
 * builds the manager objects, and many static methods reach the platform through these fields, so
 * they assume onCreate has run. Lifecycle callbacks fan out to the managers and switch the game
 * between paused and running. Resuming creates the GL surface view and a full-size overlay layout
 * on first use, resumes the view and starts a 500 ms UI timer; pausing stops the timer and pauses
 * the view. Data crosses to native code as byte or int arrays, and dialog choices go back through
 * the GL view's render-thread queue.
 */
package com.talrolio.engine.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static fields let native code call in without holding an activity reference; each onCreate
 * overwrites activity_ and the manager fields, so one live instance is assumed.
 */
public class libActivity extends Activity 
{
	//***OVERLOADS***
	@Override protected void onCreate(Bundle savedInstanceState) {
		Log.i("engine_library","onCreate " + getIntent() + " this=" + this);
		super.onCreate(savedInstanceState);
		activity_ = this;
		userRequestedQuit_ = false;
		windowHasFocus_ = true;
		GLView_ = null;
		lastTimeCount_ = System.currentTimeMillis();
		nativeInit();
		
		// Extras are null when the launching intent carries none, which the check below handles.
		Bundle extras = getIntent().getExtras();
		nativePassFlags("");
		Log.v("engine_library","Model = " + Build.MODEL);
		Log.v("engine_library","SDK_INT = " + Build.VERSION.SDK_INT);
		// Models whose name contains either substring ignore the intent's flags; they get a fixed
		// flag and set amazonStreambox_, which isAmazonStreambox reports later.
		if (!Build.MODEL.contains("bueller") && !Build.MODEL.contains("AFT")) {
			if (extras!=null) {
				String flagString = extras.getString("ANDROID_FLAGS");
				if (flagString!=null)
					nativePassFlags(flagString);
			}
		} else {
			nativePassFlags("AMAZONSTREAMBOX_VERSION");
			amazonStreambox_ = true;
		}
		
		requiredScreenOrientation_ = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		if (nativeDoesPreferLandscape())
			requiredScreenOrientation_ = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		// After the lines above the value is always sensor portrait or landscape; the >=0 checks
		// only matter while it still holds its -1 default.
		if (requiredScreenOrientation_>=0)
			setRequestedOrientation(requiredScreenOrientation_);
		
		// The GL view is not set as content here; createGLViewIfNeeded does that on the first
		// resume.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		bitmapOptionsNonPremult_ = new BitmapFactory.Options();
		
		audioSystem_ = new AudioSystem(this, this);
		Log.i("engine_library","audioSystem created");
		inputManager_ = new InputManager(this, this);
		Log.i("engine_library","inputManager created");
		inputManager_.setup();
		purchaseManager_ = new PurchaseManager(this, this);
		Log.i("engine_library","purchaseManager created");
		onlineManager_ = new OnlineManager(this, this);
		Log.i("engine_library","onlineManager created");
		advertManager_ = new AdvertManager(this, this);
		Log.i("engine_library","onCreate complete");
	}
	
	/**
	 * Stops orientation events, shuts down native state, then closes the purchase, online and
	 * input managers before the superclass call.
	 */
	@Override protected void onDestroy() { 
		Log.i("engine_library","onDestroy");
		if (orientationListener_!=null)
			orientationListener_.disable();
		nativeDone();
		// Cleared because GLView_ is static: the next activity instance must build a new view for
		// its own window.
		GLView_ = null;
		
		if (purchaseManager_!=null)
			purchaseManager_.close();
		
		if (onlineManager_!=null)
			onlineManager_.close();
		
		if (inputManager_!=null) {
			inputManager_.close();
		}
		
		super.onDestroy(); 
	}
	/**
	 * Re-applies the orientation lock, pauses the input, online and advert managers, then stops
	 * the timer and pauses the GL view through pauseGameInternal before the superclass call.
	 */
	@Override protected void onPause() { 
		Log.i("engine_library","onPause");
		if (requiredScreenOrientation_>=0) {
			Log.i("engine_library","setRequestedOrientation");			
			setRequestedOrientation(requiredScreenOrientation_);
			Log.i("engine_library","after setRequestedOrientation");			
		}
		
		if (inputManager_!=null) {
			inputManager_.pause();
		}
		if (onlineManager_!=null) {
			onlineManager_.pause();
		}
		if (advertManager_!=null) {
			advertManager_.pause();
		}
		
		
		Log.i("engine_library","pausing from onPause");			
		pauseGameInternal(); 
		super.onPause(); 
	}
	/**
	 * Focus drives pausing and resuming as well as onPause and onResume: gaining focus resumes the
	 * game, creating the GL view on first use, and losing it pauses. windowHasFocus_ is stored
	 * last so onResume can tell whether the window is focused.
	 */
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("engine_library","onWindowFocusChanged "+hasFocus);			
		
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (requiredScreenOrientation_>=0)
				setRequestedOrientation(requiredScreenOrientation_);
			resumeGameInternal(); 
		} else {
			Log.i("engine_library","pausing game from windowFocusChanged");			
			pauseGameInternal(); 
		}
		
		windowHasFocus_ = hasFocus;
	}
		
	/**
	 * The game resumes here only if the window last reported focus; otherwise
	 * onWindowFocusChanged(true) resumes it when focus arrives. windowHasFocus_ starts true in
	 * onCreate, so the first onResume creates the GL view.
	 */
	@Override protected void onResume() { 
		Log.i("engine_library","onResume ");	
		super.onResume(); 
		
		if (requiredScreenOrientation_>=0) {
			setRequestedOrientation(requiredScreenOrientation_);
		}

		if (windowHasFocus_)
			resumeGameInternal(); 
		
		if (inputManager_!=null) {
			inputManager_.resume();
		}
		
		if (advertManager_!=null) {
			advertManager_.resume();
		}

	}
	
	@Override protected void onStart() { 
		super.onStart(); 
	}
	@Override protected void onStop() { 
		super.onStop(); 
	}
	/**
	 * Restores the orientation lock when the activity returns after being stopped.
	 */
	@Override protected void onRestart() {
		super.onRestart();
		if (requiredScreenOrientation_>=0)
			setRequestedOrientation(requiredScreenOrientation_);
	}
	
	
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}
  
	/**
	 * Replaces the stored intent so later getIntent calls see the newest one; ANDROID_FLAGS extras
	 * are only read in onCreate.
	 */
	public void onNewIntent(Intent intent) {
	      super.onNewIntent(intent);
	      setIntent(intent);
	}

	/**
	 * The instance that the static bridge methods use; set in onCreate only.
	 */
	private static libActivity activity_ = null;
	/**
	 * Re-applied in onPause, onResume, onRestart and on focus gain.
	 */
	private static int requiredScreenOrientation_ = -1;
	/**
	 * Static, so it survives between activity instances; nulled in onCreate and onDestroy and
	 * built lazily on resume.
	 */
	private static EngineGLSurfaceView GLView_ = null; 
	/**
	 * When true, the guarded methods below return 0, false or an empty string instead of calling
	 * the platform; this class only reads it.
	 */
	private static boolean minimizeJavaCalls_ = false;

    // Public functions:
    // ------------------------------------------------
	
	public static void systemUILowProfile(boolean dim) { if (GLView_!=null) GLView_.setDimUI(dim); }
	/**
	 * GL2 use and context preservation both require API 11 (Honeycomb) or later.
	 */
	public  static boolean isUsingGL2() 		{ return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB); }
	public  static boolean canPreserveGLcontext() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; }
	public	static boolean canUseMipmaps()	    { return true; }
	public  static boolean shouldUseSoundPoolForSounds() { return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP); }


	// Audio functions - redirect to audio system:
	public  static boolean musicPlay(String fname, boolean loop)	{ if (audioSystem_!=null) return audioSystem_.musicPlay(fname,loop); else return false; }   
	/**
	 * Each audio wrapper forwards to audioSystem_ and does nothing until onCreate has built it.
	 */
	public  static void    musicPause()	    									{ if (audioSystem_!=null) audioSystem_.musicPause(); }
	public  static void    musicResume()											{ if (audioSystem_!=null) audioSystem_.musicResume(); }
	public  static void    musicStop()												{ if (audioSystem_!=null) audioSystem_.musicStop(); }
	public  static void    musicVolume(float vol) 								{ if (audioSystem_!=null) audioSystem_.musicVolume(vol); }
	/**
	 * Returns 0 as the sound id when audioSystem_ is absent; soundPlay does the same for its
	 * result.
	 */
	public  static int     soundLoad (String fname, int priority)			    { if (audioSystem_!=null) return audioSystem_.soundLoad(fname,priority); else return 0; }
	public  static void    soundUnload(int sound_id)							{ if (audioSystem_!=null) audioSystem_.soundUnload(sound_id); }
	public  static int     soundPlay(int sound_id, float vol, float rate)		{ if (audioSystem_!=null) return audioSystem_.soundPlay(sound_id,vol,rate); else return 0; }
	public  static void    soundStop(int sound_index)							{ if (audioSystem_!=null) audioSystem_.soundStop(sound_index); }
	public  static void    soundVolume(int sound_id, float vol) 					{ if (audioSystem_!=null) audioSystem_.soundVolume(sound_id,vol); }
	public  static boolean voicePlay(String fname, boolean loop)				    { if (audioSystem_!=null) return audioSystem_.voicePlay(fname,loop); else return false; }
	public  static void    voiceStop ()											{ if (audioSystem_!=null) audioSystem_.voiceStop (); }
	public  static void    voicePause()											{ if (audioSystem_!=null) audioSystem_.voicePause(); }
	public  static void    voiceResume  ()										{ if (audioSystem_!=null) audioSystem_.voiceResume (); }
	public  static void    voiceVolume(float vol) 								{ if (audioSystem_!=null) audioSystem_.voiceVolume(vol); }
	public  static boolean videoPlay(String fname) 								{ if (audioSystem_!=null) return audioSystem_.videoPlay(fname); else return false; }

	
	
	//platform specific loading functions:
		
	private static BitmapFactory.Options bitmapOptionsNonPremult_ = null;
 
	/**
	 * Reads the asset into one array sized by available() and passes it to nativeIFStream. Any
	 * IOException, including a missing asset, is logged and returns false without calling native
	 * code. Needs activity_ set by onCreate.
	 */
	static public boolean openAsset(String fname) {
    	AssetManager am = activity_.getAssets();
    	try {
    	    // create the input stream
    		InputStream is = am.open(fname);
    	    // open the file in java land
    		int size = is.available();
    		byte[] buffer = new byte[size];
    	    is.read(buffer);
    	    is.close();
    	    // pass the data over to c land
    	    nativeIFStream(buffer,size);
    	    // all done
    	    return true;
    	} catch (IOException e) {
    	    Log.v(TAG, "openAsset fail " + fname);
    	    return false;
    	} 
    }

	/**
	 * Same transfer as openAsset but from the app's private files directory; a missing file raises
	 * FileNotFoundException, an IOException, so it returns false without logging.
	 */
	static public boolean openPlayerDataAsset(String fname) {
		try {
			FileInputStream is = activity_.openFileInput(fname);
			// open the file in java land
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// pass the data over to c land
			nativeIFStream(buffer,size);
			// all done
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Pulls bytes from native code in two steps: nativeOFStreamSize gives the length, then
	 * nativeOFStreamRead fills an array of exactly that size. MODE_PRIVATE replaces any earlier
	 * content of the named private file rather than appending.
	 */
	static public boolean savePlayerDataAsset(String fname) {
		try {
        // get the data size
			int size = nativeOFStreamSize();
			if (size>0) { //the file is only written when there is data
				// pull the data from c land
				byte [] array = new byte[size];
				nativeOFStreamRead(array);
	 	        // write to file
              FileOutputStream os = activity_.openFileOutput(fname, Context.MODE_PRIVATE);
				// The finally block closes the stream even if write or flush throws; that
				// exception then reaches the outer catch, which returns false.
				try {
					os.write(array);
					os.flush();
				} finally {
					os.close();
				}
			}
			// A size of 0 or less also returns true and leaves any existing file untouched.
			return true;
		} catch (IOException e) {
			Log.v(TAG, "savePlayerDataAsset fail");
			return false;
		}
	}
	/**
	 * Takes java.io.File paths, not names inside the private files directory used by openFileInput
	 * and openFileOutput. The setWritable results are ignored; the result is renameTo's, or false
	 * when minimizeJavaCalls_ is set.
	 */
	static public boolean renamePlayerDataAsset(String filenameOld, String filenameNew) {
		if (!minimizeJavaCalls_) {
			Log.v(TAG, "renamePlayerDataAsset " + filenameOld + " " + filenameNew);
			File fileOld = new File(filenameOld);
			fileOld.setWritable(true);
			File fileNew = new File(filenameNew);
			fileNew.setWritable(true);
			return fileOld.renameTo(fileNew); 
		}
        return false;
    }
	
	/**
	 * Deletes by name in the private files directory; returns false when no such file exists.
	 */
	static public boolean deletePlayerDataAsset(String filename) {
		return activity_.deleteFile(filename);
	}
		
	private static final String TAG = "engine_library"; 
	
	
	
	
	/**
	 * Decodes compressed image bytes with BitmapFactory and passes one ARGB int per pixel, rows of
	 * width entries, to nativeTextureData. Only the reported channel count depends on hasAlpha;
	 * the int data has the same layout either way.
	 */
	static public boolean convertLoadedTextureToPixels(byte[] imgData) {
		Bitmap bMap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
		
		int wx = bMap.getWidth();
		int wy = bMap.getHeight();
		
		if (wx>0 && wy>0)
		{
			// One int per pixel: a 64 by 32 image needs 2048 entries.
			int [] dataOut = new int[wx*wy];  
			bMap.getPixels(dataOut, 0, wx, 0, 0, wx, wy);
			// last argument is the number of channels
	        nativeTextureData(dataOut,wx,wy,bMap.hasAlpha() ? 4 : 3);	    	   
			return true;
		}
		return false;
	}

	/**
	 * Writes width and height into the caller's two-element array before uploading through the GL
	 * view's renderer, and returns the renderer's result as is. GLView_ must already exist, which
	 * first happens on resume.
	 */
	static public int convertLoadedTextureToGLTexture(int textureIndex, byte[] imgData, int[] wx_wy_out) {
		Bitmap bMap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
		
		int wx = bMap.getWidth();
		int wy = bMap.getHeight();
		
		wx_wy_out[0] = wx;
		wx_wy_out[1] = wy;
		
		return GLView_.GetRenderer().convertBitmapToGLTexture(bMap);			
	}
	

	/**
	 * Builds and starts an ACTION_VIEW intent for the URL on the UI thread; with
	 * minimizeJavaCalls_ set nothing happens.
	 */
	static public void openURL(final String url) {
    	if (!minimizeJavaCalls_)
			libActivity.activity_.runOnUiThread(new Runnable() {
				public void run()
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					libActivity.activity_.startActivity(intent);
				}});
    }
	/**
	 * getISO3Language gives a three-letter ISO 639-2 code such as eng, not the two-letter form.
	 */
	static public String getLanguageString() {
		if (!minimizeJavaCalls_) {
			Log.v(TAG, "User Language = " + Locale.getDefault().getISO3Language());
			return Locale.getDefault().getISO3Language();
		} else return "";
	}
	/**
	 * getCountry gives the two-letter region code, or an empty string when the default locale has
	 * none.
	 */
	static public String getCountryString() {
		if (!minimizeJavaCalls_) {
			Log.v(TAG, "User country = " + Locale.getDefault().getCountry());
			return Locale.getDefault().getCountry();
		} else return "";
	}
	/**
	 * Reads inputManager_ without a null check, so it relies on onCreate having run;
	 * xperiaAreXOkeysSwapped does the same.
	 */
	static public boolean isXperia() {
		if (!minimizeJavaCalls_) return inputManager_.isXperia(); 
		else return false;
	}
	static public boolean xperiaAreXOkeysSwapped() {
		if (!minimizeJavaCalls_) return inputManager_.xperiaAreXOkeysSwapped(); 
		else return false;
	}
	
	/**
	 * The overlay built with the GL view; null until the first createGLViewIfNeeded.
	 */
	RelativeLayout getRelativeParentLayout() {
		return matchParentLayout_;
	}
	
	/**
	 * Does anything only while GLView_ is null. It makes the GL surface view the content view,
	 * then adds a match-parent RelativeLayout over it, which startWebView and showProgressWheel
	 * use as the parent for their views.
	 */
	void createGLViewIfNeeded() {
		if (GLView_==null) {
			Log.i(TAG, "creating EngineGLSurfaceView");
			GLView_ = new EngineGLSurfaceView(this, this, isUsingGL2());
			GLView_.setZOrderOnTop(false);
			setContentView(GLView_);
			
			// full-size layout on top of the GL view for web views, progress wheels etc.
			matchParentLayout_ = new RelativeLayout(activity_);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			matchParentLayout_.setLayoutParams(rlp);
			// addContentView stacks the overlay above the view set by setContentView, so this
			// order keeps the overlay on top.
			activity_.getWindow().addContentView(matchParentLayout_, rlp);
			Log.i(TAG, "createGLViewIfNeeded completed");
		}
	}
	
	/**
	 * The open web view, or null; only changed inside UI-thread runnables.
	 */
	static WebView webView_;
	static RelativeLayout matchParentLayout_;
	/**
	 * Non-null while a wheel is shown, so repeated show requests add only one.
	 */
	private static ProgressBar progressBar_;
	static InputManager inputManager_ = null;
	/**
	 * Margins are pixel offsets, truncated from floats, inside the full-size overlay. If the
	 * overlay does not exist yet, the request is dropped.
	 */
	static public void startWebView(final String url,final float leftMargin,final float topMargin, final float rightMargin, final float bottomMargin) {
    	libActivity.activity_.runOnUiThread(new Runnable() {
			public void run()
			{
				if (matchParentLayout_!=null) {
					// A web view that is still open is removed first (this runs at once on the UI thread).
					endWebView();
					webView_ = new WebView(activity_);
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					rlp.setMargins((int)leftMargin, (int)topMargin, (int)rightMargin, (int)bottomMargin);
					
					matchParentLayout_.addView(webView_, rlp);
					
					// The initial zoom is 85 percent.
					webView_.setInitialScale(85);
					webView_.loadUrl(url);
					// Returning true after loadUrl keeps clicked links inside this web view
					// instead of handing them to another app.
					webView_.setWebViewClient(new WebViewClient() {
						   @Override
						   public boolean shouldOverrideUrlLoading(WebView view, String url) 
						   {
							   view.loadUrl(url);
							   return true;
						   }
						});
				}
			}});
	}
	
	/**
	 * Removes and destroys the open web view and clears webView_; with none open nothing happens.
	 * Called on the UI thread, runOnUiThread runs it immediately.
	 */
	static public void endWebView() {
    	libActivity.activity_.runOnUiThread(new Runnable() {
			public void run()
			{
				if (webView_!=null) {
					if (matchParentLayout_!=null) 
						matchParentLayout_.removeView(webView_);

					webView_.destroy();
					webView_ = null;
				}
			}});
	}
	

	public static PurchaseManager purchaseManager_ = null;
	/**
	 * Each purchase wrapper forwards to purchaseManager_; without it, queries return false or an
	 * empty price and actions do nothing.
	 */
	public static boolean purchaseIsSupported() {
		if (purchaseManager_!=null) 
			return purchaseManager_.isPurchaseSupported();
		else
			return false;
	}
	public static void purchaseStart(String serviceID, String publicKey) {
		if (purchaseManager_!=null)
			purchaseManager_.start(serviceID,publicKey);
	}
	
	public static void purchaseItem(String itemID) {
		if (purchaseManager_!=null)
			purchaseManager_.purchase(itemID);
	}
	
	public static void purchaseRestoreMissingPurchases() {
		if (purchaseManager_!=null)
			purchaseManager_.restoreMissingPurchases();
	}
	
	public static void purchaseConsumeItem(String itemID) {
		if (purchaseManager_!=null)
			purchaseManager_.consumeItem(itemID);
	}
	
	public static void purchaseClearItemList() {
		if (purchaseManager_!=null)
			purchaseManager_.clearItemList();		
	}

	public static void purchaseAddItemToList(String itemID) {
		if (purchaseManager_!=null)
			purchaseManager_.addItemToList(itemID);
	}

	public static boolean purchaseQueryItemListDetails() {
		if (purchaseManager_!=null)
			return purchaseManager_.queryItemListDetails();		
		else 
			return false;
	}
	
	public static String purchaseGetItemPrice(String itemID) {
		if (purchaseManager_!=null)
			return purchaseManager_.getItemPrice(itemID);		
		else 
			return "";
	}
		
	
	/**
	 * availMem is in bytes; dividing by 1048576 (2^20) gives whole megabytes, so 1.5 GiB gives
	 * 1536. The min clamps the value before the int cast.
	 */
	static public int getAvailableMemory() {
		if (!minimizeJavaCalls_) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) activity_.getApplicationContext().getSystemService(ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			long availableMegs = mi.availMem / 1048576L;
			return (int)Math.min(Integer.MAX_VALUE, availableMegs);
		} else
			return 0;
	}
	
	/**
	 * A NameNotFoundException means the package is not installed; GET_ACTIVITIES only adds
	 * activity details to the unused result.
	 */
	static public boolean isAppInstalled(String packageName) {
		PackageManager pm = activity_.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
	
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
	
		}
	    return installed;
	}
	
	/**
	 * Without an online manager the network is reported as available.
	 */
	static public boolean isNetworkAvailable() {
		if (onlineManager_ != null)
		{
			return onlineManager_.isNetworkAvailable();
		}
		return true;
	}

	/**
	 * Returns true only if INTERNET permission is granted and a connection opens and yields an
	 * input stream. Malformed addresses and I/O errors give false. The network I/O blocks the
	 * calling thread.
	 */
	static public boolean canOpenFileAtURL(String urlAddress) {
		int res = libActivity.activity_.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
		if (res == PackageManager.PERMISSION_GRANTED)
		{
			try {
				URL url = new URL(urlAddress);
				URLConnection urlConnection = url.openConnection();
				urlConnection.connect();
				InputStream in = urlConnection.getInputStream();
				in.close();
				return true;
			}
			catch (MalformedURLException e) {
			}
			catch (IOException e) {
			}
		}
		return false;
	}
	
	/**
	 * Joins lines with a trailing space each, so the lines a and b become "a b ". A read error
	 * returns what was read so far; a malformed URL or a failed open returns an empty string.
	 */
	static public String readStringFromFileAtURL(String urlAddress) {
		String strResult = new String();
		try {
			URL url = new URL(urlAddress);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			try {
				String str;
				while ((str = in.readLine()) != null) {
					strResult += str;
					strResult += " ";
				}
			} catch (IOException e) {
			} finally {
				in.close();
			}
		}
		catch (MalformedURLException e) {
		}
		catch (IOException e) {
		}
		return strResult;
	}
	
	static private AdvertManager advertManager_ = null;
	
	/**
	 * The advert wrappers forward to advertManager_ only when it exists; banner setup and banner
	 * area calls also log.
	 */
	static void advertSetupBanners(String providerID, String advertTitleID, boolean largeBanner) {
		if (advertManager_!=null) {
			Log.i(TAG, "AdvertSetupBanners");
			advertManager_.setupBanners(providerID,advertTitleID,largeBanner);
		}
	}

	static void advertStopBanners() {
		if (advertManager_!=null)
			advertManager_.stopBanners();
	}

	static void advertSetBannerArea(float marginLeft, float marginTop, float marginRight, float marginBottom) {
		if (advertManager_!=null) {
			Log.i(TAG, "AdvertSetBannerArea");
			advertManager_.setBannerArea(marginLeft,marginTop,marginRight,marginBottom);
		}
	}

	static void advertShowBanner() {
		if (advertManager_!=null) 
			advertManager_.showBanner();
	}
	
	static void advertHideBanner() { 
		if (advertManager_!=null) 
			advertManager_.hideBanner(); 
	}
	
	static void advertRefreshBanner() {
		if (advertManager_!=null) 
			advertManager_.refreshBanner();
	}
	
	static void advertSetupInterstitials(String providerID, String advertTitleID, String advertAppSignature) {
		if (advertManager_!=null)
			advertManager_.setupInterstitials(providerID,advertTitleID,advertAppSignature);
	}
	
	static void advertStopInterstitials() {
		if (advertManager_!=null)
			advertManager_.stopInterstitials();
	}

	static void advertRequestInterstitial() { 
		if (advertManager_!=null)
			advertManager_.requestInterstitial(); 
	}
	
	/**
	 * False when no advert manager exists.
	 */
	static boolean advertIsInterstitialLoaded() { 
		return (advertManager_!=null) ? advertManager_.isInterstitialLoaded() : false;
	}
	
	static void advertShowInterstitial() {
		if (advertManager_!=null)
			advertManager_.showInterstitial();
	}
	
	static void advertSetupVideos(String providerID, String advertTitleID) {
		if (advertManager_!=null)
			advertManager_.setupVideos(providerID,advertTitleID);
	}
	
	static void advertStopVideos() {
		if (advertManager_!=null)
			advertManager_.stopVideos();
	}
	
	static void advertPlayVideo(boolean incentivized) {
		if (advertManager_!=null)
			advertManager_.playVideo(incentivized);
	}
	
	static OnlineManager onlineManager_ = null;
	/**
	 * The online wrappers forward to onlineManager_; without it, queries return false and actions
	 * do nothing.
	 */
	static public void onlineSetupLeaderboardsAchievements(String onlineProvider) {
		if (onlineManager_!=null)
			onlineManager_.start(onlineProvider);
	}

	/**
	 * Gives the four-letter string null, not a null reference, when no online manager exists;
	 * onlineGetSignedInUsername does the same.
	 */
	static public String onlineGetCurrentLeaderboardsAchievementsProvider() {
		return (onlineManager_!=null) ? onlineManager_.getCurrentLeaderboardsAchievementsProvider() : "null";		
	}
	
	static public boolean onlineAreLeaderboardsAchievementsSupported() {
		return (onlineManager_!=null) ? onlineManager_.areLeaderboardsAchievementsSupported() : false;
	}

	static public boolean onlineHasUserAcceptedProviderTerms() {
		return (onlineManager_!=null) ? onlineManager_.hasUserAcceptedProviderTerms() : false;
	}
	
	static public void onlineAskUserToAcceptProviderTerms() {
		if (onlineManager_!=null)
			onlineManager_.askUserToAcceptProviderTerms();
	}
	
	static public void onlineShowLeaderboards() {
		if (onlineManager_!=null)
			onlineManager_.showLeaderboards();
	}
	
	static public void onlineShowLeaderboard(String leaderboardID) {
		if (onlineManager_!=null)
			onlineManager_.showLeaderboard(leaderboardID);
	}

	static public void onlineSetLeaderboardScore(String leaderboardID, int score) {
		if (onlineManager_!=null)
			onlineManager_.setLeaderboardScore(leaderboardID,score);
	}

	static public void onlineShowAchievements() {
		if (onlineManager_!=null)
			onlineManager_.showAchievements();
	}
	
	static public void onlineUnlockAchievement(String achievementID) {
		if (onlineManager_!=null)
			onlineManager_.unlockAchievement(achievementID);
	}

	static public void onlineRetrieveLeaderboardTopScores(String leaderboardID, int maxNumScoresToRetrieve, boolean friendsOnly, boolean todayOnly, int requestID) {
		if (onlineManager_!=null)
			onlineManager_.retrieveLeaderboardTopScores(leaderboardID,maxNumScoresToRetrieve,friendsOnly,todayOnly,requestID);
	}
	
	static public void onlineRetrieveLeaderboardScoresAroundPlayer(String leaderboardID, int maxNumScoresToRetrieve, boolean friendsOnly, boolean todayOnly, int requestID) {
		if (onlineManager_!=null)
			onlineManager_.retrieveLeaderboardScoresAroundPlayer(leaderboardID,maxNumScoresToRetrieve,friendsOnly,todayOnly,requestID);
	}
	
	static public void onlineSetSignInMessages(String signInMessage, String signOutMessage, String errorMessage) {
		if (onlineManager_!=null)
			onlineManager_.setSignInMessages(signInMessage, signOutMessage, errorMessage);
	}
	
	static public boolean onlineIsSignedIn() {
		return (onlineManager_!=null) ? onlineManager_.isSignedIn() : false;
	}
	
	static public void onlineSignIn(boolean userInitiated) {
		if (onlineManager_!=null)
			onlineManager_.signIn(userInitiated);
	}

    static public void onlineSignOut() {
    	if (onlineManager_!=null)
        	onlineManager_.signOut();
    }
	
	static public String onlineGetSignedInUsername() {
		return (onlineManager_!=null) ? onlineManager_.getSignedInUsername() : "null";
	}
	
	static public boolean onlineLoadFromCloud(String name) {
		return (onlineManager_!=null) ? onlineManager_.loadFromCloud(name) : false;
	}

	static public void onlineSaveToCloud(String data, String name, String desc) {
		if (onlineManager_!=null)
			onlineManager_.saveToCloud(data, name, desc);
	}

	static public boolean onlineAnyExternalCloudChanges() {
		return (onlineManager_!=null) ? onlineManager_.anyExternalCloudChanges() : false;
	}
	static public void onlinePreferAchievementNotificationsAtTop() {
		if (onlineManager_!=null)
			onlineManager_.preferAchievementNotificationsAtTop();
	}

	static public void onlinePreferAchievementNotificationsAtBottom() {
		if (onlineManager_!=null)
			onlineManager_.preferAchievementNotificationsAtBottom();
	}

	/**
	 * Opens the system chooser titled Share over a plain-text ACTION_SEND intent that carries the
	 * subject and body as extras.
	 */
	static public void shareText(final String subjectText, final String messageText) {
		libActivity.activity_.runOnUiThread(new Runnable() {
			public void run()
			{
				Log.i(TAG, "Sharing " + messageText);
				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjectText);
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageText);
				libActivity.activity_.startActivity(Intent.createChooser(sharingIntent, "Share"));
			}});
	}
	
	/**
	 * Show and hide are both posted to the UI thread, so a hide requested just after a show runs
	 * after it. Hiding removes the wheel and clears progressBar_, so the next show builds a new
	 * one.
	 */
	static public void showProgressWheel(boolean showWheel) {
		if (showWheel) {
			libActivity.activity_.runOnUiThread(new Runnable() {
				public void run()
				{
					// Skipped when the overlay does not exist yet, so a wheel requested before the
					// first resume is not shown. It is a 150 by 150 pixel indeterminate spinner,
					// centred.
					if (progressBar_==null && matchParentLayout_!=null) {
						progressBar_ = new ProgressBar(activity_, null, android.R.attr.progressBarStyleLarge);
						progressBar_.setIndeterminate(true);
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(150, 150);
						rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
						matchParentLayout_.addView(progressBar_, rlp);
					}
				}});
		} else {
			libActivity.activity_.runOnUiThread(new Runnable() {
				public void run()
				{
					if (progressBar_!=null) {
						if (matchParentLayout_!=null)
							matchParentLayout_.removeView(progressBar_);
					}
					progressBar_ = null;
				}});
		}
	}
	
	/**
	 * Shows a modal AlertDialog whose single OK button closes it; setCancelable(false) stops back
	 * presses and outside touches from dismissing it. It builds the dialog directly, so the caller
	 * must be on the UI thread.
	 */
	public void launchToast(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Buttons map to native option numbers by position: option1, the negative button, is 0;
	 * option2, neutral, is 1; option3, positive, is 2. If GLView_ is null, runOnRenderThread drops
	 * the report.
	 */
	static public void launchAlertWithThreeOptions(final String title, final String body, final String option1, final String option2, final String option3) {
		libActivity.activity_.runOnUiThread(new Runnable() {
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity_);
				builder.setTitle(title);
				builder.setMessage(body);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int id) {
						dialog.cancel();
						// report the chosen option (0, 1 or 2) on the render thread
						activity_.runOnRenderThread(new Runnable() {
							public void run() {
								if (id == DialogInterface.BUTTON_NEGATIVE)
									nativeHandleAlertOption(0);
								else if (id == DialogInterface.BUTTON_NEUTRAL)
									nativeHandleAlertOption(1);
								else if (id == DialogInterface.BUTTON_POSITIVE)
									nativeHandleAlertOption(2);
							}
						});
					}
				};
				builder.setNegativeButton(option1, listener);
				builder.setNeutralButton(option2, listener);
				builder.setPositiveButton(option3, listener);
				builder.show();
			}});
	}
	
	/**
	 * Whole seconds since the Unix epoch, fractions truncated.
	 */
	static long getTimeStamp() {
		return System.currentTimeMillis() / 1000L;
	}
	
	/**
	 * Takes seconds since the epoch. It adds the default zone's offset to the instant and then
	 * formats it in UTC, which prints local wall-clock time: 3600 in a zone two hours ahead of UTC
	 * prints the time 03:00:00. Month names follow the default locale, and any exception gives an
	 * empty string.
	 */
	static String readableDateFromTimeStamp(long timeStamp) {
		if (!minimizeJavaCalls_) {
			try {
				Calendar calendar = Calendar.getInstance();
				TimeZone tz = TimeZone.getDefault();
				calendar.setTimeInMillis(timeStamp * 1000L);
				calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));
				SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy, HH:mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date currentTimeZone = calendar.getTime();
				return sdf.format(currentTimeZone);
			} catch (Exception e) {
			}
		}
		return "";
	}
	
	/**
	 * Year minus 1900, like tm_year in C's struct tm: year Y comes back as Y - 1900.
	 * Calendar.MONTH below is 0-based (January is 0), while DAY_OF_MONTH starts at 1.
	 */
	static int getCurrentYear() {
		return !minimizeJavaCalls_ ? Calendar.getInstance().get(Calendar.YEAR) - 1900 : 0;
	}
	
	static int getCurrentMonth() {
		return !minimizeJavaCalls_ ? Calendar.getInstance().get(Calendar.MONTH) : 0;
	}
	
	static int getCurrentDayOfMonth() {
		return !minimizeJavaCalls_ ? Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : 0;
	}
	
	/**
	 * Formats the current moment in the default locale's date-time style.
	 */
	static String readableCurrentDate() {
		return !minimizeJavaCalls_ ? DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()) : "";
	}
	
	/**
	 * Draws white anti-aliased text onto a transparent bitmap whose sides are powers of two, then
	 * sends the raw pixel bytes plus both the text and texture sizes to native code. The font name
	 * bold or serif picks that typeface and anything else the default. Any exception, such as a
	 * null argument, is logged and returns false.
	 */
	public static boolean createTextureFromString(String str, String font_name, float fontSize) {
		try {
			Rect rect = new Rect();
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			Typeface typeface = Typeface.DEFAULT;
			if (font_name.compareTo("bold") == 0)
				typeface = Typeface.DEFAULT_BOLD;
			else if (font_name.compareTo("serif") == 0)
				typeface = Typeface.SERIF;
			paint.setTypeface(typeface);
			paint.setTextSize(fontSize);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setARGB(255, 255, 255, 255);
			paint.getTextBounds(str, 0, str.length(), rect);
			
			// Width is taken from rect.right, measured from the draw origin at x = 0, so any left
			// bearing in the bounds counts toward it.
			int width = rect.right;
			int height = rect.height();
			// texture size is the next power of 2, at least 8
			int tex_width = 8;
			int tex_height = 8;
			// A 100 by 20 pixel string doubles the width from 8 to 128 and the height from 8 to
			// 32.
			while (width > tex_width)
				tex_width *= 2;
			while (height > tex_height)
				tex_height *= 2;
			
			Bitmap bitmap = Bitmap.createBitmap(tex_width, tex_height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// rect.top is negative above the baseline, so drawing at y = -rect.top puts the top of
			// the text on the bitmap's top edge.
			canvas.drawText(str, 0.0f, -rect.top, paint);
			// ARGB_8888 uses 4 bytes per pixel, so the buffer exactly fits the bitmap's pixels;
			// recycle releases the bitmap once they are copied.
			ByteBuffer bb = ByteBuffer.allocate(tex_width * tex_height * 4);
			bitmap.copyPixelsToBuffer(bb);
			bitmap.recycle();
			return nativeTextureFromStringCallback(bb.array(), width, height, tex_width, tex_height);
		} catch (Exception e) {
			Log.e(TAG, "getStringTexture failed.\n" + e.toString());
			return false;
		}
	}
	
	/**
	 * Turns off the Flurry library's own logging before initialising it with the given key.
	 */
	public static void telemetryStart(String telemetryID) {
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(activity_, telemetryID);
	}
	
	public static void telemetryEvent(String telemetryEvent) {
		FlurryAgent.logEvent(telemetryEvent);
	}
	
	/**
	 * Sends the event with a one-entry parameter map.
	 */
	public static void telemetryEventKeyValue(String telemetryEvent, String telemetryKeyName, String telemetryKeyValue) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(telemetryKeyName, telemetryKeyValue);
		FlurryAgent.logEvent(telemetryEvent, params);
	}
	
	/**
	 * The OFStream pair is used size first: savePlayerDataAsset calls nativeOFStreamSize, then
	 * nativeOFStreamRead with an array of that length.
	 */
	public static native void nativeOFStreamRead(byte[] buffer);
	public static native int nativeOFStreamSize();
    public static native void nativeIFStream(byte[] buffer,int size);
	public static native boolean nativeTextureFromStringCallback(byte[] data, int textWidth, int textHeight, int texWidth, int texHeight);
    public static native void nativeTextureData(int[] data, int wx, int wy, int format);

    private native void nativeSetOrientationDegrees(int orientation);
    private static native void nativeHandleAlertOption(int option);
	private native void nativeInit();    
	public native void nativeDone();
	
    /**
     * Created while the activity is constructed on the main thread, so the update task it posts
     * runs there.
     */
    private Handler updateTimeHandler_ = new Handler();

	/**
	 * Wall-clock milliseconds at the previous update call, seeded in onCreate.
	 */
	private long lastTimeCount_;
	/**
	 * Seconds between the last two update calls.
	 */
	protected float timePassed_;
	/**
	 * Set by exitGame; the next update call then finishes the activity.
	 */
	private static boolean userRequestedQuit_;
	private boolean windowHasFocus_ = true;
	
	OrientationEventListener orientationListener_ = null;
	
    /**
     * Re-posts itself every 500 ms, so once started it repeats until stopTimer removes it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
            public void run() {
    			// if using gl, call a different update for UI:
    			if (GLView_!=null) 
    				GLView_.updateUI();        			
                // 500ms
                updateTimeHandler_.postDelayed(this, 500);
        }
    };

    /**
     * Removing first leaves at most one pending copy, so repeated resumes do not stack timers.
     */
    public void startTimer(){
            updateTimeHandler_.removeCallbacks(mUpdateTimeTask);
            updateTimeHandler_.postDelayed(mUpdateTimeTask, 500); // 500ms == 2 fps
    }

	public void stopTimer(){
            updateTimeHandler_.removeCallbacks(mUpdateTimeTask);
    }
	
	/**
	 * Computes the time since the previous call in seconds, so 16 ms becomes 0.016. It then either
	 * finishes the activity if exitGame was called, or polls input and advances the advert manager
	 * by that time. The first delta counts from onCreate.
	 */
	public void update() {
		long newTime = System.currentTimeMillis();
		long timePassedLong = newTime-lastTimeCount_;
		timePassed_ = timePassedLong/1000.0f;
		lastTimeCount_ = newTime;

		if (userRequestedQuit_) {
			Log.i(TAG, "Finish");
			this.finish();
		} else {
			if (inputManager_!=null)
				inputManager_.poll();
		
			if (advertManager_!=null)
				advertManager_.tick(timePassed_);
		}
	}
	
	static AudioSystem audioSystem_ = null;
    static private boolean amazonStreambox_ = false;


    private native boolean nativeDoesPreferLandscape();

    /** c++ interface back button */
    private native boolean nativeHandleBack();
    private native boolean nativeHandleMenu();

    /** load libs */
    static {
    	// The ogg and vorbis libraries load before game_library, all when the class initialises,
    	// before any native method here can run.
    	System.loadLibrary("ogg");
    	System.loadLibrary("vorbis");
        System.loadLibrary("game_library");
    }

    /** c++ interface flags */
    private native void nativePassFlags(String flags);


    boolean isAmazonStreambox() {
    	return amazonStreambox_;
    }

    public void setupOrientationCheck()
    {
    }
    
    /**
     * Runs from onPause and on focus loss; the timer stops before the GL view pauses.
     */
    protected void pauseGameInternal() {
		Log.i(TAG,"pauseGameInternal");	
		stopTimer();

	    if (GLView_!=null) {
			  GLView_.onPause();
	    }
		   
		Log.i(TAG,"Finished pauseGameInternal");	
	}
	
	/**
	 * Runs from onResume when focused and on focus gain, so it can run twice on one return to the
	 * foreground; createGLViewIfNeeded keeps that to one view.
	 */
	protected void resumeGameInternal() {
		Log.i(TAG,"resumeGameInternal");	
		// creates GLSurface if it doesn't exist
		createGLViewIfNeeded();
	    
		if (GLView_!=null)
			GLView_.onResume();

		startTimer();
	}

	/**
	 * Queues r on the GL thread; with no GL view the runnable is dropped, not run.
	 */
	public void runOnRenderThread(Runnable r) {
		if (libActivity.GLView_!=null) {
			libActivity.GLView_.queueEvent(r);
		}
	}


	/**
	 * The purchase manager gets first claim on a result and the superclass sees it only if
	 * unclaimed; the online manager is given every result.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean completed = false;
		if (purchaseManager_!=null)
			completed = purchaseManager_.onActivityResult(requestCode, resultCode, data);
		
		if (!completed)
			super.onActivityResult(requestCode, resultCode, data);
		
		if (onlineManager_!=null)
			onlineManager_.onActivityResult(requestCode,resultCode,data);
	}

	/**
	 * Back goes to the advert manager first, then to native code; the default back behaviour runs
	 * only if both decline.
	 */
	@Override public void onBackPressed() {
		if (advertManager_ == null || !advertManager_.onBackPressed()) {
			if (!nativeHandleBack())
				super.onBackPressed();
		}
	}
	/**
	 * Only sets a flag; the activity finishes on the next update call.
	 */
	public static void exitGame() {
		userRequestedQuit_ = true;		
	}
      
    /**
     * Returns true, which lets the options menu show, only when nativeHandleMenu returns false;
     * when native code handles it, returning false suppresses the menu.
     */
    @Override
      public boolean onCreateOptionsMenu(Menu menu) {
		if (!nativeHandleMenu())
			return true;
		return false;
    }
    
}
