package com.solterex.jewelhunt_mcg.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.solterex.system.Preferences;
import com.solterex.system.solterexApplication;
import com.solterex.ui.Director;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Friendly sound class. Provides a consistent interface on top of existing 
 * android version. It also handles problems with other sound classes, such as
 * different pause / resume functions for SoundPool & MediaPlayer.
 */
public abstract class Sound{

	protected String soundName;
	/**
	 * Sounds are cached by file name, so getSoundNamed returns one shared instance per name.
	 */
	private static Hashtable soundTable = new Hashtable();
	private static boolean masterSoundsEnabled = false;
	private static boolean vibrateEnabled = true;
	private static boolean musicEnabled = true;
	private static boolean playingMusic;
	public static boolean preventNewSoundsAndVibration = false;
	private static Vibrator vibrator;
	protected int priority;
	protected boolean loops;
	private static Sound music;
	
	static{
		// Requires a call to setSoundsEnabled(boolean enabled) to save changes.
		Preferences prefs = Preferences.getSharedPreferences();
		
		prefs.setDefault("soundVolume", 0.8d);
		prefs.setDefault("musicVolume", 1);
		
		// The stored keys hold the negated flags.
		masterSoundsEnabled = !prefs.getBoolean("soundDisabled");
		vibrateEnabled 		= !prefs.getBoolean("vibrateDisabled");
		musicEnabled 		= !prefs.getBoolean("musicDisabled");
		
		// Add Runnables to keep track of what was playing and resume playing after app resume.
		Director.runBeforeRenderPause(new Runnable(){
			
			@Override
			public void run() {
				// Only sounds actually playing are recorded. Paused effects report not playing, so
				// they stay paused after resume.
				resumeOnResume = getPlayingSounds();
				if( resumeOnResume != null ){
					int count = resumeOnResume.size();
					for( int i=0; i<count; ++i ){
						Sound sound = (Sound)resumeOnResume.elementAt(i);
						sound.pause();
					}
				}												
			}
		});
		
		// Start playing any sounds that were playing when we paused, right before rendering starts again.
		Director.runBeforeRenderResume(new Runnable() {
			
			@Override
			public void run() {
				if( resumeOnResume != null ){
					int count = resumeOnResume.size();
					for( int i=0; i<count; ++i ){
						Sound sound = (Sound)resumeOnResume.elementAt(i);
						sound.resume();
					}
				}
				// Cleared so a second resume without a pause replays nothing.
				resumeOnResume = null;				
			}
		});
	}
	
	// What sounds to resume on the next App resume event.
	private static Vector resumeOnResume;
	
	protected Sound(String soundName){
		this.soundName = soundName;
	}
	
	public static Sound getSoundNamed(String name){
		synchronized (soundTable) {
			Sound sound = (Sound) soundTable.get(name);
			if (sound == null) {
				// The name must have an extension, which is stripped to find the raw resource; a
				// name without '.' throws.
				String resourceName = name.substring(0, name.lastIndexOf('.'));

				solterexApplication app = solterexApplication.getrisearmyApplication();
				Context context = app.getApplicationContext();
				Resources resources = context.getResources();

				int resId = resources.getIdentifier(resourceName, "raw", app.getPackage());
			
				// getIdentifier returns 0 when no such resource exists.
				if( resId == 0 ){
					throw new RuntimeException("Couldn't find sound file named " + name);
				}
	
				try {
					MediaPlayer mplayer = MediaPlayer.create(context, resId);

					// This MediaPlayer only measures short sounds, and is released then; long sounds
					// keep it as their player.
					int duration = mplayer.getDuration();

					// If the sound is under 5 seconds, play it in sound effect style. Otherwise play it as a longer sound.
					if( duration < 5000 ){			
						sound = new SoundEffect(name, duration);
						mplayer.release();
					}
					else{
						sound = new LongSound(name, mplayer);
					}

					soundTable.put(name, sound);
				}catch( Exception e){
					//If for some reason the sound doesn't load, at least let the game continue.
					System.err.println( "Error loading sound " + name );
					e.printStackTrace();
				}

			}

			return sound;
		}	
	}
	
