/*
 * Filter kinds with integer codes 1 to 3, which fromValue maps back; any other code logs a message
 * and falls back to NORMAL, so fromValue never returns null.
 */
package com.galbemex.device;

import com.cm.base.log.Logger;

public enum FilterType {
    NORMAL(1),
    FORMALDEHYDE(2),
    WASHABLE(3);

    public int value;

    FilterType(int v) {
        this.value = v;
    }

    public static FilterType fromValue(int value) {
        FilterType type = NORMAL;
        switch (value) {
            case 1:
                type = NORMAL;
                break;
            case 2:
                type = FORMALDEHYDE;
                break;
            case 3:
                type = WASHABLE;
                break;
            default:
                Logger.info("", "int value: " + value + " can\'t parse to ColatoriumType");
                break;
        }
        return type;
    }
}
