package com.obrerix.clicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Utility class to help in the construction of the menu items in the activity.
 *
 */
public class MenuBuilder {

	private static final int ABOUT_MENU_ID = 2;
	private static final int SETTINGS_MENU_ID = 1;
	private static final int RESET_MENU_ID = 0;

	/**
	 * Method responsible for build the reset menu item and configure its behavior.
	 * 
	 * @param context Context of the application
	 * @param menu Activity menu
	 * @param order Order in the menu
	 */
	public static void buildResetMenuItem(final Context context, Menu menu, int order) {
        final MenuItem resetMenuItem = menu.add(Menu.CATEGORY_SYSTEM, RESET_MENU_ID, order, R.string.reset);
        resetMenuItem.setIcon(R.drawable.reset);
        
        resetMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				TextView counter = ((ClickerActivity) context).findViewById(R.id.counter);
				counter.setText(PreferenceManager.getDefaultSharedPreferences(context).getString("initial_value_preference", "0"));
				return true;
			}
		});
	}
	
	/**
	 * Method responsible for build the settings menu item and configure its behavior.
	 * 
	 * @param context Context of the application
	 * @param menu Activity menu
	 * @param order Order in the menu
	 */
	public static void buildSettingsMenuItem(final Context context, Menu menu, int order) {
		final MenuItem settingsMenuItem = menu.add(Menu.CATEGORY_SYSTEM, SETTINGS_MENU_ID, order, R.string.settings);
        settingsMenuItem.setIcon(R.drawable.settings);
        
       	settingsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent("com.obrerix.clicker.PREFERENCES");
				context.startActivity(intent);
				return true;
			}
		});
	}

	/**
	 * Method responsible for build the about menu item and configure its behavior.
	 * 
	 * @param context Context of the application
	 * @param menu Activity menu
	 * @param order Order in the menu
	 */
	public static void buildAboutMenuItem(final Context context, Menu menu, int order) {
		final MenuItem aboutMenuItem = menu.add(Menu.CATEGORY_SYSTEM, ABOUT_MENU_ID, order, R.string.about);
        aboutMenuItem.setIcon(R.drawable.about);
        
        aboutMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				new AlertDialog.Builder(context)
					.setTitle(R.string.about)
					.setMessage(R.string.about_message)
					.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				
				return true;
			}
		});
	}
}
