/*
 * Shows a filter result screen: a progress ring set to 100, a fixed total of 5555 written into two
 * texts, and filterPercent shown both as plain text and as a colored value inside the indoor PM2.5
 * string. One threshold, 75, picks both that color and the suggestion text. The return area and
 * the continue button both close the screen.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.mmm.R;
import com.velberia.airpurifier.view.CircleProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResult extends Activity implements View.OnClickListener {
    private TextView statusDescText;
    private TextView totalText;
    private TextView indoorPm25Text;
    private TextView percentText;
    private TextView suggestText;
    private TextView filterStatusText;
    private LinearLayout returnLayout;
    private Button continueButton;
    private CircleProgressView circleProgress;

    private int filterTotal;
    private int filterPercent;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_activity_result);
        filterTotal = 5555;
        // If the INTENT_DATA_NAME extra is not valid JSON, finish() is requested, but onCreate
        // still runs to the end and fills the views.
        try {
            new JSONObject(getIntent().getStringExtra("INTENT_DATA_NAME"));
        } catch (JSONException e) {
            finish();
            e.printStackTrace();
        }

        statusDescText = (TextView) findViewById(R.id.text_view_status_desc);
        totalText = (TextView) findViewById(R.id.text_view_total);
        indoorPm25Text = (TextView) findViewById(R.id.text_indoor_PM2_5);
        suggestText = (TextView) findViewById(R.id.suggest_content);
        percentText = (TextView) findViewById(R.id.txt_percent);
        filterStatusText = (TextView) findViewById(R.id.text_view_filter_status);

        returnLayout = (LinearLayout) findViewById(R.id.FrameLayoutReturn);
        returnLayout.setOnClickListener(this);
        circleProgress = (CircleProgressView) findViewById(R.id.circle_view);
        continueButton = (Button) findViewById(R.id.continue_clean);
        continueButton.setOnClickListener(this);

        circleProgress.setProgress(100);

        statusDescText.setText(getResources().getString(R.string.msg_filter_total, String.valueOf(filterTotal)));
        totalText.setText(getResources().getString(R.string.msg_filter_total2, String.valueOf(filterTotal)));
        percentText.setText(String.valueOf(filterPercent));

        String value = "";
        // A value of 75 or more gets red and the bad suggestion; anything lower gets green and the
        // good one. For example, 74 is green.
        if (filterPercent >= 75) {
            value = "<font color='#D60000'>" + filterPercent + "</font>";
        } else {
            value = "<font color='#2cd00c'>" + filterPercent + "</font>";
        }
        // Html.fromHtml turns the font tag into colored text inside the indoor_pm_value string.
        indoorPm25Text.setText(Html.fromHtml(getResources().getString(R.string.indoor_pm_value, value)));
        suggestText.setText((filterPercent >= 75) ? getResources().getString(R.string.suggest_content_bad) : getResources().getString(R.string.suggest_content_good));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both clickable areas close the screen the same way.
            case R.id.FrameLayoutReturn:
                finish();
                break;
            case R.id.continue_clean:
                finish();
                break;
            default:
                break;
        }
    }
}
