/*
 * Plays music, voice, sound effects and full-screen video through libActivity and inspects the
 * Robolectric shadows of MediaPlayer and SoundPool. The before step makes every media source one
 * second long and ready without delay. It also records each MediaPlayer in creation order, so
 * index 0 is the first player made, and then launches the game. AssetSoundPool replaces the
 * SoundPool shadow so that loads from an asset descriptor work and stop, volume and unload calls
 * are logged as strings.
 */
package com.talrolio.engine.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTest.AssetSoundPool.class)
public class AudioTest {
	/** Robolectric's pool loads paths only; this one loads an asset's descriptor too. */
	@Implements(SoundPool.class)
	public static class AssetSoundPool extends ShadowSoundPool {
		/**
		 * Holds the pool that served the latest descriptor load, so the test can look up its
		 * playbacks.
		 */
		static AssetSoundPool last;
		static final List<String> calls = new ArrayList<String>();

		/**
		 * Delegates to the path-based load under the fixed path "asset", which is why playbacks
		 * are later fetched by that path.
		 */
		@Implementation protected int _load(FileDescriptor fd, long offset, long length, int priority) {
			last = this;
			return load("asset", priority);
		}

		@Implementation protected void stop(int stream) { calls.add("stop " + stream); }
		@Implementation protected void _setVolume(int stream, float left, float right) { calls.add("volume " + stream + " " + left + " " + right); }
		/**
		 * Returns the result of List.add, which is true for an ArrayList, so the unload reports
		 * success.
		 */
		@Implementation protected boolean unload(int sound) { return calls.add("unload " + sound); }
	}

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before public void playableAssets() {
		// MediaInfo(1000, 0) gives a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Launch.game();
	}

	private ShadowMediaPlayer.State state(int player) {
		return shadowOf(players.get(player)).getState();
	}

	@Test public void music() {
		assertTrue(libActivity.musicPlay("tune.ogg", true));
		assertTrue(players.get(0).isPlaying() && players.get(0).isLooping());
		libActivity.musicPause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(0));
		libActivity.musicResume();
		libActivity.musicVolume(0.5f);
		assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0);
		// Playing again releases the first player, which goes to END, and creates a second one at
		// index 1 that does not loop.
		assertTrue(libActivity.musicPlay("tune.ogg", false));
		assertEquals(ShadowMediaPlayer.State.END, state(0));
		assertTrue(players.get(1).isPlaying() && !players.get(1).isLooping());
		libActivity.musicStop();
		assertEquals(ShadowMediaPlayer.State.END, state(1));
		// A missing asset makes musicPlay return false.
		assertFalse(libActivity.musicPlay("missing.ogg", true));
	}

	@Test public void voiceBesideMusic() {
		libActivity.musicPlay("tune.ogg", true);
		// The voice player is created second, at index 1; stopping it leaves the music player at
		// index 0 still playing.
		assertTrue(libActivity.voicePlay("tune.ogg", false));
		libActivity.voicePause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, state(1));
		libActivity.voiceResume();
		libActivity.voiceVolume(0.25f);
		assertTrue(players.get(1).isPlaying() && shadowOf(players.get(1)).getRightVolume() == 0.25f);
		libActivity.voiceStop();
		assertEquals(ShadowMediaPlayer.State.END, state(1));
		assertTrue(players.get(0).isPlaying());
		assertFalse(libActivity.voicePlay("missing.ogg", false));
	}

	@Test public void sounds() {
		int sound = libActivity.soundLoad("tune.ogg", 1);
		assertTrue(sound > 0);
		int stream = libActivity.soundPlay(sound, 0.5f, 1.5f);
		// The first stream id handed out is 1.
		assertEquals(1, stream);
		ShadowSoundPool.Playback played = AssetSoundPool.last.getPathPlaybacks("asset").get(0);
		assertEquals(sound, played.soundId);
		assertEquals(0.5f, played.rightVolume, 0);
		assertEquals(1.5f, played.rate, 0);
		libActivity.soundVolume(stream, 0.2f);
		libActivity.soundStop(stream);
		libActivity.soundUnload(sound);
		// The volume is applied to both channels, so soundVolume(1, 0.2f) logs "volume 1 0.2 0.2".
		assertEquals(java.util.Arrays.asList("volume 1 0.2 0.2", "stop 1", "unload " + sound), AssetSoundPool.calls);
		// A missing asset yields sound id 0 rather than a positive id.
		assertEquals(0, libActivity.soundLoad("missing.ogg", 1));
	}

	@Test public void videoOverGameUntilComplete() {
		assertTrue(libActivity.videoPlay("clip.mp4"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Launch.controller.get().getRelativeParentLayout().getChildAt(0) instanceof SurfaceView);
		// Idling past the 1000 ms duration completes the clip, which removes the SurfaceView from
		// the overlay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, Launch.controller.get().getRelativeParentLayout().getChildCount());
		assertFalse(libActivity.videoPlay("missing.mp4"));
	}
}
