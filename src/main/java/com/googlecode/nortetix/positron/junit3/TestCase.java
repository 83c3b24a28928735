/*
 * Gives JUnit 3 tests every PositronAPI call as if it were their own method, by forwarding each
 * call unchanged to one PositronClient held in a static field. When the class loads, it creates
 * that client, runs Start once and registers a JVM shutdown hook that calls quit on the same
 * client. After every test, tearDown calls finishAll on the client. All instances and subclasses
 * share the one client, and no method here keeps state of its own, so the order of calls a test
 * makes is the order the client receives them.
 */
package com.googlecode.nortetix.positron.junit3;

import com.googlecode.nortetix.positron.PositronAPI;
import com.googlecode.nortetix.positron.PositronClient;
import com.googlecode.nortetix.positron.Start;

public class TestCase extends junit.framework.TestCase implements PositronAPI {

    /**
     * Shared by every instance and subclass in the class loader and created once during class
     * initialisation. It is declared above the static block, so it is already set when that block
     * registers the hook. Because it is protected and not final, a subclass may reassign it, and
     * every forwarding method and the hook then use the new value.
     */
    protected static PositronAPI positron = new PositronClient();

    static {
        // Runs once per class load, before any constructor or test method can run. If it throws,
        // class initialisation fails, and every test in every subclass then fails with it.
        new Start().run();

        // The hook runs only when the JVM exits, not after each test or suite, so quit goes out
        // once however many test classes extend this one. It reads the field when it runs, so it
        // sees any reassignment made by then.
        Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public void run() {
                positron.quit();
            }
        });
    }

    /**
     * JUnit 3 uses the name to find, by reflection, the test method that run executes.
     */
    public TestCase(String name) {
        super(name);
    }

    /**
     * Leaves the name unset, so it must be set (for example with setName) before the test is run.
     */
    public TestCase() {
        super();
    }

    /**
     * Replaces JUnit 3's empty default and runs after every test method, including one that
     * failed. A subclass that overrides tearDown must call super.tearDown() to keep finishAll. An
     * exception from finishAll propagates and is reported as a test error.
     */
    @Override
    protected void tearDown() throws Exception {
        finishAll();
    }

    @Override
    public void backup() {
        positron.backup();
    }

    @Override
    public void backup(String database) {
        positron.backup(database);
    }

    /**
     * The overloads without a depth go to the client's matching overload. Any default depth is
     * chosen there, not here.
     */
    @Override
    public boolean booleanAt(int depth, String path) {
        return positron.booleanAt(depth, path);
    }

    @Override
    public boolean booleanAt(String path) {
        return positron.booleanAt(path);
    }

    @Override
    public void click() {
        positron.click();
    }

    @Override
    public double doubleAt(int depth, String path) {
        return positron.doubleAt(depth, path);
    }

    @Override
    public double doubleAt(String path) {
        return positron.doubleAt(path);
    }

    @Override
    public void sql(String database, String script) {
        positron.sql(database, script);
    }

    @Override
    public void finish() {
        positron.finish();
    }

    @Override
    public void finish(int depth) {
        positron.finish(depth);
    }

    @Override
    public void finishAll() {
        positron.finishAll();
    }

    @Override
    public float floatAt(int depth, String path) {
        return positron.floatAt(depth, path);
    }

    @Override
    public float floatAt(String path) {
        return positron.floatAt(path);
    }

    @Override
    public int intAt(int depth, String path) {
        return positron.intAt(depth, path);
    }

    @Override
    public int intAt(String path) {
        return positron.intAt(path);
    }

    /**
     * Returns the client's boolean unchanged. Each of the menu and contextMenu overloads maps to
     * the overload of the same shape.
     */
    @Override
    public boolean menu(int id) {
        return positron.menu(id);
    }

    @Override
    public boolean menu(int id, int flag) {
        return positron.menu(id, flag);
    }

    @Override
    public boolean menu(int depth, int id, int flag) {
        return positron.menu(depth, id, flag);
    }

    @Override
    public boolean contextMenu(int id) {
        return positron.contextMenu(id);
    }

    @Override
    public boolean contextMenu(int id, int flag) {
        return positron.contextMenu(id, flag);
    }

    @Override
    public boolean contextMenu(int depth, int id, int flag) {
        return positron.contextMenu(depth, id, flag);
    }

    @Override
    public void pause() {
        positron.pause();
    }

    @Override
    public boolean paused() {
        return positron.paused();
    }

    /**
     * The varargs array is passed on as a single array, so the client gets the keys in the order
     * given, or an empty array when none are given.
     */
    @Override
    public void press(Object... keys) {
        positron.press(keys);
    }

    /**
     * Calling quit from a test leaves the shutdown hook registered, so the client gets quit again
     * when the JVM exits.
     */
    @Override
    public void quit() {
        positron.quit();
    }

    @Override
    public void restore() {
        positron.restore();
    }

    @Override
    public void restore(String database) {
        positron.restore(database);
    }

    @Override
    public void resume() {
        positron.resume();
    }

    @Override
    public void sendCharacter(int keyCode) {
        positron.sendCharacter(keyCode);
    }

    @Override
    public void sendKey(int action, int code) {
        positron.sendKey(action, code);
    }

    /**
     * The longer sendKey overloads pass their arguments in the same order, with no checking or
     * defaulting here.
     */
    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat) {
        positron.sendKey(eventTimeAfterDown, action, code, repeat);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState) {
        positron.sendKey(eventTimeAfterDown, action, code, repeat, metaState);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode) {
        positron.sendKey(eventTimeAfterDown, action, code, repeat, metaState, device, scancode);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode, int flags) {
        positron.sendKey(eventTimeAfterDown, action, code, repeat, metaState, device, scancode, flags);
    }

    @Override
    public void sendKeyDownUp(int key) {
        positron.sendKeyDownUp(key);
    }

    @Override
    public void sendString(String text) {
        positron.sendString(text);
    }

    /**
     * Arrays are passed by reference, so a test that changes categories or flags after this call
     * changes the arrays the client was given.
     */
    @Override
    public void startActivity(String action, String data, String type, String[] categories, int[] flags) {
        positron.startActivity(action, data, type, categories, flags);
    }

    @Override
    public void startActivity(String action, String data, String type) {
        positron.startActivity(action, data, type);
    }

    @Override
    public void startActivity(String packageName, String className) {
        positron.startActivity(packageName, className);
    }

    @Override
    public void startActivity(String action, String[] categories, int[] flags) {
        positron.startActivity(action, categories, flags);
    }

    @Override
    public void startActivity(String action, String[] categories) {
        positron.startActivity(action, categories);
    }

    @Override
    public void startActivity(String action) {
        positron.startActivity(action);
    }

    @Override
    public String stringAt(int depth, String path) {
        return positron.stringAt(depth, path);
    }

    @Override
    public String stringAt(String path) {
        return positron.stringAt(path);
    }

    @Override
    public void touch(float x, float y) {
        positron.touch(x, y);
    }

    @Override
    public void drag(float startX, float startY, float endX, float endY) {
        positron.drag(startX, startY, endX, endY);
    }

    @Override
    public void sendPointer(int action, float x, float y) {
        positron.sendPointer(action, x, y);
    }

    @Override
    public void sendPointer(int action, float x, float y, int metaState) {
        positron.sendPointer(action, x, y, metaState);
    }

    @Override
    public void sendPointer(long eventTimeAfterDown, int action, float x, float y, int metaState) {
        positron.sendPointer(eventTimeAfterDown, action, x, y, metaState);
    }

    /**
     * Eleven arguments pass straight through in declaration order. Swapping any two floats here
     * would still compile, so keep the order in line with PositronAPI.
     */
    @Override
    public void sendPointer(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) {
        positron.sendPointer(eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags);
    }

    @Override
    public void flick(float x, float y) {
        positron.flick(x, y);
    }

    @Override
    public void sendTrackball(int action, float x, float y) {
        positron.sendTrackball(action, x, y);
    }

    @Override
    public void sendTrackball(int action, float x, float y, int metaState) {
        positron.sendTrackball(action, x, y, metaState);
    }

    @Override
    public void sendTrackball(long eventTimeAfterDown, int action, float x, float y, int metaState) {
        positron.sendTrackball(eventTimeAfterDown, action, x, y, metaState);
    }

    @Override
    public void sendTrackball(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) {
        positron.sendTrackball(eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags);
    }

    @Override
    public void touch(String path) {
        positron.touch(path);
    }

    /**
     * Returns whatever the client reports and adds no waiting or retry of its own.
     */
    @Override
    public boolean waitFor(String path, String value, long timeout) {
        return positron.waitFor(path, value, timeout);
    }

    @Override
    public boolean waitFor(int depth, String path, String value, long timeout) {
        return positron.waitFor(depth, path, value, timeout);
    }

    /**
     * The String overload of drag goes to the client's String overload, not to the float one.
     */
    @Override
    public void drag(String start, String end) {
        positron.drag(start, end);
    }
}
