/*
 * Starts Positron's service on the device the way one does with a real device: adb forwards the
 * port and starts the service's instrumentation in the background, then run waits, for a bounded
 * time, until the port answers. A service that answers already is left as it is, so run may be
 * called once for each TestCase class. The settings are system properties: positron.port,
 * positron.package (the app's package) and positron.adb (the adb command).
 */
package com.googlecode.nortetix.positron;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Start implements Runnable {

    public static final int PORT = Integer.getInteger("positron.port", 8321);
    private static final String PACKAGE = System.getProperty("positron.package", "com.obrerix.clicker");
    private static final String ADB = System.getProperty("positron.adb", "adb");
    private static final long TIMEOUT = 180000;

    @Override
    public void run() {
        if (answers()) {
            return;
        }
        try {
            adb("forward", "tcp:" + PORT, "tcp:" + PORT).waitFor();
            adb("shell", "am", "instrument", "-w", "-e", "port", "" + PORT, PACKAGE + "/com.googlecode.nortetix.positron.Positron");
            long end = System.currentTimeMillis() + TIMEOUT;
            while (!answers()) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("Positron service did not answer on port " + PORT);
                }
                Thread.sleep(500);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("Positron service could not be started: " + e, e);
        }
    }

    /**
     * The service answers a connection with its stream header at once; a port that accepts and
     * closes (adb forwarding to nothing) does not answer.
     */
    private static boolean answers() {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
            return socket.getInputStream().read() != -1;
        } catch (IOException e) {
            return false;
        }
    }

    private static Process adb(String... arguments) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(ADB);
        command.addAll(Arrays.asList(arguments));
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
    }
}
