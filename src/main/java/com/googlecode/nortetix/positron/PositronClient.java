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

public class PositronClient implements PositronAPI {

    /**
     * Sends every call it gets, so that each method below is one line and every overload reaches
     * its own counterpart on the device.
     */
    private final PositronAPI remote = (PositronAPI) Proxy.newProxyInstance(PositronAPI.class.getClassLoader(),
            new Class<?>[] { PositronAPI.class }, (proxy, method, args) -> send(method, args));

    private Socket socket;
    private ObjectOutputStream out;
    private ObjectInputStream in;

    /**
     * Writes the method's name, parameter types and arguments, then reads whether it ran and its
     * result or the device's message.
     */
    private synchronized Object send(Method method, Object[] args) {
        try {
            if (socket == null) {
                socket = new Socket(InetAddress.getLoopbackAddress(), Start.PORT);
                out = new ObjectOutputStream(socket.getOutputStream());
                out.flush();
                in = new ObjectInputStream(socket.getInputStream());
            }
            out.writeObject(method.getName());
            out.writeObject(method.getParameterTypes());
            out.writeObject(args);
            out.flush();
            boolean ran = in.readBoolean();
            Object answer = in.readObject();
            if (!ran) {
                throw new IllegalStateException((String) answer);
            }
            return answer;
        } catch (IOException | ClassNotFoundException e) {
            socket = null;
            throw new IllegalStateException("Positron service on port " + Start.PORT + ": " + e, e);
        }
    }

    @Override
    public void startActivity(String packageName, String className) {
        remote.startActivity(packageName, className);
    }

    @Override
    public void startActivity(String action) {
        remote.startActivity(action);
    }

    @Override
    public void startActivity(String action, String[] categories) {
        remote.startActivity(action, categories);
    }

    @Override
    public void startActivity(String action, String[] categories, int[] flags) {
        remote.startActivity(action, categories, flags);
    }

    @Override
    public void startActivity(String action, String data, String type) {
        remote.startActivity(action, data, type);
    }

    @Override
    public void startActivity(String action, String data, String type, String[] categories, int[] flags) {
        remote.startActivity(action, data, type, categories, flags);
    }

    @Override
    public void sendKeyDownUp(int key) {
        remote.sendKeyDownUp(key);
    }

    @Override
    public void sendKey(int action, int code) {
        remote.sendKey(action, code);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat) {
        remote.sendKey(eventTimeAfterDown, action, code, repeat);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState) {
        remote.sendKey(eventTimeAfterDown, action, code, repeat, metaState);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode) {
        remote.sendKey(eventTimeAfterDown, action, code, repeat, metaState, device, scancode);
    }

    @Override
    public void sendKey(long eventTimeAfterDown, int action, int code, int repeat, int metaState, int device, int scancode, int flags) {
        remote.sendKey(eventTimeAfterDown, action, code, repeat, metaState, device, scancode, flags);
    }

    @Override
    public void sendCharacter(int keyCode) {
        remote.sendCharacter(keyCode);
    }

    @Override
    public void sendString(String text) {
        remote.sendString(text);
    }

    @Override
    public void press(Object... keys) {
        remote.press(keys);
    }

    @Override
    public void click() {
        remote.click();
    }

    @Override
    public boolean menu(int id) {
        return remote.menu(id);
    }

    @Override
    public boolean menu(int id, int flag) {
        return remote.menu(id, flag);
    }

    @Override
    public boolean menu(int depth, int id, int flag) {
        return remote.menu(depth, id, flag);
    }

    @Override
    public boolean contextMenu(int id) {
        return remote.contextMenu(id);
    }

    @Override
    public boolean contextMenu(int id, int flag) {
        return remote.contextMenu(id, flag);
    }

    @Override
    public boolean contextMenu(int depth, int id, int flag) {
        return remote.contextMenu(depth, id, flag);
    }

    @Override
    public String stringAt(String path) {
        return remote.stringAt(path);
    }

    @Override
    public String stringAt(int depth, String path) {
        return remote.stringAt(depth, path);
    }

    @Override
    public int intAt(String path) {
        return remote.intAt(path);
    }

    @Override
    public int intAt(int depth, String path) {
        return remote.intAt(depth, path);
    }

    @Override
    public boolean booleanAt(String path) {
        return remote.booleanAt(path);
    }

    @Override
    public boolean booleanAt(int depth, String path) {
        return remote.booleanAt(depth, path);
    }

    @Override
    public float floatAt(String path) {
        return remote.floatAt(path);
    }

    @Override
    public float floatAt(int depth, String path) {
        return remote.floatAt(depth, path);
    }

    @Override
    public double doubleAt(String path) {
        return remote.doubleAt(path);
    }

    @Override
    public double doubleAt(int depth, String path) {
        return remote.doubleAt(depth, path);
    }

    @Override
    public boolean waitFor(String path, String value, long timeout) {
        return remote.waitFor(path, value, timeout);
    }

    @Override
    public boolean waitFor(int depth, String path, String value, long timeout) {
        return remote.waitFor(depth, path, value, timeout);
    }

    @Override
    public void touch(float x, float y) {
        remote.touch(x, y);
    }

    @Override
    public void touch(String path) {
        remote.touch(path);
    }

    @Override
    public void drag(float startX, float startY, float endX, float endY) {
        remote.drag(startX, startY, endX, endY);
    }

    @Override
    public void drag(String start, String end) {
        remote.drag(start, end);
    }

    @Override
    public void flick(float x, float y) {
        remote.flick(x, y);
    }

    @Override
    public void sendPointer(int action, float x, float y) {
        remote.sendPointer(action, x, y);
    }

    @Override
    public void sendPointer(int action, float x, float y, int metaState) {
        remote.sendPointer(action, x, y, metaState);
    }

    @Override
    public void sendPointer(long eventTimeAfterDown, int action, float x, float y, int metaState) {
        remote.sendPointer(eventTimeAfterDown, action, x, y, metaState);
    }

    @Override
    public void sendPointer(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) {
        remote.sendPointer(eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags);
    }

    @Override
    public void sendTrackball(int action, float x, float y) {
        remote.sendTrackball(action, x, y);
    }

    @Override
    public void sendTrackball(int action, float x, float y, int metaState) {
        remote.sendTrackball(action, x, y, metaState);
    }

    @Override
    public void sendTrackball(long eventTimeAfterDown, int action, float x, float y, int metaState) {
        remote.sendTrackball(eventTimeAfterDown, action, x, y, metaState);
    }

    @Override
    public void sendTrackball(long eventTimeAfterDown, int action, float x, float y, float pressure, float size, int metaState, float xPrecision, float yPrecision, int deviceId, int edgeFlags) {
        remote.sendTrackball(eventTimeAfterDown, action, x, y, pressure, size, metaState, xPrecision, yPrecision, deviceId, edgeFlags);
    }

    @Override
    public void pause() {
        remote.pause();
    }

    @Override
    public void resume() {
        remote.resume();
    }

    @Override
    public boolean paused() {
        return remote.paused();
    }

    @Override
    public void finish() {
        remote.finish();
    }

    @Override
    public void finish(int depth) {
        remote.finish(depth);
    }

    @Override
    public void finishAll() {
        remote.finishAll();
    }

    @Override
    public void sql(String database, String script) {
        remote.sql(database, script);
    }

    @Override
    public void backup() {
        remote.backup();
    }

    @Override
    public void backup(String database) {
        remote.backup(database);
    }

    @Override
    public void restore() {
        remote.restore();
    }

    @Override
    public void restore(String database) {
        remote.restore(database);
    }

    @Override
    public void quit() {
        remote.quit();
    }
}
