/*
 * Runs a tap counter: each D-pad center press or touch-down plays a click sound and moves the
 * number in the counter TextView up or down by one, within 0 to 10000. The displayed text is the
 * only copy of the count, so increaseCount and decreaseCount parse it, change it and write it
 * back. Settings come from the default SharedPreferences. updateComponentsFromPreferences reads
 * them into fields when the activity is created and again on every preference change, so any
 * settings edit also puts the counter back to the stored initial value.
 */
package com.obrerix.clicker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Android Clicker app main activity. It implements the clicker functionality.
 */
public class ClickerActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, ClickerConstants {

	/**
	 * Volume step from the settings, which playClickSound maps to a MediaPlayer gain: 0 mutes, 8
	 * is full, and other values follow a curve.
	 */
	private int volumeLevel;
	private boolean ascendingOrder;
	private int clicksIndex;
	private TextView counter = null;
	private SharedPreferences sharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		checkIfRunFirstTime();
		
		// The counter must be looked up before updateComponentsFromPreferences runs, because that
		// method writes its text and color.
		counter = findViewById(R.id.counter);
		
		updateComponentsFromPreferences();	
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is prepared again each time it opens, and MenuBuilder adds its items in the
        // CATEGORY_SYSTEM group, so that group is removed first to keep the items from being added
        // twice.
        menu.removeGroup(Menu.CATEGORY_SYSTEM);
		MenuBuilder.buildResetMenuItem(this, menu, 1);
		MenuBuilder.buildSettingsMenuItem(this, menu, 2);
		MenuBuilder.buildAboutMenuItem(this, menu, 3);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the D-pad center key counts. The event still goes to super, so other keys keep
		// their default handling.
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			processEvent();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN counts, so one touch gives one click however many move or up events
		// follow.
		if(MotionEvent.ACTION_DOWN == event.getAction()) {
			processEvent();
		}
		return super.onTouchEvent(event);
	}
	
	private void processEvent() {
		playClickSound();
		if (ascendingOrder) {
			increaseCount();
		} else {
			decreaseCount();
		}
	}
	
	private void updateComponentsFromPreferences() {
		counter.setText(sharedPreferences.getString("initial_value_preference", "0"));
		counter.setTextColor(Color.parseColor(sharedPreferences.getString("counter_color_sound_preference", "#ffffff")));
		clicksIndex = Integer.parseInt(sharedPreferences.getString("click_sound_preference", "0"));
		ascendingOrder = sharedPreferences.getBoolean("ascending_order_preference", true);
		volumeLevel = Integer.parseInt(sharedPreferences.getString("volume_level_preference", "500"));
	}
	
	private void increaseCount() {
		// The text is the count, so a non-numeric initial value makes Integer.parseInt throw
		// NumberFormatException here. At 10000 the text is left unchanged.
		int currentValue = Integer.parseInt(counter.getText().toString());
		
		if(currentValue < 10000) {
			counter.setText("" + (++currentValue));
		}
	}
	
	private void decreaseCount() {
		int currentValue = Integer.parseInt(counter.getText().toString());
		
		// Stops at 0: from 1 the text becomes 0, and later clicks leave it at 0.
		if(currentValue > 0) {
			counter.setText("" + (--currentValue));
		}
	}
	
	private void playClickSound() {
		// A new MediaPlayer is created for every click, and ClickCompletionListener releases it
		// once playback ends.
		MediaPlayer clickSound = MediaPlayer.create(this, clicks[clicksIndex]);	    
	     
		clickSound.setOnCompletionListener(new ClickCompletionListener());
		
		// Set the left/right volume
		Log.d("setting volume level:: ", ""+volumeLevel);
		float equivalentVolumeLevel;
		// Each step below 8 multiplies the level by 0.89. For example, level 5 gives 0.89^3 × 100
		// ≈ 70.5, so setVolume gets about 0.705 on both channels.
		if (volumeLevel==8) {
			//hack for max level
			equivalentVolumeLevel = 100;
		} else if(volumeLevel==0) {
			// mute
			equivalentVolumeLevel = 0;	
		} else {
			// other volume levels
			equivalentVolumeLevel = (float) Math.pow(0.89, 8 - volumeLevel) * 100;
		}
		Log.d("setting equivalentVolumeLevel:: ", ""+equivalentVolumeLevel);

		clickSound.setVolume(equivalentVolumeLevel / 100, equivalentVolumeLevel / 100);
		clickSound.start();
	}
	
	  class ClickCompletionListener implements MediaPlayer.OnCompletionListener{
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		 
		        mp.release();
		    }
		 
	  }

	/**
	 * This method check if it is the first time the app runs, if so it sets up the preferences to default values
	 */
	@SuppressWarnings("deprecation")
	private void checkIfRunFirstTime() {
		
		if(!sharedPreferences.contains("initial_value_preference")) {
			sharedPreferences.edit().putInt("initial_value_preference", 0);
		}
		if(!sharedPreferences.contains("ascending_order_preference")) {
			sharedPreferences.edit().putBoolean("ascending_order_preference", true);
		}
		if(!sharedPreferences.contains("click_sound_preference")) {
			sharedPreferences.edit().putInt("click_sound_preference", 0);
		}
		if(!sharedPreferences.contains("counter_color_sound_preference")) {
			sharedPreferences.edit().putString("counter_color_sound_preference", "#ffffff");
		}
	
		sharedPreferences.edit().commit();		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Rereads every setting whatever key changed, which also resets the counter text to the
		// initial value.
		updateComponentsFromPreferences();
	}

	public boolean isAscendingOrder() {
		return ascendingOrder;
	}	
}
