/*
 * Plays short UI sound effects through one shared SoundPool. init must run first: it keeps the
 * application context and loads three raw sounds under keys 1 to 3. The static playSound then
 * forwards to the single instance, which plays nothing while MainActivity.sNoEffect is set.
 */
package com.talmevio.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.talmevio.guesssound.MainActivity;
import com.talmevio.guesssound.R;

import java.util.HashMap;

public class SoundManager {

	private SoundPool soundPool;
	private HashMap<Integer, Integer>  soundPoolMap;

	private Context m_context;

	static SoundManager sSoundManager;

	public void init(Context context) {

		m_context = context.getApplicationContext();

		// Lets at most four effects sound at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(1, soundPool.load(m_context, R.raw.enter, 1));
		soundPoolMap.put(2, soundPool.load(m_context, R.raw.cancel, 1));
		soundPoolMap.put(3, soundPool.load(m_context, R.raw.coin, 1));
	}

	public static SoundManager getInstance() {
		if (sSoundManager == null) {
			sSoundManager = new SoundManager();
		}
		return sSoundManager;
	}


	private void playSound(int sound, int loop) {    
		
		if (!MainActivity.sNoEffect) {

			AudioManager mgr = (AudioManager)m_context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = streamVolumeCurrent / streamVolumeMax;

			// A key other than 1, 2 or 3 gets null here, and unboxing it throws
			// NullPointerException.
			int playEffectId = soundPoolMap.get(sound);
			Log.e("TAG","playSound playEffectId="+playEffectId);
			// The loop count goes straight to SoundPool: 0 plays once and -1 repeats until
			// stopped.
			soundPool.play(playEffectId, 1, 1, 1, loop, 1);
		}
	}

	public static void playSound(Context context, int sound, int loop) {
		getInstance().playSound(sound, loop);
	}
}
