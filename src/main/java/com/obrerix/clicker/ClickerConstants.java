package com.obrerix.clicker;

/**
 * Constants shared by the clicker activities.
 */
public interface ClickerConstants {

	/**
	 * The click sounds, in the order the click sound preference values index them.
	 */
	int[] clicks = { R.raw.click1, R.raw.click2, R.raw.click3, R.raw.click4, R.raw.click5, R.raw.click6, R.raw.click7, R.raw.click8 };
}
