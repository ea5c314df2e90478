package ad.gateway.sdk.core.model.config;

/** What the app sets up: the gateway URL and the request timeout in milliseconds. */
public class SdkSettings {
    private final String gatewayUrl;
    /**
     * In milliseconds. A null gatewayUrl is read as no URL by AdRequestHelper.
     */
    private final long requestTimeout;

    public SdkSettings(String gatewayUrl, long requestTimeout) {
        this.gatewayUrl = gatewayUrl;
        this.requestTimeout = requestTimeout;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }
}
