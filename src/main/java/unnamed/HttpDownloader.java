/*
 * Fetches a URL with one GET and returns the whole body as UTF-8 text; any connection, timeout,
 * status or read failure ends as an IOException, and the connection is released on every exit.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET of a text file.
 */
public class HttpDownloader {

    /**
     * Returns the body as UTF-8 text. Throws IOException when the answer is not 200.
     */
    public static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after ten seconds, so a stalled server ends in an
        // exception instead of a hang.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            // The body is decoded only once it is fully buffered, so a multibyte character split
            // across two reads still decodes whole.
            return body.toString("UTF-8");
        } finally {
            // Runs on the non-200 throw too.
            connection.disconnect();
        }
    }
}
