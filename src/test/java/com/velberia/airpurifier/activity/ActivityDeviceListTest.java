package com.velberia.airpurifier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galbemex.device.DeviceManager;
import com.velberia.airpurifier.TestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Purifier;
import standin.PurifierStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityDeviceListTest {
    @Test
    public void listsTheFoundPurifiersAndATapOpensTheProductsScreen() throws Exception {
        TestSupport.reset();
        TestSupport.wifi(true);
        Purifier bedroom = new Purifier(1000000001, "0A0000000001", "Bedroom", null);
        bedroom.set(0x10001, 42);
        PurifierStandIn lan = new PurifierStandIn(0, Arrays.asList(bedroom,
                new Purifier(1000000003, "0C0000000003", "Study", null)));
        TestSupport.lanAt(lan.port());
        try {
            ActivityDeviceList activity = TestSupport.startApp();
            final ListView list = (ListView) activity.findViewById(com.galbemex.mmm.R.id.device_list);
            TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("Bedroom: PM2.5 42", list.getAdapter().getItem(0));
            assertEquals("Study: PM2.5 35", list.getAdapter().getItem(1));

            shadowOf(list).performItemClick(0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.velberia.airpurifier.activity.ActivityDeviceDetail_3M", started.getComponent().getClassName());
            assertEquals(1000000001, started.getIntExtra("pid", 0));
            assertEquals("0A0000000001", DeviceManager.getCurrentDevice().getMac());
        } finally {
            lan.stop();
        }
    }
}
