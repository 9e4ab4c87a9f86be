/*
 * Plays the game's short sound effects through a SoundPool and one background track through a
 * MediaPlayer, and can vibrate the device. loadSound must run first: it keeps the context, loads
 * the samples into fixed slots and creates the player. Effects are addressed by slot index, and
 * playEffect stores the stream id it gets back in effectPool so that later volume, pause, resume
 * and stop calls can reach the running stream. Every volume actually applied is the master volume
 * times the music or effect volume. The _pauseMusic flag links pauseMusic and resumeMusic, so
 * resume restarts only music that pauseMusic paused.
 */
package com.Raldeza;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.io.IOException;

import valmeNix.RainyDay.R;

public class Sound {
	
	private SoundPool sounds;
	private MediaPlayer music;
	public static final int soundPoolCount = 64;
	
	private int [] effectID = new int[soundPoolCount];
	/**
	 * Stream id from the last play of each effect; 0 means it has not been started yet, or was
	 * stopped by stopAllEffect.
	 */
	private int [] effectPool = new int[soundPoolCount];
	
	public float _masterVolume = 1.0f;
	public float _musicVolume = 1.0f;
	public float _effectVolume = 1.0f;
	
	public Context _context;
	
	public boolean _pauseMusic = false;
	
	private native void nativeSoundCallBack();
	
	public void loadSound(Context context){
		
		_context = context;
		nativeSoundCallBack();
		
		// init sound index and pool
		for( int i = 0; i < soundPoolCount; i++ ){
			// -1 marks a slot with no loaded sample; only slots 0-9, 15-17 and 21-22 receive real
			// ids below.
			effectID[i] = -1;
		}
		
		for(int i = 0 ; i < soundPoolCount; i++ ){
			effectPool[i] = 0;
		}
		
		// init sound pool
		sounds = new SoundPool( soundPoolCount, AudioManager.STREAM_MUSIC, 0 );
		
		// load bgm
		music = MediaPlayer.create( _context, R.raw.bgm );
	
		// load sound effect
		effectID[0] = sounds.load(context, R.raw.rainy, 1);
		effectID[1] = sounds.load(context, R.raw.thunder, 1);
		effectID[2] = sounds.load(context, R.raw.bus_passes, 1);
		effectID[3] = sounds.load(context, R.raw.catmewing, 1);
		effectID[4] = sounds.load(context, R.raw.dogbark, 1);
		effectID[5] = sounds.load(context, R.raw.pigeonsflapping, 1);
		effectID[6] = sounds.load(context, R.raw.footsteps, 1);
		effectID[7] = sounds.load(context, R.raw.watersplash, 1);
		effectID[8] = sounds.load(context, R.raw.umbrellaopen, 1);
		effectID[9] = sounds.load(context, R.raw.select, 1);
		effectID[15] = sounds.load(context, R.raw.plus, 1);
		effectID[16] = sounds.load(context, R.raw.scooter_passes, 1);
		effectID[17] = sounds.load(context, R.raw.car_passes, 1);
		effectID[21] = sounds.load(context, R.raw.horn, 1);
		effectID[22] = sounds.load(context, R.raw.lightningthunder, 1);
	}
	

	public void SetMasterVolume(float volume){
		
		_masterVolume = volume;
		
		// Volume is pushed only to a playing track; playMusic and resumeMusic reapply master times
		// music before starting, so a paused track picks up the new value then. For example,
		// master 0.5 and music 0.8 give 0.4 on both channels.
		if(music != null){
			if(music.isPlaying()){
				music.setVolume(_masterVolume*_musicVolume, _masterVolume*_musicVolume);
			}
		}
		
		// Updates every recorded effect stream; SoundPool ignores ids of 0 or of streams that have
		// ended.
		for( int i = 0; i < soundPoolCount; i++ ){
			sounds.setVolume(effectPool[i], _masterVolume*_effectVolume, _masterVolume*_effectVolume);
		}
	}
	
	public int setMusicVolume(float vol){
		_musicVolume = vol;
		
		if(music != null){
			if(music.isPlaying()){
				music.setVolume(_masterVolume*_musicVolume, _masterVolume*_musicVolume);
			}
		}
		
		return 0;
	}
	
