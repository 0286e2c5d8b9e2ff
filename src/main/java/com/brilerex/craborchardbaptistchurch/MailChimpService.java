package com.brilerex.craborchardbaptistchurch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Started service that reads the feed and stores the first item's link in
 * MainActivity.mailChimpLink.
 */
public class MailChimpService extends Service {
	
	public static String feedUrl = "http://church.example/feed/";
	
	//A String value to place the mailchimp link
	String mailChimpLink = "blank";
	/**
	 * Counts link elements found inside item elements; only the first one is kept.
	 */
	int itemCount = 0;
	
	@Override
	public int  onStartCommand(Intent intent, int flags, int startId) {
	
		Log.v("Starting MailChimp Check", "Checking for MailChimp Link");

// From API 11, execute() runs AsyncTasks one after another on a single thread. The thread pool
// lets this fetch run alongside other tasks.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
//HONEYCOMB AND ABOVE NEEDED THIS FOR BACKGROUND THREADS
			

			new DoBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
					feedUrl);
}

else{
	new DoBackgroundTask().execute(feedUrl);
}
		
		
		// We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
		
	}
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public class DoBackgroundTask extends AsyncTask<String, Void, String> {


		protected String doInBackground(String... mUrl) {
			
			
			        try
			        {
			 
			            // Reset on every run, so a repeated start again picks the first item's
			            // link.
			            itemCount = 0;
			            URL url = new URL(mUrl[0]);
			 
			            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			            parserFactory.setNamespaceAware(false);
			            XmlPullParser parser = parserFactory.newPullParser();
			            parser.setInput(url.openConnection().getInputStream(), "UTF-8");
			            boolean insideItem = false;
			 
			            // Returns the type of current event: START_TAG, END_TAG, etc..
			            int eventType = parser.getEventType();
			            while (eventType != XmlPullParser.END_DOCUMENT)
			            {
			                if (eventType == XmlPullParser.START_TAG)
			                {
			 
			                    // Links outside an item element are never counted.
			                    if (parser.getName().equalsIgnoreCase("item"))
			                    {
			                    	
			                        insideItem = true;
			                    }
			                    else if (parser.getName().equalsIgnoreCase("link"))
			                    {
			                        if (insideItem)
			                        {
			 
			                            try {
											
			                            	itemCount++;

			                            	if(itemCount==1){
			                            		// If reading the text fails, the exception is
			                            		// swallowed and mailChimpLink keeps its previous
			                            		// value.
			                            		mailChimpLink = parser.nextText(); //extract the link of article	
			                            	}
			                            	
										} catch (Exception e) {

										}
			                            
			                        }
			                        
			                    }
			                    
			                }
			                
			                else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("item"))
			                {
			                	
			                    insideItem = false;
			                }
			                eventType = parser.next(); //move to next element
			            }
			 
			        }
			        catch (MalformedURLException e) 
			        {
			            // Errors are only printed. onPostExecute still runs and publishes whatever
			            // mailChimpLink holds, "blank" if nothing was found.
			            e.printStackTrace();
			        }
			        catch (XmlPullParserException e) 
			        {
			            e.printStackTrace();
			        }
			        catch (IOException e)
			        {
			            e.printStackTrace();
			        }
			 
			 
			        // The return value carries nothing; the result is passed through
			        // mailChimpLink.
			        return "Filler";
			}
	 
	    protected void onPostExecute(String filler) {

		// Runs on the main thread after doInBackground, so the static field is written from there.
		Log.v("MailChimp Link", "MailChimp Link: "+mailChimpLink);

			MainActivity.mailChimpLink = mailChimpLink;

	    }
	}

}
