package adsdk.core.impl.base.ad.types;

/** What a reported event is about: the ad itself (a click) or its close. */
public enum ActionType {
    /**
     * AdEventSender logs a null action as SHOW, so shows need no constant here.
     */
    AD,
    CLOSE
}