	public int setEffectVolume(float vol){
		int i ;
		_effectVolume = vol;
		
		for( i = 0; i < soundPoolCount; i++ ){
			sounds.setVolume(effectPool[i], _masterVolume*_effectVolume, _masterVolume*_effectVolume);
		}		

		return 0;
	}
	
	public int playEffect(int index, int loop){
		System.out.print("effect : ");
		System.out.println(index);
		// A loop of -1 means loop forever; a looping effect already started, possibly paused by
		// stopEffect, is resumed instead of started again, so repeated calls don't stack copies.
		if( loop == -1 && effectPool[index] > 0 ){
			System.out.println("already play effect");
			sounds.resume( effectPool[index] );
		}else{
			// Any other case starts a new stream and overwrites the stored id, so only the latest
			// stream of a slot is tracked; play returns 0 on failure, leaving the slot marked as
			// not started.
			effectPool[index] = sounds.play( effectID[index], _masterVolume*_effectVolume, _masterVolume*_effectVolume, 0, loop , 1.0f );
		}
		return 0;
	}
	
	public int stopEffect(int index){
		// Pauses rather than stops, keeping the stream id so a later looping playEffect can resume
		// it.
		if( effectPool[index] > 0 ){
			sounds.pause( effectPool[index] );
		}
		
		return 0;
	}
	
	public int playMusic(int index, int loop){
		
		if(music == null )
			return 0;
		
		// If the track is already playing the call does nothing; the index argument is not used.
		if(!music.isPlaying()){
			
            try {
                // prepare is needed after stopMusic; on a player that is already prepared, as
                // after create or a pause, it throws IllegalStateException, which is ignored so
                // playback still starts, while an IOException aborts.
                music.prepare();
            } catch( IllegalStateException e ){
            	// Ignore
            } catch( IOException e ){
            	return 0;
            }

            music.seekTo(0);
			music.setVolume(_masterVolume*_musicVolume, _masterVolume*_musicVolume);
            music.start();
            // A loop of 0 plays once; any other value loops.
            if(loop == 0){
            	System.out.println("loop false");
            	music.setLooping( false );
       		}else{
       			System.out.println("loop true");
       			music.setLooping( true );
       		}
		}
		
		return 0;
	}
	
	public final void pauseMusic(){
		if(music == null )
			return;
		
		if(music.isPlaying()){
			// Set only when this call really paused the track, so resumeMusic won't restart music
			// that was stopped or never started.
			_pauseMusic = true;
            music.pause();		
        }
	}
	
	
	public int stopMusic(int index){
		
		if(music == null)
			return 0;
		
		if(music.isPlaying()){
            music.stop();
		}
		
		return 0;
	}
	
	public final void resumeMusic(){
		
		if(music == null)
			return;

		// Restarts only a track paused by pauseMusic, then clears the flag so a second resume does
		// nothing.
		if(!music.isPlaying()){
			if(_pauseMusic){
				music.setVolume(_masterVolume*_musicVolume, _masterVolume*_musicVolume);
				music.start();
				_pauseMusic = false;
			}		
		}
	}
	
	public final void stopAllEffect(){
		int i;
		for( i = 0; i < soundPoolCount; i++){
			sounds.stop(effectPool[i]);
			// Zero marks the slot as not started, so the next looping playEffect starts a fresh
			// stream instead of resuming.
			effectPool[i] = 0;
		}
		
		System.out.println("stop all effect 1");
	}
	
	public final void release(){
		int i;
		for( i = 0; i < soundPoolCount; i++){
			sounds.stop(i);
		}
		
		System.out.println("stop all effect 2");
		
		// After this both fields are null: the music methods return early, but calls that reach
		// sounds would throw NullPointerException, so release has to be the last call.
		sounds.release();
		sounds = null;

		if(music.isPlaying()){
            music.stop();
		}	
		
		music.release();
		music = null;
		
	}
	
	/**
	 * Pauses every tracked effect stream, then the music; Resume undoes both in the same order.
	 */
	public void Pause(){
		for (int i = 0; i < soundPoolCount; i++){
			sounds.pause(effectPool[i]);
		}
	
		 pauseMusic();
	}
	
	public void Resume(){
		for (int i = 0; i < soundPoolCount; i++){
			sounds.resume(effectPool[i]);
		}

		 resumeMusic();
	}
	
	public void Vibration(){
		Vibrator v = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 200 ms.
		v.vibrate(200);
	}	
}
