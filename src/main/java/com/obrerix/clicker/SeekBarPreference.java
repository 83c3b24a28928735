package com.obrerix.clicker;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Preference that shows a seek bar over the volume levels 0 to 8 and saves the chosen level as text.
 */
public class SeekBarPreference extends DialogPreference {

	private static final int MAX_LEVEL = 8;
	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(MAX_LEVEL);
		seekBar.setProgress(Integer.parseInt(getPersistedString("" + MAX_LEVEL)));
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		String level = "" + seekBar.getProgress();
		if (positiveResult && callChangeListener(level)) {
			persistString(level);
		}
	}
}
