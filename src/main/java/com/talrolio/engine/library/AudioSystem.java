/*
 * Plays the engine's audio and video assets. Music and voice each keep at most one MediaPlayer,
 * which every play call stops and releases before opening the new asset. Short sounds share one
 * SoundPool, made on the first soundLoad, that loads sounds by ID and plays them as streams. A
 * video gets its own player, started before its SurfaceView exists and cleaned up by its
 * completion listener, not by any field here.
 */
package com.talrolio.engine.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

/**
 * Music and voice each play on their own MediaPlayer; sounds share one SoundPool; a video plays
 * over the game in the activity's overlay layout.
 */
public class AudioSystem {
	private static final String TAG = "engine_library";
	/**
	 * At most this many pool sounds play at once.
	 */
	private static final int MAX_SOUND_STREAMS = 16;

	private final Context context_;
	private final libActivity activity_;
	private MediaPlayer music_ = null;
	private MediaPlayer voice_ = null;
	private SoundPool soundPool_ = null;

	public AudioSystem(Context context, libActivity activity) {
		context_ = context;
		activity_ = activity;
	}

	/** Returns a started player on the asset, or null when it can't be opened or prepared. */
	private MediaPlayer startPlayer(String fname, boolean loop) {
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = context_.getAssets().openFd(fname);
			// Offset and length select just this asset's bytes within the descriptor's file.
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setLooping(loop);
			player.prepare();
			player.start();
			return player;
		} catch (Exception e) {
			Log.v(TAG, "can't play " + fname + ": " + e);
			// A player that fails is released here, so callers see only null and never hold a
			// half-prepared player.
			player.release();
			return null;
		}
	}

	private static void stopPlayer(MediaPlayer player) {
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	public boolean musicPlay(String fname, boolean loop) {
		// Stopping first keeps one music track at a time; if the new asset fails, music_ stays
		// null and this returns false.
		musicStop();
		music_ = startPlayer(fname, loop);
		return music_ != null;
	}
	public void musicPause() { if (music_ != null) music_.pause(); }
	/**
	 * start continues a paused player from where it stopped.
	 */
	public void musicResume() { if (music_ != null) music_.start(); }
	public void musicStop() { stopPlayer(music_); music_ = null; }
	public void musicVolume(float vol) { if (music_ != null) music_.setVolume(vol, vol); }

	public boolean voicePlay(String fname, boolean loop) {
		voiceStop();
		voice_ = startPlayer(fname, loop);
		return voice_ != null;
	}
	public void voicePause() { if (voice_ != null) voice_.pause(); }
	public void voiceResume() { if (voice_ != null) voice_.start(); }
	public void voiceStop() { stopPlayer(voice_); voice_ = null; }
	public void voiceVolume(float vol) { if (voice_ != null) voice_.setVolume(vol, vol); }

	/** Returns the pool's sound id, 0 on failure. */
	@SuppressWarnings("deprecation")
	public int soundLoad(String fname, int priority) {
		if (soundPool_ == null)
			soundPool_ = new SoundPool(MAX_SOUND_STREAMS, AudioManager.STREAM_MUSIC, 0);
		try {
			AssetFileDescriptor afd = context_.getAssets().openFd(fname);
			int soundID = soundPool_.load(afd, priority);
			afd.close();
			return soundID;
		} catch (Exception e) {
			Log.v(TAG, "soundLoad fail " + fname);
			// 0 doubles as failure, so callers can test the returned ID against 0.
			return 0;
		}
	}
	public void soundUnload(int soundID) { if (soundPool_ != null) soundPool_.unload(soundID); }
	/** Returns the stream id, which soundStop and soundVolume take. */
	public int soundPlay(int soundID, float vol, float rate) {
		// Same volume in both channels, priority 1 and loop 0, so the sound plays once; rate
		// scales the speed, so 2.0 plays twice as fast. Returns 0 when no sound was ever loaded.
		return (soundPool_ != null) ? soundPool_.play(soundID, vol, vol, 1, 0, rate) : 0;
	}
	public void soundStop(int streamID) { if (soundPool_ != null) soundPool_.stop(streamID); }
	public void soundVolume(int streamID, float vol) { if (soundPool_ != null) soundPool_.setVolume(streamID, vol, vol); }

	/**
	 * Plays an asset video over the game and removes it when it completes. False when the asset
	 * can't be played or there is no overlay layout yet.
	 */
	public boolean videoPlay(String fname) {
		final RelativeLayout layout = activity_.getRelativeParentLayout();
		if (layout == null)
			return false;
		// The video's audio starts before the surface exists; surfaceCreated attaches the picture
		// once the view is laid out.
		final MediaPlayer player = startPlayer(fname, false);
		if (player == null)
			return false;
		activity_.runOnUiThread(new Runnable() {
			public void run() {
				final SurfaceView videoView = new SurfaceView(activity_);
				videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
					public void surfaceCreated(SurfaceHolder holder) { player.setDisplay(holder); }
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
					public void surfaceDestroyed(SurfaceHolder holder) {}
				});
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// On completion the full-screen view is removed and the player released,
						// so nothing here keeps a reference to it.
						layout.removeView(videoView);
						mp.release();
					}
				});
				layout.addView(videoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
		});
		return true;
	}
}
