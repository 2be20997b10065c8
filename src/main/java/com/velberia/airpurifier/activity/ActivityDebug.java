/*
 * Shows a debug text built from the UID intent extra and the current device's toString, both read
 * once in onCreate.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceManager;
import com.galbemex.mmm.R;
import com.xxx.framework.message.ServiceMessage;

public class ActivityDebug extends AirpurifierBaseActivity {

	private EditText debugText;
	private String uid;
	private AirDevice deviceInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_debug);
		deviceInfo = DeviceManager.getCurrentDevice();
		Bundle bundle = getIntent().getExtras();
		uid = bundle.getString("UID");
		debugText = (EditText) this.findViewById(R.id.txtDebug);
		showDebugInfo();
	}

	private void showDebugInfo() {
		debugText.setText("UID:" + uid + "\n" + deviceInfo.toString());
	}

	@Override
	public final void onMessage(ServiceMessage msg) {
		super.onMessage(msg);
		switch (msg.what) {
		// Message code 3 rebuilds the text from the same device object captured in onCreate, not
		// from a fresh DeviceManager lookup.
		case 3: {
			showDebugInfo();
			break;
		}
		}
	}
}
