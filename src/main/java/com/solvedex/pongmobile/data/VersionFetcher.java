/*
 * Downloads a small text body from a URL on a background thread and reads it as an integer version
 * number. fetchVersion opens the connection, joins the trimmed lines and parses them.
 * onPostExecute passes the Integer, or null, to onVersionFetched, which subclasses override to act
 * on it.
 */
package com.solvedex.pongmobile.data;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class VersionFetcher extends AsyncTask {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchVersion((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        onVersionFetched((Integer)o);
    }

    protected void onVersionFetched(Integer version){
        super.onPostExecute(version);
    }

    protected Integer fetchVersion(String... params) {
        URL url = null;
        URLConnection conn = null;
        StringBuilder builder = null;
        try {
            url = new URL(params[0]);
            conn = url.openConnection();
            // The connect timeout is 50000 ms, so an unreachable host can block the background
            // thread for up to 50 seconds before failing.
            conn.setConnectTimeout(50000);
            conn.connect();
            InputStreamReader isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and joined with no separator, so a body of " 12 \n" becomes
                // "12"; a value split over lines, such as "1" and "2", would join to 12.
                builder.append(line.trim());
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Null when the connection or the reading fails, or when the body is not a number.
        try {
            return Integer.parseInt(builder.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
