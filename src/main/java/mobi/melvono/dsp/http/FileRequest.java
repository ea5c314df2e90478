package mobi.melvono.dsp.http;

import com.o0o.cn_2;
import com.o0o.cp;
import com.o0o.cq;
import com.o0o.cs;
import com.o0o.cy;
import com.o0o.df;

public class FileRequest extends cq<byte[]>  {

    private final cs.b<byte[]> mListener;

    private static final Object sDecodeLock = new Object();
    /**
     * Creates a new request that delivers the raw response bytes.
     *
     * @param method request method
     * @param url URL of the file
     * @param listener Listener to receive the downloaded bytes
     * @param errorListener Error listener
     */
    public FileRequest(int method, String url, cs.b<byte[]> listener,
                       cs.a_2 errorListener) {
        // Requests built here use the method value given by the caller.
        super(method, url, errorListener);
        mListener = listener;
    }
    /**
     * For Default GET url.
     */
    public FileRequest(String url, cs.b<byte[]> listener,
                       cs.a_2 errorListener) {
        // Passes 0 as the method, the value this class treats as the default GET.
        super(0, url, errorListener);
        mListener = listener;
    }

    @Override
    public cs<byte[]> parseNetworkResponse(cn_2 response) {
        // Serialize all parsing on a global lock.
        synchronized (sDecodeLock) {
            // The lock is static, so parsing for every FileRequest runs one request at a time. An
            // OutOfMemoryError while parsing becomes an error result instead of being thrown.
            try {
                if (response.b != null) {
                    return cs.a(response.b, df.a(response));
                }
                // With no body, the error result is built from the response itself.
                return cs.a(new cp(response));
            } catch (OutOfMemoryError e) {
                cy.c("Caught OOM for %d byte image, url=%s", response.b.length, getUrl());
                return cs.a(new cp(e));
            }
        }
    }



    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }
}
