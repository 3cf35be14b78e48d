/*
 * Downloads a URL's body by HTTP GET into a byte array, returning null on a null connection, a
 * non-200 status or any error. The method is static and synchronized, so concurrent callers
 * download one at a time.
 */
package com.tencent.tp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    public static synchronized byte[] download(String uri) {

        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {

            // The read timeout defaults to 10 seconds, and URLs ending in .dat or .zip get 30
            // seconds; connecting always allows 5 seconds.
            int  timeout   = 10 * 1000;
            URL  url       = new URL(uri);
            HttpURLConnection conn      = (HttpURLConnection) url
                    .openConnection();

            if (null == conn) {
                return null;
            }

            if (uri.endsWith(".dat") || uri.endsWith(".zip")) {
                timeout = 30000;
            }

            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);

            // Only a 200 response is read; any other code disconnects and falls through to the
            // final null return.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                in = new BufferedInputStream(conn.getInputStream());

                out = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }

                conn.disconnect();

                return out.toByteArray();

            } else {
                conn.disconnect();
            }

        } catch (Throwable th) {

        } finally {
            // Runs on every path, including the return after reading, and ignores close failures.
            try{
                if (null != in) {
                    in.close();
                }

                if (null != out) {
                    out.close();
                }
            } catch (Throwable th) {

            }
        }

        return null;
    }

}
