/*
 * Shows outdoor weather and air quality for one city code, drawn from a forecast JSON string.
 * onCreate wires the views, fills application-wide caches of weather icons and descriptions, picks
 * the city from saved settings or the intent, and draws the intent's JSON. Later JSON arrives
 * through service messages, the city-list listener and onResume, and every path ends in
 * updateWeather. The cityCode field is the shared state: it selects both the forecast array and
 * the aqi entry inside each JSON string. The activity registers with DeviceCache.AppSettings in
 * onCreate and unregisters in onDestroy.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.base.log.Logger;
import com.galbemex.app.AppManager;
import com.galbemex.mmm.R;
import com.velberia.airpurifier.AirPurifierApp;
import com.velberia.airpurifier.common.CityListListener;
import com.velberia.airpurifier.common.WeatherInfo;
import com.velberia.airpurifier.data.Analytics;
import com.velberia.airpurifier.network.request.weather.WeatherRequest;
import com.velberia.airpurifier.service.AirPurifierService;
import com.velberia.airpurifier.util.DeviceCache;
import com.velberia.airpurifier.util.WeatherCache;
import com.velberia.airpurifier.util.ViewFinder;
import com.xxx.framework.message.ServiceMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the back button and the location row, and city list changes pushed by
 * DeviceCache.AppSettings.
 */
