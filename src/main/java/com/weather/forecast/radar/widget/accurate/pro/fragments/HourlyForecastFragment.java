/*
 * Shows the hourly forecast for one place and time. onCreate reads the arguments set by
 * newInstance; onCreateView builds the views and calls loadHourlyData, which either shows cached
 * data from ApplicationModules or starts a WeatherFetcher request whose answer comes back through
 * onRequestResponse. showWeather fills a ListView of hours and adds a header that holds a
 * horizontal RecyclerView of the same hours and a line chart of their temperatures. The chart path
 * runs setupCharts, setupChart, configureChart, fillChart and then setupChartData, plotting
 * temperatures shifted so the day's lowest value sits at zero, and labelling each point with its
 * real degree value through lookup maps.
 */
package com.weather.forecast.radar.widget.accurate.pro.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.MainActivity;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.adapters.HourlyAdapter;
import com.weather.forecast.radar.widget.accurate.pro.adapters.HourlyWeatherAdapter;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.DataHour;
import com.weather.forecast.radar.widget.accurate.pro.models.weather.WeatherEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherFetcher;
import com.weather.forecast.radar.widget.accurate.pro.util.AdHelper;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.util.JsonParser;
import com.weather.forecast.radar.widget.accurate.pro.util.DateFormats;
import com.weather.forecast.radar.widget.accurate.pro.weather.AdConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HourlyForecastFragment extends BaseWeatherFragment {

    private static final String KEY_ADDRESS_NAME = "address_name";
    private static final String KEY_TIME_ZONE = "timeZone";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_TIME = "time";

    private String addressName;
    private double latitude;
    private double longitude;
    /**
     * Forecast time in seconds: showWeather multiplies it by 1000 for formatting, and it is also
     * the value passed to the hourly cache lookup and to the request.
     */
    private long time;
    private View rootView;
    private View progressBar;
    private Toolbar toolbar;
    private TextView addressText;
    private TextView timeText;
    private ListView listView;
    private LinearLayout bannerLayout;
    private WeatherFetcher weatherRequest;
    /**
     * A single list shared by the ListView adapter and the header's HourlyAdapter; updateHourList
     * refills it in place, so both adapters see the same rows.
     */
    private ArrayList<DataHour> hourList = new ArrayList<>();
    private HourlyWeatherAdapter hourlyAdapter;
    /**
     * The location's UTC offset in milliseconds, parsed from the entity's offset in hours; it
     * stays 0 until a parseable offset arrives.
     */
    private int timeOffset;
    private PreferenceHelper preferenceHelper;
    /**
     * Ensures the date header is written only from the first shown entity, so later updates keep
     * the original date text.
     */
    private boolean timeTextSet=false;
    private RelativeLayout backgroundLayout;
    private HourlyAdapter hourAdapter;

    public HourlyForecastFragment() {
        preferenceHelper = new PreferenceHelper();
    }

    /**
     * Packs the place, time zone, coordinates and time into the arguments bundle; onCreate reads
     * them back only when the address name key is present.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString(KEY_ADDRESS_NAME, addressName);
        args.putString(KEY_TIME_ZONE, timeZone);
        args.putDouble(KEY_LATITUDE, latitude);
        args.putDouble(KEY_LONGITUDE, longitude);
        args.putLong(KEY_TIME, time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the smallest entry by scanning every element. It reads t[0] first, so an empty array
     * throws, which is why the chart is only built when at least one hour exists.
     */
    private float min(float[] t) {
        float min = t[0];

        for (int i = 0; i < t.length; i++) {
            if (t[i] <= min) {
                min = t[i];
            }
        }

        return min;
    }


    /**
     * Must run after rootView is inflated. bannerLayout is looked up before loadBanner attaches
     * the ad into it. The toolbar is installed on the object returned by getContext, which the
     * base class resolves to AppBaseActivity, so these casts need that instance to be an
     * AppCompatActivity.
     */
    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressText = rootView.findViewById(R.id.tv_address_name);
        timeText = rootView.findViewById(R.id.tv_hourly_time);
        listView = rootView.findViewById(R.id.lvHour);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        loadBanner();
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(addressName);
        timeText.setText(getContext().getString(R.string.title_hourly_weather));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Cached hourly data for this time is shown at once. Otherwise, without a network the user
     * gets a toast and the spinner is hidden; with a network a request starts, and its result
     * arrives in onRequestResponse or onRequestError, which hide the spinner then.
     */
    public void loadHourlyData() {
        WeatherEntity weather = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time);
        if (weather != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weather);
        } else {
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }
            weatherRequest.requestHourlyWeather(latitude, longitude, time);
        }
    }

    public void loadBanner() {
        AdHelper.attachAdView(bannerLayout, AdConfig.mainBanner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read only when the address name key exists. Otherwise addressName and
        // weatherRequest stay null, and onCreateView builds no layout.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(KEY_ADDRESS_NAME)) {
            addressName = getArguments().getString(KEY_ADDRESS_NAME);
            latitude = getArguments().getDouble(KEY_LATITUDE);
            longitude = getArguments().getDouble(KEY_LONGITUDE);
            time = getArguments().getLong(KEY_TIME);

            weatherRequest = new WeatherFetcher(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an address name the fragment falls back to the default view, so initViews and
        // loadHourlyData never run and the view fields stay unset.
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            backgroundLayout = rootView.findViewById(R.id.relHourly);
            // The activity's background is copied only when the auto-change preference is on (true
            // when unset) and the activity reports a nonzero resource id.
            if (getActivity() != null && preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true)) {
                if (((MainActivity) getActivity()).getBackgroundResource() != 0) {
                    backgroundLayout.setBackgroundResource(((MainActivity) getActivity()).getBackgroundResource());
                }
            }

            initViews();
            loadHourlyData();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * From fillChart, absoluteTemperatures is the flat reference line and temperatures holds the
     * real hourly values. Both are shifted by the reference maximum, which equals the day's
     * minimum. For temperatures 20, 23, 21 the reference becomes 0, 0, 0 and the hourly line
     * becomes 0, 3, 1. Each map links a shifted value back to its original, so the value
     * formatters can print 20°, 23° and 21°.
     */
    private void setupChartData(Context context, LineChart chart, float[] temperatures, float[] absoluteTemperatures) {
        final HashMap<Float, Float> absoluteAxisValues = new HashMap<>();
        final HashMap<Float, Float> relativeAxisValues = new HashMap<>();
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        float[] offsetValue;
        offsetValue = subtractValue(absoluteTemperatures, max(absoluteTemperatures));

        float[] offsetTemperatures;
        offsetTemperatures = subtractValue(temperatures, max(absoluteTemperatures));

        for (int i = 0; i < offsetValue.length; i++) {
            // Keys are float values, so equal shifted values share one entry. This stays
            // consistent because every value in an array is shifted by the same constant.
            absoluteAxisValues.put(offsetValue[i], absoluteTemperatures[i]);
            yVals1.add(new Entry(i, offsetValue[i]));
        }

        ArrayList<Entry> yVals2 = new ArrayList<Entry>();

        for (int i = 0; i < offsetTemperatures.length; i++) {
            relativeAxisValues.put(offsetTemperatures[i], temperatures[i]);
            yVals2.add(new Entry(i, offsetTemperatures[i]));
        }
        // create a dataset and give it a type
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            // A chart that already holds data has the values of both sets replaced in place and is
            // told to recompute. This branch expects sets at index 0 and 1, as the else branch
            // builds them.
            LineDataSet set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) chart.getData().getDataSetByIndex(1);
            set1.setValues(yVals1);
            set2.setValues(yVals2);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // The reference set draws no circles and no highlight lines, so it shows only as a
            // filled baseline.
            LineDataSet set1 = new LineDataSet(yVals1, "DataSet 1");

            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            final int color = context.getResources().getColor(android.R.color.white);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(color);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setDrawCircles(false);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawVerticalHighlightIndicator(false);
            set1.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    try {
                        // Looks up the real value for the plotted one. If the value is missing
                        // from the map, get returns null, the unboxing throws, and the label
                        // becomes empty.
                        return absoluteAxisValues.get(value).intValue() + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });


            LineDataSet set2 = new LineDataSet(yVals2, "DataSet 2");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(Color.YELLOW);
            set2.setCircleColor(color);
            set2.setLineWidth(0.5f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(ColorTemplate.getHoloBlue());
            set2.setDrawCircleHole(false);
            set2.setHighLightColor(Color.rgb(244, 117, 117));

            set2.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    try {
                        return relativeAxisValues.get(value).intValue() + "°";

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return "";
                }
            });

            // Set order matters: index 0 is the reference line and index 1 is the hourly line,
            // which the update branch above relies on.
            LineData data = new LineData(set1, set2);

            data.setValueTextColor(color);
            // The label text size is 6dp converted to pixels.
            data.setValueTextSize(UtilsLib.convertDPtoPixel(context, 6));
            // set data
            chart.setData(data);
        }
    }

    /**
     * A null list leaves the previous rows untouched; otherwise the shared list is cleared and
     * refilled rather than replaced.
     */
    private void updateHourList(List<DataHour> hours) {
        if (hours != null) {
            hourList.clear();
            hourList.addAll(hours);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            try {
                // Converts offset hours to milliseconds: "5.5" gives 5.5 × 60 × 60 × 1000 =
                // 19,800,000. An unparseable offset keeps the previous value.
                timeOffset = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {

            }
            if (!timeTextSet) {
                timeText.setText(DateFormats.formatLongDate(time * 1000, timeOffset, getContext()));
                timeTextSet = true;
            }
            updateHourList(weatherEntity.getHourly().getData());
            // A new adapter is built on each call with the current unit and time-format
            // preferences, so a preference change appears with the next entity shown.
            hourlyAdapter = new HourlyWeatherAdapter(getActivity(), hourList, weatherEntity.getTimezone(), timeOffset, isFahrenheit(), isKmDistance(), is12HourFormat());
            listView.setAdapter(hourlyAdapter);
            // The header is inflated with no parent and added to the list. It carries the
            // horizontal hour strip, the chart and the wrapper whose padding configureChart sets.
            View viewChart = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
            listView.addHeaderView(viewChart);
            RecyclerView rvHour = viewChart.findViewById(R.id.rvHour);
            LineChart hourChart = viewChart.findViewById(R.id.chart_hour);
            LinearLayout chartWrapper = viewChart.findViewById(R.id.chart_hour_wrapper);

            // The chart needs at least one hour; with none the list is hidden below.
            if (hourList.size() > 0) {
                setupCharts(getActivity(), hourChart, chartWrapper, rvHour,hourList , timeOffset, isFahrenheit(), is12HourFormat());
            }
            hourlyAdapter.notifyDataSetChanged();
            if (hourList.size() == 0) {
                listView.setVisibility(View.GONE);
                // With no hours the list is hidden and the activity switches to the
                // search-location background.
                mainActivity.applyBackgroundResource(R.drawable.bg_search_location);
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int httpCode, String reason) {
        super.onRequestError(requestType, httpCode, reason);
        // Only hides the spinner; nothing is shown in place of the data.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRequestResponse(RequestType requestType, String response, String key) {
        super.onRequestResponse(requestType, response, key);
        progressBar.setVisibility(View.GONE);
        // Other request types only clear the spinner. For hourly responses the fetcher's
        // requesting flag is cleared before parsing, so a failed parse still leaves the flag
        // reset.
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY) ) {
            weatherRequest.setRequesting(false);
            WeatherEntity weatherEntity = JsonParser.fromJson(response, WeatherEntity.class);
            if(weatherEntity!=null){
                try {
                    // An entity is displayed and then cached under the callback's key only when it
                    // has current conditions. Exceptions are logged and swallowed, so a failure
                    // inside showWeather also skips the save.
                    if(weatherEntity.getCurrently()!=null){
                        showWeather(weatherEntity);
                        ApplicationModules.getInstance().saveHourlyWeatherData(
                                getContext(), key, weatherEntity);
                    }
                }catch (Exception e){
                    DebugLog.loge(e);
                }
            }


        }
    }

    /**
     * The hour strip is set up before the chart because configureChart measures the RecyclerView
     * to size the chart.
     */
    private void setupCharts(Activity context, LineChart chart, LinearLayout wrapper, RecyclerView rvHour, ArrayList<DataHour> hourList, int timeOffset, boolean isFahrenheit, boolean is12hr) {

        setupHourlyList(context, rvHour, hourList, timeOffset, isFahrenheit, is12hr);
        setupChart(context, chart, rvHour, wrapper, hourList, isFahrenheit);
    }

    private void setupHourlyList(final Context context, RecyclerView hourlyList, ArrayList<DataHour> hourBeanList, int timeOffset, boolean isFahrenheit, boolean is12hr) {

        // Receives the same list object as the ListView adapter; the layout manager below makes
        // the strip scroll horizontally.
        hourAdapter = new HourlyAdapter(context, hourBeanList, timeOffset,
                isFahrenheit, is12hr, null, null, true);
        hourlyList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        hourlyList.setItemAnimator(new DefaultItemAnimator());
        hourlyList.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();
    }

    private void setupChart(final Activity context, LineChart chart, RecyclerView rvHour, LinearLayout wrapper, ArrayList<DataHour> hourBeanList, boolean isFahrenheit) {
        // Both arrays have one slot per hour. The reference array is filled with the day's
        // minimum, so it plots as a flat line under the hourly curve. For example, Fahrenheit
        // values 68.4, 73.6 and 70.1 round to 68, 74 and 70, and the reference becomes 68, 68, 68.
        float[] temperatures = new float[hourBeanList.size()];
        float[] referenceTemperatures = new float[hourBeanList.size()];
        // Temperatures are rounded to whole degrees. Stored values are used as-is for Fahrenheit
        // and passed through toCelsius otherwise.
        if (isFahrenheit) {
            for (int i = 0; i < hourBeanList.size(); i++) {
                temperatures[i] = Math.round(hourBeanList.get(i).getTemperature());
            }
            for (int i = 0; i < temperatures.length; i++) {
                // min is recomputed for every slot, and the result is the same each time.
                referenceTemperatures[i] = min(temperatures);
            }
        } else {
            for (int i = 0; i < hourBeanList.size(); i++) {
                temperatures[i] = Math.round(AppUtils.toCelsius(hourBeanList.get(i).getTemperature()));
            }
            for (int i = 0; i < temperatures.length; i++) {
                referenceTemperatures[i] = min(temperatures);
            }
        }
        configureChart(context, chart, rvHour, wrapper, temperatures, referenceTemperatures);
        chart.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a new array with value subtracted from each element; the input is left unchanged.
     */
    private float[] subtractValue(float[] input, float value) {
        float[] result = new float[input.length];
            for (int i = 0; i < input.length; i++) {
                result[i] = input[i] - value;
            }
        return result;
    }

    /**
     * Returns the largest entry. Like min, it reads t[0] first, so it needs a nonempty array.
     */
    private float max(float[] t) {
        float max = t[0];

        for (int i = 0; i < t.length; i++) {
            if (t[i] >= max) {
                max = t[i];
            }
        }

        return max;
    }

    private void configureChart(Activity context, LineChart chart, RecyclerView rvHour, LinearLayout wrapper, float[] temperatures, float[] referenceTemperatures) {
        // no description text
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        chart.setPinchZoom(true);

        // get the legend
        Legend l = chart.getLegend();

        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();

        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());

        // The left axis extends one degree beyond the shifted data on each side. With temperatures
        // 20, 23, 21 and a reference of 20, max(t − 20) + 1 = 4 and min(0) − 1 = −1, so neither
        // the curve nor the baseline touches the edges.
        leftAxis.setAxisMaximum(max(subtractValue(temperatures, max(referenceTemperatures))) + 1);
        leftAxis.setAxisMinimum(min(subtractValue(referenceTemperatures, max(referenceTemperatures))) - 1);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        rightAxis.setAxisMaximum(50f);
        rightAxis.setAxisMinimum(-10f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);

        // margin stays 0 if the dimension lookup fails.
        int margin = 0;

        // Inflated only to measure a single hour cell; it is never added to the screen.
        View itemView = inflateView(context, R.layout.item_hour_view);
        try {
            margin = (int) context.getResources().getDimension(R.dimen._13sdp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sizes the chart from the measured hour cell. For a cell 100px wide, a margin of 20px and
        // a strip measuring 1000px, the wrapper gets left padding 30 and right padding 50, and the
        // chart gets a minimum width of 1000 − 100 + 40 = 940.
        wrapper.setPadding(measureWidth(itemView) / 2 - margin, 0, measureWidth(itemView) / 2, 0);
        chart.setMinimumWidth(measureWidth(rvHour) - measureWidth(itemView) + margin * 2);
        try {
            chart.setMinimumHeight((int) context.getResources().getDimension(R.dimen._60sdp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        chart.setDrawBorders(false);
        chart.setPinchZoom(false);

        chart.setDoubleTapToZoomEnabled(false);
        // Scaling is switched on overall but off on both axes, and pinch and double-tap zoom are
        // off, so dragging is the only gesture left.
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        chart.invalidate();

        fillChart(context, chart, temperatures, referenceTemperatures);
    }

    private void fillChart(Context context, LineChart chart, float[] temperatures, float[] referenceTemperatures) {

        // Both branches of setupChartData leave data on the chart, so the calls below find it.
        setupChartData(context, chart, temperatures, referenceTemperatures);

        // Turning highlighting off on the whole data object means taps mark no point.
        chart.getData().setHighlightEnabled(false);

        for (Object set : chart.getData().getDataSets()) {
            LineDataSet iSet = (LineDataSet) set;
            // Every set is drawn as straight segments with the area below filled; this applies to
            // both newly built and updated data.
            iSet.setMode(LineDataSet.Mode.LINEAR);
            iSet.setDrawFilled(true);
        }
    }

    private View inflateView(Context context, int layoutId) {
        return ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutId, null);
    }

    /**
     * Measures the view with no size constraint and returns the width it asks for on its own.
     */
    private int measureWidth(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }



}
