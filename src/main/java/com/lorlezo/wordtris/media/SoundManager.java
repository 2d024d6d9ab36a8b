/*
 * Loads short effects into a SoundPool and opens each music asset as its own MusicTrack when
 * constructed, then plays them only while the sound setting is on. Effects are keyed by their full
 * path and music by asset path. Only one track is current: switching to another stops the old one
 * first. The music methods swallow IllegalStateException, which MediaPlayer throws for calls made
 * in a state it does not allow.
 */
package com.lorlezo.wordtris.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lorlezo.wordtris.data.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundManager {
    private final SoundPool soundPool;
    /**
     * playMusic(num) indexes this array directly, so num must be 0 to 4; anything else throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] musicPaths = {
        "music/bubble_nogb_v.ogg",
        "music/contemplation 2.ogg",
        "music/contemplation.ogg",
        "music/puzzle-1-a.ogg",
        "music/song18_0.ogg"
    };
    private final Map<String, Integer> soundIds;
    private final Map<String, MusicTrack> musicTracks;
    private final AudioManager audioManager;
    private final Settings settings;
    public Context context;
    private boolean ready;
    private int loadedCount;
	private int totalSounds;
	private MusicTrack currentTrack;

    @SuppressWarnings("deprecation")
    public SoundManager(Context context, final Settings settings, String[] sounds) {
        this.context = context;
        this.settings = settings;
        // With no effects to load the listener never fires, so ready has to be set true here.
        ready = sounds.length == 0;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // At most four effects play at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loadedCount++;
                if (loadedCount == totalSounds) {
                    ready = true;
                }
            }
        });

        soundIds = new HashMap<String, Integer>();
        musicTracks = new HashMap<String, MusicTrack>();
        totalSounds = sounds.length;
        for (int i = 0; i < sounds.length; i++) {
        	loadSound("sound/" + sounds[i]);
        }
        for (String musicPath : musicPaths) {
        	loadMusic(musicPath);
        }
        loadMusic("music/bells2_1.ogg");
    }

	private void loadMusic(String path) {
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(path);
			MusicTrack track = new MusicTrack(fd, audioManager);
			musicTracks.put(path, track);
		} catch (IOException e) {
			System.out.println("Failed to load music: " + path);
		}
	}
	
	private void loadSound(String path) {
		int soundId;
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(path);
			soundId = soundPool.load(afd, 1);
			afd.close();
		} catch (Exception ex) {
			soundId = -1;
			// A failed load never reaches the listener, so it is taken off the target count; -1 is
			// stored so playSoundRepeated skips it.
			totalSounds--;
			System.out.println("Failed to load sound effect: " + path);
		}
		soundIds.put(path, soundId);
	}

	private void switchMusic(String path, boolean play) {
		try {
			MusicTrack newTrack = musicTracks.get(path);
			if (currentTrack != null) {
				// Asking for the current track only restarts it when it is not playing, and the
				// play flag is ignored on this path.
				if (currentTrack.equals(newTrack)) {
					if (!currentTrack.isPlaying()) {
						if (settings.isSoundEnabled()) {
							currentTrack.play(true);
						}
					}
					return;
				} else {
					currentTrack.stop();
				}
			}
			currentTrack = newTrack;
			// A path that failed to load leaves currentTrack null, so later pause, resume and stop
			// calls do nothing.
			if (currentTrack != null && settings.isSoundEnabled() && play) {
				currentTrack.play(true);
			}
		} catch (IllegalStateException ex) {
		}
	}
	
	public void pauseMusic() {
		try {
			if (currentTrack != null && settings.isSoundEnabled()) {
				currentTrack.pause();
			}
		} catch (IllegalStateException ex) {
		}
	}
	
	public void playMusic(int num, boolean play) {
		switchMusic(musicPaths[num], play);
	}
	
    public void playSound(String name) {
    	playSoundRepeated(name, 0);
    }
    
    public void playSoundRepeated(String name, int repeat) {
        if (!settings.isSoundEnabled()) {
            return;
        }
        // Keys carry the "sound/" prefix added in the constructor, so an effect loaded from "x"
        // must be played as "sound/x".
        Integer soundId = soundIds.get(name);
        if (soundId == null || soundId == -1) {
            return;
        }
        // repeat is SoundPool's loop count: 0 plays once and 2 plays three times; volume and rate
        // are fixed at 1.0.
        soundPool.play(soundId, 1.0f, 1.0f, 0, repeat, 1.0f);
    }

	public void playBells(boolean loop) {
		switchMusic("music/bells2_1.ogg", loop);
	}

	public void resumeMusic() {
		try {
			if (currentTrack != null && settings.isSoundEnabled()) {
				currentTrack.resume();
			}
		} catch (IllegalStateException ex) {
		}
	}

	public void stopMusic() {
		try {
			if (currentTrack != null) {
				currentTrack.stop();
			}
		} catch (IllegalStateException ex) {
		}
	}
}
