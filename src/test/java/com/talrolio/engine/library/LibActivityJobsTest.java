/*
 * Covers the libActivity helpers that the engine calls for files, textures, time, device facts,
 * networking, intents, overlay views, dialogs and hardware keys. Most tests call a static helper
 * and then read what the engine received from the last entry of Engine.calls and from Engine.bytes
 * or Engine.pixels. Android services are shaped through Robolectric shadows. The URL test starts a
 * real HTTP server on the loopback address, so the helpers perform actual network reads.
 */
package com.talrolio.engine.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import enginestub.Engine;

@RunWith(RobolectricTestRunner.class)
public class LibActivityJobsTest {
	@Test public void openAsset() {
		Launch.game();
		assertTrue(libActivity.openAsset("data.txt"));
		// The 12 is the byte length of "hello engine", the contents of the asset.
		assertEquals("nativeIFStream 12", Engine.calls.get(Engine.calls.size() - 1));
		assertArrayEquals("hello engine".getBytes(), Engine.bytes);
		assertFalse(libActivity.openAsset("missing.txt"));
	}

	@Test public void playerDataSavedReadRenamedDeleted() {
		libActivity game = Launch.game();
		// Engine.saveData holds the bytes that savePlayerDataAsset writes.
		Engine.saveData = "level 3".getBytes();
		assertTrue(libActivity.savePlayerDataAsset("save.dat"));
		Engine.saveData = new byte[0];
		// Saving an empty buffer still returns true, but it leaves the earlier "level 3" contents
		// in the file, as the read that follows shows.
		assertTrue(libActivity.savePlayerDataAsset("save.dat"));
		assertTrue(libActivity.openPlayerDataAsset("save.dat"));
		assertArrayEquals("level 3".getBytes(), Engine.bytes);
		assertFalse(libActivity.openPlayerDataAsset("never.dat"));

		File renamed = game.getFileStreamPath("renamed.dat");
		// Rename takes full paths from getFileStreamPath, while open and delete take bare file
		// names.
		assertTrue(libActivity.renamePlayerDataAsset(game.getFileStreamPath("save.dat").getPath(), renamed.getPath()));
		assertTrue(libActivity.deletePlayerDataAsset("renamed.dat"));
		assertFalse(renamed.exists());
		// Deleting a file that is already gone returns false.
		assertFalse(libActivity.deletePlayerDataAsset("renamed.dat"));
	}

	@Test public void texturePixelsWithAndWithoutAlpha() {
		Launch.game();
		Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		// The first pixel is given an alpha below full, so this bitmap carries alpha.
		bitmap.setPixel(0, 0, 0x80FF0000);
		bitmap.setPixel(1, 0, Color.BLUE);
		assertTrue(libActivity.convertLoadedTextureToPixels(Launch.png(bitmap)));
		// The fields read 2 by 1 pixels and then 4; once alpha is removed, the last field drops to
		// 3.
		assertEquals("nativeTextureData 2 1 4", Engine.calls.get(Engine.calls.size() - 1));
		assertEquals(Color.BLUE, Engine.pixels[1]);
		bitmap.setPixel(0, 0, Color.RED);
		// Clearing hasAlpha makes the PNG opaque, which changes the reported channel count.
		bitmap.setHasAlpha(false);
		assertTrue(libActivity.convertLoadedTextureToPixels(Launch.png(bitmap)));
		assertEquals("nativeTextureData 2 1 3", Engine.calls.get(Engine.calls.size() - 1));
		assertEquals(Color.RED, Engine.pixels[0]);
	}

	@Test public void textTextureIsWhiteInPowerOfTwo() {
		Launch.game();
		assertTrue(libActivity.createTextureFromString("Hello", "bold", 24));
		String[] call = Engine.calls.get(Engine.calls.size() - 1).split(" ");
		int width = Integer.parseInt(call[1]), texWidth = Integer.parseInt(call[3]), texHeight = Integer.parseInt(call[4]);
		// The texture width is a power of two at or above the text width, below twice that width;
		// for example, a string 53 pixels wide fits a 64 pixel texture.
		assertTrue(width > 8 && width <= texWidth && texWidth < 2 * width);
		// x & (x - 1) is zero only for a power of two, for example 64 & 63 == 0.
		assertEquals(0, texWidth & (texWidth - 1));
		assertEquals(0, texHeight & (texHeight - 1));
		// Each texel takes four bytes, so the buffer holds texWidth * texHeight * 4 bytes.
		assertEquals(texWidth * texHeight * 4, Engine.bytes.length);
		boolean white = false;
		// At least one texel must be pure white in its first three bytes, whatever its fourth byte
		// holds.
		for (int i = 0; i < Engine.bytes.length; i += 4)
			white |= (Engine.bytes[i] & 0xff) == 255 && (Engine.bytes[i + 1] & 0xff) == 255 && (Engine.bytes[i + 2] & 0xff) == 255;
		assertTrue(white);
	}

