/*
 * Marks a sound effect loaded when SoundPool reports that its sample has finished loading, waking
 * the thread waiting inside that effect's load().
 */
package com.solterex.jewelhunt_mcg.util;

import android.media.SoundPool;

import java.util.Hashtable;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener, Sound.SoundEffect.SoundLoadListenerInterface {

	Hashtable<Integer, Sound.SoundEffect> soundAssignments;

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Sound.SoundEffect effect;
		synchronized (soundAssignments) {
			effect = soundAssignments.get(sampleId);
		}
		
		if( effect == null )
			System.err.println("Unable to get sound id: " + sampleId);
		else{
			// Holding the effect's monitor, which load() waits on, means the loaded flag and the
			// wakeup cannot be missed.
			synchronized (effect) {
				effect.loaded = true; 
				effect.notifyAll();
			}
		}
	}

	@Override
	public void setSoundAssignments(
			Hashtable<Integer, Sound.SoundEffect> soundAssignments) {
		this.soundAssignments = soundAssignments;
		
	}
	
	

}
