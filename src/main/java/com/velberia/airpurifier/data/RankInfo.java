/*
 * Value object for one pushed ranking; did and data never change, and shown only goes from false
 * to true, through markShown.
 */
package com.velberia.airpurifier.data;

/**
 * A device's overnight ranking as the push service sent it: the raw JSON, and whether the user
 * has seen it.
 */
public final class RankInfo {
    public final String did;
    public final String data;
    public boolean shown;

    public RankInfo(String did, String data) {
        this.did = did;
        this.data = data;
    }

    public void markShown() {
        shown = true;
    }
}
