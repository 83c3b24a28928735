/*
 * Gives JUnit 4 tests every PositronAPI call by forwarding each one unchanged to a single static
 * PositronClient. Tests find this class's methods by inheritance, not through a JUnit base class.
 * When the class loads, it runs Start and registers a shutdown hook that calls quit. The @After
 * method calls finishAll after each test.
 */
package com.googlecode.nortetix.positron.junit4;

import com.googlecode.nortetix.positron.PositronAPI;
import com.googlecode.nortetix.positron.PositronClient;
import com.googlecode.nortetix.positron.Start;

import org.junit.After;

/**
 * A JUnit 4 test case that automatically
 * starts the positron service and calls finishAll() in tearDown().
 */
public class TestCase implements PositronAPI {

  /**
   * Shared by all instances and subclasses and created during class initialisation. It is declared
   * before the static block, so the hook registered there always has a client to call.
   */
  protected static PositronAPI positron = new PositronClient();

  static {
    // Runs once per class load, before JUnit 4 constructs any test instance. If it fails, class
    // initialisation fails and every test in every subclass fails.
    new Start().run();

    // Runs only at JVM exit, so quit goes out once per JVM, not once per test or per subclass.
    Runtime.getRuntime().addShutdownHook(new Thread() {

      @Override
      public void run() {
        positron.quit();
      }
    });
  }

  @After
  public void tearDown() throws Exception {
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

 @Override
 public boolean booleanAt(int depth, String path) {
     return positron.booleanAt(depth, path);
 }

 /**
  * The overloads without a depth pass straight to the client's matching overload. Any default is
  * decided there.
  */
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
  * Returns the client's result unchanged. The menu and contextMenu overloads each map to the
  * overload of the same shape.
  */
 @Override
 public boolean menu(int depth, int id, int flag) {
     return positron.menu(depth, id, flag);
 }

 @Override
 public boolean menu(int id, int flag) {
     return positron.menu(id, flag);
 }

 @Override
 public boolean menu(int id) {
     return positron.menu(id);
 }

 @Override
 public boolean contextMenu(int depth, int id, int flag) {
     return positron.contextMenu(depth, id, flag);
 }

 @Override
 public boolean contextMenu(int id, int flag) {
     return positron.contextMenu(id, flag);
 }

 @Override
 public boolean contextMenu(int id) {
     return positron.contextMenu(id);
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
  * The keys array is forwarded as one array, in the order given, and is empty when called with no
  * keys.
  */
 @Override
 public void press(Object... keys) {
     positron.press(keys);
 }

 /**
  * Quitting here does not remove the shutdown hook, so quit is sent again at JVM exit.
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

 /**
  * Arguments keep their declared order, and nothing is checked or defaulted here.
  */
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
  * The database name and script go to the client as given.
  */
 @Override
 public void sql(String database, String script) {
     positron.sql(database, script);
 }

 @Override
 public void startActivity(String action, String data, String type, String[] categories, int[] flags) {
     positron.startActivity(action, data, type, categories, flags);
 }

 @Override
 public void startActivity(String action, String data, String type) {
     positron.startActivity(action, data, type);
 }

 /**
  * Two String arguments select this overload. The client, not this class, interprets them.
  */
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
  * Several neighbouring float and int arguments would still compile if swapped, so the order here
  * has to match PositronAPI exactly.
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
  * Returns the client's answer and adds no waiting of its own.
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
  * Goes to the client's String overload of drag, not to the float-coordinate one.
  */
 @Override
 public void drag(String start, String end) {
     positron.drag(start, end);
 }
}
