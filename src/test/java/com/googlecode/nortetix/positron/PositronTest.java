/*
 * Drives the counter app on the device through junit4's TestCase, PositronClient, Start and the
 * service: each test a group of PositronAPI calls and the effect they have in the app. The app
 * counts up from 0 on each touch or centre key, and none of these tests changes its settings.
 */
package com.googlecode.nortetix.positron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.Test;

public class PositronTest extends com.googlecode.nortetix.positron.junit4.TestCase {

    private static final String CLICKER = "com.obrerix.clicker";
    /**
     * 23 is Android's KEYCODE_DPAD_CENTER, the centre key that makes the counter count.
     */
    private static final int CENTER = 23;

    private void startClicker() {
        startActivity(CLICKER, CLICKER + ".ClickerActivity");
    }

    /**
     * The message of the device's failure, which the call throws on the test side.
     */
    private static String failure(Runnable call) {
        // Only an IllegalStateException counts as the device's failure; any other exception still
        // reaches the test. A call that succeeds ends in an AssertionError, so a missing failure
        // can never pass for a message.
        try {
            call.run();
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
        throw new AssertionError("the call did not fail");
    }

    @Test
    public void startActivityForms() {
        startClicker();
        // With only one activity started, depth 0 is the clicker and nothing is at depth 1.
        assertTrue(failure(() -> stringAt(1, "class")).contains("No activity at depth 1"));
        startActivity(CLICKER + ".PREFERENCES");
        startActivity(CLICKER + ".PREFERENCES", (String) null, null);
        startActivity(CLICKER + ".PREFERENCES", new String[] { "android.intent.category.DEFAULT" });
        startActivity(CLICKER + ".PREFERENCES", new String[0], new int[] { 0x10000000 });
        // Each of the four forms above starts another settings activity, so the newest, at depth
        // 0, is a SettingsActivity and the clicker sits four deep.
        assertEquals("SettingsActivity", stringAt("class.simpleName"));
        assertEquals("ClickerActivity", stringAt(4, "class.simpleName"));
        // No activity takes the type text/plain, so the start fails; the message holds the intent,
        // as its typ= part shows.
        assertTrue(failure(() -> startActivity(CLICKER + ".PREFERENCES", null, "text/plain", null, null)).contains("typ=text/plain"));
    }

    @Test
    public void keysReachTheNewestActivity() {
        startClicker();
        sendKeyDownUp(CENTER);
        sendCharacter(CENTER);
        press("DPAD_CENTER", "KEYCODE_DPAD_CENTER", CENTER, "DPAD_DOWN");
        sendKey(0, CENTER);
        sendKey(1, CENTER);
        sendKey(10, 0, CENTER, 0, 0, 0, 0, 0);
        // Seven counts come from the down events of the centre key: the three centre names given
        // to press, and one each from sendKeyDownUp, sendCharacter, sendKey with action 0 and the
        // long sendKey form. DPAD_DOWN and the action 1 event add nothing.
        assertEquals(7, intAt("#counter.text"));
        assertTrue(failure(() -> press("NO_SUCH_KEY")).contains("NO_SUCH_KEY"));
        assertTrue(failure(() -> click()).contains("No focused view"));
    }

    @Test
    public void menusRunTheirItems() {
        startClicker();
        sendKeyDownUp(CENTER);
        assertTrue(menu(0));
        // Menu item 0 resets the count to the initial value, 0.
        assertEquals(0, intAt("#counter.text"));
        assertFalse(menu(9, 0));
        assertFalse(contextMenu(0));
        assertTrue(menu(0, 1, 0));
        assertEquals("SettingsActivity", stringAt("class.simpleName"));
    }

    @Test
    public void pathsReadTheScreen() {
        startClicker();
        // A path without # reaches the activity's own method, here isAscendingOrder; #counter
        // names a view by its id.
        assertTrue(booleanAt("isAscendingOrder"));
        assertTrue(floatAt("#counter.textSize") > 0);
        startActivity(CLICKER + ".PREFERENCES");
        // Depth 1 is the clicker, under the settings activity just started.
        assertEquals(1.0, doubleAt(1, "#counter.alpha"), 0);
        assertEquals(0, intAt(1, "#counter.text"));
        // A failure message names the part of the path that could not be resolved.
        assertTrue(failure(() -> stringAt(1, "#nothing")).contains("#nothing"));
        assertTrue(failure(() -> stringAt("class.noSuchThing")).contains("noSuchThing"));
    }

    @Test
    public void touchesAndWaiting() {
        startClicker();
        touch("#counter");
        assertTrue(waitFor("#counter.text", "1", 1000));
        // At depth 0 the count is 1, not 5, so waiting gives up after 200 ms and returns false.
        assertFalse(waitFor(0, "#counter.text", "5", 200));
        float x = floatAt("#counter.width") / 2;
        // The point lies 100 pixels below the centre of the counter's own size.
        float y = floatAt("#counter.height") / 2 + 100;
        touch(x, y);
        drag(x, y, x + 10, y + 10);
        drag("#counter", "#counter");
        flick(10, 10);
        sendPointer(0, x, y);
        sendPointer(1, x, y, 0);
        sendTrackball(0, 1, 1);
        // Six is the count after every event above, one of them from the touch that was awaited.
        assertEquals(6, intAt("#counter.text"));
    }

    @Test
    public void lifecycle() {
        startClicker();
        pause();
        assertTrue(paused());
        resume();
        assertFalse(paused());
        // Item 1 opens the settings, so after the next line two settings activities sit above the
        // clicker.
        assertTrue(menu(1));
        startActivity(CLICKER + ".PREFERENCES");
        // Finishing depth 1 removes the older settings activity, which leaves the clicker at depth
        // 1; finish() then removes the newest, and the clicker is on top again.
        finish(1);
        assertEquals("ClickerActivity", stringAt(1, "class.simpleName"));
        finish();
        sendKeyDownUp(CENTER);
        assertEquals(1, intAt("#counter.text"));
        finishAll();
        // After finishAll no activity is left, so even depth 0 fails.
        assertTrue(failure(() -> stringAt("class")).contains("No activity at depth 0"));
    }

    @Test
    public void databasesBackedUpAndRestored() {
        sql("positron", "create table t(a integer); insert into t values (1)");
        backup("positron");
        sql("positron", "drop table t");
        restore("positron");
        // The insert succeeds only if restore brought table t back; the same holds for the backup
        // and restore without a name below.
        sql("positron", "insert into t values (2)");
        backup();
        sql("positron", "drop table t");
        restore();
        sql("positron", "insert into t values (3)");
        // Neither failure is expected to say anything particular; only a message that is not empty
        // is checked.
        assertFalse(failure(() -> restore("never_backed_up")).isEmpty());
        assertFalse(failure(() -> sql("positron", "insert into nothing values (1)")).isEmpty());
    }

    @Test
    public void quitStopsTheService() throws IOException {
        // quit stops the service, so a connection to its port must be refused.
        quit();
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Start.PORT)) {
            fail("the service still listens");
        } catch (IOException e) {
            // refused
        }
        // Start sees that the port no longer answers, so it forwards the port and starts the
        // service again, then waits until the service answers.
        new Start().run();
        startClicker();
        assertEquals(0, intAt("#counter.text"));
    }
}
