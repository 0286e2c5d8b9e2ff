/*
 * Looks up a notes link from a spreadsheet feed in the background and, when one is found, starts
 * NewYouVersionScriptService. onStartCommand resets the shared static flags and link, then runs
 * DoBackgroundTask on feedUrl. doInBackground streams the XML and stores each entry's noteslink
 * text in newYouVersionLinkToUse. onPostExecute then runs on the main thread: it checks that link,
 * sets foundLink, starts the next service and stops this one. Because the fields are static, other
 * classes can poll findingLink and foundLink while the lookup runs.
 */
package com.brilerex.craborchardbaptistchurch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewYouVersionService extends Service{
    /**
     * True from onStartCommand until onPostExecute runs, so readers can tell that a lookup is in
     * progress.
     */
    public static boolean findingLink;

    /**
     * Set to true only in onPostExecute, when the stored link is longer than five characters.
     */
    public static boolean foundLink;
    public static Context context;

    public static List serviceTime;

    /**
     * Holds the noteslink text of the last feed entry that had one, and is reset to empty on every
     * start.
     */
    public static String newYouVersionLinkToUse = "";

    public static String feedUrl = "https://spreadsheets.google.com/feeds/list/1ZlYMZfBu9xWFQ5T7pKUKVpDg1HExqrJ9YCarEuusNNw/default/public/full";

    /**
     * Counts closing entry tags seen by the parser. onStartCommand never resets it, so it keeps
     * growing if the same service instance is started again.
     */
    int iterationCount = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // These are reset before the task starts so that a previous run's link or result cannot be
        // read as this run's.
        findingLink = true;
        foundLink = false;
        newYouVersionLinkToUse = "";
        Log.d("Starting Service", "Starting Notification Servie");
        // Start a task that looks up the notes link in the spreadsheet feed
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){

            // From Honeycomb on, executeOnExecutor with the thread pool lets this task run
            // alongside other AsyncTasks instead of queuing behind them on the default serial
            // executor.
            new DoBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,feedUrl);

        }else{

            new DoBackgroundTask().execute(feedUrl);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and restarts the lookup.
        return Service.START_STICKY;
    }

    /**
     * Opens a GET connection that follows redirects and returns the body only on HTTP 200; any
     * other status gives null. A non-HTTP URL, or any failure while connecting, surfaces as an
     * IOException.
     */
    private InputStream OpenHttpConnection(String urlString) throws IOException
    {
        InputStream in = null;
        int response = -1;
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();


        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connection");
        }
        return in;
    }

    /**
     * Returns the body from the URL's connection, or null if opening or reading throws an
     * IOException.
     */
    public InputStream getInputStream(URL url)
    {
        try
        {
            return url.openConnection().getInputStream();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means no client can bind, so the service is only driven through
        // startService.
        return null;
    }


    // Reads the spreadsheet feed and stores the notes link of the entries in newYouVersionLinkToUse
    private class DoBackgroundTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected  String doInBackground(String... feedUrl)
        {
            serviceTime = new ArrayList();
            HttpURLConnection conn = null;
            try {

                URL url;
                url = new URL(feedUrl[0]);

                XmlPullParserFactory pullParserFactory;
                XmlPullParser parser;
                pullParserFactory = XmlPullParserFactory.newInstance();

                // With namespaces off, getName returns the prefixed name, such as "gsx:noteslink",
                // which is the form the comparison below expects.
                pullParserFactory.setNamespaceAware(false);
                parser = pullParserFactory.newPullParser();

                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("GET");
                    conn.connect();

                    parser.setInput(conn.getInputStream(), "UTF-8");
                }catch (IOException ex){
                    Log.v("Failed", "Failed to get Podcast Feed");
                    // The finally block below still runs on this return, so the connection is
                    // disconnected.
                    return "nothing";
                }
                boolean insideEntry = false;
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT)
                {
                    if (eventType == XmlPullParser.START_TAG)
                    {
                        Log.v("Pased while", "Start checkpoint");

                        if (parser.getName().equalsIgnoreCase("entry"))
                        {
                            Log.v("Inside", "Inside Start Tag");
                            insideEntry = true;

                        }

                        else if (parser.getName().equalsIgnoreCase("gsx:noteslink")) {
                            if (insideEntry) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the following next() moves past this element.
                                newYouVersionLinkToUse = parser.nextText();
                            }
                            Log.v("Got Service Item", "Got Service Item");

                        }
                    }
                    else if (eventType == XmlPullParser.END_TAG
                            && parser.getName().equalsIgnoreCase("entry"))
                    {
                        iterationCount++;
                        // Clearing the flag stops noteslink tags that sit outside any entry from
                        // being stored.
                        insideEntry = false;

                    }
                    eventType = parser.next();

                }
                Log.v("Pased while", "Passed WHile loop for checkpoint");
            }

            catch (MalformedURLException ex)
            {
                Log.v("Failed because of malformed URL Exception:", "Malformed Exception: " + ex.toString());
                ex.printStackTrace();
            }
            catch (XmlPullParserException ex)
            {
                Log.v("Failed because of pull parser Exception:", "Pull Parser Exception: " + ex.toString());
                ex.printStackTrace();
            }
            catch (IOException ex)
            {
                Log.v("Failed because of IO Exception:", "IO Exception: " + ex.toString());
                ex.printStackTrace();
            }
            finally
            {
                // Closes the feed's stream and connection, read or not.
                if (conn != null) conn.disconnect();
            }

            Log.v("RSS is here?", "Services: " + serviceTime.toString());

            return serviceTime.toString();
        }

        @Override
        protected void onPostExecute(String result)
        {

            try {
               findingLink = false;
                // A link must have at least six characters. An empty string (length 0) or a short
                // value such as "none" (length 4) counts as no link.
                if (newYouVersionLinkToUse.length() > 5) {
                    Log.v("Found Link", "We found the YouVersion Link: " + newYouVersionLinkToUse);
                    foundLink = true;

                    startService(new Intent(getBaseContext(), NewYouVersionScriptService.class));
                }else{
                    Log.v("No Link", "No YouVersion Link Found");
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }

              // Called whether or not a link was found, so the service ends after one lookup
              // unless the system recreates it.
              stopSelf();

        }
    }


}