	/**
	 * Disabling stops every cached sound, but enabling restarts only music. The preference is
	 * written only on change; the system Sound is always told.
	 */
	public static void setSoundsEnabled(boolean enabled) {
		if( enabled != masterSoundsEnabled ){
			synchronized (soundTable) {
				masterSoundsEnabled = enabled;
				if( !enabled ){
					Enumeration sounds = soundTable.elements();
					while( sounds.hasMoreElements() ){
						Sound sound = (Sound)sounds.nextElement();
						sound.stop();
					}
				}
				else{
					ensureMusicPlaying();
				}
			}
			
			Preferences.getSharedPreferences().set("soundDisabled", !enabled);
		}		
		com.solterex.system.Sound.setSoundsEnabled(enabled);
	}

	public static boolean getSoundsEnabled(){
		return masterSoundsEnabled;
	}
	
	/**
	 * Default vibration length 400 mills.
	 */
	public static void vibrate(){
		// Only this overload checks preventNewSoundsAndVibration; vibrate(int) does not.
		if( !preventNewSoundsAndVibration )
			vibrate(400);
	}
	
	/**
	 * @param milliseconds - duration
	 */
	public static void vibrate( int milliseconds ){
		if( vibrateEnabled ){
			// Fetched lazily on first use.
			if( vibrator == null )
				vibrator = (Vibrator)solterexApplication.getrisearmyApplication().getApplicationContext()
					.getSystemService(Context.VIBRATOR_SERVICE);
			
			vibrator.vibrate(milliseconds);
		}
	}
	
	public static boolean getVibrateEnabled(){
		return vibrateEnabled;
	}
	
	public static void setVibrateEnabled( boolean enabled ){
		vibrateEnabled = enabled;
		Preferences.getSharedPreferences().set("vibrateDisabled", !enabled);
	}


	public static Vector getPlayingSounds(){
		Vector ret = new Vector();
		Enumeration sounds = soundTable.elements();
		while (sounds.hasMoreElements()) {
			Sound sound = (Sound) sounds.nextElement();
			if (sound.isPlaying()) {
				ret.addElement(sound);
			}
		}

		return ret;
	}

	protected float getPlayVolume(){
		return 1f;
	}

	public void setPriority(int priority){
		this.priority = priority;
	}

	public int getPriority(){
		return priority;
	}

	public boolean getLoops(){
		return loops;
	}

	public void setLoops(boolean loops){
		this.loops = loops;
	}

	public void load(){}

	@Override
	public String toString(){
		return soundName;
	}
	
	public static boolean getMusicEnabled(){
		return musicEnabled;
	}

	public static void ensureMusicPlaying(){
		// Needs a track, a prior playMusic call and music enabled. The master sound flag is
		// checked inside play().
		if( music != null && playingMusic && musicEnabled){
			if(!music.isPlaying()) {
				music.setLoops(true);
				music.play();
			}
		}
		
	}
	
	public static void setMusicEnabled( boolean enabled ){
		if( enabled != musicEnabled ){
			synchronized (soundTable) {
				musicEnabled = enabled;
				if( enabled ){
					ensureMusicPlaying();
				}
				else if( music != null ){
					music.stop();
				}
			}
			
			Preferences.getSharedPreferences().set("musicDisabled", !enabled);
		}
		
	}
	
	/**
	 * null stops and clears the music; passing the current track again does not restart it.
	 */
	public static void setMusic( String musicName ){

		// Music will loop.
		if( musicName != null ){
			Sound newMusic = getSoundNamed( musicName );
			if( newMusic != music ){
				if( newMusic == null  ){
					music.stop();
					music = null;
				}
				
				music = newMusic;
				
				ensureMusicPlaying();				
			}

		}
		else // Stop the music.
			if ( music != null ){
				music.stop();
				music = null;
			}
	}

	public static boolean isSoundPlaying(){
		return false;
	}


	/**
	 * The priority and listener are not used here; only loop takes effect.
	 */
	public void play(int priority, boolean loop, Listener listener){
		// if there is a listener, run it when the sound stops
		// not implemented yet.
		
		// Mplayer implementation.
		setLoops(loop);
		play();		
	}

	public void play(int priority){
		play();
	}
	
	/**
	 * Returns the first non-music sound found; table order is unspecified.
	 */
	public static Sound getCurrentlyPlayingSound(){
		for( Object s : getPlayingSounds() ){		
			if( s != music ){
				return (Sound)s;
			}
		}
		
		return null;
	}
	
	public static void playMusic(){
		playingMusic = true;
		
		ensureMusicPlaying();
	}
	
