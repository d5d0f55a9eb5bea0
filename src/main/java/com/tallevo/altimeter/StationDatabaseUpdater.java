/*
 * Rebuilds the stations table of an SQLite database from an XML station list, running as its own
 * thread. run opens the list, from a bundled raw resource when a Context was given or otherwise
 * from the URL in serverDirectory, deletes every row of stations, and reads the whole list into
 * memory. It then feeds the buffered bytes to a SAX parser whose WeatherHandler inserts one row
 * per station element inside a transaction. The Handler passed to the constructor gets empty
 * message 5 as bytes arrive, every 128 inserted rows and when the run ends, and other threads poll
 * the getters for progress, done() and getError(). setDatabase must be called before each start,
 * because run clears the database reference when it finishes.
 */
package com.tallevo.altimeter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
The XML format of the station database file is:

    <station-list>
    <station id="A12B" latitude="47.9183" longitude="-122.2407" elevation="7">
        <name>Martins Field</name>
    </station>
    ...
    </station-list>
*/

public class StationDatabaseUpdater extends Thread {
    private SQLiteDatabase database;
    private URL url;
    private URLConnection connection;
    private InputStream in;
    private final String topElement = "station-list";
    private int metarSize = 1024 * 4;
    private String nameSuffix;
    ByteArrayInputStream bais = null;
    ByteArrayOutputStream baos = null;

    private Context context = null;
    private Handler complete = null;
    /**
     * Shared by every instance: when false, station rows are inserted one by one with no wrapping
     * transaction.
     */
    static boolean useTransactions = true;

    private int metarPosition;

    /**
     * Size of the source as reported before reading; forced to 0 when the connection reports none,
     * so callers never see a negative size.
     */
    int contentLength = 0;
    /**
     * Bytes read so far during the download; total takes this value once the stream is exhausted.
     */
    private int progress = 0;
    private int total = 0;
    private boolean update_done = false;
    private String errorString = "";

    private String locationID;
    private String serverDirectory;

    public boolean done() {
        return update_done;
    }

    public int getUpdateTotal() {
        return total;
    }

    public int getContentLength() {
        return contentLength;
    }

    public int getDownloadProgress() {
        return progress;
    }

    /**
     * Measures parsing progress in bytes: the parser consumes bais, so the bytes still unread are
     * subtracted from total. With total 10000 and 2500 bytes available, it returns 7500. The field
     * is copied to a local because run sets it to null when it finishes.
     */
    public int getUpdateProgress() {
        if (update_done) {
            return total;
        }
        ByteArrayInputStream bais = this.bais;
        if (bais == null) {
            return 0;
        } else {
            return total - bais.available();
        }
    }

    /**
     * SAX callbacks that turn each station element into one insert. cv is reused and cleared at
     * each station start, so values of one station never carry into the next.
     */
    public class WeatherHandler extends DefaultHandler {
        String name;
        boolean inName;
        int counter;
        ContentValues cv = new ContentValues();

