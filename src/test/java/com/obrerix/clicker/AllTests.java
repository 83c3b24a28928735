package com.obrerix.clicker;

import android.view.KeyEvent;

import com.googlecode.nortetix.positron.junit4.TestCase;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AllTests extends TestCase {

	private static final int CENTER_BUTTON = KeyEvent.KEYCODE_DPAD_CENTER;
	private static final int MENU_BUTTON = KeyEvent.KEYCODE_MENU;
	private static final int ARROW_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	
	private static final int MENU_ITEM_RESET = 0;
	private static final int MENU_ITEM_SETTINGS = 1;
	private static final int MENU_ITEM_ABOUT = 2;

	
	@Test
	public void testActivityName() throws InterruptedException {
		launchMainActivity();
		Assert.assertEquals("ClickerActivity", stringAt("class.simpleName"));
	}
	
	/**
	 * click in main screen, go to menu, reset press and validate if the click result is the same
	 */
	@Test
	public void testResetCounter() throws InterruptedException {
		launchMainActivity();
		int originalValue = intAt("#counter.text");
		clickCenterButton();
		clickMenuButton();
		clickResetMenuItem();
		Assert.assertEquals(originalValue, intAt("#counter.text"));
	}

	/**
	 * click on main screen and validate if counter ir increment or decrement
	 */
	@Test
	public void testClickEvent() throws InterruptedException {
		launchMainActivity();
		clickMenuButton();
		clickResetMenuItem();		
		int originalValue = intAt("#counter.text");
		if(booleanAt("isAscendingOrder")) {
			for (int i = originalValue; i < originalValue + 5; i++) {
				clickCenterButton();
				Assert.assertEquals(i + 1, intAt("#counter.text"));
			}
		} else {
			for (int i = originalValue; i > originalValue - 5; i--) {
				clickCenterButton();
				Assert.assertEquals(i - 1, intAt("#counter.text"));
			}
		}
	}
	
	@Test
	public void testSettingsMenuItem() throws InterruptedException {
		launchMainActivity();
		clickMenuButton();
		clickSettingsMenuItem();
	}

	/**
	 * open settings, move down once and select the focused item
	 */
	@Test
	public void testSettingsInitialValue() throws InterruptedException {
		launchMainActivity();
		clickMenuButton();
		clickSettingsMenuItem();
		
		sendKeyDownUp(ARROW_DOWN);
		
		clickCenterButton();
	}

	/**
	 * open settings, move down once and select the focused item
	 */
	@Test
	public void testSettingsAscendingOrder() throws InterruptedException {
		launchMainActivity();
		clickMenuButton();
		clickSettingsMenuItem();
		
		sendKeyDownUp(ARROW_DOWN);
	
		clickCenterButton();
	}
	
	/**
	 * open settings, move down twice and select the focused item
	 */
	@Test
	public void testSettingsClickType() throws InterruptedException {
		launchMainActivity();
		clickMenuButton();
		clickSettingsMenuItem();

		sendKeyDownUp(ARROW_DOWN);
		sendKeyDownUp(ARROW_DOWN);
	
		clickCenterButton();
	}
	
	/**
	 * open settings, move down three times and select the focused item
	 */
	@Test
	public void testSettingsDisplayColor() throws InterruptedException {
		launchMainActivity();
		clickMenuButton();
		clickSettingsMenuItem();

		sendKeyDownUp(ARROW_DOWN);
		sendKeyDownUp(ARROW_DOWN);
		sendKeyDownUp(ARROW_DOWN);
	
		clickCenterButton();
	}
	
	@Test
	public void testAboutMenuItem() throws InterruptedException {
		launchMainActivity();
		clickMenuButton();
		clickAboutMenuItem();
	}
	
	// private methods
	
	private void launchMainActivity() {
		startActivity("com.obrerix.clicker", "com.obrerix.clicker.ClickerActivity");
		pause();
	}
	
	private void clickCenterButton() {
		sendKeyDownUp(CENTER_BUTTON);
	}
	
	private void clickMenuButton() {
		sendKeyDownUp(MENU_BUTTON);
	}

	private void clickResetMenuItem() {
		menu(MENU_ITEM_RESET);
	}

	private void clickSettingsMenuItem() {
		menu(MENU_ITEM_SETTINGS);
	}

	private void clickAboutMenuItem() {
		menu(MENU_ITEM_ABOUT);
	}
	
	
}
