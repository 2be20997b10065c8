/*
 * Covers four smaller screens: the result screen, the web page screen, the debug screen and the
 * MIUI guide started from the start screen. Each test builds its activity with Robolectric from a
 * hand-made intent or from the intent another screen started, then checks texts, finishing and
 * started intents through shadows. setUp serves one cloud device, A1, so screens that need a
 * device can open one through TestSupport.
 */
package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.device.AirDeviceImpl;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.TestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        TestSupport.lanAt(9);
        cloud = new CloudStandIn(0, Arrays.asList("account|7|t7", "device|7|A1|1000000001|Bedroom|pm25=42"));
        TestSupport.cloudAt(cloud.url(), "7", "t7");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theResultShowsItsFiguresAndContinueOrBackClosesIt() {
        // The data extra is an empty JSON object, so the figures asserted below do not come from
        // fields in this intent.
        Intent intent = new Intent().putExtra("INTENT_DATA_NAME", "{}");
        ActivityResult result = Robolectric.buildActivity(ActivityResult.class, intent).setup().get();
        assertEquals("The filter has taken in 5555 mg", text(result, R.id.text_view_status_desc));
        assertEquals("5555 mg in all", text(result, R.id.text_view_total));
        assertEquals("Indoor PM2.5: 0", text(result, R.id.text_indoor_PM2_5));
        assertEquals("The air is good.", text(result, R.id.suggest_content));
        result.findViewById(R.id.continue_clean).performClick();
        assertTrue(result.isFinishing());
        // A second screen is built because the first has already finished; FrameLayoutReturn must
        // close it too.
        ActivityResult again = Robolectric.buildActivity(ActivityResult.class, intent).setup().get();
        again.findViewById(R.id.FrameLayoutReturn).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * Sends a full down and up pair, as a real key press reaches an activity.
     */
    private static void pressBack(android.app.Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theWebPageLoadsTheGivenPageAndBackStepsThroughItsHistory() {
        String shop = cloud.url() + "shop";
        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, new Intent()
                .putExtra("URL_INTENT_NAME", shop).putExtra("URL_INTENT_TITLE", "Filters")).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The URL and title come from the URL_INTENT_NAME and URL_INTENT_TITLE extras.
        assertEquals(shop, shadowOf(web).getLastLoadedUrl());
        assertEquals("Filters", text(page, R.id.textViewNavigationTitle));
        // Two history entries let the first back press go back once in the page's history while
        // the screen stays open; the second press closes the screen.
        shadowOf(web).pushEntryToHistory(shop);
        shadowOf(web).pushEntryToHistory(shop + "?page=2");
        pressBack(page);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        pressBack(page);
        assertTrue(page.isFinishing());
    }

    @Test
    public void theDebugScreenShowsTheUidAndRedrawsOnTheDevicesStatus() throws Exception {
        // The device behind the A1 detail screen is the one the debug screen is expected to show.
        AirDeviceImpl device = (AirDeviceImpl) ((ActivityDeviceDetail_3M) TestSupport.openDevice("A1")).device;
        final ActivityDebug debug = Robolectric.buildActivity(ActivityDebug.class,
                new Intent().putExtra("UID", "7")).setup().get();
        final String first = text(debug, R.id.txtDebug);
        // The text is "UID:" plus the UID extra, a newline, then the device's toString.
        assertEquals("UID:7\n" + device, first);
        cloud.device("A1").purifier.set(0x10001, 77);
        // The purifier's new status is fed to the device by hand. The wait ends once the debug
        // text differs from before, and the text must then match the device's new toString.
        device.onDataReceived(cloud.device("A1").purifier.status(), false);
        TestSupport.waitFor(() -> !text(debug, R.id.txtDebug).equals(first));
        assertEquals("UID:7\n" + device, text(debug, R.id.txtDebug));
    }

    @Test
    public void onMiuiTheStartShowsTheGuideOnceAndItsPictureIgnoresTouches() throws Exception {
        // Overriding this system property makes the start screen treat the phone as MIUI.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V6");
        Intent guide = shadowOf(TestSupport.startApp()).getNextStartedActivity();
        assertEquals(MIUIGuideActivity.class.getName(), guide.getComponent().getClassName());
        // A second start opens nothing, so the guide is shown only once.
        assertNull(shadowOf(TestSupport.startApp()).getNextStartedActivity());
        MIUIGuideActivity screen = Robolectric.buildActivity(MIUIGuideActivity.class, guide).setup().get();
        ImageView picture = (ImageView) screen.findViewById(R.id.miui_guide_image);
        assertNotNull(picture.getDrawable());
        // dispatchTouchEvent returns true, so the picture consumes the touch, yet the screen
        // neither finishes nor starts another activity.
        assertTrue(picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
