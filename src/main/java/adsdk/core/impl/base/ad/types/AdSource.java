package adsdk.core.impl.base.ad.types;

/** Where an ad comes from. */
public enum AdSource {
    /**
     * Printed by name in AdEventSender's log line.
     */
    AN
}
