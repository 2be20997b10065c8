/*
 * Shows a device's PM2.5 ranking report, or a no-data panel in its place. The report's JSON comes
 * either from the INTENT_RANK_INFO extra or from the RankInfoCache entry for the current device's
 * MAC. onCreate picks the source and, on the device path, also checks the hour of day.
 * parseRankInfo then fills every text, color and graph point, and sets the fields that sharing and
 * Analytics.report use later. The parsed rank level sets canShare, which decides whether the share
 * button sends a screenshot of the report or opens a QQ conversation. The close-dialog receiver is
 * registered in onResume and removed in onPause.
 */
package com.velberia.airpurifier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.base.log.Logger;
import com.galbemex.device.AirDevice;
import com.galbemex.device.DeviceManager;
import com.galbemex.history.DeviceHistory;
import com.galbemex.mmm.R;
import com.galbemex.utils.StringUtils;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.data.RankInfo;
import com.velberia.airpurifier.data.RankInfoCache;
import com.velberia.airpurifier.data.RankingStat;
import com.velberia.airpurifier.util.ViewFinder;
import com.velberia.airpurifier.view.ShareContent;
import com.velberia.airpurifier.view.ShareDialog;
import com.velberia.airpurifier.view.custom.ShaderOnlyGraphView;
import com.tencent.wpa.WPA;
import com.xxx.framework.util.BitmapUtils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRanking extends Activity implements View.OnClickListener {
    /**
     * These are the rank_level values that parseRankInfo compares against. 1 picks the good header
     * with the numeric rank, 2 picks the normal header with rank_percent, and any other value
     * picks the bad header, which also turns sharing off.
     */
    private static int statusGood = 1;
    private static int statusNormal = 2;
    private TextView headTitle1;//首行头标题
    private TextView headTitle2;//次行头标题
    private TextView headTitle3;//三行头标题
    private TextView headContent;//内容头标题
    private TextView indoorPmTitle;//室内PM2.5标题

    private TextView samplePmTitle;//样本PM2.5标题
    private TextView outdoorPmTitle;//室外PM2.5标题

    private TextView indoorPmValue;//室内PM2.5值

    private TextView samplePmValue;//样本PM2.5值
    private TextView outdoorPmValue;//室外PM2.5值

    private TextView sampleCityName;//样本地区名称
    private TextView filterContent;//滤网内容文字
    private TextView totalContent;//已使用滤网内容

    private LinearLayout rankingLayout; //排位children的layout.
    private RelativeLayout noDataLayout; //排位数据异常layout
    private TextView noDataDeviceName; //名字
    private ImageView backHomeImage;
    private LinearLayout sleepNoResultLayout; //睡眠无结果按钮
    private TextView noDataContent;
    private ImageView headLayoutBg;

    private ImageView flagIndoorImg;
    private String deviceId;
    /**
     * rankLevel and rank come from rank_level and rank in the JSON; rank is later passed to the
     * RankingStat that goes with a share.
     */
    private int rankLevel;
    private int rank;
    /**
     * filterPercent and monthlyFilterMg only feed the filter texts; monthlyFilterMg is assigned
     * only when totalFilterMg is at least 12.
     */
    private int filterPercent;
    private int monthlyFilterMg;
    private ShaderOnlyGraphView graphView;
    private String equalCity;

    /**
     * Created on the first share press and reused afterwards, so the dialog's view is built at
     * most once per activity.
     */
    ShareDialog shareDialog;// 分享dialog
    private View shareView;// 分享截屏界面

    /**
     * This view is captured as the share image; the back arrow and share line are toggled around
     * the capture.
     */
    private ViewGroup printScreenView;
    private View titleBackView;
    private View shareLine;
    private Button shareButton;// 分享按钮
    private String deviceName;

    /**
     * Set to 0 or 1 in onCreate; showRankInfo overwrites it with 3. It is sent as the last value
     * of every Analytics.report call.
     */
    int rankType;// 0:来自当前设备, 1:来自Intent数据, 3:来自缓存的排位信息
    /**
     * These four stay 0 until parseRankInfo reaches their keys, and every analytics report and
     * RankingStat reads them, so a no-data screen reports zeros.
     */
    int statTimeLength;
    int indoorAvgPm25;
    int outdoorAvgPm25;
    int totalFilterMg;
    private String rankPlace;
    /**
     * 是否可分享功能, true:可分享, false:分享按钮改为发起QQ对话
     */
    boolean canShare = true;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_activity_ranking);
        headTitle1 = (TextView) findViewById(R.id.ranking_head_title1);
        headTitle2 = (TextView) findViewById(R.id.ranking_head_title2);
        headTitle3 = (TextView) findViewById(R.id.ranking_head_title3);
        headContent = (TextView) findViewById(R.id.ranking_head_content);
        headLayoutBg = (ImageView) findViewById(R.id.head_layout_bg);

        indoorPmTitle = (TextView) findViewById(R.id.indoor_pm_title);
        samplePmTitle = (TextView) findViewById(R.id.sample_pm_title);
        outdoorPmTitle = (TextView) findViewById(R.id.outdoor_pm_title);
        indoorPmValue = (TextView) findViewById(R.id.indoor_pm_value);
        samplePmValue = (TextView) findViewById(R.id.sample_pm_value);
        outdoorPmValue = (TextView) findViewById(R.id.outdoor_pm_value);
        sampleCityName = (TextView) findViewById(R.id.sample_city_name);
        filterContent = (TextView) findViewById(R.id.ranking_filter_content);
        totalContent = (TextView) findViewById(R.id.ranking_total_content);
        flagIndoorImg = (ImageView) findViewById(R.id.flag_indoor_img);

        printScreenView = (ViewGroup) ViewFinder.find(this, R.id.rlt_printscreen);
        shareButton = (Button) ViewFinder.find(this, R.id.btn_share);
        titleBackView = ViewFinder.find(this, R.id.iv_title_back);
        titleBackView.setOnClickListener(this);
        graphView = (ShaderOnlyGraphView) ViewFinder.find(this, R.id.sgv_graph);
        shareLine = ViewFinder.find(this, R.id.vi_share_line);

        shareButton.setOnClickListener(this);

        shareView = this.getLayoutInflater().inflate(R.layout.view_share, null, false);

        rankingLayout = (LinearLayout) ViewFinder.find(this, R.id.ranking_lyt);
        noDataLayout = (RelativeLayout) ViewFinder.find(this, R.id.no_data_lyt);
        noDataDeviceName = (TextView) ViewFinder.find(this, R.id.no_data_device_name);
        backHomeImage = (ImageView) findViewById(R.id.image_back_home);
        backHomeImage.setOnClickListener(this);
        sleepNoResultLayout = (LinearLayout) findViewById(R.id.sleep_no_result_btn_lyt);
        sleepNoResultLayout.setOnClickListener(this);
        noDataContent = (TextView) ViewFinder.find(this, R.id.no_data_contant);

        // An extra here takes priority: neither the current device nor the hour is consulted, and
        // the ranking layout is shown even if parsing fails later.
        String data = getIntent().getStringExtra("INTENT_RANK_INFO");
        if (data != null) {
            rankType = 1;
            rankingLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            // did is the JSON did field. It is empty when that key is missing and null when the
            // text is not JSON at all; only a non-empty value gets cached.
            String did = parseRankInfo(data);
            if (!TextUtils.isEmpty(did)) {
                // 缓存排位信息
                RankInfoCache cache = RankInfoCache.getInstance();
                RankInfo rankInfo;
                if (TextUtils.isEmpty(did)) {
                    Logger.error("rank", "putRankInfo did == null");
                    rankInfo = null;
                } else {
                    // An existing entry for the same did is kept as it is, so the newer extra's
                    // text does not replace it; markShown is then called on whichever entry is
                    // held.
                    rankInfo = (RankInfo) cache.rankInfos.get(did);
                    if (rankInfo == null) {
                        rankInfo = new RankInfo(did, data);
                        cache.rankInfos.put(did, rankInfo);
                    }
                }
                rankInfo.markShown();
            }
            // Returning here skips the current-device path below.
            return;
        }
        // Device path: rankType stays 0 unless showRankInfo switches it to 3.
        rankType = 0;
        AirDevice device = DeviceManager.getCurrentDevice();
        if (device == null) {
            Logger.error("rank", "ActivityRanking device = null");
            // Neither layout's visibility has been changed yet, so both keep the state the layout
            // file gives them.
            return;
        }
        // The name is shortened by StringUtils.truncate with a limit of 15 and is also used by
        // showNoData.
        deviceName = StringUtils.truncate(device.getName(), 15);
        noDataDeviceName.setText(deviceName);

        deviceId = device.getMac();
        //获取当前时间
        long currentTime = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(currentTime);
        // Local hour 0 to 23 in the default time zone. For example, 18:59 gives 18 and falls into
        // the middle branch, while 19:00 falls into the last one.
        int currentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        if (deviceId != null) {
            // Both layouts start hidden, so a branch below that makes neither visible leaves both
            // hidden.
            rankingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            Logger.debug("rank", "ActivityRanking mDid = " + deviceId);
            // Looked up before the hour test but only used from 7 o'clock on; an entry counts only
            // if its data text is non-empty.
            RankInfo rankInfo = RankInfoCache.getInstance().get(deviceId);
            if (currentHour < 7) {
                // 0点到7点: 新的数据尚未生成
                rankingLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataContent.setText(getString(R.string.no_data_content_of_time_out));
                noDataDeviceName.setText(deviceName);
            } else if (currentHour < 19) {
                // 7点到19点: 有排位数据则显示, 否则显示无数据
                if (rankInfo != null && !TextUtils.isEmpty(rankInfo.data)) {
                    showRankInfo(rankInfo);
                } else {

                    showNoData();
                }
            } else {
                // 19点以后: 有排位数据则显示, 否则根据设备的开关状态提示
                if (rankInfo != null && !TextUtils.isEmpty(rankInfo.data)) {
                    showRankInfo(rankInfo);
                } else {
                    // A working device (mode 1) is asked to stay on, and standby (0) shows the
                    // no-data text. Offline (2) leaves both layouts hidden.
                    if (1 == device.getMode()) {
                        rankingLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataContent.setText(getString(R.string.remain_turn_on_device));
                        noDataDeviceName.setText(deviceName);
                    } else if (device.getMode() == 0) {
                        showNoData();
                        return;
                    } else {
                        return;
                    }
                }
            }
        } else {
            // A device without a MAC gets the same no-data panel as a device with an empty cache
            // entry.
            showNoData();
        }

    }

    @Override
    public void onClick(View view) {
        // Every tap except the auto-switch link ends in exactly one Analytics.report call.
        switch (view.getId()) {
            // 点击分享.
            case R.id.btn_share:
                if (canShare) {
                    //截屏
                    titleBackView.setVisibility(View.INVISIBLE);
                    shareLine.setVisibility(View.VISIBLE);
                    Bitmap bitmap = BitmapUtils.capture(printScreenView);
                    titleBackView.setVisibility(View.VISIBLE);
                    shareLine.setVisibility(View.INVISIBLE);
                    // A footer bitmap from BitmapUtils.footer is merged onto the capture before it
                    // is shared.
                    bitmap = BitmapUtils.merge(bitmap, BitmapUtils.footer(this));
                    // 显示分享界面
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(this);
                    }
                    ShareContent sc = new ShareContent();
                    sc.title = "空气净化器";
                    sc.bitmap = bitmap;
                    //分享加载内容
                    if (sc.imageUri != null || sc.bitmap != null) {
                        shareDialog.content = sc;
                    }
                    // Built from the fields of the last parse; they are zeros if nothing was
                    // parsed.
                    RankingStat rs = new RankingStat(indoorAvgPm25, rank, statTimeLength);
                    shareDialog.rankingStat = rs;
                    //显示分享dialog
                    if (shareDialog.dialog != null) {
                        shareDialog.dialog.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(shareDialog.activity);
                        View dialogView = shareDialog.activity.getLayoutInflater().inflate(R.layout.dialog_share_list2, null);
                        builder.setView(dialogView);
                        shareDialog.dialog = builder.create();
                        // 布局中没有的分享项忽略
                        try {
                            shareDialog.wechatTimelineView = (TextView) dialogView.findViewById(R.id.shareToWechatTimeline);
                            shareDialog.wechatTimelineView.setOnTouchListener(shareDialog);
                        } catch (Exception e) {
                        }
                        try {
                            shareDialog.wechatFriendView = (TextView) dialogView.findViewById(R.id.shareToWechatFriend);
                            shareDialog.wechatFriendView.setOnTouchListener(shareDialog);
                        } catch (Exception e) {
                        }
                        try {
                            shareDialog.qqFriendView = (TextView) dialogView.findViewById(R.id.shareToQQFriend);
                            shareDialog.qqFriendView.setOnTouchListener(shareDialog);
                        } catch (Exception e) {
                        }
                        try {
                            shareDialog.qqZoneView = (TextView) dialogView.findViewById(R.id.shareToQQZone);
                            shareDialog.qqZoneView.setOnTouchListener(shareDialog);
                        } catch (Exception e) {
                        }
                        try {
                            shareDialog.weiboView = (TextView) dialogView.findViewById(R.id.shareToWeibo);
                            shareDialog.weiboView.setOnTouchListener(shareDialog);
                        } catch (Exception e) {
                        }
                        try {
                            shareDialog.moreView = (TextView) dialogView.findViewById(R.id.shareToMore);
                            shareDialog.moreView.setOnTouchListener(shareDialog);
                        } catch (Exception e) {
                        }
                        shareDialog.dialog.show();
                    }
                } else {
                    // With sharing off, the same button opens a QQ conversation through WPA
                    // instead of taking a screenshot.
                    WPA wpa = new WPA(this, null);
                    wpa.startWPAConversation("YOUR_QQ_NUMBER", "");
                }
                // 数据分析.
                Analytics.report(statTimeLength, indoorAvgPm25, outdoorAvgPm25, totalFilterMg, 1, canShare ? 2 : 3, rankType);
                break;
            case R.id.iv_title_back:
                // super.onBackPressed is called directly, which bypasses this class's
                // onBackPressed override, so the report below is the only one sent for this tap.
                // The fifth report argument is 0 for leaving and 1 for sharing.
                super.onBackPressed();
                // 数据分析.
                Analytics.report(statTimeLength, indoorAvgPm25, outdoorAvgPm25, totalFilterMg, 0, canShare ? 2 : 3, rankType);
                break;
            case R.id.image_back_home:
                // Same handling as the title back arrow.
                super.onBackPressed();
                // 数据分析.
                Analytics.report(statTimeLength, indoorAvgPm25, outdoorAvgPm25, totalFilterMg, 0, canShare ? 2 : 3, rankType);
                break;
            case R.id.sleep_no_result_btn_lyt:
                // Opens the timer screen; no analytics report is sent for this tap.
                startActivity(new Intent(this, ActivitySetDeviceAutoSwitch.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Registered on every resume and removed on every pause. The two calls must stay paired,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(closeDialogReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(closeDialogReceiver);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // 数据分析.
        Analytics.report(statTimeLength, indoorAvgPm25, outdoorAvgPm25, totalFilterMg, 0, canShare ? 2 : 3, rankType);
        // Reports before leaving. The back controls in onClick call super.onBackPressed directly,
        // so they do not pass through here.
        super.onBackPressed();
    }

    /**
     * 显示排位信息
     *
     * @param rankInfo
     */
    private void showRankInfo(RankInfo rankInfo) {
        String data = rankInfo.data;
        // Cached data sets rankType to 3 before parsing, and markShown runs even if parsing stops
        // part-way.
        rankType = 3;
        rankingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        parseRankInfo(data);
        rankInfo.markShown();
    }

    /**
     * 排位无排位信息
     */
    private void showNoData() {
        Logger.info("rank", getClass().getSimpleName() + " 昨晚无数据");
        rankingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        noDataContent.setText(getString(R.string.sleep_no_result_content));
        noDataDeviceName.setText(deviceName);
    }

    /**
     * Json数据解析
     *
     * @param data
     * @return did
     */
    private String parseRankInfo(String data) {

        JSONObject jsonObject;
        String did = null;
        // Each getInt or getString throws JSONException when its key is missing or has the wrong
        // type. The catch below then ends parsing, so views and fields set before the failing key
        // keep their new values, and later ones keep their old values.
        try {
            jsonObject = new JSONObject(data);
            // optString yields an empty string for a missing did, so the caller's isEmpty check
            // skips caching in that case.
            did = jsonObject.optString("did");
            indoorPmValue.setText(String.valueOf(jsonObject.getInt("indoor_avg_pm25")));
            // The same key is read twice: once for the text, and once for the field used by
            // coloring, sharing and analytics.
            indoorAvgPm25 = jsonObject.getInt("indoor_avg_pm25");
            setPmColor(indoorPmValue, indoorAvgPm25);
            setPmColor(indoorPmTitle, indoorAvgPm25);

            outdoorPmValue.setText(jsonObject.getInt("outdoor_avg_pm25") + "");
            outdoorAvgPm25 = jsonObject.getInt("outdoor_avg_pm25");
            setPmColor(outdoorPmValue, outdoorAvgPm25);
            setPmColor(outdoorPmTitle, outdoorAvgPm25);

            equalCity = jsonObject.getString("equal_city");
            sampleCityName.setText(jsonObject.getString("equal_city"));
            samplePmValue.setText(jsonObject.getInt("equal_pm25") + "");
            setPmColor(samplePmValue, jsonObject.getInt("equal_pm25"));
            setPmColor(samplePmTitle, jsonObject.getInt("equal_pm25"));
            totalFilterMg = jsonObject.getInt("total_filter_mg");
            statTimeLength = jsonObject.getInt("stat_time_length");
            filterPercent = jsonObject.getInt("filter_percent");
            // The second placeholder is filterPercent * 145 / 100 in integer arithmetic; for
            // example, 40 gives 58 and 1 gives 1.
            filterContent.setText(String.format(getString(R.string.ranking_filter_content), filterPercent, (filterPercent * 145 / 100)));
            // Division truncates toward zero, so totals under 12 give under 1 a month and show
            // "半". A total of 30 gives 2.
            int totalFilter = totalFilterMg / 12;

            if (totalFilter < 1) {
                totalContent.setText(String.format(getString(R.string.ranking_total_content), totalFilterMg, "半"));
            } else {
                monthlyFilterMg = totalFilterMg / 12;
                totalContent.setText(String.format(getString(R.string.ranking_total_content), totalFilterMg, monthlyFilterMg));
            }
            rankPlace = jsonObject.getString("rank_place");
            rankLevel = jsonObject.getInt("rank_level");
            rank = jsonObject.getInt("rank");
            // Only rank_level picks the header. rank_place fills the good and normal titles, and
            // rank_percent is read only in the normal branch, so a missing rank_percent stops
            // parsing only there.
            if (rankLevel == statusGood) {
                canShare = true;
                headTitle1.setText(String.format(getString(R.string.ranking_head_title_good), rankPlace));
                headTitle2.setText(String.format(getString(R.string.ranking_head_ranking), rank));
                headContent.setText(String.format(getString(R.string.ranking_head_content), statTimeLength, equalCity));
                shareButton.setText(R.string.ranking_share_btn_content);
                headTitle3.setVisibility(View.GONE);
            } else if (rankLevel == statusNormal) {
                canShare = true;
                headTitle1.setText(String.format(getString(R.string.ranking_head_title_normal), rankPlace));
                headTitle2.setText(jsonObject.getInt("rank_percent") + "%");
                headContent.setText(String.format(getString(R.string.ranking_head_content), statTimeLength, equalCity));
                headTitle3.setVisibility(View.VISIBLE);
                shareButton.setText(R.string.ranking_share_btn_content);
            } else { // 空气较差: 不显示分享, 改为发起QQ对话
                // Only this branch changes the header background and the indoor flag image, and
                // only it turns canShare off.
                headLayoutBg.setImageResource(R.drawable.layout_ranking_bg_bad);
                canShare = false;
                headTitle1.setText(getString(R.string.ranking_head_title_bad));
                headTitle2.setText(getString(R.string.ranking_head_title_bad2));
                headTitle3.setVisibility(View.GONE);
                // 由室内与样本PM2.5之差计算的标语数值
                int status = (int) Math.floor((jsonObject.getInt("indoor_avg_pm25") - jsonObject.getInt("equal_pm25")) * statTimeLength * 0.0092);
                // Worked case: indoor 120, equal 60 and length 10 give 60 × 10 × 0.0092 = 5.52,
                // floored to 5. An indoor value at or below equal_pm25 gives 0 or less, which
                // shows 半.
                if (status <= 0) {
                    headContent.setText(String.format(getString(R.string.ranking_head_content_2), statTimeLength, "半"));
                } else {
                    headContent.setText(String.format(getString(R.string.ranking_head_content_2), statTimeLength, status));
                }
                flagIndoorImg.setImageResource(R.drawable.evil);
                shareButton.setText(R.string.ranking_share_btn_content2);
            }

            // The graph list is read last, so if it is missing or malformed, every text above is
            // already filled but the graph is left unchanged.
            JSONArray jsonArray = jsonObject.getJSONArray("indoor_pm25_list");
            DeviceHistory dh = new DeviceHistory(jsonArray);

            graphView.setStatusHistory(dh.points);


        } catch (JSONException e) {
            Logger.error("rank", "Activity Ranking 数据解析错误");
            e.printStackTrace();
        }
        // did can be non-empty even when a later key failed, so the caller may still cache data
        // that did not fully parse.
        return did;
    }

    /**
     * Picks one of six colors by band: below 36, 36 to 75, 76 to 115, 116 to 150, 151 to 250, and
     * 251 up. For example, 80 gets pm_value_3, and a negative value gets pm_value_1.
     */
    private void setPmColor(TextView tv, int pm) {
        if (pm < 36) {
            tv.setTextColor(getResources().getColor(R.color.pm_value_1));
        } else if (pm < 76) {
            tv.setTextColor(getResources().getColor(R.color.pm_value_2));
        } else if (pm < 116) {
            tv.setTextColor(getResources().getColor(R.color.pm_value_3));
        } else if (pm < 151) {
            tv.setTextColor(getResources().getColor(R.color.pm_value_4));
        } else if (pm < 251) {
            tv.setTextColor(getResources().getColor(R.color.pm_value_5));
        } else {
            tv.setTextColor(getResources().getColor(R.color.pm_value_6));
        }
    }

    /**
     * Built together with the activity, so it exists before the first onResume registers it.
     */
    private BroadcastReceiver closeDialogReceiver = new RankingReceiver(this);
}
