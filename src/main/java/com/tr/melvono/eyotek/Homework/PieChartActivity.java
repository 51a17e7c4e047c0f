/*
 * Draws a pie chart from a JSON reply that another screen has already fetched and stored in a
 * static response field. onCreate reads the activity extra. fetchData then picks the matching
 * reply, title and label, and parses the reply into parallel label and count arrays. addData turns
 * those arrays into chart entries. fetchData must run first because addData reads xData, yData and
 * message, and only fetchData assigns them.
 */
package com.tr.melvono.eyotek.Homework;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.tr.melvono.eyotek.Attendance.AttendanceMain;
import com.tr.melvono.eyotek.Etude.EtudeMain;
import com.tr.melvono.eyotek.Payment.PaymentActivity;
import com.tr.melvono.eyotek.R;
import com.tr.melvono.eyotek.vbs.Parsers.JsonParserLocal;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class PieChartActivity extends AppCompatActivity {

    public static final String ACTIVITY = "activity";
    private PieChart mChart;
    private RelativeLayout rl;
    private int[] yData;
    private String[] xData;
    private int actNo;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, the homework chart, when the intent carries no such extra.
        actNo = getIntent().getIntExtra(ACTIVITY, 0);
        try {
            // If the chosen reply is not a JSON array this call throws and everything up to the
            // catch is skipped, so no chart is created or set as the content view.
            fetchData();

            // The chart is created in code and becomes the whole content view, so no layout file
            // is inflated.
            mChart = new PieChart(this);
            setContentView(mChart);

            mChart.setUsePercentValues(false);
            mChart.setDrawHoleEnabled(true);
            mChart.setHoleColorTransparent(true);
            mChart.setHoleRadius(50);
            // Hole radius 50 and transparent circle 54 are percentages of the chart radius, which
            // leaves a thin translucent ring between the hole and the slices.
            mChart.setTransparentCircleRadius(54);

            // enable rotation of the chart by touch
            mChart.setRotationAngle(0);
            mChart.setRotationEnabled(true);

            // add a selection listener
            mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                }

                @Override
                public void onNothingSelected() {

                }
            });

            addData();

            // The slices grow in along the Y axis over 1400 milliseconds on an ease-in-out curve.
            mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

            mChart.invalidate();

            Legend l = mChart.getLegend();
            l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(5f);
            mChart.invalidate();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the chart data from xData, yData and message as fetchData left them, then hands it to
     * the chart and clears any highlight.
     */
    public void addData() {
        ArrayList<Entry> yVals1 = new ArrayList<>();

        // Entry i pairs yData[i] with x index i, which is also the position of its label in xVals.
        // For example, labels [A, B] with counts [3, 7] give a slice A of value 3 and a slice B of
        // value 7.
        for (int i = 0; i < yData.length; i++)
            yVals1.add(new Entry(yData[i], i));

        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < xData.length; i++)
            xVals.add(xData[i]);

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, message);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add many colors
        ArrayList<Integer> colors = new ArrayList<>();

        // The palettes are appended in this order, so slice i takes the i-th color of the combined
        // list.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        // instantiate pie data object now
        PieData data = new PieData(xVals, dataSet);
        data.setHighlightEnabled(true);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.GRAY);

        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

    }

    /**
     * Chooses the source reply, title and label by actNo: 0 reads HomeworkMain, 1 EtudeMain, 2
     * AttendanceMain and 3 PaymentActivity. It then fills xData from each object's durum field and
     * yData from its sayi field.
     */
    public void fetchData() throws JSONException {

        JSONArray chartJsonArray = null;

        ActionBar actionBar = getSupportActionBar();
        String titlename = "";
        switch (actNo){
            case 0:
                chartJsonArray = new JSONArray(HomeworkMain.response);
                titlename = getString(R.string.homework_chart);

                message = getString(R.string.homework_percentage);
                break;
            case 1:
                chartJsonArray = new JSONArray(EtudeMain.response);
                titlename = getString(R.string.etude_chart);
                message = getString(R.string.etude_percentage);
                break;
            case 2:
                chartJsonArray = new JSONArray(AttendanceMain.response);
                titlename = getString(R.string.attendance_chart);
                message = getString(R.string.attendance_percentage);
                break;
            case 3:
                chartJsonArray =  new JSONArray(PaymentActivity.response);
                titlename = getString(R.string.payment_chart);
                message = getString(R.string.payment_percentage);
                break;
        }
        actionBar.setTitle(titlename);

        JsonParserLocal jsonParserLocal =new JsonParserLocal(chartJsonArray);
        xData = jsonParserLocal.jsonParserJsonarrayToArray("durum");

        //Alınan -> Ödenen, Alacak -> Toplam
        if(message.equalsIgnoreCase(getString(R.string.payment_percentage))){
            for (int i = 0; i < xData.length; i++) {
                // Only the two listed labels are renamed, and any other label stays as it is.
                switch (xData[i]){
                    case "Alacak": xData[i] = "Toplam"; break;
                    case "Alınan":xData[i] = "Ödenen";break;
                }
            }
        }
        Log.d("PieChartxData",Arrays.toString(xData));
        // Read after the renaming from the same array in the same order, so yData[i] stays matched
        // to xData[i].
        yData = jsonParserLocal.jsonParserToIntArray("sayi");
        Log.d("PieChartyData",Arrays.toString(yData));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    private String parentActivity;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;

        switch (item.getItemId()) {
            case android.R.id.home:
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;

        }
        return res;
    }

}
