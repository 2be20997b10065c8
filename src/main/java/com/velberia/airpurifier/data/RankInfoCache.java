/*
 * One shared in-memory map from did to RankInfo: putting into rankInfos replaces a device's
 * earlier ranking, and get returns null for a device with none.
 */
package com.velberia.airpurifier.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The last overnight ranking of each device, by did, while the app runs.
 */
public final class RankInfoCache {
    private static final RankInfoCache INSTANCE = new RankInfoCache();

    public final Map rankInfos = new HashMap<String, RankInfo>();

    public static RankInfoCache getInstance() {
        return INSTANCE;
    }

    public RankInfo get(String did) {
        return (RankInfo) rankInfos.get(did);
    }
}