	@Test public void timeAndLocale() {
		Launch.game();
		SystemClock.setCurrentTimeMillis(1700000000500L);
		// The clock is set to 1700000000500 ms, and the timestamp is in whole seconds, so the 500
		// ms are dropped.
		assertEquals(1700000000, libActivity.getTimeStamp());
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
		// Time 0 in GMT+01:00 reads one hour past midnight on the first day of 1970.
		assertEquals("Jan 1, 1970, 01:00:00", libActivity.readableDateFromTimeStamp(0));
		Calendar now = Calendar.getInstance();
		// The year is counted from 1900, and the month is zero based, as in Calendar.MONTH.
		assertEquals(now.get(Calendar.YEAR) - 1900, libActivity.getCurrentYear());
		assertEquals(now.get(Calendar.MONTH), libActivity.getCurrentMonth());
		assertEquals(now.get(Calendar.DAY_OF_MONTH), libActivity.getCurrentDayOfMonth());
		assertTrue(libActivity.readableCurrentDate().contains(String.valueOf(now.get(Calendar.YEAR))));
		Locale.setDefault(Locale.FRANCE);
		// The language comes back as the three-letter code "fra" and the country as the two-letter
		// "FR".
		assertEquals("fra", libActivity.getLanguageString());
		assertEquals("FR", libActivity.getCountryString());
	}

	@Test public void memoryAppsAndNetwork() {
		libActivity game = Launch.game();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 3221225472L;
		shadowOf((ActivityManager) game.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// availMem is 3221225472 bytes, which is 3 * 1024 * 1024 * 1024; divided by 1048576, that
		// gives 3072 megabytes.
		assertEquals(3072, libActivity.getAvailableMemory());
		assertTrue(libActivity.isAppInstalled(game.getPackageName()));
		assertFalse(libActivity.isAppInstalled("com.example.absent"));
		assertTrue(libActivity.isNetworkAvailable());
	}

	@Test public void urlsFromLocalServer() throws Exception {
		libActivity game = Launch.game();
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/page", exchange -> {
			// The 13 is the body length: "first\n" is 6 bytes and "second\n" is 7.
			exchange.sendResponseHeaders(200, 13);
			exchange.getResponseBody().write("first\nsecond\n".getBytes());
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
			assertTrue(libActivity.canOpenFileAtURL(base + "/page"));
			// Each line is followed by a space when joined, so "first\nsecond\n" becomes "first
			// second ".
			assertEquals("first second ", libActivity.readStringFromFileAtURL(base + "/page"));
			assertFalse(libActivity.canOpenFileAtURL(base + "/missing"));
			// A path with no handler gives false from canOpenFileAtURL and an empty string from
			// readStringFromFileAtURL.
			assertEquals("", libActivity.readStringFromFileAtURL(base + "/missing"));
			shadowOf(game.getApplication()).denyPermissions(Manifest.permission.INTERNET);
			// Without the INTERNET permission, the same page counts as unreachable.
			assertFalse(libActivity.canOpenFileAtURL(base + "/page"));
		} finally {
			server.stop(0);
		}
	}

	@Test public void openUrlAndShareText() {
		libActivity game = Launch.game();
		libActivity.openURL("http://example.com/a");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/a", view.getDataString());
		libActivity.shareText("Subject", "Message");
		Intent chooser = shadowOf(game).getNextStartedActivity();
		// The send intent is wrapped in a chooser and sits in the chooser's EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Message", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test public void webViewAndProgressWheelInOverlay() {
		libActivity game = Launch.game();
		RelativeLayout overlay = game.getRelativeParentLayout();
		libActivity.startWebView("http://example.com/", 10, 20, 30, 40);
		WebView web = (WebView) overlay.getChildAt(overlay.getChildCount() - 1);
		RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) web.getLayoutParams();
		// The four numbers map to the margins so that left and right add up to 10 + 30 = 40 and
		// bottom is 40.
		assertEquals(10 + 30, margins.leftMargin + margins.rightMargin);
		assertEquals(40, margins.bottomMargin);
		assertEquals("http://example.com/", shadowOf(web).getLastLoadedUrl());
		libActivity.endWebView();
		assertEquals(-1, overlay.indexOfChild(web));

		libActivity.showProgressWheel(true);
		libActivity.showProgressWheel(true);
		// Showing the wheel twice still leaves a single view in the overlay.
		assertEquals(1, overlay.getChildCount());
		ProgressBar wheel = (ProgressBar) overlay.getChildAt(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wheel.getLayoutParams();
		assertEquals(150, params.width);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		libActivity.showProgressWheel(false);
		assertEquals(0, overlay.getChildCount());
	}

	@Test public void alertOptionsReachEngineOnRenderThread() throws Exception {
		libActivity game = Launch.game();
		// Option indexes 0, 1 and 2 map to the negative, neutral and positive buttons.
		int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
		for (int option = 0; option < 3; option++) {
			libActivity.launchAlertWithThreeOptions("Title", "Body", "No", "Later", "Yes");
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(buttons[option]).performClick();
			Launch.untilCalled("nativeHandleAlertOption " + option);
			// The engine call for the chosen option ran on the render thread, which is found by
			// matching the call's index in Engine.threads.
			assertTrue(Engine.threads.get(Launch.indexOf("nativeHandleAlertOption " + option)).startsWith("GLThread"));
		}
		game.launchToast("Saved");
		AlertDialog toast = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Saved", shadowOf(toast).getMessage());
		// The toast is an AlertDialog whose negative button is labelled OK.
		assertEquals("OK", toast.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test public void backAndMenuAskEngine() {
		libActivity game = Launch.game();
		Engine.handlesBack = true;
		game.onBackPressed();
		assertTrue(Engine.calls.contains("nativeHandleBack"));
		// Because Engine.handlesBack is true, the activity does not finish after the engine is
		// asked.
		assertFalse(game.isFinishing());
		// The menu key is sent to the decor view rather than to the activity, and it still reaches
		// nativeHandleMenu.
		game.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(Engine.calls.contains("nativeHandleMenu"));
	}
}
