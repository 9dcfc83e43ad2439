package com.google.android.gms.ads.initialization;

/** Stand-in for the Google Mobile Ads SDK (not served here): the state of a mediation adapter. */
public class AdapterStatus {

    public enum State { READY }

    private final State state;

    public AdapterStatus(State state) {
        this.state = state;
    }

    public State getInitializationState() {
        return state;
    }
}
