/*
 * Checks the forecast screen and its city picker against weather lines served by CloudStandIn.
 * Each line holds a city code, an outdoor PM2.5 reading and four blocks of key=value fields. The
 * first block is today and supplies the current temperature, humidity and wind; the later three
 * feed the day 1 to day 3 rows. Tests save a city code in AppPrefs and open the forecast from the
 * start screen's weather button, then wait for the PM2.5 text because the reading arrives from the
 * cloud after setup.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbemex.device.AppPrefs;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.TestSupport;
import com.velberia.airpurifier.util.DeviceCache;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        // The second line leaves out rh and gives kph no value, for the last test.
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7",
                "weather|101010200|87|wc=7/12,tn=18,pop=30,rh=65,kph=10/20,wd=3,tl=12,th=20|wc=24,tl=10,th=22|wc=28,tl=11,th=21|wc=1,tl=9,th=17",
                "weather|101280603|40|wc=74,tn=27,pop=10,kph=,wd=9,tl=24,th=31|wc=73,tl=23,th=30|wc=72,tl=22,th=29|wc=24,tl=23,th=30"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Opens the forecast the way a user does: the start screen's weather button. */
    private ActivityController<ActivityForecast> openForecast() throws Exception {
        // The forecast is built from the intent the weather button started, so it receives
        // whatever extras the start screen sets.
        Activity start = TestSupport.startApp();
        start.findViewById(R.id.weather_btn).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityForecast.class, intent).setup();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theForecastShowsTheSavedCityAndRefreshesFromTheCloud() throws Exception {
        AppPrefs.getInstance().saveCityCodes(new ArrayList<String>(Arrays.asList("101010200")));
        final Activity forecast = openForecast().get();
        TestSupport.waitFor(() -> text(forecast, R.id.tvOutdoorPM25).equals("87"));
        assertEquals("Haidian", text(forecast, R.id.tv_city_location));
        assertEquals("18°  Rainstorm, then Light rain", text(forecast, R.id.tvOutdoorTemp));
        // Today's block gives tl=12 and th=20 as "12/20 °", rh=65 as "65%" and kph=10/20 as the
        // 10-20 range; day 1 takes the second block (10/22) and day 3 the fourth block (9/17).
        assertEquals("12/20 °", text(forecast, R.id.txtCurrentTemp));
        assertEquals("65%", text(forecast, R.id.txtCurrentHumdity));
        assertEquals("10-20km/h SE", text(forecast, R.id.txtCurrentWindSpeed));
        assertEquals("10/22 °", text(forecast, R.id.txtDay1Temp));
        assertEquals("9/17 °", text(forecast, R.id.txtDay3Temp));
        assertEquals("Light pollution", text(forecast, R.id.tvAirQuilityDesc));
        assertEquals("Open the windows", text(forecast, R.id.tvSuggestion));

        // Index 0 of the entry is the PM2.5 reading shown in tvOutdoorPM25; raising it to 160 and
        // opening the forecast again shows that the description and suggestion follow the new
        // value.
        cloud.weather.get("101010200")[0] = "160";
        final Activity again = openForecast().get();
        TestSupport.waitFor(() -> text(again, R.id.tvOutdoorPM25).equals("160"));
        assertEquals("Heavy pollution", text(again, R.id.tvAirQuilityDesc));
        assertEquals("Turn the purifier on", text(again, R.id.tvSuggestion));
    }

    /**
     * Waits for the city list fragment, takes its first child as the ListView and taps the row
     * whose text equals place; a place not in the list fails with an AssertionError naming it.
     */
    private static void pick(ActivityCityManager picker, final String place) throws Exception {
        TestSupport.waitFor(() -> picker.getSupportFragmentManager().findFragmentById(R.id.fragmentCitys) != null
                && picker.getSupportFragmentManager().findFragmentById(R.id.fragmentCitys).getView() != null);
        ListView list = (ListView) ((ViewGroup) picker.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentCitys).getView()).getChildAt(0);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (list.getAdapter().getItem(row).equals(place)) {
                shadowOf(list).performItemClick(row);
                return;
            }
        }
        throw new AssertionError(place + " not listed");
    }

    @Test
    public void pickingProvinceCityAndDistrictSavesTheCityAndShowsItsWeather() throws Exception {
        AppPrefs.getInstance().saveCityCodes(new ArrayList<String>(Arrays.asList("101010200")));
        // Nanshan's code gets the reading 55, so its weather can be told apart from the saved
        // city's.
        cloud.weather.get("101280603")[0] = "55";
        ActivityController<ActivityForecast> shown = openForecast();
        final Activity forecast = shown.get();
        forecast.findViewById(R.id.lyt_location).performClick();
        // The forecast is paused, as it would be while the picker covers it.
        shown.pause();
        ActivityCityManager picker = Robolectric.buildActivity(ActivityCityManager.class,
                shadowOf(forecast).getNextStartedActivity()).setup().get();
        assertEquals("Change city", text(picker, R.id.textViewNavigationTitle));
        // Three picks go from province to city to district; the last pick ends the picker and
        // replaces the saved codes with the district's single code.
        pick(picker, "Guangdong");
        pick(picker, "Shenzhen");
        pick(picker, "Nanshan");
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList("101280603"), DeviceCache.AppSettings.getCityCodes());
        // The new city's weather comes while the picker still covers the forecast.
        Thread.sleep(500);
        // The sleep before this gives the weather fetch started by the pick time to finish while
        // the forecast is still paused, so the new reading must be drawn on resume.
        TestSupport.waitFor(() -> true);
        shown.resume();
        // After resume, both location texts must name the new district.
        TestSupport.waitFor(() -> text(forecast, R.id.tvOutdoorPM25).equals("55"));
        assertEquals("Nanshan", text(forecast, R.id.tv_city_location));
        assertEquals("Nanshan", text(forecast, R.id.tvLocation));
    }

    @Test
    public void weatherCodesAtTheTopOfTheRangeDrawWithoutFailing() throws Exception {
        AppPrefs.getInstance().saveCityCodes(new ArrayList<String>(Arrays.asList("101280603")));
        final Activity forecast = openForecast().get();
        // This city's line uses the codes 74, 73 and 72 and lacks rh and a kph value. Missing
        // fields draw as "--", day 1 gets no picture while day 2 does, and day 3 still reads the
        // fourth block's tl and th as "23/30 °".
        TestSupport.waitFor(() -> text(forecast, R.id.tvOutdoorPM25).equals("40"));
        assertEquals("27°  --", text(forecast, R.id.tvOutdoorTemp));
        assertEquals("--", text(forecast, R.id.txtCurrentHumdity));
        assertNull(((ImageView) forecast.findViewById(R.id.imgDay1)).getDrawable());
        assertNotNull(((ImageView) forecast.findViewById(R.id.imgDay2)).getDrawable());
        assertEquals("23/30 °", text(forecast, R.id.txtDay3Temp));
    }
}
