/*
 * Checks AppPrefs round trips for string sets, city code lists and an encrypted password.
 */
package com.galbemex.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velberia.airpurifier.TestSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    @Test
    public void stringSetsAndCityCodesReadBackAsStored() throws Exception {
        TestSupport.reset();
        AppPrefs prefs = AppPrefs.getInstance();
        // The empty string is dropped on the way back, and a key never written reads as an empty
        // set, not null.
        prefs.putStringSet("ai_switch", new HashSet(Arrays.asList("AA", "", "BB")));
        assertEquals(new HashSet(Arrays.asList("AA", "BB")), prefs.getStringSet("ai_switch"));
        assertEquals(Collections.emptySet(), prefs.getStringSet("never_written"));

        // A list never saved reads as null, while a saved empty list reads back empty, so callers
        // can tell the two apart.
        assertNull(prefs.loadCityCodes());
        prefs.saveCityCodes(Arrays.asList("101010100", "101020100"));
        assertEquals(Arrays.asList("101010100", "101020100"), prefs.loadCityCodes());
        prefs.saveCityCodes(Collections.emptyList());
        assertEquals(Collections.emptyList(), prefs.loadCityCodes());

        prefs.saveEncryptedPassword("AA", "secret");
        // The encrypted value is stored under EncryptPassword followed by the id passed in, and
        // decrypt restores the original text.
        assertEquals("secret", AppPrefs.decrypt(prefs.getString("EncryptPassword" + "AA", null)));
    }
}
