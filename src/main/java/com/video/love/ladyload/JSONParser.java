/*
 * makeHttpRequest turns the params into a query string through encode, appends it to the URL for
 * GET or writes it as the request body for POST, then reads the whole answer with
 * Util.copyAndClose and parses it. Any method other than "POST", including null, is sent as GET.
 * Failures in I/O and JSON parsing both give null, so callers see the same result either way.
 */
package com.video.love.ladyload;

import com.video.love.lib.Util;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Asks the app's server for a list and reads its answer as JSON.
 */
public class JSONParser {

    /**
     * Sends the params as a query (GET) or as a form body (POST); returns the JSONObject the
     * server answers, or null when it can't be reached or answers no JSON.
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            String query = encode(params);
            boolean post = "POST".equals(method);
            if (!post && query.length() > 0) {
                // Example: url "list.php?a=1" with b=2 becomes "list.php?a=1&b=2"; empty params
                // leave the URL unchanged.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                // Output must be enabled before getOutputStream is called.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                // The body is closed before the response is read, so the request is complete.
                out.close();
            }
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // For an error status, HttpURLConnection's getInputStream throws IOException, so
                // error pages also end as null.
                Util.copyAndClose(connection.getInputStream(), body);
                // The answer must be a JSON object; a top-level array throws JSONException and
                // gives null.
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Names and values are URL-encoded as UTF-8 and joined with &; for example ("q", "a b")
     * becomes "q=a+b". A null or empty list gives "".
     */
    private static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }
}
