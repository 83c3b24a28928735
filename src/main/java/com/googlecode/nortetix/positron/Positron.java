/*
 * Positron's service, on the device: the instrumentation that AndroidManifest.xml declares for the
 * app. It listens on the port given as the argument "port" and carries out each PositronAPI call
 * that a PositronClient sends, in the app, through an Instrumentation: its own on a device, or the
 * one it is given where something else hosts the app. Each connection has a thread of its own, and
 * the calls run one at a time. quit ends the service, and with it the instrumentation.
 */
package com.googlecode.nortetix.positron;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Keeps a record of the app's activities, filled by the lifecycle callbacks in creation order, and
 * answers each call that arrives on a connection thread by looking the activity up in that record.
 * onCreate reads the port and calls start, which runs onStart on a thread of its own. onStart
 * registers the callbacks, then accepts connections, each handled by serve. Calls that read views
 * go to the main thread through onMain. Input and lifecycle calls go through device's synchronous
 * methods, most followed by waitForIdleSync, so a call returns once the app is idle. quit closes
 * the server, which ends onStart's loop and finishes the instrumentation.
 */
public class Positron extends Instrumentation implements PositronAPI, Application.ActivityLifecycleCallbacks {

    /**
     * The number of ACTION_MOVE events drag sends between its down and up events; the last of them
     * lands exactly on the end point.
     */
    private static final int DRAG_STEPS = 10;

    /**
     * The Instrumentation that sends events and runs code on the main thread: this object on a
     * device, or the one passed to the constructor.
     */
    private final Instrumentation device;
    /**
     * Activities in the order onActivityCreated saw them, newest last, until onActivityDestroyed
     * removes them. Its own lock also guards pausedActivities, because the callbacks run on the
     * main thread while calls run on connection threads.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Activities whose latest callback was a pause rather than a resume, as read by paused.
     */
    private final Set<Activity> pausedActivities = new HashSet<Activity>();
    /**
     * The default port, replaced by the "port" argument in onCreate.
     */
    private int port = 8321;
    /**
     * Set in onStart and closed by quit; closing it is what makes accept throw and the service
     * end.
     */
    private ServerSocket server;

    /**
     * On a device, the service carries out the calls through itself.
     */
    public Positron() {
        device = this;
    }

    /**
     * Every call then goes to the given Instrumentation, and context() returns that
     * Instrumentation's target context.
     */
    public Positron(Instrumentation device) {
        this.device = device;
    }

    @Override
    public void onCreate(Bundle arguments) {
        // A "port" argument that is not a decimal number makes parseInt throw
        // NumberFormatException here, before start runs.
        if (arguments != null && arguments.getString("port") != null) {
            port = Integer.parseInt(arguments.getString("port"));
        }
        // start runs onStart on a new thread, so the accept loop does not hold up onCreate.
        start();
    }

    /**
     * Accepts connections until quit closes the server, then finishes the instrumentation.
     */
    @Override
    public void onStart() {
        ((Application) context().getApplicationContext()).registerActivityLifecycleCallbacks(this);
        try {
            // Binds only to the loopback address, with a backlog of 50, so only connections from
            // the same host reach it.
            server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            while (true) {
                Socket socket = server.accept();
                // Each connection gets its own thread; the threads share only the lock that serve
                // takes around each call.
                Thread connection = new Thread(() -> serve(socket));
                // Daemon threads do not keep the process alive after onStart returns and the
                // instrumentation finishes.
                connection.setDaemon(true);
                connection.start();
            }
        } catch (IOException e) {
            // the server is closed
        }
        // Reached only when the ServerSocket constructor or accept throws: after quit's close, or
        // when the port cannot be bound.
        device.finish(Activity.RESULT_OK, new Bundle());
    }

