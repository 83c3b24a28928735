/*
 * Test side of Positron: implements PositronAPI by sending each call, with its arguments, over one
 * TCP connection to the service on this machine's port (Start's setting; adb forwards it to the
 * device) and returning the service's answer. The connection opens at the first call and again
 * after it is lost. A call that fails on the device throws here with the device's message.
 */
package com.googlecode.nortetix.positron;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Turns each PositronAPI call into a request on one shared connection. Every public method hands
 * its arguments to the proxy in remote, whose handler calls send. send writes the Method's name,
 * parameter types and arguments, then reads the reply that the service's serve writes. send is
 * synchronized, so calls from several threads go out and come back one at a time on the socket.
 * socket, out and in belong together: they are made at the first send, and socket is cleared when
 * the connection fails or after quit, so the next call connects again.
 */
public class PositronClient implements PositronAPI {

    /**
     * Sends every call it gets, so that each method below is one line and every overload reaches
     * its own counterpart on the device.
     */
    private final PositronAPI remote = (PositronAPI) Proxy.newProxyInstance(PositronAPI.class.getClassLoader(),
            new Class<?>[] { PositronAPI.class }, (proxy, method, args) -> send(method, args));

    /**
     * null means there is no connection, and send then opens one and makes both streams.
     */
    private Socket socket;
    private ObjectOutputStream out;
    /**
     * Used only after socket has been set, and replaced along with it.
     */
    private ObjectInputStream in;

    /**
     * Writes the method's name, parameter types and arguments, then reads whether it ran and its
     * result or the device's message.
     */
    private synchronized Object send(Method method, Object[] args) {
        try {
            if (socket == null) {
                // Connects to the loopback address of this machine.
                socket = new Socket(InetAddress.getLoopbackAddress(), Start.PORT);
                // The output stream comes first and is flushed, as in serve. Each
                // ObjectInputStream constructor waits for the other side's header, so if both ends
                // made their input stream first, both would block.
                out = new ObjectOutputStream(socket.getOutputStream());
                out.flush();
                in = new ObjectInputStream(socket.getInputStream());
            }
            // Written in the order serve reads them: the name, the Class[] of parameter types that
            // picks the overload, then the Object[] of arguments, each of which must be
            // serializable. For a method with no parameters the proxy passes args as null.
            out.writeObject(method.getName());
            out.writeObject(method.getParameterTypes());
            out.writeObject(args);
            out.flush();
            // ran false means the answer is the device's message, not a result.
            boolean ran = in.readBoolean();
            Object answer = in.readObject();
            if (!ran) {
                // This is not an IOException, so the catch does not see it, and the connection
                // stays open for the next call.
                throw new IllegalStateException((String) answer);
            }
            // A void method's answer is null; the proxy unboxes a returned Boolean, Integer, Float
            // or Double for the methods with primitive results.
            return answer;
        } catch (IOException | ClassNotFoundException e) {
            // Forgetting the socket makes the next call connect again; this call throws with the
            // port and the cause.
            socket = null;
            throw new IllegalStateException("Positron service on port " + Start.PORT + ": " + e, e);
        }
    }

