package mobi.melvono.dsp.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

public class FileRequest extends Request<byte[]>  {

    private final Response.Listener<byte[]> mListener;

    private static final Object sDecodeLock = new Object();
    /**
     * Creates a new request that delivers the raw response bytes.
     *
     * @param method request method
     * @param url URL of the file
     * @param listener Listener to receive the downloaded bytes
     * @param errorListener Error listener
     */
    public FileRequest(int method, String url, Response.Listener<byte[]> listener,
                       Response.ErrorListener errorListener) {
        // Requests built here use the method value given by the caller.
        super(method, url, errorListener);
        mListener = listener;
    }
    /**
     * For Default GET url.
     */
    public FileRequest(String url, Response.Listener<byte[]> listener,
                       Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    @Override
    public Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Serialize all parsing on a global lock.
        synchronized (sDecodeLock) {
            // The lock is static, so parsing for every FileRequest runs one request at a time. An
            // OutOfMemoryError while parsing becomes an error result instead of being thrown.
            try {
                if (response.data != null) {
                    return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
                }
                // With no body, the error result is built from the response itself.
                return Response.error(new ParseError(response));
            } catch (OutOfMemoryError e) {
                VolleyLog.e("Caught OOM for %d byte image, url=%s", response.data.length, getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }



    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
