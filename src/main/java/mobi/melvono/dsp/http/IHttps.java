package mobi.melvono.dsp.http;

/**
 * The HTTP client of the SDK: plain GET and POST with text answers, and file downloads.
 */
public interface IHttps {

    /**
     * Answers through VolleyHttps.ResultCallback, not Callback.
     */
    void downloadFile(String url, VolleyHttps.ResultCallback callback);

    void get(String url, Callback callback);

    void post(String url, String json, Callback callback);

    boolean isRunningDownload(String url);
}
