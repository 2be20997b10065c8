/*
 * Builds the step 2-2 screen and turns the device scanner's callbacks into messages for the
 * hosting activity. The activity's deviceType picks which ViewStub to inflate. Most stubs get a
 * text whose "img1"/"img2" tokens are replaced by drawable ImageSpans. Each scan callback packs
 * its data into a Bundle and dispatches a ServiceMessage through MessageDispatcher: id 10010 for a
 * found device, 10011 for an error or timeout, and 10030 for progress. The owner sets the public
 * fields before the view is created and before scanning starts.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.history.ScanDevice;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.scan.DeviceScanListener;
import com.velberia.airpurifier.scan.DeviceScanner;
import com.xxx.framework.activity.BaseActivity;
import com.xxx.framework.message.MessageDispatcher;
import com.xxx.framework.message.ServiceMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AddDeviceStep22Fragment extends BaseFragment
    implements OnClickListener, DeviceScanListener {
    /**
     * Receives resume, next and back events; next is skipped when this is null, but back expects
     * it to be set.
     */
    public AddDeviceStepHandler stepCallback;
    private TextView titleView;
    private Button nextButton;
    /**
     * Applied directly with setText in onCreateView, so it must hold a valid string id before the
     * view is created.
     */
    public int titleResId;
    public DeviceScanner deviceScanner;
    /**
     * Epoch milliseconds at the start of the scan; onDeviceFound subtracts it from the current
     * time to report how long the scan took.
     */
    public long scanStartTime;
    /**
     * A value of zero or less when the view is created is replaced with 60; this class does not
     * read it anywhere else.
     */
    public int timeoutSeconds;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_device_step_2_2,
            container, false);
        nextButton = (Button) rootView.findViewById(R.id.btnAddStep2);
        nextButton.setOnClickListener(this);

        // Types 2000000001 and 2000000002 share one description layout, with a power icon for
        // "img1" and a Wi-Fi icon for "img2".
        if (((ActivityAddDevice) activity).deviceType == 2000000001
                || ((ActivityAddDevice) activity).deviceType == 2000000002) {
            ViewStub offTop = (ViewStub) rootView.findViewById(R.id.des_for_able);
            View offTopView = offTop.inflate();

            /** 添加连接表情符 */
            TextView textView = (TextView) offTopView.findViewById(R.id.desView);
            String autoStr = getString(
                R.string.txt_add_device_step2_2_connection_img1);
            SpannableStringBuilder spAuto = new SpannableStringBuilder(autoStr);
            Pattern patternOff = Pattern.compile("img1");
            // Both matchers run on the original string and setSpan does not change the text, so
            // the match offsets line up with spAuto; for "Press img1 then img2" the spans cover
            // 6..10 and 16..20.
            Matcher matcherOff = patternOff.matcher(autoStr);
            while (matcherOff.find()) {
                spAuto.setSpan(new ImageSpan(this.activity,
                        R.drawable.ic_step2_2_des_power), matcherOff.start(),
                    matcherOff.end(), 33);
            }
            Pattern patternWIFI = Pattern.compile("img2");
            Matcher matcherWIFI = patternWIFI.matcher(autoStr);
            while (matcherWIFI.find()) {
                spAuto.setSpan(new ImageSpan(this.activity,
                        R.drawable.ic_step2_2_des_wifi), matcherWIFI.start(),
                    matcherWIFI.end(), 33);
            }
            textView.setText(spAuto);

        } else if (((ActivityAddDevice) activity).deviceType == 1000000003) {

            ViewStub faultOpt = (ViewStub) rootView.findViewById(R.id.des_for_healthlead);
            View faultOptView = faultOpt.inflate();
            TextView textView = (TextView) faultOptView.findViewById(R.id.desView);
            String autoStr = getString(
                R.string.txt_add_device_step2_2_connection_img2);
            SpannableStringBuilder spAuto = new SpannableStringBuilder(autoStr);
            Pattern patternWIFI = Pattern.compile("img1");
            Matcher matcherWIFI = patternWIFI.matcher(autoStr);
            if (matcherWIFI.find()) {
                spAuto.setSpan(new ImageSpan(this.activity,
                        R.drawable.ic_step2_2_des_wifi), matcherWIFI.start(),
                    matcherWIFI.end(), 33);
            }
            textView.setText(spAuto);
        } else if (((ActivityAddDevice) activity).deviceType == 2000001000) {
            ViewStub lowTop = (ViewStub) rootView.findViewById(R.id.des_for_tcl);
            View lowTopView = lowTop.inflate();

            /** 添加连接表情符 */
            TextView textView = (TextView) lowTopView.findViewById(R.id.desView);
            String autoStr = getString(
                    R.string.txt_add_device_step2_2_connection_img3);
            SpannableStringBuilder spAuto = new SpannableStringBuilder(autoStr);
            Pattern patternOff = Pattern.compile("img1");
            Matcher matcherOff = patternOff.matcher(autoStr);
            while (matcherOff.find()) {
                spAuto.setSpan(new ImageSpan(this.activity,
                        R.drawable.ic_step2_2_des_auto), matcherOff.start(),
                        matcherOff.end(), 33);
            }
            Pattern patternWIFI = Pattern.compile("img2");
            Matcher matcherWIFI = patternWIFI.matcher(autoStr);
            while (matcherWIFI.find()) {
                spAuto.setSpan(new ImageSpan(this.activity,
                        R.drawable.ic_step2_2_des_wifi), matcherWIFI.start(),
                        matcherWIFI.end(), 33);
            }
            textView.setText(spAuto);
        } else {
            // Any other device type gets the common stub as it is, with no image spans.
            ViewStub lowTop = (ViewStub) rootView.findViewById(R.id.des_for_common);
            lowTop.inflate();
        }

        rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.textViewNavigationTitle);
        titleView.setText(titleResId);
        if (timeoutSeconds <= 0) {
            timeoutSeconds = 60;
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (stepCallback != null) {
            stepCallback.onStepResumed();
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btnAddStep2) {
            if (stepCallback != null) {
                stepCallback.onStepNext(null);
            }
        } else if (v.getId() == R.id.FrameLayoutReturn) {
            stepCallback.onStepBack(null);
        }
    }

    public final void stopScanning() {
        if (this.deviceScanner != null) {
            this.deviceScanner.stopScan();
        }
    }

    @Override
    public final void onDeviceFound(ScanDevice deviceFound) {
        // Callbacks can come in when there is no activity; they return early because every
        // dispatch is addressed to the activity.
        if (activity == null) {
            return;
        }
        Bundle data = new Bundle();
        // A null device still dispatches 10010, but with an empty Bundle, so the receiver must
        // allow for every key to be missing.
        if (deviceFound != null) {
            // The name is the version followed directly by the MAC, with no separator; version
            // "V1" and MAC "AA:BB" give "V1AA:BB".
            data.putString("name",
                new StringBuilder().append(deviceFound.version)
                    .append(deviceFound.mac)
                    .toString());
            data.putString("address", deviceFound.address);
            data.putString("mac", deviceFound.mac);
            data.putInt("pid", deviceFound.productId);
            data.putByteArray("handShakeKey", deviceFound.key);
            data.putString("version", deviceFound.version);
            // Elapsed time in milliseconds; a scan started at 1000 and finished at 4500 reports
            // 3500.
            data.putLong("scanTime",
                System.currentTimeMillis() - this.scanStartTime);
        }
        MessageDispatcher.dispatch(activity,
            new ServiceMessage(10010, getClass().getName(), data));
    }

    @Override
    public final void onScanError(int errorCode) {
        if (activity == null) {
            return;
        }
        Bundle data = new Bundle();
        // The scanner's own error code is passed through unchanged under the same id, 10011, that
        // a timeout uses.
        data.putInt("reason", errorCode);
        MessageDispatcher.dispatch(activity,
            new ServiceMessage(10011, getClass().getName(), data));
    }

    @Override
    public final void onScanTimeout() {
        // This also checks isFinishing. The loading indicator is hidden and the scanner stopped
        // before reason 1 is reported, so nothing keeps scanning after a timeout.
        if ((this.activity == null) || (this.activity.isFinishing())) {
            return;
        }
        ((BaseActivity) this.activity).hideLoading();
        stopScanning();

        Bundle data = new Bundle();
        data.putInt("reason", 1);
        MessageDispatcher.dispatch(activity,
            new ServiceMessage(10011, getClass().getName(), data));
    }

    @Override
    public final void onProgress(int progress) {
        if ((this.activity == null) || (this.activity.isFinishing())) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("progress", progress);
        // Progress is forwarded as received under id 10030, and no range check is made.
        MessageDispatcher.dispatch(activity,
            new ServiceMessage(10030, getClass().getName(), data));
    }
}