        WeatherHandler() {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // name collects text across several characters calls, since SAX may deliver one
            // element's text in pieces.
            if (qName.contentEquals("name")) {
                name = "";
                inName = true;
            }
            // The list start resets the row counter and opens the transaction that the list end
            // commits.
            if (qName.contentEquals("station-list")) {
                counter = 0;
                if (useTransactions) {
                    database.beginTransaction();
                }
            }
            if (qName.contentEquals("station")) {
                cv.clear();

                // Only the four known attributes are copied, as strings; others are ignored, and a
                // missing one is simply absent from the inserted row.
                for (int i = 0; i < attributes.getLength(); ++i) {
                    String attrName = attributes.getQName(i);

                    if (attrName.contentEquals("id")) {
                        cv.put("id", attributes.getValue(i));
                    }

                    if (attrName.contentEquals("latitude")) {
                        cv.put("latitude", attributes.getValue(i));
                    }

                    if (attrName.contentEquals("longitude")) {
                        cv.put("longitude", attributes.getValue(i));
                    }

                    if (attrName.contentEquals("elevation")) {
                        cv.put("elevation", attributes.getValue(i));
                    }
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (qName.contentEquals("station-list")) {
                if (useTransactions) {
                    database.setTransactionSuccessful();
                    database.endTransaction();
                }
            }

            // The row is inserted at the close of station, after the nested name text has arrived.
            // A message after every 128th row, such as the 128th and 256th, lets the UI refresh
            // without a message per row.
            if (qName.contentEquals("station")) {
                database.insert("stations", null, cv);
                counter += 1;
                if (complete != null && counter % 128 == 0) {
                    complete.sendEmptyMessage(5);
                }
            }

            if (qName.contentEquals("name")) {
                inName = false;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (inName) {
                // cv is refreshed on each chunk, so it holds the full text gathered so far when
                // the station closes.
                name += String.copyValueOf(ch, start, length);
                cv.put("name", name);
            }
        }
    }

    public StationDatabaseUpdater(Context ctx, Handler h) {
        context = ctx;
        complete = h;
        locationID = "";
        serverDirectory = "https://weather-stations.example/stations.xml";
        nameSuffix = "";
        update_done = false;
    }

    public void run() {
        byte buffer[] = new byte[4096];
        metarPosition = 0;
        errorString = "";
        update_done = false;

        total = 0;

        try {
            // A Context selects the bundled resource, whose size comes from available(); without
            // one the list is downloaded from serverDirectory.
            if (context != null) {
                in = context.getResources().openRawResource(R.raw.weather_stations);
                contentLength = in.available();
            } else {
                url = new URL(serverDirectory);
                connection = url.openConnection();
                in = connection.getInputStream();
                contentLength = connection.getContentLength();
            }

            // Old rows are deleted before reading and outside any transaction, so a download or
            // parse failure after this point leaves the table without its previous rows.
            database.execSQL("DELETE from stations");

            if (contentLength > 0) {
                // Presizing with the reported length avoids regrowing the buffer during the copy.
                baos = new ByteArrayOutputStream(contentLength);
            } else {
                baos = new ByteArrayOutputStream();
            }

            if (contentLength <= 0) {
                contentLength = 0;
            }

            int n = 1;
            progress = 0;

            // Reads until read returns -1, sending a message after each chunk so download progress
            // can be shown.
            while (n > 0) {
                n = in.read(buffer);
                if (n < 0) {
                    break;
                }
                baos.write(buffer, 0, n);
                progress += n;
                if (complete != null) {
                    complete.sendEmptyMessage(5);
                }
            }
            total = progress;
            in.close();

            // Parsing from memory rather than the network lets getUpdateProgress measure how far
            // the parser has got.
            bais = new ByteArrayInputStream(baos.toByteArray());

        } catch (IOException e) {
            // On a read failure the message is recorded, the run is marked done and the listener
            // notified, and parsing is skipped.
            errorString = e.getMessage();
            update_done = true;
            if (complete != null) {
                complete.sendEmptyMessage(5);
            }
            return;
        }

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // external entities are never fetched
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            WeatherHandler handler = new WeatherHandler();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(bais));
        } catch (ParserConfigurationException e) {
            // Each parse failure is logged and recorded, and control falls through to the cleanup
            // below.
            Log.e("SAX XML", "sax parse error", e);
            errorString = e.toString();
        } catch (SAXException e) {
            Log.e("SAX XML", "sax error", e);
            errorString = e.toString();
        } catch (IOException e) {
            Log.e("SAX XML", "sax parse io error", e);
            errorString = e.toString();
        } catch (NullPointerException e) {
            Log.e("NULL", "SNAFU", e);
            errorString = e.toString();
        }

        // A parse that stopped inside the station list leaves its transaction open; ending it
        // unmarked drops the rows of the partial list.
        if (database.inTransaction()) {
            database.endTransaction();
        }

        // Set whether or not parsing failed; getError() tells which.
        update_done = true;
        // bais is dropped only after update_done is set, so getUpdateProgress returns total
        // instead of reading a released buffer.
        bais = null;
        database = null;

        if (complete != null) {
            complete.sendEmptyMessage(5);
        }
    }

    public void setDatabase(SQLiteDatabase db) {
        database = db;
    }

    public void setSuffix(String s) {
        nameSuffix = s;
    }

    public void setDirectory(String d) {
        serverDirectory = d;
    }

    /**
     * Decodes metarBuffer as UTF-8, using StandardCharsets where the API level provides it and the
     * named charset otherwise.
     */
    public String getData() {
        if (metarPosition == 0) {
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new String(metarBuffer, StandardCharsets.UTF_8);
        } else {
            try {
                return new String(metarBuffer, "UTF-8");
            } catch (UnsupportedEncodingException x) {
                return new String(metarBuffer);
            }
        }
    }

    public String getError() {
        return errorString;
    }

    private byte[] metarBuffer = new byte[metarSize];
}
