/*
 * Holds the bytes that a request writes as its body.
 */
package ad.gateway.sdk.core.net;

public class PostBody {
    private final byte[] bytes;

    public PostBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
