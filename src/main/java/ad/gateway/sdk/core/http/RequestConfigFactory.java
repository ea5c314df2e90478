package ad.gateway.sdk.core.http;

import ad.gateway.sdk.core.net.RequestConfig;

public class RequestConfigFactory {

    /** The configuration of gateway requests: JSON bodies. */
    public static RequestConfig create() {
        // RequestBuilder sends this as each request's Content-Type header.
        return new RequestConfig("application/json; charset=utf-8");
    }
}
