/*
 * Plays short sound effects from raw resources through one shared MediaPlayer, and only while the
 * sound setting in AppPref is on. Each play first releases the player held in mp, so a new sound
 * cuts off the previous one, whether it was looping or not. The release methods free that player
 * and set mp back to null.
 */
package com.meldavo.sound;

import android.app.Activity;
import android.media.MediaPlayer;

import com.meldavo.R;
import com.meldavo.models.AppPref;
import com.meldavo.util.FunctionsHelper;

public class PlaySoundEffects 
{
	public static int ALL_BUTTONS = R.raw.all_buttons;
	public static int BONUS_SPLASH = R.raw.bonus_splash;
	public static int CARD_FLIP = R.raw.card_flip;
	public static int CARD_SWIPE = R.raw.card_swipe;
	public static int CLOCK_ZERO = R.raw.clock_zero;
	public static int ENTRY_COUNTER = R.raw.entrycounter;
	public static int FREE_ENTRY = R.raw.free_entry;
	public static int POPUP = R.raw.popup;
	public static int WINNER_ANNOUNCED = R.raw.winner_announced;
	public static int WONENTRIES = R.raw.wonentries;
	public static int WONMULTIPLER = R.raw.wonmultipler;
	public static int WONSPINS = R.raw.wonspins;
	public static int SORRY = R.raw.sorry;
	public static int SPINWHEEL = R.raw.toggleon;
	public static int ST_APPEAR = R.raw.st_appear;
	public static int ST_SCRATCH = R.raw.st_scratch;		
	public static int ST_WINPOP = R.raw.st_win_pop;
	public static int ST_WINPRICE = R.raw.st_win_prize;
	public static int POLL_SPLASH = R.raw.dailypollsplash;
	
	/**
	 * Both play methods and both release methods use this player; it is null when nothing is held.
	 */
	public static MediaPlayer mp = null;
	
	public static void playSound(Activity activity, int nSoundEffectResID) {
		
		try 
		{	
			boolean bSound = AppPref.getInstance().getSoundControl();
			if (bSound)
			{
				releaseSound();

				mp = MediaPlayer.create(activity, nSoundEffectResID);
				mp.setVolume(1.0f, 1.0f);
				mp.start();
			}
		} 
		catch (Exception e) 
		{
			// Any failure is logged and the sound is skipped, including MediaPlayer.create
			// returning null for a resource it can't play.
			FunctionsHelper.Log((byte) 1, "PlaySoundEffects:exception when playing sound:", e);
		}
	}
	
	public static void releaseSound()
	{
		
		if (null != mp)  
		{
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	public static void playLoopingSound(Activity activity, int nSoundEffectResID) 
	{
		boolean bSound = AppPref.getInstance().getSoundControl();
		if (bSound)
		{
			releaseSound();
			
			mp = MediaPlayer.create(activity, nSoundEffectResID);
			// The sound repeats until releaseLoopingSound or releaseSound runs, or until another
			// play call replaces it.
			mp.setLooping(true);
			mp.start();
		}
	}
	
	public static void releaseLoopingSound()
	{
		
		if (null != mp)  
		{
			mp.setLooping(false);
			mp.release();
			mp = null;
		}
	}
	
}