	public static void stopMusic(){
		playingMusic = false;
		
		if(music!=null)
			music.stop();
	}
	
	/**
	 * Sound Effect style audio for shorter than 5 seconds.
	 *
	 */
	static class SoundEffect extends Sound{
		static interface SoundLoadListenerInterface {
			void setSoundAssignments(Hashtable<Integer, SoundEffect> soundAssignments );
		}
		
		int soundID = -1;
		int playingStream = -1;
		private static SoundPool pool;
		boolean loaded;
		long startTime;
		int duration;
		long pauseTime;
		private static Hashtable<Integer, SoundEffect> soundAssignments;
		private static Hashtable<Integer, SoundEffect> streamAssignments;

		private static Method setOnLoadCompleteListener;
		
		private boolean paused;
		
		static{
			try{
				// 2.2 functionality not availble in < 2.2 version.
				setOnLoadCompleteListener = SoundPool.class.getMethod(
						"setOnLoadCompleteListener", 
						Class.forName("android.media.SoundPool$OnLoadCompleteListener"));
			}
			catch(Throwable e){
				System.err.println("Sound: On load complete listener not available (expected on < 2.2). Using wait workaround.");
			}	
		}

		protected SoundEffect(String soundName, int duration){
			super(soundName);
			this.duration = duration;
		}

		@Override
		public void play(){
			if( !preventNewSoundsAndVibration ){
				if ( masterSoundsEnabled ) {
					if( !loaded ){
						// This should never be needed, since we should preload all our sounds, but in case we don't...
						load();
					}
					float vol = getPlayVolume();
					
					int remappedPriority;
					// SoundPool favours higher numbers, so priority is inverted: 5 becomes
					// MAX_VALUE-5, and negatives get the top value.
					if ( priority < 0 ) {
						remappedPriority = Integer.MAX_VALUE;
					} else {
						remappedPriority = Integer.MAX_VALUE - priority;
					}
					
					// A loop of -1 repeats forever and 0 plays once.
					playingStream = pool.play(soundID, vol, vol, remappedPriority, loops ? -1 : 0, 1f);

					// Only without a load listener: play returns 0 while the sample loads, so this
					// retries every 15 ms and blocks the caller until it succeeds.
					while( setOnLoadCompleteListener == null && playingStream == 0 ){
						// Play failed! Sound not loaded yet (or something). We'll wait a bit for it.
						try{Thread.sleep(15);} catch (InterruptedException e2){}
						playingStream = pool.play(soundID, vol, vol, remappedPriority, loops ? -1 : 0, 1f);
					}
					
					startTime = System.currentTimeMillis();					
					
					// If this sound is playing in a stream, there can only be one sound per stream so let's do some accounting.
					SoundEffect oldEffect = streamAssignments.get(playingStream);
					if( oldEffect != this && oldEffect != null )
						oldEffect.playingStream = -1;		
					streamAssignments.put(playingStream, this);
				}
			}
		}

		@Override
		public void stop(){
			if( isPlaying() ){
				pool.stop(playingStream);
				playingStream = -1;
			}
		}

		@Override
		public boolean isPlaying(){
			boolean ret = false;

			if( !paused && playingStream != -1 ){
				// Judged by the clock, not asked of the pool: a loop plays until it is stopped,
				// else true only until startTime + duration.
				if( loops || System.currentTimeMillis() < startTime + (duration)){
					ret = true;
				}
				else{
					// If this sound wasn't looping but its duration has elapsed, we're done.
					playingStream = -1;
				}
			}
			
			return ret;
		}
		
		@Override
		public boolean isPaused(){
			if( paused ){
				if( playingStream == -1 ){
					// If Paused but not playing something must have gone wrong. Reset.
					paused = false;
				}
				else
					return true;
			}

			return false;
		}
		
		public void pause(){
			if( isPlaying() ){
				pool.pause(playingStream);
				pauseTime = System.currentTimeMillis();
				paused = true;
			}
		}
		
		public void resume(){
			if( paused && playingStream != -1 ){
				paused = false;
				pool.resume(playingStream);				
				// Moving startTime by the paused interval keeps the end right; a 300 ms pause
				// pushes the end 300 ms later.
				startTime += System.currentTimeMillis() - pauseTime;
			}
		}

		@Override
		public float getDuration(){
			// Stored in milliseconds and returned in seconds.
			return duration * 0.001f;
		}
		
