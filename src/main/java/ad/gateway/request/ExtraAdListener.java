package ad.gateway.request;

/** Hears the answer to requestAdWithListener. */
public interface ExtraAdListener extends AdListener {
}
