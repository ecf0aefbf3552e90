/*
 * Runs WebsiteConnector downloads and requests against the connector's base url and a local
 * stalling socket. It blocks on their callbacks with waitFor. The download and request helpers
 * each fold the callback into one string: the result, or the error. The tests check how
 * isCacheValid matches urls and dates, that a download stalled partway leaves nothing cached, and
 * which error text each kind of failed reply gives.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

import net.melronex.himenu.AppTestBase;
import net.melronex.himenu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebsiteConnectorTest extends AppTestBase {
    final Context context = RuntimeEnvironment.getApplication();

    /** Downloads the url and gives the cache file's name, or the error. */
    String download(String url) {
        // A one-element array lets the callback, running off the test thread, hand its result to
        // the polling waitFor, because captured locals must be effectively final.
        String[] file = new String[1];
        WebsiteConnector.getInstance().downloadFile(context, url, null, new WebsiteConnector.DownloadListener() {
            public void onStart() { }

            public void onComplete(String error, String filePath) {
                // The error wins over the path, and the prefix keeps error text from passing for a
                // cache file name.
                file[0] = error == null ? filePath : "failed: " + error;
            }
        });
        waitFor(() -> file[0] != null);
        return file[0];
    }

    @Test
    public void cacheIsFreshForFiveHoursOrSinceTheGivenDate() {
        WebsiteConnector connector = WebsiteConnector.getInstance();
        String url = connector.baseUrl + "/image/ffffff.png";
        String file = download(url);
        assertTrue(connector.isCacheValid(context, url, null));
        // A loader url that carries this url percent-encoded in its url parameter finds the same
        // cache entry, while an extra query string counts as a different url.
        assertTrue(connector.isCacheValid(context, "http://x/load.php?w=1&url=" + url.replace("/", "%2F").replace(":", "%3A"), null));
        assertFalse(connector.isCacheValid(context, url + "?other", null));

        // Back-dating the file by six hours ages it past the five-hour window. A given date then
        // replaces the window: the file changed after a date 7 hours back, so it is fresh, but
        // before a date 5 hours back, so it is not.
        long now = System.currentTimeMillis(), hour = 3600000L;
        assertTrue(context.getFileStreamPath(file).setLastModified(now - 6 * hour));
        assertFalse(connector.isCacheValid(context, url, null));
        assertTrue(connector.isCacheValid(context, url, new Date(now - 7 * hour)));
        assertFalse(connector.isCacheValid(context, url, new Date(now - 5 * hour)));
    }

    @Test
    public void aDownloadThatStallsPartwayTimesOutAndLeavesNoCache() throws Exception {
        // The read timeout is static and shared, so it is shortened here and restored in finally
        // for later tests.
        int timeout = WebsiteConnector.READ_TIMEOUT_MS;
        WebsiteConnector.READ_TIMEOUT_MS = 500;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // The reply promises 100 bytes, sends 4, then holds the socket for 3 seconds,
                    // well past the 500 ms timeout.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\npart".getBytes(StandardCharsets.US_ASCII));
                    Thread.sleep(3000);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/image/000000.png";
            assertTrue(download(url).startsWith("failed: "));
            // The partly written file must not count as a cache entry.
            assertFalse(WebsiteConnector.getInstance().isCacheValid(context, url, null));
        } finally {
            WebsiteConnector.READ_TIMEOUT_MS = timeout;
        }
    }

    String request(WebsiteConnector.HttpMethod method, String path, String cmd) {
        HashMap<String, String> params = new HashMap<>();
        if (cmd != null) params.put("cmd", cmd);
        String[] error = new String[1];
        // A null result keeps the error, and any result is marked, so a reply expected to fail
        // shows its content in the assertion.
        WebsiteConnector.getInstance().request(context, method, path, params, (e, result) -> error[0] = result == null ? e : "result: " + result);
        waitFor(() -> error[0] != null);
        return error[0];
    }

    @Test
    public void failedRepliesGiveTheirErrors() {
        // A missing page gives the request error, a body that is not JSON gives the no-JSON error,
        // and a JSON error reply passes its own text through.
        assertEquals(context.getString(R.string.connector_requestError), request(WebsiteConnector.HttpMethod.GET, "missing.php", null));
        assertEquals(context.getString(R.string.connector_noJson), request(WebsiteConnector.HttpMethod.GET, "image/ffffff.png", null));
        assertEquals("Unknown command: nope", request(WebsiteConnector.HttpMethod.POST, "gateway.php", "nope"));
    }
}
