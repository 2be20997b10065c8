/*
 * Immutable trio of figures for a ranking share: indoor average PM2.5, rank and the length of the
 * stat period.
 */
package com.velberia.airpurifier.data;

/**
 * The night's figures a ranking share carries.
 */
public final class RankingStat {
    public final int indoorAvgPm25;
    public final int rank;
    public final int statTimeLength;

    public RankingStat(int indoorAvgPm25, int rank, int statTimeLength) {
        this.indoorAvgPm25 = indoorAvgPm25;
        this.rank = rank;
        this.statTimeLength = statTimeLength;
    }
}
