package mobi.melvono.dsp.http;

/**
 * Answer of a GET or POST: the response body, or the error message.
 */
public interface Callback {

    void onResponse(String response);

    /**
     * Failures arrive as a message, not an exception.
     */
    void onFailure(String error);
}
