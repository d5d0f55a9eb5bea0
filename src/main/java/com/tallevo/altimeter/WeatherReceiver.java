/*
 * Background thread that fetches one text file per query. Each round it waits on a fresh latch,
 * builds the address from directory, location id and suffix, reads the whole body into memory,
 * then sends message 5 to the handler. The caller then reads getData and getError.
 */
package com.tallevo.altimeter;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

public class WeatherReceiver extends Thread {

    private String locationID;
    private URL url;
    private URLConnection connection;
    private InputStream in;
    private byte[] buffer = new byte[16];
    private ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
    private String errorString = "";

    private String serverDirectory;
    private String nameSuffix;

    private Handler complete;
    /**
     * Volatile so that startQuery on another thread sees the latch made in run. A startQuery
     * before the first latch exists does nothing.
     */
    private volatile CountDownLatch lock;

    WeatherReceiver(Handler handler) {

        super();
        complete = handler;
        lock = null;
        locationID = "ZZZZ";
        serverDirectory = "http://localhost";
        nameSuffix = ".TXT";
    }

    @Override
    public void run () {

        int result;

        while (true) {

            // A new latch each round means each startQuery triggers exactly one fetch.
            lock = new CountDownLatch(1);

            try {
                lock.await();
            } catch (InterruptedException ie) {
                // Interrupting the thread while it waits ends the loop and the thread.
                break;
            }

            errorString = "";
            baos.reset();

            // Plain concatenation, so the directory must end with its own separator.
            String address = serverDirectory + locationID + nameSuffix;

            try {
                url = new URL(address);
            } catch (MalformedURLException mue) {
                errorString = "Malformed URL\n" + address;
                // Message 5 is sent on success and on failure alike. The caller tells them apart
                // through getError being non-empty or getData returning null.
                complete.sendEmptyMessage(5);
                continue;
            }

            try {
                connection = url.openConnection();
                in = connection.getInputStream();

                // Reads in 16-byte chunks until end of stream.
                while ((result = in.read(buffer)) >= 0) {

                    baos.write(buffer, 0, result);
                }
                in.close();

            } catch (IOException ioe) {
                errorString = ioe.getMessage();
                baos.reset();
                complete.sendEmptyMessage(5);
                continue;
            }

            complete.sendEmptyMessage(5);
        }
    }

    public void setLocation(String id) {

        locationID = id;
    }

    public void startQuery() {

        if (lock != null) {

            lock.countDown();
        }
    }

    public void setSuffix(String s) {

        nameSuffix = s;
    }

    public void setDirectory(String s) {

        serverDirectory = s;
    }

    public String getData() {

        // Returns null for an empty body, and also after any failure, because the buffer is reset
        // then.
        if (baos.size() == 0) {

            return null;
        }

        // The body is decoded as UTF-8.
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    public String getError() {

        return errorString;
    }
}
