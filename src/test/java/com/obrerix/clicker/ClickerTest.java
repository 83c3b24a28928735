/*
 * Robolectric tests for the counter app. setUp registers media info for every click sound so that
 * MediaPlayer can play it, and records each player the app creates in played. Each test writes the
 * default shared preferences, then launches the activity and reads the counter text, the colour or
 * the recorded players. Writing preferences between touches shows that the activity picks up a
 * change without a relaunch.
 */
package com.obrerix.clicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * What the counter app does, on Robolectric: launch, count, the menu and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClickerTest {

	/**
	 * The default shared preferences of the application, the same ones the activity reads at
	 * launch and on each touch.
	 */
	private SharedPreferences preferences;
	/**
	 * Players in the order they were created; each counted touch or key creates one, so two counts
	 * give a size of 2.
	 */
	private final List<MediaPlayer> played = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		// Without media info for a data source, the shadow player cannot play it. Each info here
		// is a 100 ms sound with no preparation delay, keyed by the android.resource URI that the
		// activity uses.
		for (int click : ClickerConstants.clicks) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obrerix.clicker/" + click), new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private ClickerActivity launch() {
		// The launch intent resolves only if ClickerActivity is the launcher activity of the
		// package; setup() then takes it through create, start and resume.
		Intent main = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obrerix.clicker");
		return (ClickerActivity) Robolectric.buildActivity(ClickerActivity.class, main).setup().get();
	}

	private static String counter(ClickerActivity activity) {
		return ((TextView) activity.findViewById(R.id.counter)).getText().toString();
	}

	private static void touch(ClickerActivity activity) {
		// Only a down event is sent, with no up; one such touch counts once.
		activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 160, 300, 0));
	}

	private static boolean menu(ClickerActivity activity, int id) {
		// Runs the options menu item with this id as if it were chosen, and returns whether an
		// item handled it.
		return activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
	}

	@Test
	public void launchShowsInitialValueInDisplayColour() {
		// The colour value is text in #rrggbb form; "#ff0000" must come out as Color.RED.
		preferences.edit().putString("initial_value_preference", "7").putString("counter_color_sound_preference", "#ff0000").commit();
		ClickerActivity activity = launch();
		assertEquals("7", counter(activity));
		assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.counter)).getCurrentTextColor());
	}

	@Test
	public void touchAndCentreKeyCountUpPlayingTheChosenSoundAtTheChosenVolume() {
		// Sound "2" is a zero-based index into ClickerConstants.clicks, so click3. Volume is 0.89
		// raised to 8 minus the level: level 5 gives 0.89^3 ≈ 0.705.
		preferences.edit().putString("click_sound_preference", "2").putString("volume_level_preference", "5").commit();
		ClickerActivity activity = launch();
		touch(activity);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals("2", counter(activity));
		assertEquals(2, played.size());
		// The second player belongs to the key press, which has to count like the touch.
		ShadowMediaPlayer sound = shadowOf(played.get(1));
		assertEquals(R.raw.click3, sound.getSourceResId());
		assertTrue(sound.isReallyPlaying());
		assertEquals(Math.pow(0.89, 3), sound.getLeftVolume(), 1e-6);
	}

	@Test
	public void volumeLevelsEightAndZeroAreFullAndMute() {
		// Level 8 gives 0.89^0 = 1, full volume; level 0 is plain silence, not 0.89^8.
		preferences.edit().putString("volume_level_preference", "8").commit();
		ClickerActivity activity = launch();
		touch(activity);
		// The change is made after launch, so the second touch must read it afresh.
		preferences.edit().putString("volume_level_preference", "0").commit();
		touch(activity);
		assertEquals(1f, shadowOf(played.get(0)).getLeftVolume(), 0);
		assertEquals(0f, shadowOf(played.get(1)).getRightVolume(), 0);
	}

	@Test
	public void countingStaysBetweenZeroAndTenThousand() {
		// 10000 is the upper bound, so a touch leaves the count at 10000.
		preferences.edit().putString("initial_value_preference", "10000").commit();
		ClickerActivity activity = launch();
		touch(activity);
		assertEquals("10000", counter(activity));
		// Changing the initial value resets the count to 1; counting down then goes 1 → 0, and the
		// next touch stays at 0, the lower bound.
		preferences.edit().putBoolean("ascending_order_preference", false).putString("initial_value_preference", "1").commit();
		touch(activity);
		touch(activity);
		assertEquals("0", counter(activity));
		assertFalse(activity.isAscendingOrder());
	}

	@Test
	public void resetMenuItemGoesBackToInitialValue() {
		preferences.edit().putString("initial_value_preference", "3").commit();
		ClickerActivity activity = launch();
		// The touch takes the count from 3 to 4; item 0 puts it back to 3.
		touch(activity);
		assertTrue(menu(activity, 0));
		assertEquals("3", counter(activity));
	}

	@Test
	public void settingsMenuItemOpensSettingsActivity() {
		ClickerActivity activity = launch();
		assertTrue(menu(activity, 1));
		// Item 1 only asks to start the PREFERENCES action; the package manager has to resolve
		// that action to SettingsActivity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.obrerix.clicker.PREFERENCES", started.getAction());
		assertEquals(SettingsActivity.class.getName(), activity.getPackageManager().resolveActivity(started, 0).activityInfo.name);
	}

	@Test
	public void aboutMenuItemShowsMessageAndCloses() {
		ClickerActivity activity = launch();
		assertTrue(menu(activity, 2));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.about_message), shadowOf(about).getMessage());
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dismissal is posted to the main looper, so the dialog is still showing until the
		// looper runs.
		ShadowLooper.idleMainLooper();
		assertFalse(about.isShowing());
	}

	@Test
	public void eachSettingIsSavedAndReachesTheCounter() {
		ClickerActivity activity = launch();
		// The settings screen runs next to the counter and shares its preferences, so each change
		// below reaches the activity that is already open.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		((EditTextPreference) settings.findPreference("initial_value_preference")).setText("40");
		// Saving the initial value updates the counter at once, without a touch.
		assertEquals("40", counter(activity));

		((CheckBoxPreference) settings.findPreference("ascending_order_preference")).setChecked(false);
		touch(activity);
		// Now counting down: 40 → 39.
		assertEquals("39", counter(activity));

		ListPreference sounds = (ListPreference) settings.findPreference("click_sound_preference");
		// Calling the listener plays the chosen sound at once, as a preview: "6" is click7. The
		// call saves nothing, so setValue below stores "6" for the later touch.
		assertTrue(sounds.getOnPreferenceChangeListener().onPreferenceChange(sounds, "6"));
		assertEquals(R.raw.click7, shadowOf(played.get(played.size() - 1)).getSourceResId());
		sounds.setValue("6");

		((ListPreference) settings.findPreference("counter_color_sound_preference")).setValue("#00ff00");
		assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.counter)).getCurrentTextColor());

		SeekBarPreference volume = (SeekBarPreference) settings.findPreference("volume_level_preference");
		((SeekBar) volume.onCreateDialogView()).setProgress(2);
		volume.onDialogClosed(true);
		assertEquals("2", preferences.getString("volume_level_preference", null));

		touch(activity);
		ShadowMediaPlayer sound = shadowOf(played.get(played.size() - 1));
		assertEquals(R.raw.click7, sound.getSourceResId());
		// Level 2 gives 0.89^(8−2) = 0.89^6 ≈ 0.497.
		assertEquals(Math.pow(0.89, 6), sound.getLeftVolume(), 1e-6);
		assertEquals("39", counter(activity));
	}
}
