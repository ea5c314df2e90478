package ad.gateway.sdk.core.net.call;

/** The answer to a gateway request, on the main thread. */
public interface RequestCallback {

    /**
     * body is the whole answer of a 2xx response, decoded as UTF-8.
     */
    void onSuccess(String body);

    /** @param code the HTTP status, or -1 when no answer came */
    void onFailure(int code, String message);
}
