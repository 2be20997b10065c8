/*
 * Scans a QR code to pick the device model in the add-device flow. onCreateView builds a QrScanner
 * on the preview surface, sizes its square frame from the screen width and attaches a
 * QrScanResultListener. The scanner runs from onResume to onPause, and its camera is closed in
 * onDestroyView. handleScanResult takes company_devid from the scanned query string, and
 * checkDeviceId checks its range. A valid id goes to listener.onNext under "pid"; each refusal
 * shows a toast, hides the waiting view, restarts the scanner and calls listener.onFail(null).
 */
package com.velberia.airpurifier.activity.adddevice;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.mmm.R;
import com.cmcm.smart.sdk.qrcode.QrScanner;
import com.cmcm.smart.sdk.qrcode.ViewfinderView;
import com.scan.decode.core.result.ScanResult;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MatchDeviceQrFragment extends BaseFragment implements View.OnClickListener {
    
    private TextView titleView;
    
    QrScanner scanner;
    
    public AddDeviceStepListener listener;
    
    View waitingView;
    
    private TextView scanFailedView;
    
    /**
     * Reads the "company_devid" query parameter from the scanned text and checks it.
     */
    void handleScanResult(ScanResult result) {
        // The waiting view is shown while the id is checked, and each refusal path hides it again.
        this.waitingView.setVisibility(View.VISIBLE);
        String text = result.getText();
        Map<String, String> params = new HashMap<String, String>();
        // Only text with exactly one '?' is parsed, e.g. "a?company_devid=1500000000&x=1" gives
        // company_devid=1500000000 and x=1. A pair without exactly one '=' is dropped, and a
        // repeated key keeps its last value.
        String[] parts = text.split("[?]");
        if (parts.length == 2) {
            String[] pairs = parts[1].split("&");
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    params.put(keyValue[0], keyValue[1]);
                }
            }
        }
        
        String companyDevId = params.get("company_devid");
        // A missing company_devid is refused by checkDeviceId. Other ids are compared as text, so
        // one that is not a number is refused too.
        if (TextUtils.isEmpty(companyDevId)) {
            checkDeviceId(companyDevId);
        } else if (this.activity.getPackageName().equalsIgnoreCase("com.galbemex.mmm")) {
            // When the package name matches this value, only "1000000001" is let through; under
            // any other package name, that same id is refused.
            if (!"1000000001".equals(companyDevId)) {
                Toast.makeText(this.activity, R.string.qr_err_not_dev, 0).show();
                this.waitingView.setVisibility(View.GONE);
                restartScanner();
                this.listener.onFail(null);
            } else {
                checkDeviceId(companyDevId);
            }
        } else if ("1000000001".equals(companyDevId)) {
            Toast.makeText(this.activity, R.string.qr_err_not_dev, 0).show();
            this.waitingView.setVisibility(View.GONE);
            restartScanner();
            this.listener.onFail(null);
        } else {
            checkDeviceId(companyDevId);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View root = inflater.inflate(R.layout.fragment_match_device_qrcode, container, false);
        
        root.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
        this.titleView = (TextView) root.findViewById(R.id.textViewNavigationTitle);
        this.titleView.setText(R.string.xlistview_footer_hint_ready);
        
        SurfaceView surfaceView = (SurfaceView) root.findViewById(R.id.preview_view);
        surfaceView.setVisibility(View.VISIBLE);
        ViewfinderView viewfinderView = (ViewfinderView) root
                .findViewById(R.id.viewfinder_view);
        this.waitingView = root.findViewById(R.id.qr_waiting);
        
        this.scanner = new QrScanner(this.activity, surfaceView,
                viewfinderView);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The frame side is 0.6944 of the screen width, truncated, so 1080 px gives 749 px.
        // padding adds the action bar and steps heights, while topOffset takes the action bar
        // height alone.
        int frameSize = (int) (displayMetrics.widthPixels * 0.6944D);
        int actionBarHeight = (int) this.getResources().getDimension(R.dimen.action_bar_height);
        int stepsHeight = (int) this.getResources().getDimension(R.dimen.show_steps_view_group_height);
        int padding = actionBarHeight + stepsHeight;
        scanner.topOffset = actionBarHeight;
        this.scanner.frameConfig.setFrame(frameSize, frameSize, padding);
        this.scanner.resultListener = new QrScanResultListener(this);
        
        // 点击失败提示
        this.scanFailedView = (TextView) root.findViewById(R.id.qr_scan_failed);
        this.scanFailedView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.scanFailedView.getPaint().setAntiAlias(true);
        this.scanFailedView.setOnClickListener(new ScanFailedClickListener(this));
        
        return root;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (this.scanner != null) {
            this.scanner.start();
        }
        
        // Hides a waiting view that was still showing from a scan made before the pause.
        this.waitingView.setVisibility(View.GONE);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Scanning stops while the screen is in the background, and onResume starts it again.
        this.scanner.stop();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.scanner != null) {
            QrScanner scanner = this.scanner;
            // The keep-screen-on flag is cleared on the activity's window and the camera is closed
            // when the view goes, so neither lasts beyond this screen.
            scanner.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            scanner.cameraManager.close();
        }
    }
    
    private void checkDeviceId(String did) {
        if (TextUtils.isEmpty(did)) {
            Toast.makeText(this.activity, R.string.qr_err_not_dev, 0).show();
            this.waitingView.setVisibility(View.GONE);
            restartScanner();
            this.listener.onFail(null);
            return;
        }
        
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(did);
        // Only digits strictly between 1000000000 and 2000001001 pass: "1500000000" passes, while
        // "1000000000" and "2000001001" fail. The largest id that passes, 2000001000, still fits
        // in the int that Integer.valueOf below needs.
        if (!m.matches() || (Long.parseLong(did) <= 1000000000l)
                || Long.parseLong(did) >= 2000001001l) {
            Toast.makeText(this.activity, R.string.qr_err_fault_dev, 0).show();
            this.waitingView.setVisibility(View.GONE);
            restartScanner();
            this.listener.onFail(null);
            return;
        }
        
        if ((Long.parseLong(did) > 1000000000l) || (Long.parseLong(did) < 2000001001l)) {
            Bundle data = new Bundle();
            data.putInt("pid", Integer.valueOf(did));
            this.listener.onNext(data);
        }
    }
    
    final void restartScanner() {
        // Scanning is disabled while the scanner restarts, and RestartScannerTask runs 1500 ms
        // later. new Handler() binds to the calling thread's Looper, so this must run on a thread
        // that has one, such as the main thread.
        this.scanner.setScanEnabled(false);
        this.scanner.start();
        new Handler().postDelayed(new RestartScannerTask(this), 1500l);
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.FrameLayoutReturn) {
            this.listener.onBack(null);
        }
    }
}
