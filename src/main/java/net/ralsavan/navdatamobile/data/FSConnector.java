/*
 * Runs on a background thread that opens a TCP socket to the given host and port and reads
 * newline-separated JSON objects. Each object is posted to the listener on the UI thread: objects
 * with a "departureName" key go for flight-plan confirmation, and all others are position updates.
 * disconnect() can be called from another thread. The volatile socket, reader and the flags
 * running and disconnected coordinate that call with the reading loop, and every listener callback
 * goes through runOnUiThread.
 */
package net.ralsavan.navdatamobile.data;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import net.ralsavan.navdatamobile.NavMap;

import org.json.JSONObject;

public class FSConnector implements Runnable {

    /**
     * volatile because the connection thread writes it while disconnect may read and clear it from
     * another thread.
     */
    private volatile Socket socket = null;
    private String host = null;
    private volatile BufferedReader in = null;
    private final int BUFFER_SIZE = 512;
    private FSConnectorListener listener = null;
    /**
     * True only from just after onConnected is posted until the reading loop ends. isConnected
     * therefore reports false while the socket is still opening.
     */
    private volatile boolean running = false;
    /**
     * Set only by disconnect and never cleared. After disconnect, a later run on the same instance
     * closes the socket right after connecting.
     */
    private volatile boolean disconnected = false;
    private int port;
    private NavMap mainActivity;


    public FSConnector(String address, int port, FSConnectorListener listener, NavMap mainActivity) {
        this.host = address;
        this.port = port;
        this.listener = listener;
        this.mainActivity = mainActivity;
    }

    public boolean connect() {
        try {
            // Blocks until connected or failed, which is why it belongs on the background thread.
            socket = new Socket(host, port);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            return true;
        } catch (final IOException e) {
            // The listener gets the exception message on the UI thread; e is final so the Runnable
            // can capture it.
            running = false;
            e.printStackTrace();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectionError(e.getMessage());
                }
            });
            return false;
        }
    }

    public void disconnect() {
        // Cleared first so a reading loop that wakes up exits instead of reading again.
        running = false;
        disconnected = true;
        if (socket != null) {
            if (socket.isConnected()) {
                try {
                    // Ends the reading thread's readLine first: it holds the lock that in.close() waits for.
                    socket.shutdownInput();
                    in.close();
                    socket.close();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDisconnect();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Cleared even when closing threw or the socket was not connected, so a second call
            // finds nothing to close.
            socket = null;
        }
    }

    private void getData() {
        try {
            String line;
            while (running) {
                // Blocks for the next line. null means the stream ended, and the loop leaves
                // normally without an error callback.
                line = in.readLine();
                if (line == null)
                    break;
                if (line != null) {
                    // Each line must hold one complete JSON object. A malformed line throws, and
                    // the catch then ends the session as an error.
                    final JSONObject flightInfo = new JSONObject(line);
                    if (flightInfo.has("departureName")) {
                        // We have a flight plan
                        // Ask user if is OK to load it
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.confirmLoadFlightPlan(flightInfo, mainActivity);
                            }
                        });
                    } else {
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.setFlightPosition(flightInfo);
                            }
                        });
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // With running cleared, run() does not call disconnect afterwards. The listener hears
            // onDisconnectedByError rather than onDisconnect.
            running = false;
            try {
                in.close();
            } catch (IOException closeError) {
                closeError.printStackTrace();
            }
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnectedByError(e.getMessage());
                }
            });
        }
    }

    public boolean isConnected() {
        return running;
    }

    public interface FSConnectorListener {
        void setFlightPosition(JSONObject flightPosition);
        void onConnectionError(String error);
        void onDisconnectedByError(String error);
        void onDisconnect();
        void onConnected();
        void confirmLoadFlightPlan(JSONObject flightInfo, Activity mainActivity);
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (connect()) {
            // disconnect() while connecting found no socket to close.
            if (disconnected) {
                disconnect();
                return;
            }
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onConnected();
                }
            });
            running = true;
            getData();
            // Still running: the plugin closed the connection.
            if (running)
                disconnect();
            // Leaves isConnected false once the thread is done, whichever way the loop ended.
            running = false;
        }
        else {
            running = false;
            System.out.println("Connection thread finished");
        }
    }
}
