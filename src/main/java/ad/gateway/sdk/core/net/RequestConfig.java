package ad.gateway.sdk.core.net;

/** What every gateway request carries: the content type of its body. */
public class RequestConfig {
    /**
     * Sent unchanged as the Content-Type header.
     */
    private final String contentType;

    public RequestConfig(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