		public synchronized void load(){
			if( soundID == -1 ){
				
				solterexApplication app = solterexApplication.getrisearmyApplication();
				Context context = app.getApplicationContext();
				
				//If sound pool not initialized yet, do so.
				if( pool == null ){
					// At most 5 effects sound at once.
					pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
					
					soundAssignments = new Hashtable<Integer, SoundEffect>();

					streamAssignments = new Hashtable<Integer, SoundEffect>();
			
					// Sound load complete listener not available in < 2.2. 
					if( setOnLoadCompleteListener != null ){						
						try {
							// Loaded by name so that this class still instantiates ok on < 2.2 androids, where the listener's interface doesn't exist.
							Class<SoundLoadListenerInterface> listenerClass = (Class<SoundLoadListenerInterface>) Class.forName("com.solterex.jewelhunt_mcg.util.SoundLoadListener");

							SoundLoadListenerInterface listener = listenerClass.newInstance();
							listener.setSoundAssignments(soundAssignments);
							setOnLoadCompleteListener.invoke(pool, listener);
						}
						catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}											
				}
				
				String resourceName = soundName.substring(0, soundName.lastIndexOf('.'));
				// Holding this lock across load and put makes the listener's lookup wait until the
				// id is recorded.
				synchronized (soundAssignments) {
					soundID = pool.load(context, context.getResources().getIdentifier(resourceName, "raw", app.getPackage()), 1);			
					soundAssignments.put(soundID, this);
				}
				
				if( setOnLoadCompleteListener != null ){
					// Wait for the load listener to mark this sound as loaded.
					while( !loaded ){
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
				}
				else{
					// Without a listener it is marked loaded at once; play's retry loop covers
					// samples not yet ready.
					loaded = true;
				}
			}
		}

		@Override
		protected void resetVolume(){
			if( isPlaying() || isPaused() ){
				float vol = getPlayVolume();
				if( this == music )
					vol *= 1f;
				
				pool.setVolume( playingStream, vol, vol );
			}
		}
	}

	private static class LongSound extends Sound{
		private MediaPlayer player;
		private boolean paused;

		protected LongSound(String soundName, MediaPlayer player){
			super(soundName);

			this.player = player;
		}

		@Override
		public void play(){
			if( !preventNewSoundsAndVibration ){
				if ( masterSoundsEnabled ) {
					float vol = getPlayVolume();
	
					try{
						player.setVolume(vol, vol);
						// Always restarts from the beginning.
						player.seekTo(0);
						player.setLooping(getLoops());
						player.start();
					}
					catch(IllegalStateException e){
						System.out.println("Failed to play sound: " + soundName);
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void stop(){
			try{
				paused = false;
				player.stop();
				// A stopped MediaPlayer must be prepared again before start() works.
				player.prepare();
			}
			catch(Exception e){
				System.out.println("Failed to stop sound: " + soundName);
				e.printStackTrace();
			}
		}

		@Override
		public void pause(){
			try{
				player.pause();
				paused = true;
			}
			catch(IllegalStateException e){
				System.out.println("Failed to pause sound: " + soundName);
				e.printStackTrace();
			}
		}

		@Override
		public void resume(){
			// Restarts only if paused and sounds are enabled; the paused flag is cleared either
			// way.
			if ( masterSoundsEnabled ) {
				try{
					if( paused )
						player.start();
				}
				catch(IllegalStateException e){
					System.out.println("Failed to resume sound: " + soundName);
					e.printStackTrace();
				}
			}
			paused = false;
		}

		@Override
		public boolean isPlaying(){
			return player.isPlaying();
		}
		
		@Override
		public boolean isPaused(){
			return paused;
		}

		@Override
		public float getDuration(){
			// The player gives milliseconds; seconds are returned, as for short sounds.
			return player.getDuration() * 0.001f;
		}

		@Override
		protected void resetVolume(){
			float vol = getPlayVolume();
			if( this == music )
				vol *= 1f;
			
			player.setVolume(vol, vol);
		}
		
	}

	protected abstract void resetVolume();

	public abstract boolean isPlaying();
	
	public abstract boolean isPaused();
	
	public abstract void play();

	public abstract void stop();
	
	public abstract void pause();

	public abstract void resume();
	
	public abstract float getDuration();

	public interface Listener {
		void soundStopped(Sound sound);
	}

}
