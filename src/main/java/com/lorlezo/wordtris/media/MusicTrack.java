/*
 * Wraps one MediaPlayer that plays a slice of an asset file as music. It prepares the data
 * asynchronously and starts playback in onPrepared once preparation ends. The paused flag
 * separates a deliberate pause from a track that was never started or was stopped, and resume uses
 * it to choose between continuing and loading again from scratch.
 */
package com.lorlezo.wordtris.media;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MusicTrack implements MediaPlayer.OnPreparedListener {
	private final AssetFileDescriptor descriptor;
	private final MediaPlayer player;
	private boolean paused;
	
	public MusicTrack(AssetFileDescriptor descriptor, AudioManager audioManager) {
		this.descriptor = descriptor;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	public boolean isPlaying() {
		return player.isPlaying();
	}
	
	public void pause() {
		if (player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public void play(boolean looping) {
		try {
			if (player.isPlaying()) {
				return;
			}
			// Reset puts the player back in its idle state so the data source can be set again on
			// each play.
			player.reset();
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			player.setOnPreparedListener(this);
			player.prepareAsync();
			player.setLooping(looping);
			paused = false;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void resume() {
		if (!player.isPlaying() && !paused) {
			play(true);
		} else {
			paused = false;
			player.start();
		}
	}

	public void stop() {
		if (player.isPlaying() || paused) {
			player.stop();
			paused = false;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        mp.start();		
	}
}
