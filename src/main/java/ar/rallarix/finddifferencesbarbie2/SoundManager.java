/*
 * Loads the game's four raw sounds once into a single SoundPool and plays or stops them by raw
 * resource id. getInstance builds the manager lazily from the application context, so the pool
 * outlives any one screen. The constructor maps each resource id to the sample id that load
 * returned. Loading is asynchronous: the listener records only samples whose status is 0, and
 * isSoundLoaded checks that set, so callers can wait before playing.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;

/**
 * One shared SoundPool holding the game's four sounds, looked up by their raw resource id.
 */
public class SoundManager {
	private static SoundManager instance;

	SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
	private HashSet<Integer> loadedSoundIds = new HashSet<Integer>();

	public static SoundManager getInstance(Context context) {
		if (instance == null)
			instance = new SoundManager(context.getApplicationContext());
		return instance;
	}

	private SoundManager(Context context) {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				if (status == 0)
					loadedSoundIds.add(sampleId);
			}
		});
		int[] resources = { R.raw.game, R.raw.selected_button, R.raw.true_difference, R.raw.false_difference };
		for (int resId : resources)
			soundIds.put(resId, soundPool.load(context, resId, 1));
	}

	public boolean isSoundLoaded(int resId) {
		// A resource id outside the four gives a null sample id, which the set never contains, so
		// the answer is false.
		return loadedSoundIds.contains(soundIds.get(resId));
	}

	/**
	 * Returns the stream id; a loop of -1 plays until the stream is stopped.
	 */
	public int playSound(int resId, float leftVolume, float rightVolume, int priority, int loop) {
		return soundPool.play(soundIds.get(resId), leftVolume, rightVolume, priority, loop, 1f);
	}

	public void stop(int streamId) {
		soundPool.stop(streamId);
	}
}