public class ActivityForecast extends AirpurifierBaseActivity implements
		View.OnClickListener, CityListListener {

	private TextView titleView;
	private LinearLayout navigationBar;
	private TextView navigationTitle;
	private TextView location;

	private TextView outdoorTemp;
	private TextView outdoorPm25;
	private TextView suggestion;

	private TextView airQualityDesc;
	private ImageView warningIcon;
	private ImageView weatherIcon;

	private TextView currentPm25;
	private TextView currentTemp;
	private TextView currentRainyRate;
	private TextView currentHumidity;
	private TextView currentWindSpeed;
	private TextView day1Temp;
	private TextView day2Temp;
	private TextView day3Temp;
	private TextView day3Date;
	private TextView day2Date;
	private ImageView day1Icon;
	private ImageView day2Icon;
	private ImageView day3Icon;
	/**
	 * Indexed by the clamped weather code, 0 to 73, so the resource array needs an entry for each
	 * code the server sends in that range.
	 */
	private String[] weatherDescriptions;
	/**
	 * Points at the application's shared array, in which elements 0 and 73 are null, so those
	 * codes clear the icon instead of showing one.
	 */
	private Drawable[] weatherIcons;
	/**
	 * Read at indices 0 to 5 by the PM2.5 bands in updateWeather.
	 */
	private String[] pm25Grades;
	/**
	 * Read at indices 0 to 9, using the first wd value of the current day.
	 */
	private String[] windDirections;
	/**
	 * Indexed by the integer in a forecast day's d field.
	 */
	private String[] weekDays;
	private LinearLayout weatherBackground;
	/**
	 * Key for both the forecast array and the aqi entry; set from the saved city list, the intent,
	 * or a city list change.
	 */
	private String cityCode;
	/**
	 * Alert text taken from the intent once in onCreate and shown again by every updateWeather
	 * call.
	 */
	private String weatherAlert;
	private View locationView;
	private TextView instanceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_forecast);

		// Both typefaces come from the application object and are applied to the numeric value
		// views below.
		final Typeface numberFont = AppManager.getInstance().app.getNumberFont();
		final Typeface pm25Font = AppManager.getInstance().app.getPm25Font();
		pm25Grades = getResources().getStringArray(R.array.array_pm25_grade);
		titleView = (TextView) findViewById(R.id.txtTitle);
		// modify ui
		navigationBar = (LinearLayout) findViewById(R.id.navigationBarTop);
		navigationBar.setBackgroundDrawable(null);
		navigationTitle = (TextView) findViewById(R.id.textViewNavigationTitle);
		navigationTitle.setText(R.string.title_outdoor_weather_info);
		location = (TextView) findViewById(R.id.tvLocation);
		titleView.setVisibility(View.GONE);

		outdoorTemp = (TextView) findViewById(R.id.tvOutdoorTemp);
		outdoorPm25 = (TextView) findViewById(R.id.tvOutdoorPM25);
		outdoorPm25.setTypeface(pm25Font);

		suggestion = (TextView) findViewById(R.id.tvSuggestion);
		// description
		airQualityDesc = (TextView) findViewById(R.id.tvAirQuilityDesc);
		instanceInfo = (TextView) findViewById(R.id.tvInstanceInfo);

		// warning dot.
		warningIcon = (ImageView) findViewById(R.id.imgWarning);
		weatherIcon = (ImageView) findViewById(R.id.imgWeatherIcon);

		// current value
		currentPm25 = (TextView) findViewById(R.id.txtCurrentPM25);
		currentPm25.setTypeface(AppManager.getInstance().app.getPm25Font());
		currentTemp = (TextView) findViewById(R.id.txtCurrentTemp);
		currentTemp.setTypeface(numberFont);
		currentRainyRate = (TextView) findViewById(R.id.txtCurRainyRate);
		currentRainyRate.setTypeface(numberFont);
		currentHumidity = (TextView) findViewById(R.id.txtCurrentHumdity);
		currentHumidity.setTypeface(numberFont);
		currentWindSpeed = (TextView) findViewById(R.id.txtCurrentWindSpeed);
		day1Temp = (TextView) findViewById(R.id.txtDay1Temp);
		day1Temp.setTypeface(numberFont);
		day2Temp = (TextView) findViewById(R.id.txtDay2Temp);
		day2Temp.setTypeface(numberFont);
		day3Temp = (TextView) findViewById(R.id.txtDay3Temp);
		day3Temp.setTypeface(numberFont);
		day3Date = (TextView) findViewById(R.id.txtDay3);
		day2Date = (TextView) findViewById(R.id.txtDay2);
		day1Icon = (ImageView) findViewById(R.id.imgDay1);
		day2Icon = (ImageView) findViewById(R.id.imgDay2);
		day3Icon = (ImageView) findViewById(R.id.imgDay3);
		// initial array.
		windDirections = getResources().getStringArray(
				R.array.array_weather_directions);
		weekDays = getResources().getStringArray(R.array.array_week_days);
		weatherBackground = (LinearLayout) findViewById(R.id.linearLayout1);
		// weather icons indexed by weather code, created once and cached on the application
		AirPurifierApp app = AppManager.getInstance().app;
		// Built only when the application has no array yet, so all forecast screens share one set.
		// The index is the clamped weather code, 0 to 73, with null at both ends; for example,
		// code 24 lands on the first sunny drawable.
		if (app.weatherIcons == null) {
			app.weatherIcons = new Drawable[] { null,
					app.getResources().getDrawable(R.drawable.weather_rainstorm),
					app.getResources().getDrawable(R.drawable.weather_rainstorm),
					app.getResources().getDrawable(R.drawable.weather_rainstorm),
					app.getResources().getDrawable(R.drawable.weather_rainstorm),
					app.getResources().getDrawable(R.drawable.weather_rainstorm),
					app.getResources().getDrawable(R.drawable.weather_rainstorm),
					app.getResources().getDrawable(R.drawable.weather_rainstorm),
					app.getResources().getDrawable(R.drawable.weather_rainstorm),
					app.getResources().getDrawable(R.drawable.weather_rain),
					app.getResources().getDrawable(R.drawable.weather_rain),
					app.getResources().getDrawable(R.drawable.weather_lightrain),
					app.getResources().getDrawable(R.drawable.weather_lightrain),
					app.getResources().getDrawable(R.drawable.weather_shower),
					app.getResources().getDrawable(R.drawable.weather_shower),
					app.getResources().getDrawable(R.drawable.weather_shower),
					app.getResources().getDrawable(R.drawable.weather_thunderstorm),
					app.getResources().getDrawable(R.drawable.weather_thunderstorm),
					app.getResources().getDrawable(R.drawable.weather_thunderstorm),
					app.getResources().getDrawable(R.drawable.weather_thunderstorm),
					app.getResources().getDrawable(R.drawable.weather_thunderstorm),
					app.getResources().getDrawable(R.drawable.weather_thunderstorm),
					app.getResources().getDrawable(R.drawable.weather_thunderstorm),
					app.getResources().getDrawable(R.drawable.weather_thunderstorm),
					app.getResources().getDrawable(R.drawable.weather_sunny),
					app.getResources().getDrawable(R.drawable.weather_sunny),
					app.getResources().getDrawable(R.drawable.weather_sunny),
					app.getResources().getDrawable(R.drawable.weather_sunny),
					app.getResources().getDrawable(R.drawable.weather_cloudy),
					app.getResources().getDrawable(R.drawable.weather_cloudy),
					app.getResources().getDrawable(R.drawable.weather_cloudy),
					app.getResources().getDrawable(R.drawable.weather_cloudy),
					app.getResources().getDrawable(R.drawable.weather_cloudy),
					app.getResources().getDrawable(R.drawable.weather_fog),
					app.getResources().getDrawable(R.drawable.weather_fog),
					app.getResources().getDrawable(R.drawable.weather_fog),
					app.getResources().getDrawable(R.drawable.weather_haze),
					app.getResources().getDrawable(R.drawable.weather_haze),
					app.getResources().getDrawable(R.drawable.weather_haze),
					app.getResources().getDrawable(R.drawable.weather_haze),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_snow),
					app.getResources().getDrawable(R.drawable.weather_sleet),
					app.getResources().getDrawable(R.drawable.weather_sleet),
					app.getResources().getDrawable(R.drawable.weather_sleet),
					app.getResources().getDrawable(R.drawable.weather_sleet),
					app.getResources().getDrawable(R.drawable.weather_sleet),
					app.getResources().getDrawable(R.drawable.weather_sleet),
					app.getResources().getDrawable(R.drawable.weather_sleet),
					app.getResources().getDrawable(R.drawable.weather_typhoon),
					app.getResources().getDrawable(R.drawable.weather_typhoon),
					app.getResources().getDrawable(R.drawable.weather_typhoon),
					app.getResources().getDrawable(R.drawable.weather_freezing),
					app.getResources().getDrawable(R.drawable.weather_freezing),
					app.getResources().getDrawable(R.drawable.weather_freezing),
					app.getResources().getDrawable(R.drawable.weather_freezing),
					app.getResources().getDrawable(R.drawable.weather_hail),
					app.getResources().getDrawable(R.drawable.weather_hail),
					app.getResources().getDrawable(R.drawable.weather_hail),
					app.getResources().getDrawable(R.drawable.weather_hail),
					app.getResources().getDrawable(R.drawable.weather_hail),
					app.getResources().getDrawable(R.drawable.weather_hail),
					app.getResources().getDrawable(R.drawable.weather_haze), null };
		}
		// Both arrays live on the application object, so they outlive this activity and are reused
		// by the next instance.
		weatherIcons = app.weatherIcons;
		AirPurifierApp descriptionsApp = AppManager.getInstance().app;
		// Loaded once per application object, the same way as the icons.
		if (descriptionsApp.weatherDescriptions == null) {
			descriptionsApp.weatherDescriptions = descriptionsApp.getResources()
					.getStringArray(R.array.array_weather_descriptions);
		}
		weatherDescriptions = descriptionsApp.weatherDescriptions;
		// set listener
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		locationView = ViewFinder.find(this, R.id.lyt_location);
		locationView.setOnClickListener(this);
		{
			// The saved first city sets the location label. An intent cityCode, when given, then
			// replaces cityCode for the weather.
			List<String> cityCodes = DeviceCache.AppSettings.getCityCodes();
			// Only a non-empty saved list sets cityCode and the label; with none, cityCode stays
			// null unless the intent supplies one.
			if (cityCodes.size() > 0) {
				cityCode = cityCodes.get(0);
				showCityLocation();
			}
		}

		String weatherInfoJsonStr = getIntent().getStringExtra(
				"weatherInfoJsonStr");
		weatherAlert = getIntent().getStringExtra("weatherAlertStr");
		// Only a present extra overrides, so without it the saved first city stays in use.
		if (getIntent().hasExtra("cityCode")) {
			cityCode = getIntent().getStringExtra("cityCode");
		}
		if (getIntent().getBooleanExtra("intent_refresh", false)) {
			// The request uses the cityCode chosen above, including any intent override.
			AirPurifierService.sendRequest(new WeatherRequest(this, cityCode));
		}
		updateWeather(weatherInfoJsonStr);
		// Removed again in onDestroy, so the settings cache stops calling onCityListChanged on a
		// finished screen.
		DeviceCache.AppSettings.addListener(this);
	}

	private void showCityLocation() {
		TextView view = (TextView) ViewFinder.find(locationView,
				R.id.tv_city_location);
		AirPurifierApp.loadCities();
		view.setText(AirPurifierApp.getCityName(cityCode));
	}

	/**
	 * events
	 */
	@Override
	public final void onMessage(ServiceMessage msg) {
		super.onMessage(msg);
		switch (msg.what) {
		// Only a non-empty weather_info string redraws. The message leaves cityCode unchanged, so
		// the JSON is read for whichever city is current.
		case 10012: {
			String weatherInfoJsonStr = msg.data
					.getString("weather_info");
			if (!TextUtils.isEmpty(weatherInfoJsonStr)) {
				updateWeather(weatherInfoJsonStr);
			}
			break;
		}
		// Re-reads the saved list and, when it holds at least one city, switches to the first one
		// and draws its cached weather; an empty list keeps the current city.
		case 10022: {
			List<String> codes = DeviceCache.AppSettings
					.getCityCodes();
			if (codes.size() > 0) {
				cityCode = codes.get(0);
				showCityLocation();
				loadCachedWeather();
			}
			break;
		}
		}
	}

	/**
	 * Sets the city name and alert first, then parses the JSON only when it is non-empty. A
	 * JSONException ends the parse where it occurs, so views set before it keep their new values
	 * and later views keep their old ones.
	 */
	private void updateWeather(String respMessage) {

		AirPurifierApp.loadCities();
		String cityName = AirPurifierApp.getCityName(cityCode);
		titleView.setText(cityName);
		location.setText(cityName);
		try {
			// -- get weather instance info;
			if (!TextUtils.isEmpty(weatherAlert)) {
				instanceInfo.setText(weatherAlert);
				warningIcon.setVisibility(View.VISIBLE);
			} else {
				warningIcon.setVisibility(View.GONE);
				instanceInfo.setText("");
			}
			if (!TextUtils.isEmpty(respMessage)) {
				JSONObject rootObject = new JSONObject(respMessage);
				// Parsing goes on only when rc is present and non-zero; a missing rc or an rc of 0
				// leaves the forecast views as they were.
				if (rootObject.has("rc") && rootObject.getInt("rc") != 0) {
					if (rootObject.has("forecast")) {
						// forecast maps city codes to day arrays. If the current code is missing,
						// getJSONArray throws and the catch ends the update.
						JSONArray ja = rootObject.getJSONObject("forecast")
								.getJSONArray(cityCode);
						// Index 0 fills the current panel and indices 1 to 3 fill the three day
						// slots; any further entries are read but change nothing.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject weatherInfo = (JSONObject) ja.get(i);
							if (i == 0) {
								weatherInfo.getString("aqi");
								JSONArray wc = weatherInfo.getJSONArray("wc");
								int wc0 = wc.getInt(0);
								int wc1 = 0;
								// A one-element wc array leaves wc1 at 0, which means there is no
								// second description.
								if (wc.length() >= 2) {
									wc1 = wc.getInt(1);
								}
								// Codes below 0 or above 73 become 0. A missing second code also
								// stays 0.
								wc0 = wc0 < 0 ? 0 : wc0 > 73 ? 0 : wc0;
								wc1 = wc1 < 0 ? 0 : wc1 > 73 ? 0 : wc1;
								// The tn value is shown with a degree sign ahead of the
								// description.
								String temp = weatherInfo.get("tn") + "°  ";
								// A second description is shown only when it is non-zero and
								// differs from the first. For example, wc [24, 28] uses the
								// weather_describe format with both texts, while [24, 24] shows
								// the temperature plus one text.
								if (wc1 != 0 && wc1 != wc0) {
									String description = temp
											+ weatherDescriptions[wc0];
									String descriptionWc1 = weatherDescriptions[wc1];
									outdoorTemp
											.setText(getString(
													R.string.weather_describe,
													description,
													descriptionWc1));
								} else {
									outdoorTemp.setText(temp
											+ weatherDescriptions[wc0]);
								}
								// The icon follows only the first code.
								weatherIcon.setImageDrawable(weatherIcons[wc0]);

								// 降水概率
								String noData = "--";
								String rainStr = weatherInfo.getString("pop");
								if (rainStr != null) {
									currentRainyRate.setText(rainStr + "%");
								} else {
									currentRainyRate.setText(noData);
								}

								// 相对湿度
								String humidityStr = weatherInfo
										.has("rh") ? weatherInfo
										.getString("rh") : "";
								if (humidityStr.length() > 0) {
									currentHumidity
											.setText(humidityStr + "%");
								} else {
									currentHumidity.setText(noData);

								}
								JSONArray windSpeedArray = weatherInfo
										.getJSONArray("kph");
								JSONArray windDirectionArray = weatherInfo
										.getJSONArray("wd");
								String windDirectionStr = "";
								// Only the first wd value is used, and only values 0 to 9 index
								// windDirections; any other value, or an empty array, adds no
								// direction text.
								if (windDirectionArray.length() > 0) {
									int windDirectionIndex = windDirectionArray
											.getInt(0);
									if (windDirectionIndex >= 0
											&& windDirectionIndex <= 9) {
										windDirectionStr = " "
												+ windDirections[windDirectionIndex];
									} else {
										windDirectionStr = "";
									}
								}

								// Two speeds show as a range, so [10, 20] becomes 10-20 plus the
								// km/h unit and any direction text. One speed, or three or more,
								// shows only the first. None shows --.
								if (windSpeedArray.length() > 0) {
									if (windSpeedArray.length() == 2) {
										currentWindSpeed
												.setText(windSpeedArray
														.getString(0)
														+ "-"
														+ windSpeedArray
																.getString(1)
														+ getString(R.string.unit_km_h)
														+ windDirectionStr);
									} else {
										currentWindSpeed
												.setText(windSpeedArray
														.getString(0)
														+ getString(R.string.unit_km_h)
														+ windDirectionStr);
									}
								} else {
									currentWindSpeed.setText("--"
											+ getString(R.string.unit_km_h)
											+ windDirectionStr);
								}

								// get temperature range
								weatherInfo.getJSONArray("wc");
								// tl and th are read as ints, so low 12 and high 20 give 12/20 °.
								int day1TempMinValue = weatherInfo
										.getInt("tl");
								int day1TempMaxValue = weatherInfo
										.getInt("th");
								String day1TempString = String.format(
										"%d/%d °", day1TempMinValue,
										day1TempMaxValue);
								currentTemp.setText(day1TempString);
							}
							if (i == 1) {
								// Each day slot clamps only its first weather code, in the same
								// way as the current panel.
								JSONArray weatherCodeArray = weatherInfo
										.getJSONArray("wc");
								int weatherCode = weatherCodeArray.getInt(0);
								weatherCode = weatherCode < 0 ? 0 : weatherCode > 73 ? 0
										: weatherCode;
								day1Icon.setImageDrawable(weatherIcons[weatherCode]);
								// get temperature range
								int day1TempMinValue = weatherInfo
										.getInt("tl");
								int day1TempMaxValue = weatherInfo
										.getInt("th");
								String day1TempString = String.format(
										"%d/%d °", day1TempMinValue,
										day1TempMaxValue);
								day1Temp.setText(day1TempString);
							}
							if (i == 2) {
								// get day and date
								String day2 = weatherInfo.getString("d");
								// d is parsed as an index into weekDays. A non-numeric d throws
								// NumberFormatException, which the JSONException catch below does
								// not handle.
								String day = weekDays[Integer.parseInt(day2)];
								day2Date.setText(day);
								JSONArray weatherCodeArray = weatherInfo
										.getJSONArray("wc");
								int weatherCode = weatherCodeArray.getInt(0);
								weatherCode = weatherCode < 0 ? 0 : weatherCode > 73 ? 0
										: weatherCode;
								day2Icon.setImageDrawable(weatherIcons[weatherCode]);
								// get temperature range
								int day1TempMinValue = weatherInfo
										.getInt("tl");
								int day1TempMaxValue = weatherInfo
										.getInt("th");
								String day1TempString = String.format(
										"%d/%d °", day1TempMinValue,
										day1TempMaxValue);
								day2Temp.setText(day1TempString);
							}
							if (i == 3) {
								String day3 = weatherInfo.getString("d");
								String day = weekDays[Integer.parseInt(day3)];
								day3Date.setText(day);
								JSONArray weatherCodeArray = weatherInfo
										.getJSONArray("wc");
								int weatherCode = weatherCodeArray.getInt(0);
								weatherCode = weatherCode < 0 ? 0 : weatherCode > 73 ? 0
										: weatherCode;
								day3Icon.setImageDrawable(weatherIcons[weatherCode]);
								// get temperature range
								int day1TempMinValue = weatherInfo
										.getInt("tl");
								int day1TempMaxValue = weatherInfo
										.getInt("th");
								String day1TempString = String.format(
										"%d/%d °", day1TempMinValue,
										day1TempMaxValue);
								day3Temp.setText(day1TempString);
							}
						}
						// -- get aqi value
						if (rootObject.has("aqi")) {
							JSONObject aqiObject = rootObject
									.getJSONObject("aqi");
							if (aqiObject.has(cityCode)) {
								JSONObject aqiDataObject = aqiObject
										.getJSONObject(cityCode);
								// An empty pm25 string is logged together with the whole response,
								// and it then fails to parse below.
								String aqiT = aqiDataObject.getString("pm25");
								if (TextUtils.isEmpty(aqiT)) {
									Logger.error(getClass(),
											"AQI ERROR :" + rootObject);
								}
								int aqi = 0;
								boolean isNull = false;
								// A failed parse leaves aqi at 0 and sets isNull. The tip,
								// background and grade are then worked out from 0, the tip and
								// grade are hidden, and both PM readings show ---.
								try {
									aqi = Integer.parseInt(aqiT);
								} catch (Exception e) {
									e.printStackTrace();
									isNull = true;
								}
								// 判断aqi
								if (isNull) {
									suggestion.setVisibility(View.INVISIBLE);
									airQualityDesc.setVisibility(View.INVISIBLE);
								} else {
									suggestion.setVisibility(View.VISIBLE);
									airQualityDesc.setVisibility(View.VISIBLE);
								}
								// Above 100 the turn-on tip is shown, at 100 and below the
								// open-door tip; 120 gives turn_on.
								if (aqi > 100) {
									suggestion
											.setText(R.string.weather_tip_turn_on);
								} else {
									suggestion
											.setText(R.string.weather_tip_open_door);
								}
								// pm25
								if (aqi <= 75) {
									weatherBackground
											.setBackgroundResource(R.drawable.weather_bg_01);
								} else if (aqi > 75 && aqi <= 150) {
									weatherBackground
											.setBackgroundResource(R.drawable.weather_bg_02);
								} else if (aqi > 150) {
									weatherBackground
											.setBackgroundResource(R.drawable.weather_bg_03);
								}
								String description = "";
								// Grade bands are 0-34, 35-74, 75-114, 115-149, 150-249, and 250
								// and up, so 120 gives pm25Grades[3]. A negative value matches no
								// band and leaves the description empty.
								if (aqi >= 0 && aqi <= 34) {
									description = pm25Grades[0];
								} else if (aqi > 34 && aqi <= 74) {
									description = pm25Grades[1];
								} else if (aqi > 74 && aqi <= 114) {
									description = pm25Grades[2];
								} else if (aqi > 114 && aqi <= 149) {
									description = pm25Grades[3];
								} else if (aqi > 149 && aqi <= 249) {
									description = pm25Grades[4];
								} else if (aqi > 249) {
									description = pm25Grades[5];
								}
								airQualityDesc.setText(description);
								// Shows the raw pm25 string, not the parsed int.
								if (!isNull) {
									currentPm25.setText(aqiT);
									outdoorPm25.setText(aqiT);
								} else {
									currentPm25.setText("---");
									outdoorPm25.setText("---");
								}
							}

						}

					}
				}
			}
		} catch (JSONException e) {
			// The catch only logs; no view is reset.
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.FrameLayoutReturn) {
			finish();
		} else if (v.getId() == R.id.lyt_location) {
			// Opens the city manager in modify mode with position 0, the same list index this
			// screen takes its city from, and reports 11 to Analytics.
			Intent intent = new Intent(this, ActivityCityManager.class);
			intent.putExtra("isAddCity", false);
			intent.putExtra("position", 0);
			this.startActivity(intent);
			Analytics.report(11);
		}

	}

	@Override
	public final void onCityListChanged(List codes) {
		if (codes != null && codes.size() > 0) {
			cityCode = (String) codes.get(0);
			showCityLocation();
			loadCachedWeather();
		}
	}

	/** A weather answer that came while the city picker covered this screen is drawn on return. */
	@Override
	protected void onResume() {
		// This also runs right after onCreate, so a cached entry for cityCode can replace the
		// intent JSON drawn there.
		super.onResume();
		loadCachedWeather();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DeviceCache.AppSettings.removeListener(this);
	}

	private void loadCachedWeather() {
		// Redraws only when the cache holds an entry with non-empty JSON for the current city;
		// otherwise the screen keeps what it already shows.
		WeatherInfo weather = WeatherCache.get(cityCode);
		if (weather != null) {
			if (!TextUtils.isEmpty(weather.weatherJson)) {
				updateWeather(weather.weatherJson);
			}
		}
	}
}
