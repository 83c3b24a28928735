/*
 * A JUnit 3 test through junit3's TestCase: it drives the counter app with the calls it inherits.
 */
package com.googlecode.nortetix.positron;

public class PositronJUnit3Test extends com.googlecode.nortetix.positron.junit3.TestCase {

    public void testCentreKeyCounts() {
        startActivity("com.obrerix.clicker", "com.obrerix.clicker.ClickerActivity");
        sendKeyDownUp(23);
        assertEquals(1, intAt("#counter.text"));
    }
}
