/*
 * Exercises the client returned by VolleyHttps.getInstance against a StubAdServer. The tests cover
 * GET echoes and failures, POST body encryption, file downloads to Androids.getVideoPath with the
 * running-download flag, cancellation through the static cancleDown, and FileRequest on a plain
 * Volley queue. Callbacks record into AtomicReferences, and each test idles the main looper until
 * one of them is set.
 */
package mobi.melvono.dsp.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.MainLooper.idleFor;
import static testing.MainLooper.idleUntil;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.toolbox.Volley;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import adserver.StubAdServer;
import mobi.melvono.dsp.utils.AesVcUtil;
import mobi.melvono.dsp.utils.Androids;

@RunWith(RobolectricTestRunner.class)
public class VolleyHttpsTest {
    private StubAdServer server;
    private IHttps https;

    @Before
    public void setUp() throws Exception {
        server = new StubAdServer();
        https = VolleyHttps.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Holds either a body or a failure; String.valueOf turns a null error into "null", so a
     * failure still counts as done.
     */
    static class Answer implements Callback {
        final AtomicReference<String> body = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();

        @Override
        public void onResponse(String response) {
            body.set(response);
        }

        @Override
        public void onFailure(String error) {
            failure.set(String.valueOf(error));
        }

        boolean done() {
            return body.get() != null || failure.get() != null;
        }
    }

    /**
     * Keeps the delivered file or the error; progress is ignored.
     */
    static class Download extends VolleyHttps.ResultCallback<File> {
        final AtomicReference<File> file = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        @Override
        public void onError(String message) {
            error.set(String.valueOf(message));
        }

        @Override
        public void onResponse(File response) {
            file.set(response);
        }

        @Override
        public void onProgress(double total, double current) {
        }
    }

    @Test
    public void getDeliversTheServersAnswerAndFailsOnARefusal() {
        Answer ok = new Answer();
        https.get(server.url("/echo/hello?x=1"), ok);
        idleUntil(ok::done);
        // The echo path answers with the method, the path and the query.
        assertEquals("GET /echo/hello?x=1", ok.body.get());

        Answer refused = new Answer();
        https.get(server.url("/nothing-here"), refused);
        idleUntil(refused::done);
        assertNull(refused.body.get());
        // Only checks that some failure arrived; its text is not asserted.
        assertTrue(refused.failure.get() != null);
    }

    @Test
    public void postSendsTheEncryptedBody() {
        Answer answer = new Answer();
        https.post(server.url("/echo/post"), "{\"a\":1}", answer);
        idleUntil(answer::done);
        // Compares the response with a fresh encryption of the same string, so encrypting the same
        // input must give the same output each time.
        assertEquals(AesVcUtil.encrypt("{\"a\":1}"), answer.body.get());
        assertFalse(answer.body.get().contains("\"a\""));
    }

    @Test
    public void downloadFileStoresTheBytesOnceAndMarksItRunning() throws Exception {
        // nanoTime makes the file name unique, so no earlier stored file can answer the download;
        // delay=200 keeps it running long enough to check the flag.
        String url = server.url("/files/video-" + System.nanoTime() + ".mp4?delay=200");
        Download download = new Download();
        https.downloadFile(url, download);
        // The flag is set synchronously by downloadFile and is cleared once the file is delivered.
        assertTrue(https.isRunningDownload(url));
        idleUntil(() -> download.file.get() != null);

        assertFalse(https.isRunningDownload(url));
        assertEquals(new File(Androids.getVideoPath(url)), download.file.get());
        assertArrayEquals(StubAdServer.fileBytes(url.replaceAll(".*(/files/[^?]*).*", "$1")),
                Files.readAllBytes(download.file.get().toPath()));

        // A second download of a URL already stored is not marked running, and after 300 ms the
        // server still counts only the first hit.
        https.downloadFile(url, new Download());
        assertFalse(https.isRunningDownload(url));
        idleFor(300);
        assertEquals(1, server.hits(url.replaceAll(".*(/files/[^?]*).*", "$1")));

        String missing = server.url("/missing/" + System.nanoTime());
        Download failed = new Download();
        // A failing download clears the flag and delivers only an error.
        https.downloadFile(missing, failed);
        idleUntil(() -> failed.error.get() != null);
        assertFalse(https.isRunningDownload(missing));
        assertNull(failed.file.get());
    }

    @Test
    public void cancleDownStopsADownloadInFlight() {
        String url = server.url("/files/slow-" + System.nanoTime() + ".mp4?delay=500");
        Download download = new Download();
        https.downloadFile(url, download);
        assertTrue(https.isRunningDownload(url));

        // Static call; afterwards neither callback fires within 1000 ms and no file is left at the
        // video path.
        VolleyHttps.cancleDown();

        assertFalse(https.isRunningDownload(url));
        idleFor(1000);
        assertNull(download.file.get());
        assertNull(download.error.get());
        assertFalse(new File(Androids.getVideoPath(url)).exists());
    }

    @Test
    public void fileRequestDeliversRawBytes() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<byte[]> bytes = new AtomicReference<>();
        // FileRequest runs on its own fresh queue, and bytes::set receives the raw response body.
        Volley.newRequestQueue(context).add(new FileRequest(server.url("/files/raw.bin"), bytes::set, null));
        idleUntil(() -> bytes.get() != null);
        assertArrayEquals(StubAdServer.fileBytes("/files/raw.bin"), bytes.get());
    }
}
