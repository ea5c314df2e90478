/*
 * Starts a new RequestBuilder for each POST request.
 */
package ad.gateway.sdk.core.net;

import ad.gateway.sdk.core.net.call.RequestBuilder;

public class HttpRequests {

    public static RequestBuilder post() {
        return new RequestBuilder("POST");
    }
}
