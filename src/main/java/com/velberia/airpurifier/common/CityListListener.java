/*
 * Callback interface told when the saved list of city codes changes.
 */
package com.velberia.airpurifier.common;

import java.util.List;

public interface CityListListener {
    /** codes: the saved city codes, first one first. */
    void onCityListChanged(List codes);
}