    /**
     * Reads each call's name, parameter types and arguments, and answers whether it ran, then its
     * result or the message of what failed.
     */
    private void serve(Socket socket) {
        try {
            // The output stream is made, and its header flushed, before the input stream, because
            // ObjectInputStream's constructor blocks until it reads the other side's header;
            // PositronClient does the same, so neither end waits on the other.
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                // readObject throws once the client closes its end, which ends this loop and the
                // thread with it.
                String name = (String) in.readObject();
                Class<?>[] types = (Class<?>[]) in.readObject();
                Object[] args = (Object[]) in.readObject();
                Object answer;
                boolean ran = false;
                try {
                    // The method is looked up on the interface by name and exact parameter types,
                    // so each overload is told apart and only interface methods can be called.
                    Method method = PositronAPI.class.getMethod(name, types);
                    // Calls from every connection take this object's lock, so at most one runs at
                    // a time.
                    synchronized (this) {
                        // A method with no parameters arrives with args null, which invoke accepts
                        // when there are zero parameters.
                        answer = method.invoke(this, args);
                    }
                    ran = true;
                } catch (InvocationTargetException e) {
                    // The failure's message, or its toString when it has none, becomes the text
                    // that the client throws with.
                    answer = e.getCause().getMessage() != null ? e.getCause().getMessage() : e.getCause().toString();
                } catch (NoSuchMethodException | IllegalAccessException e) {
                    // ran stays false, so the client throws with this exception's text.
                    answer = e.toString();
                }
                // Each call gets a boolean and then an object, which PositronClient.send reads in
                // that order; a void method's answer is null.
                out.writeBoolean(ran);
                out.writeObject(answer);
                out.flush();
            }
        } catch (IOException | ClassNotFoundException e) {
            // the client has gone
        }
    }

    private Context context() {
        // The target context is the app's, so databases, directories and resources are the app's
        // own rather than the instrumentation package's.
        return device.getTargetContext();
    }

    /**
     * Runs the work on the app's main thread and returns its result.
     */
    private <T> T onMain(Callable<T> work) {
        // runOnMainSync blocks until the task has run on the main thread, and the FutureTask keeps
        // either the result or the thrown exception for get.
        FutureTask<T> task = new FutureTask<T>(work);
        device.runOnMainSync(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // A RuntimeException is rethrown as it is, so its message reaches the client
            // unchanged. A checked exception, such as an InvocationTargetException from a getter,
            // comes wrapped instead, and its toString becomes the message.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Depth counts back from the newest activity that is not finishing. With [A, B, C] where C is
     * finishing, depth 0 gives B, depth 1 gives A, and depth 2 throws.
     */
    private Activity activity(int depth) {
        List<Activity> alive = new ArrayList<Activity>();
        // The list is copied under the lock, so the main thread's callbacks can change it while
        // the caller works with the copy.
        synchronized (activities) {
            for (Activity activity : activities) {
                if (!activity.isFinishing()) {
                    alive.add(activity);
                }
            }
        }
        if (depth < 0 || depth >= alive.size()) {
            throw new IllegalStateException("No activity at depth " + depth);
        }
        return alive.get(alive.size() - 1 - depth);
    }

    /**
     * Follows the path from the activity at depth: #name is the view with the id named name, any
     * other part a method name(), getName() or isName(), else a field name.
     */
    private Object valueAt(int depth, String path) {
        // The activity is picked on the calling thread; only the walk along the path runs on the
        // main thread, where views may be touched.
        Activity activity = activity(depth);
        return onMain(() -> {
            Object value = activity;
            // For example, "#status.text" finds the view whose id is named status, then calls
            // text(), else getText(), else isText(), else reads the field text.
            for (String part : path.split("\\.")) {
                // A null from one part fails at the next part, but a null in the last part is
                // returned, and stringAt turns it into "null".
                if (value == null) {
                    throw new IllegalArgumentException("Nothing before " + part + " in " + path);
                }
                // A # part always looks the view up in the activity, whatever the parts before it
                // gave.
                value = part.startsWith("#") ? view(activity, part.substring(1)) : member(value, part);
            }
            return value;
        });
    }

    private static View view(Activity activity, String name) {
        // getIdentifier returns 0 when the app has no id resource of that name, and then no view
        // is looked up.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("No view #" + name + " in " + activity.getClass().getName());
        }
        return view;
    }

    private static Object member(Object value, String name) throws Exception {
        // Only the first letter is raised, so "enabled" gives getEnabled and isEnabled. An empty
        // part, as between two dots in a row, makes charAt throw.
        String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String methodName : new String[] { name, "get" + capitalized, "is" + capitalized }) {
            try {
                // getMethod sees only public methods, inherited ones included; an exception thrown
                // inside the method comes out as InvocationTargetException.
                return value.getClass().getMethod(methodName).invoke(value);
            } catch (NoSuchMethodException e) {
                // try the next form
            }
        }
        try {
            // Only a public field is read, and only after all three method forms are missing.
            return value.getClass().getField(name).get(value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No " + name + " in " + value.getClass().getName());
        }
    }

    private void launch(Intent intent) {
        // The flag is added to the caller's intent. waitForIdleSync after startActivitySync makes
        // the call return only once the new activity's main thread is idle.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        device.startActivitySync(intent);
        device.waitForIdleSync();
    }

    @Override
    public void startActivity(String packageName, String className) {
        launch(new Intent().setClassName(packageName, className));
    }

    @Override
    public void startActivity(String action) {
        startActivity(action, null, null, null, null);
    }

    @Override
    public void startActivity(String action, String[] categories) {
        startActivity(action, null, null, categories, null);
    }

    @Override
    public void startActivity(String action, String[] categories, int[] flags) {
        startActivity(action, null, null, categories, flags);
    }

    @Override
    public void startActivity(String action, String data, String type) {
        startActivity(action, data, type, null, null);
    }

    @Override
    public void startActivity(String action, String data, String type, String[] categories, int[] flags) {
        Intent intent = new Intent(action);
        // A null data string gives a null Uri. Data and type are set together because setting
        // either one alone clears the other.
        intent.setDataAndType(data == null ? null : Uri.parse(data), type);
        // Null categories and null flags both count as none.
        for (String category : categories == null ? new String[0] : categories) {
            intent.addCategory(category);
        }
        // Flags are ORed in one at a time, and launch then adds FLAG_ACTIVITY_NEW_TASK to them.
        for (int flag : flags == null ? new int[0] : flags) {
            intent.addFlags(flag);
        }
        launch(intent);
    }

    @Override
    public void sendKeyDownUp(int key) {
        // waitForIdleSync after each event lets the app handle it before the call answers.
        device.sendKeyDownUpSync(key);
        device.waitForIdleSync();
    }

    @Override
    public void sendKey(int action, int code) {
        device.sendKeySync(new KeyEvent(action, code));
        device.waitForIdleSync();
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat) {
        sendKey(eventTimeAfterDown, action, code, repeat, 0);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState) {
        // The defaults build up one form at a time: metaState 0, then the virtual keyboard's
        // device id with scancode 0, then flags 0.
        sendKey(eventTimeAfterDown, action, code, repeat, metaState, KeyCharacterMap.VIRTUAL_KEYBOARD, 0);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode) {
        sendKey(eventTimeAfterDown, action, code, repeat, metaState, device, scancode, 0);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode, int flags) {
        long downTime = SystemClock.uptimeMillis();
        // The parameter device is the event's device id and hides the field, so this.device names
        // the Instrumentation. downTime is now and the event time is eventTimeAfterDown later, so
        // 0 stamps the event at its own down time.
        this.device.sendKeySync(new KeyEvent(downTime, downTime + eventTimeAfterDown, action, code, repeat, metaState, device, scancode, flags));
        this.device.waitForIdleSync();
    }

    @Override
    public void sendCharacter(int keyCode) {
        device.sendCharacterSync(keyCode);
        device.waitForIdleSync();
    }

    @Override
    public void sendString(String text) {
        device.sendStringSync(text);
        device.waitForIdleSync();
    }

    @Override
    public void press(Object... keys) {
        for (Object key : keys) {
            String name = key.toString();
            // A number is used as a key code. Anything else is used by its toString, with KEYCODE_
            // added when missing, so "DPAD_DOWN" becomes "KEYCODE_DPAD_DOWN".
            int code = key instanceof Number ? ((Number) key).intValue() : KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name);
            // Unknown names give KEYCODE_UNKNOWN, and so does the number 0. Any keys before this
            // one in the list have already been sent.
            if (code == KeyEvent.KEYCODE_UNKNOWN) {
                throw new IllegalArgumentException("No key " + name);
            }
            sendKeyDownUp(code);
        }
    }

    @Override
    public void click() {
        Activity activity = activity(0);
        // Focus is read and the click is done on the main thread; performClick's result is not
        // passed on to the client.
        onMain(() -> {
            View focused = activity.getCurrentFocus();
            if (focused == null) {
                throw new IllegalStateException("No focused view in " + activity.getClass().getName());
            }
            return focused.performClick();
        });
        device.waitForIdleSync();
    }

    @Override
    public boolean menu(int id) {
        return menu(0, id, 0);
    }

    @Override
    public boolean menu(int id, int flag) {
        return menu(0, id, flag);
    }

    @Override
    public boolean menu(int depth, int id, int flag) {
        // A depth with no activity throws here, before any menu action runs.
        Activity activity = activity(depth);
        boolean ran = device.invokeMenuActionSync(activity, id, flag);
        // as a choice would, the choice closes the menu that the menu key opened
        device.runOnMainSync(activity::closeOptionsMenu);
        device.waitForIdleSync();
        return ran;
    }

    @Override
    public boolean contextMenu(int id) {
        return contextMenu(0, id, 0);
    }

    @Override
    public boolean contextMenu(int id, int flag) {
        return contextMenu(0, id, flag);
    }

    @Override
    public boolean contextMenu(int depth, int id, int flag) {
        // Unlike menu, this does not close any menu afterwards.
        boolean ran = device.invokeContextMenuAction(activity(depth), id, flag);
        device.waitForIdleSync();
        return ran;
    }

    @Override
    public String stringAt(String path) {
        return stringAt(0, path);
    }

    @Override
    public String stringAt(int depth, String path) {
        // String.valueOf gives "null" for a null value, and the typed forms below parse this text.
        return String.valueOf(valueAt(depth, path));
    }

    @Override
    public int intAt(String path) {
        return intAt(0, path);
    }

    @Override
    public int intAt(int depth, String path) {
        // Text that is not an int, "null" included, makes parseInt throw NumberFormatException,
        // and the client gets its message.
        return Integer.parseInt(stringAt(depth, path));
    }

    @Override
    public boolean booleanAt(String path) {
        return booleanAt(0, path);
    }

    @Override
    public boolean booleanAt(int depth, String path) {
        // parseBoolean never throws: only "true", in any case, gives true, so a null value reads
        // as false.
        return Boolean.parseBoolean(stringAt(depth, path));
    }

    @Override
    public float floatAt(String path) {
        return floatAt(0, path);
    }

    @Override
    public float floatAt(int depth, String path) {
        return Float.parseFloat(stringAt(depth, path));
    }

    @Override
    public double doubleAt(String path) {
        return doubleAt(0, path);
    }

    @Override
    public double doubleAt(int depth, String path) {
        return Double.parseDouble(stringAt(depth, path));
    }

    @Override
    public boolean waitFor(String path, String value, long timeout) {
        return waitFor(0, path, value, timeout);
    }

    @Override
    public boolean waitFor(int depth, String path, String value, long timeout) {
        // The value is compared before the clock is checked, so even a timeout of 0 reads the path
        // once.
        long end = System.currentTimeMillis() + timeout;
        // value must not be null. A stringAt that throws, for a view not there yet, ends the wait
        // with that error instead of retrying.
        while (!value.equals(stringAt(depth, path))) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The path is polled about every 20 ms with an idle wait in between, so the call can
            // return somewhat after timeout.
            SystemClock.sleep(20);
            device.waitForIdleSync();
        }
        return true;
    }

    @Override
    public void touch(float x, float y) {
        // Each of the two events gets its own downTime from motion, with eventTimeAfterDown 0.
        sendPointer(MotionEvent.ACTION_DOWN, x, y);
        sendPointer(MotionEvent.ACTION_UP, x, y);
    }

    @Override
    public void touch(String path) {
        // centre resolves the path at depth 0 only.
        float[] centre = centre(path);
        touch(centre[0], centre[1]);
    }

    @Override
    public void drag(float startX, float startY, float endX, float endY) {
        // One downTime is shared by every event of the gesture, so they read as a single press.
        long downTime = SystemClock.uptimeMillis();
        pointer(downTime, MotionEvent.ACTION_DOWN, startX, startY);
        for (int step = 1; step <= DRAG_STEPS; step++) {
            // Moves are evenly spaced: from (0, 0) to (100, 50), step 1 is at (10, 5) and step 10
            // at (100, 50).
            pointer(downTime, MotionEvent.ACTION_MOVE, startX + (endX - startX) * step / DRAG_STEPS, startY + (endY - startY) * step / DRAG_STEPS);
        }
        pointer(downTime, MotionEvent.ACTION_UP, endX, endY);
    }

    @Override
    public void drag(String start, String end) {
        float[] from = centre(start);
        float[] to = centre(end);
        drag(from[0], from[1], to[0], to[1]);
    }

    @Override
    public void flick(float x, float y) {
        // The decor view spans the window; its size is read on the main thread.
        View window = activity(0).getWindow().getDecorView();
        // For example, a 480 by 800 window has its centre at (240, 400), and flick(0, -300) drags
        // up to (240, 100).
        float[] centre = onMain(() -> new float[] { window.getWidth() / 2f, window.getHeight() / 2f });
        drag(centre[0], centre[1], centre[0] + x, centre[1] + y);
    }

    /**
     * The centre of the view at path, on the screen.
     */
    private float[] centre(String path) {
        // Throws ClassCastException when the path's value is not a View.
        View view = (View) valueAt(0, path);
        return onMain(() -> {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Screen position plus half the size: a view at (100, 200) that is 80 by 40 gives
            // (140, 220).
            return new float[] { location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f };
        });
    }

    private void pointer(long downTime, int action, float x, float y) {
        // Unlike motion, this keeps the gesture's downTime and stamps the event with the current
        // time; this obtain form sets metaState 0.
        device.sendPointerSync(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        device.waitForIdleSync();
    }

    private static MotionEvent motion(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) {
        long downTime = SystemClock.uptimeMillis();
        // downTime is now, so each event sent this way starts a press of its own.
        return MotionEvent.obtain(downTime, downTime + eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags);
    }

    @Override
    public void sendPointer(int action, float x, float y) {
        sendPointer(0, action, x, y, 0);
    }

    @Override
    public void sendPointer(int action, float x, float y, int metaState) {
        sendPointer(0, action, x, y, metaState);
    }

    @Override
    public void sendPointer(long eventTimeAfterDown, int action, float x, float y, int metaState) {
        // Defaults: pressure, size and both precisions 1, device id and edge flags 0.
        sendPointer(eventTimeAfterDown, action, x, y, 1, 1, metaState, 1, 1, 0, 0);
    }

    @Override
    public void sendPointer(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) {
        device.sendPointerSync(motion(eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags));
        device.waitForIdleSync();
    }

    @Override
    public void sendTrackball(int action, float x, float y) {
        sendTrackball(0, action, x, y, 0);
    }

    @Override
    public void sendTrackball(int action, float x, float y, int metaState) {
        sendTrackball(0, action, x, y, metaState);
    }

    @Override
    public void sendTrackball(long eventTimeAfterDown, int action, float x, float y, int metaState) {
        sendTrackball(eventTimeAfterDown, action, x, y, 1, 1, metaState, 1, 1, 0, 0);
    }

    @Override
    public void sendTrackball(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) {
        // The same event that sendPointer would build, sent as trackball motion instead.
        device.sendTrackballEventSync(motion(eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags));
        device.waitForIdleSync();
    }

    @Override
    public void pause() {
        Activity activity = activity(0);
        // Calls the activity's pause handling directly on the main thread, with no other activity
        // covering it; no idle wait follows.
        device.runOnMainSync(() -> device.callActivityOnPause(activity));
    }

    @Override
    public void resume() {
        Activity activity = activity(0);
        device.runOnMainSync(() -> device.callActivityOnResume(activity));
    }

    @Override
    public boolean paused() {
        Activity activity = activity(0);
        synchronized (activities) {
            // Reads the set under the same lock the callbacks use. The result is true when the
            // newest activity's latest pause or resume callback was onActivityPaused.
            return pausedActivities.contains(activity);
        }
    }

    @Override
    public void finish() {
        finish(0);
    }

    @Override
    public void finish(int depth) {
        // activity(depth) is evaluated here on the calling thread, before the finish is posted, so
        // a bad depth throws before anything runs.
        device.runOnMainSync(activity(depth)::finish);
        device.waitForIdleSync();
    }

    @Override
    public void finishAll() {
        // Each pass finishes the newest activity. Once finish has run, isFinishing is true and
        // activity() skips that activity, so the next pass reaches the one below it, until none is
        // left and activity(0) throws.
        while (true) {
            try {
                activity(0);
            } catch (IllegalStateException e) {
                return;
            }
            finish(0);
        }
    }

    @Override
    public void sql(String database, String script) {
        // The database is opened, or made, in the app's private storage on each call, and finally
        // closes it even when a statement fails.
        SQLiteDatabase db = context().openOrCreateDatabase(database, Context.MODE_PRIVATE, null);
        try {
            // Statements are split at each ';', and blank pieces, such as the one after a trailing
            // ';', are skipped. Nothing wraps them in a transaction, so statements before a
            // failing one stay done.
            for (String statement : script.split(";")) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        } finally {
            db.close();
        }
    }

    private File backupOf(String database) {
        // Copies live in the app's private "positron" directory, made if missing, each under its
        // database's own name, so backup and restore pair up by name.
        return new File(context().getDir("positron", Context.MODE_PRIVATE), database);
    }

    @Override
    public void backup() {
        // Copies each name databaseList returns, replacing any earlier copy of the same name.
        for (String database : context().databaseList()) {
            backup(database);
        }
    }

    @Override
    public void backup(String database) {
        copy(context().getDatabasePath(database), backupOf(database));
    }

    @Override
    public void restore() {
        // Restores each file in the backup directory, so a database that has no copy is left as it
        // is.
        for (String database : context().getDir("positron", Context.MODE_PRIVATE).list()) {
            restore(database);
        }
    }

    @Override
    public void restore(String database) {
        copy(backupOf(database), context().getDatabasePath(database));
    }

    private static void copy(File from, File to) {
        // A missing source throws IllegalArgumentException, so restoring a name that was never
        // backed up fails.
        if (!from.exists()) {
            throw new IllegalArgumentException("No " + from);
        }
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Copy of " + from + " failed: " + e, e);
        }
    }

    @Override
    public void quit() {
        // Activities are finished before the server closes, so the app is left with none open.
        finishAll();
        try {
            // Closing makes accept in onStart throw, which ends its loop and finishes the
            // instrumentation. This call still answers, because it runs on a connection thread,
            // not the accepting one.
            server.close();
        } catch (IOException e) {
            // closed already
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (activities) {
            // Creation order puts the newest activity last, which activity(depth) relies on.
            activities.add(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (activities) {
            pausedActivities.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (activities) {
            pausedActivities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            // The activity is removed from both collections, so a destroyed activity is neither
            // picked nor reported as paused.
            activities.remove(activity);
            pausedActivities.remove(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