    public void startActivity(String packageName, String className) { remote.startActivity(packageName, className); }
    public void startActivity(String action) { remote.startActivity(action); }
    public void startActivity(String action, String[] categories) { remote.startActivity(action, categories); }
    public void startActivity(String action, String[] categories, int[] flags) { remote.startActivity(action, categories, flags); }
    public void startActivity(String action, String data, String type) { remote.startActivity(action, data, type); }
    public void startActivity(String action, String data, String type, String[] categories, int[] flags) { remote.startActivity(action, data, type, categories, flags); }
    public void sendKeyDownUp(int key) { remote.sendKeyDownUp(key); }
    public void sendKey(int action, int code) { remote.sendKey(action, code); }
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat) { remote.sendKey(eventTimeAfterDown, action, code, repeat); }
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState) { remote.sendKey(eventTimeAfterDown, action, code, repeat, metaState); }
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode) { remote.sendKey(eventTimeAfterDown, action, code, repeat, metaState, device, scancode); }
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode, int flags) { remote.sendKey(eventTimeAfterDown, action, code, repeat, metaState, device, scancode, flags); }
    public void sendCharacter(int keyCode) { remote.sendCharacter(keyCode); }
    public void sendString(String text) { remote.sendString(text); }
    /**
     * The varargs array goes over as one Object[] argument, so its elements, numbers or key names,
     * must be serializable.
     */
    public void press(Object... keys) { remote.press(keys); }
    public void click() { remote.click(); }
    public boolean menu(int id) { return remote.menu(id); }
    public boolean menu(int id, int flag) { return remote.menu(id, flag); }
    public boolean menu(int depth, int id, int flag) { return remote.menu(depth, id, flag); }
    public boolean contextMenu(int id) { return remote.contextMenu(id); }
    public boolean contextMenu(int id, int flag) { return remote.contextMenu(id, flag); }
    public boolean contextMenu(int depth, int id, int flag) { return remote.contextMenu(depth, id, flag); }
    public String stringAt(String path) { return remote.stringAt(path); }
    public String stringAt(int depth, String path) { return remote.stringAt(depth, path); }
    public int intAt(String path) { return remote.intAt(path); }
    public int intAt(int depth, String path) { return remote.intAt(depth, path); }
    public boolean booleanAt(String path) { return remote.booleanAt(path); }
    public boolean booleanAt(int depth, String path) { return remote.booleanAt(depth, path); }
    public float floatAt(String path) { return remote.floatAt(path); }
    public float floatAt(int depth, String path) { return remote.floatAt(depth, path); }
    public double doubleAt(String path) { return remote.doubleAt(path); }
    public double doubleAt(int depth, String path) { return remote.doubleAt(depth, path); }
    public boolean waitFor(String path, String value, long timeout) { return remote.waitFor(path, value, timeout); }
    public boolean waitFor(int depth, String path, String value, long timeout) { return remote.waitFor(depth, path, value, timeout); }
    public void touch(float x, float y) { remote.touch(x, y); }
    public void touch(String path) { remote.touch(path); }
    public void drag(float startX, float startY, float endX, float endY) { remote.drag(startX, startY, endX, endY); }
    public void drag(String start, String end) { remote.drag(start, end); }
    public void flick(float x, float y) { remote.flick(x, y); }
    public void sendPointer(int action, float x, float y) { remote.sendPointer(action, x, y); }
    public void sendPointer(int action, float x, float y, int metaState) { remote.sendPointer(action, x, y, metaState); }
    public void sendPointer(long eventTimeAfterDown, int action, float x, float y, int metaState) { remote.sendPointer(eventTimeAfterDown, action, x, y, metaState); }
    public void sendPointer(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) { remote.sendPointer(eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags); }
    public void sendTrackball(int action, float x, float y) { remote.sendTrackball(action, x, y); }
    public void sendTrackball(int action, float x, float y, int metaState) { remote.sendTrackball(action, x, y, metaState); }
    public void sendTrackball(long eventTimeAfterDown, int action, float x, float y, int metaState) { remote.sendTrackball(eventTimeAfterDown, action, x, y, metaState); }
    public void sendTrackball(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) { remote.sendTrackball(eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags); }
    public void pause() { remote.pause(); }
    public void resume() { remote.resume(); }
    public boolean paused() { return remote.paused(); }
    public void finish() { remote.finish(); }
    public void finish(int depth) { remote.finish(depth); }
    public void finishAll() { remote.finishAll(); }
    public void sql(String database, String script) { remote.sql(database, script); }
    public void backup() { remote.backup(); }
    public void backup(String database) { remote.backup(database); }
    public void restore() { remote.restore(); }
    public void restore(String database) { remote.restore(database); }
    /**
     * The socket is cleared only after quit has answered, so a later call connects afresh, which
     * succeeds only if a service is listening again.
     */
    public void quit() { remote.quit(); socket = null; }
}
