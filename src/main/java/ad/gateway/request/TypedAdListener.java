package ad.gateway.request;

/** Hears the answer to a typed ad request. */
public interface TypedAdListener extends AdListener {
}
