/*
 * The calls that Positron carries out in an app on the device. PositronClient sends each one from
 * the test's JVM; the service, Positron, carries it out in the app and answers. A depth picks an
 * activity: 0 is the newest still alive, 1 the one under it, and so on; the forms without a depth
 * use 0. A path reads a value from that activity, its parts split at '.': #name is the view whose
 * id is named name, any other part a no-argument method name(), getName() or isName(), else a field
 * name, of what the part before gave.
 */
package com.googlecode.nortetix.positron;

public interface PositronAPI {

    /**
     * Starts the activity className of packageName, or one for an intent with the action and the
     * data, type, categories and flags given, and returns once it is up.
     */
    void startActivity(String packageName, String className);

    void startActivity(String action);

    void startActivity(String action, String[] categories);

    void startActivity(String action, String[] categories, int[] flags);

    void startActivity(String action, String data, String type);

    void startActivity(String action, String data, String type, String[] categories, int[] flags);

    /**
     * Key events. The longer sendKey forms fill KeyEvent's fields in the order given, the event time
     * being the down time plus eventTimeAfterDown. press takes key codes as numbers and key names as
     * strings ("DPAD_DOWN" or "KEYCODE_DPAD_DOWN"); click clicks the focused view.
     */
    void sendKeyDownUp(int key);

    void sendKey(int action, int code);

    void sendKey(long eventTimeAfterDown, int action, int code, int repeat);

    void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState);

    void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode);

    void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode, int flags);

    void sendCharacter(int keyCode);

    void sendString(String text);

    void press(Object... keys);

    void click();

    /**
     * Runs the item id of the options menu, or of the focused view's context menu, and says whether
     * an item ran.
     */
    boolean menu(int id);

    boolean menu(int id, int flag);

    boolean menu(int depth, int id, int flag);

    boolean contextMenu(int id);

    boolean contextMenu(int id, int flag);

    boolean contextMenu(int depth, int id, int flag);

    /**
     * The value at path, read as text and parsed by the typed forms. A path that finds nothing fails.
     */
    String stringAt(String path);

    String stringAt(int depth, String path);

    int intAt(String path);

    int intAt(int depth, String path);

    boolean booleanAt(String path);

    boolean booleanAt(int depth, String path);

    float floatAt(String path);

    float floatAt(int depth, String path);

    double doubleAt(String path);

    double doubleAt(int depth, String path);

    /**
     * True as soon as the path reads value, false once timeout milliseconds have passed.
     */
    boolean waitFor(String path, String value, long timeout);

    boolean waitFor(int depth, String path, String value, long timeout);

    /**
     * Touch screen and trackball. touch and drag with paths use the centres of those views; flick
     * swipes by (x, y) from the centre of the window. sendPointer and sendTrackball send one
     * MotionEvent with the fields given, timed as sendKey is.
     */
    void touch(float x, float y);

    void touch(String path);

    void drag(float startX, float startY, float endX, float endY);

    void drag(String start, String end);

    void flick(float x, float y);

    void sendPointer(int action, float x, float y);

    void sendPointer(int action, float x, float y, int metaState);

    void sendPointer(long eventTimeAfterDown, int action, float x, float y, int metaState);

    void sendPointer(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags);

    void sendTrackball(int action, float x, float y);

    void sendTrackball(int action, float x, float y, int metaState);

    void sendTrackball(long eventTimeAfterDown, int action, float x, float y, int metaState);

    void sendTrackball(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags);

    /**
     * The newest activity is paused or resumed, as when another covers it and goes away.
     */
    void pause();

    void resume();

    boolean paused();

    void finish();

    void finish(int depth);

    void finishAll();

    /**
     * Runs the script's statements on the app's database of that name, made if missing. backup keeps
     * a copy of a database's file and restore puts it back; without a name, every database.
     */
    void sql(String database, String script);

    void backup();

    void backup(String database);

    void restore();

    void restore(String database);

    /**
     * Finishes every activity and stops the service.
     */
    void quit();
}
