/*
 * Collects the Wi-Fi name and password that are sent to the device during setup. When the view is
 * created, the current scan result decides the layout. An open network gets a fixed-SSID notice
 * whose wording depends on the SSID's length and script. Any other network gets a name field and a
 * password field, and the next tap checks the password against the security type. The fragment
 * stays registered with NetWorkHelper from view creation until onDestroy, so the shown SSID
 * follows connect and disconnect events. getWifiCredentials then provides the ssid/passwd Bundle.
 */
package com.velberia.airpurifier.activity.adddevice;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.activity.ActivityAddDevice;
import com.velberia.airpurifier.util.WifiSecurityType;
import com.velberia.airpurifier.util.WifiSecurityUtils;
import com.velberia.airpurifier.view.MonitorSizeLayout;
import com.xxx.framework.network.NetWorkHelper;
import com.xxx.framework.network.NetworkStateListener;
import com.xxx.framework.ui.ToastMaker;
import com.xxx.framework.util.DebugUtils;
import com.xxx.framework.util.KeyboardUtils;

public final class AddDeviceWifiFragment extends BaseFragment
    implements OnClickListener, NetworkStateListener {
    public AddDeviceStepListener stepCallback;
    /**
     * Assigned only by initViews, so it stays null in fixed-SSID mode; onClick and
     * getWifiCredentials test for that.
     */
    EditText wifiPasswordEdit;
    private TextView titleView;
    private Button nextButton;
    public int titleResId;
    private TextView wifiNameView;
    private ScanResult scanResult;
    private CheckBox showPasswordCheckBox;
    /**
     * Holds the SSID shown in open-network mode; it stays null if no current SSID was available
     * when the view was created.
     */
    private String fixedSsid;
    /**
     * When true, onClick skips all password checks and getWifiCredentials returns fixedSsid with
     * an empty password.
     */
    private boolean ssidFixed;
    private final String modelHuawei = "HUAWEI";
    private final String modelH60 = "H60-L02";
    private final String modelMt7 = "HUAWEI MT7-TL00";
    private final String modelP7 = "HUAWEI P7-L09";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = null;

        scanResult = NetWorkHelper.getInstance().getCurrentScanResult();
        int scanResultSecurity = 0;
        if (scanResult != null) {
            scanResultSecurity = WifiSecurityUtils.getSecurity(scanResult);
        }
        TextView wifiNotic1 = null;
        // A missing scan result leaves the value at 0, and the non-zero test stops that default
        // from choosing the open-network layout.
        if (scanResultSecurity != 0 && scanResultSecurity == WifiSecurityType.OPEN) {
            rootView = inflater.inflate(
                R.layout.fragment_add_device_step_3_2, container, false);
            ssidFixed = true;
            rootView.findViewById(R.id.wifi_notic_layout);
            wifiNotic1 = (TextView) rootView
                .findViewById(R.id.wifi_notic_1);

            // Both branches must assign nextButton, because its click listener is set after the
            // if/else.
            nextButton = (Button) rootView.findViewById(R.id.btnAddStep3);

            // If there is no current SSID, the notice keeps its layout text and fixedSsid stays
            // null.
            if (NetWorkHelper.getInstance().getCurrentSsid() != null) {
                fixedSsid = NetWorkHelper.getInstance().getCurrentSsid();
                // The number of pieces from splitting on the empty pattern is used as the SSID's
                // length for the thresholds below.
                String[] fixedSsidArray = fixedSsid.split("");
                int textLength = fixedSsidArray.length;

                char[] conditionArray = fixedSsid.toCharArray();
                boolean isChinese = false;
                for (int i = 0; i < conditionArray.length; i++) {
                    Character.UnicodeBlock curBlock = Character.UnicodeBlock
                        .of(conditionArray[i]);
                    // The flag is OR-accumulated, so a single character from any of these blocks
                    // marks the whole SSID. This includes general punctuation and half/full-width
                    // forms, so an en dash is enough.
                    isChinese |= (curBlock ==
                        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
                            || (curBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
                            || (curBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
                            || (curBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION)
                            || (curBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
                            || (curBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
                }

                // A flagged SSID switches to the longer format above 5 pieces, any other SSID
                // above 10; a 7-letter Latin SSID gets content_1, while a 7-character CJK one gets
                // content_2.
                if (isChinese) {
                    if (textLength > 5) {
                        wifiNotic1.setText(String.format(
                                getString(R.string.txt_add_device_step3_2_content_2), fixedSsid));
                    } else {
                        wifiNotic1.setText(String.format(
                                getString(R.string.txt_add_device_step3_2_content_1), fixedSsid));
                    }
                } else if (textLength > 10) {
                    wifiNotic1.setText(String.format(
                            getString(R.string.txt_add_device_step3_2_content_2), fixedSsid));
                } else {
                    wifiNotic1.setText(String.format(
                            getString(R.string.txt_add_device_step3_2_content_1), fixedSsid));
                }
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_add_device_step_3,
                container, false);
            ssidFixed = false;
            // initViews assigns nextButton and the password field for the editable layout.
            initViews(rootView);
        }

        rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);

        nextButton.setOnClickListener(this);

        // Registered each time the view is created and removed only in onDestroy.
        NetWorkHelper.getInstance().addListener(this);

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        NetWorkHelper.getInstance().removeListener(this);
    }

    private void initViews(View rootView) {
        titleView = (TextView) rootView
            .findViewById(R.id.textViewNavigationTitle);
        // In debug builds a missing title throws with the current step to aid diagnosis; otherwise
        // a fallback string is used so that setText gets a valid id.
        if (titleResId == 0) {
            if (DebugUtils.isDebug()) {
                throw new RuntimeException(
                    new StringBuilder()
                            .append("jsmith \u6d4b\u8bd5\u7528\u5d29\u6e83 resId = 0 ")
                            .append(((ActivityAddDevice) activity).currentStep).toString());
            }
            titleResId = R.string.xlistview_footer_hint_ready;
        }
        titleView.setText(titleResId);

        nextButton = (Button) rootView.findViewById(R.id.btnAddStep3);
        wifiNameView = (TextView) rootView.findViewById(R.id.txtWifiName);

        wifiPasswordEdit = (EditText) rootView.findViewById(R.id.txtWifiPasswd);
        // The field starts with the visible-password input type rather than a masked one.
        wifiPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        wifiPasswordEdit.requestFocus();
        wifiPasswordEdit.addTextChangedListener(
            new WifiPasswordWatcher(this));
        showPasswordCheckBox = (CheckBox) rootView
            .findViewById(R.id.show_wifi_password);
        showPasswordCheckBox
            .setOnCheckedChangeListener(new ShowPasswordListener(this));

        // 键盘弹起和缩回状态处理的时候需要用到的三个视图的引用
        final View titleImage = rootView.findViewById(R.id.title_layout);
        final View wifiLayout = rootView.findViewById(R.id.wifi_info);
        final View stepImage = rootView.findViewById(R.id.step_image);
        // These layout params and the three views are passed to the keyboard listener so it can
        // work with them when the keyboard appears or hides.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wifiLayout
            .getLayoutParams();
        MonitorSizeLayout monitorSizeLayout = (MonitorSizeLayout) rootView
            .findViewById(R.id.monitor_size_layout);

        monitorSizeLayout.setKeyBoardListener(
            new KeyboardVisibilityListener(this, lp, wifiLayout, titleImage,
                stepImage));

        // Without a current SSID the name stays blank until onWifiConnected fills it in.
        if (NetWorkHelper.getInstance().getCurrentSsid() != null) {
            wifiNameView.setText(NetWorkHelper.getInstance().getCurrentSsid());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btnAddStep3) {

            ScanResult scanResult = null;
            int scanResultSecurity = 0;
            if (!ssidFixed) {
                // Security is read again when the tap happens, so a network change after the view
                // was created changes which rules apply.
                scanResult = NetWorkHelper.getInstance().getCurrentScanResult();
                if (scanResult != null) {
                    scanResultSecurity = WifiSecurityUtils
                        .getSecurity(scanResult);
                }
                if (scanResultSecurity != WifiSecurityType.OPEN) {

                    boolean isEmpty;

                    String passwordEmpty = wifiPasswordEdit
                        .getText().toString();
                    // A password made only of spaces, tabs, CR or LF counts as empty: " \t" is
                    // empty, while " a" is not.
                    if ((passwordEmpty == null)
                            || ("".equals(passwordEmpty))) {
                        isEmpty = true;
                    } else {
                        // 密码非空，可是既要要判断是否是空格的无用密码
                        isEmpty = true;
                        for (int i = 0; i < passwordEmpty.length(); i++) {
                            char passwordC = passwordEmpty.charAt(i);
                            if ((passwordC != ' ')
                                    && (passwordC != '\t')
                                    && (passwordC != '\r')
                                    && (passwordC != '\n')) {
                                isEmpty = false;
                                break;
                            }
                        }
                    }

                    // An empty password records passwordError 4, reports 7 and returns without
                    // advancing.
                    if (isEmpty) {
                        ToastMaker.instance.makeTextRes(v.getContext(), R.string.toast_no_password_content).show();
                        ((ActivityAddDevice) activity).passwordError = 4;
                        ((ActivityAddDevice) activity).report(
                            7);
                        return;
                    }

                    // WEP needs at least 5 characters and the four WPA/WPA2 types need at least 8;
                    // both failures record passwordError 5 and report 8. The raw length is used,
                    // so spaces count, and other security types have no length check.
                    if (scanResultSecurity == WifiSecurityType.WEP) {
                        if (wifiPasswordEdit.getText().length() < 5) {
                            ToastMaker.instance.makeTextRes(v.getContext(), R.string.toast_less_five_length).show();
                            ((ActivityAddDevice) activity).passwordError = 5;
                            ((ActivityAddDevice) activity).report(
                                8);
                            return;
                        }
                    } else if ((scanResultSecurity == WifiSecurityType.WPA_PSK)
                            || (scanResultSecurity == WifiSecurityType.WPA2_PSK)
                            || (scanResultSecurity == WifiSecurityType.WPA_EAP)
                            || (scanResultSecurity == WifiSecurityType.WPA2_EAP)) {
                        if (wifiPasswordEdit.getText().length() < 8) {
                            ToastMaker.instance.makeTextRes(v.getContext(), R.string.toast_less_eight_length).show();
                            ((ActivityAddDevice) activity).passwordError = 5;
                            ((ActivityAddDevice) activity).report(
                                8);
                            return;
                        }
                    }
                }
            }

            if (stepCallback != null) {
                stepCallback.onNext(null);
            }
        } else if (v.getId() == R.id.FrameLayoutReturn) {
            if (stepCallback != null) {
                stepCallback.onBack(null);
            }
        }

        // This runs for the next and back taps alike; a failed check returns before this line, so
        // the keyboard stays up.
        if (wifiPasswordEdit != null) {
            KeyboardUtils.hideSoftInput(activity, wifiPasswordEdit);
        }
    }

    @Override
    public final void onNetworkChanged(int networkType) {
    }

    @Override
    public final void onWifiConnected() {
        if (this.wifiNameView != null) {
            this.wifiNameView.setText(NetWorkHelper.getInstance().getCurrentSsid());
        }
    }

    @Override
    public final void onWifiDisconnected() {
        if (this.wifiNameView != null) {
            // A disconnect clears the shown SSID, and getWifiCredentials would then return an
            // empty ssid.
            this.wifiNameView.setText("");
            this.wifiNameView.setEnabled(true);
        }
    }

    /**
     * In editable mode the SSID is the text shown on screen and the password is sent untrimmed; if
     * those views were never created, the Bundle comes back empty.
     */
    public final Bundle getWifiCredentials() {
        Bundle bundle = new Bundle();
        if (!ssidFixed) {
            if ((wifiPasswordEdit != null) && (wifiNameView != null)) {
                String password = wifiPasswordEdit
                    .getText().toString();

                bundle.putString("ssid",
                    wifiNameView.getText().toString());
                bundle.putString("passwd", password);
            }
        } else {
            bundle.putString("ssid", fixedSsid);
            bundle.putString("passwd", "");
        }
        return bundle;
    }
}
