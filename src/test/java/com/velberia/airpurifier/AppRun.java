package com.velberia.airpurifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velberia.airpurifier.activity.ActivityDeviceList;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import standin.CloudStandIn;
import standin.Purifier;
import standin.PurifierStandIn;

/**
 * The app's start, with Robolectric as the host (README): starts the stand-ins, signs in the
 * stand-in cloud's account, launches the start screen, lets the scan finish and prints what the
 * screen shows; then taps each purifier and prints the screen that opens. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(
                new Purifier(1000000001, "0A0000000001", "Bedroom", null),
                new Purifier(1000000003, "0D0000000004", "Office", null),
                new Purifier(2000001000, "AA:BB:CC:DD:EE:10", "Nursery", null)));
        CloudStandIn cloud = new CloudStandIn(0, Files.readAllLines(Paths.get("stubs/cloud-data.txt"), StandardCharsets.UTF_8));
        TestSupport.lanAt(lan.port());
        TestSupport.cloudAt(cloud.url(), "1001", "token-1001");

        Activity start = Robolectric.buildActivity(ActivityDeviceList.class).setup().get();
        ListView list = (ListView) start.findViewById(com.galbemex.mmm.R.id.device_list);
        Thread.sleep(3000);
        TestSupport.waitFor(() -> true);
        System.out.println("== " + start.getClass().getSimpleName());
        print(start.getWindow().getDecorView(), "");
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            shadowOf(list).performItemClick(row);
            Intent intent = shadowOf(start).getNextStartedActivity();
            System.out.println("== tap \"" + list.getAdapter().getItem(row) + "\" opens "
                    + intent.getComponent().getShortClassName() + " (pid " + intent.getIntExtra("pid", 0) + ")");
            try {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity detail = Robolectric.buildActivity(screen, intent).setup().get();
                Thread.sleep(1500);
                TestSupport.waitFor(() -> true);
                print(detail.getWindow().getDecorView(), "   ");
            } catch (ClassNotFoundException notYetWritten) {
                System.out.println("   (screen not in this build)");
            }
        }
        lan.stop();
        cloud.stop();
    }

    /** Each shown text of the view tree, one per line. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "row: " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
