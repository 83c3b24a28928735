/*
 * Builds the settings screen in code as one category holding, in this order, an initial value text
 * field, an ascending order checkbox, a click sound list, a counter color list and a volume
 * control. Each widget uses a key that ClickerActivity reads, and each is preloaded from the
 * stored value before it is shown. Changing a value writes to that key, and ClickerActivity's
 * change listener reacts to the write.
 */
package com.obrerix.clicker;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class SettingsActivity extends PreferenceActivity implements ClickerConstants {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceScreen(createPreferenceHierarchy());
	}

	private PreferenceScreen createPreferenceHierarchy() {
		// The screen is built by hand rather than from an XML resource, so the order of the
		// addPreference calls below sets the order of the rows on screen.
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
		
		// set category settings
		PreferenceCategory settingsCategory = new PreferenceCategory(this);
		settingsCategory.setTitle(R.string.settings);
		root.addPreference(settingsCategory);

		buildInitialValueComponent(sharedPreferences, settingsCategory);
		
		buildAscendingOrderComponent(sharedPreferences, settingsCategory);
		
		// Click sounds
		buildClickSoundComponent(sharedPreferences, settingsCategory);

		//color
        buildColorListComponent(sharedPreferences, settingsCategory);
		        
        //volume
        SeekBarPreference sb = new SeekBarPreference(this, null);
        
        sb.setTitle(R.string.volume);
        sb.setSummary(R.string.volume_summary);
        // Stored under volume_level_preference, which ClickerActivity reads as a string and parses
        // to an int.
        sb.setKey("volume_level_preference");
        settingsCategory.addPreference(sb);
        
		return root;
	}

	private void buildColorListComponent(SharedPreferences sharedPreferences, PreferenceCategory settingsCategory) {
		ListPreference colorListing = new ListPreference(this);
        colorListing.setEntries(R.array.color_names);
        colorListing.setEntryValues(R.array.color_values);
        colorListing.setDialogTitle(R.string.choose_one);
        colorListing.setKey("counter_color_sound_preference");
        colorListing.setTitle(R.string.display_color);
        // Preloads the stored color string with the same white default that ClickerActivity uses,
        // so the list opens with the current color selected.
        colorListing.setValue(sharedPreferences.getString("counter_color_sound_preference", "#ffffff"));
        colorListing.setSummary(R.string.display_color_summary);
        colorListing.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true accepts every choice; returning false would stop the new value
				// from being saved.
				return true;
			}
		});
        settingsCategory.addPreference(colorListing);
	}

	private void buildClickSoundComponent(SharedPreferences sharedPreferences, PreferenceCategory settingsCategory) {
		ListPreference clickSoundsListing = new ListPreference(this);
        clickSoundsListing.setEntries(R.array.click_sound_names);
        clickSoundsListing.setEntryValues(R.array.click_sound_values);
        clickSoundsListing.setDialogTitle(R.string.choose_one);
        clickSoundsListing.setKey("click_sound_preference");
        clickSoundsListing.setTitle(R.string.click_sounds);
        // The stored value is a string, so it is parsed to an int and used as a position in the
        // entry list.
        clickSoundsListing.setValueIndex(Integer.parseInt(sharedPreferences.getString("click_sound_preference", "0")));
        clickSoundsListing.setSummary(R.string.click__sounds_summary);
        clickSoundsListing.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the chosen entry value as a string. It is parsed and used to index
				// clicks, so the user hears the new sound as soon as it is picked.
				playSoundPreview(Integer.parseInt((String)newValue));
				return true;
			}
			
	    	private void playSoundPreview(int newSoundId) {
				// As with the click in ClickerActivity, each preview uses a new MediaPlayer that
				// its completion listener releases after playback.
				MediaPlayer clickSound = MediaPlayer.create(SettingsActivity.this, clicks[newSoundId]);	 
				
				clickSound.setOnCompletionListener(new ClickCompletionListener());
				clickSound.start();
			}
	    	
	    	class ClickCompletionListener implements MediaPlayer.OnCompletionListener{

				@Override
				public void onCompletion(MediaPlayer mp) {
		 
		        mp.release();
		    }
		 
	  }
		});
        settingsCategory.addPreference(clickSoundsListing);
	}

	private void buildAscendingOrderComponent(SharedPreferences sharedPreferences, PreferenceCategory settingsCategory) {
		CheckBoxPreference ascendingOrderPref = new CheckBoxPreference(this);
        ascendingOrderPref.setKey("ascending_order_preference");
        ascendingOrderPref.setTitle(R.string.ascending_order);
        // Defaults to checked, matching the default ClickerActivity uses when the key is absent.
        ascendingOrderPref.setChecked(sharedPreferences.getBoolean("ascending_order_preference", true));
        ascendingOrderPref.setSummary(R.string.ascending_order_summary);
        settingsCategory.addPreference(ascendingOrderPref);
	}

	private void buildInitialValueComponent(SharedPreferences sharedPreferences, PreferenceCategory settingsCategory) {
		EditTextPreference initialValue = new EditTextPreference(this);
        initialValue.setDialogTitle(R.string.initial_value);
        initialValue.setKey("initial_value_preference");
        initialValue.setTitle(R.string.initial_value);
        initialValue.setSummary(R.string.initial_value_summary);
        // ClickerActivity shows this text as it is and parses it as an int on each click, so it is
        // expected to be a whole number.
        initialValue.setText(sharedPreferences.getString("initial_value_preference", "0"));
        settingsCategory.addPreference(initialValue);
	}
}
