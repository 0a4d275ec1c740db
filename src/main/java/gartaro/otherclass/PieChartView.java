/*
 * Builds a four-slice AChartEngine pie chart for fixed party labels. getNewInstance passes the
 * four values through getDataSet, and a styled renderer from getRenderer, to ChartFactory, which
 * returns the view. AChartEngine pairs the renderer's series renderers with the categories by
 * index, so the order of colors in getRenderer must stay in step with the order of add calls in
 * getDataSet.
 */
package gartaro.otherclass;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChartView extends GraphicalView {
	
	/**
	 * Colors are AARRGGBB strings with alpha FF, so every slice is fully opaque.
	 */
	public static final int COLOR_JUM = Color.parseColor("#FFE4230F");
	public static final int COLOR_GAU = Color.parseColor("#FF00A34A");
	public static final int COLOR_PPM = Color.parseColor("#FFEC008C");
	public static final int COLOR_MDP = Color.parseColor("#FFF1E021");
	
	/**
	 * Text sizes that getRenderer picks from the device density; the HDPI value also serves any
	 * density not listed.
	 */
	public static final int TEXT_SIZE_LDPI = 13;
	public static final int TEXT_SIZE_MDPI = 18;
	public static final int TEXT_SIZE_HDPI = 20;
	public static final int TEXT_SIZE_XHDPI = 24;
	public static final int TEXT_SIZE_XXHDPI = 28;
	
	private PieChartView(Context context, AbstractChart chart) {
		super(context, chart);
	}

	/**
	 * Slices are sized in proportion to the four values, so 10, 20, 30, 40 give a tenth, a fifth,
	 * three tenths and two fifths of the circle, while setDisplayValues shows the raw numbers.
	 */
	public static GraphicalView getNewInstance(Context ctxt, int data1, int data2, int data3, int data4) {
        return ChartFactory.getPieChartView(ctxt, getDataSet(ctxt, data1, data2, data3, data4), getRenderer(ctxt));
    }

    private static DefaultRenderer getRenderer(Context ctxt) {
    	int[] colors = new int[]{COLOR_JUM, COLOR_GAU, COLOR_PPM, COLOR_MDP};
        DefaultRenderer renderer = new DefaultRenderer();
        for (int color : colors) {
          SimpleSeriesRenderer r = new SimpleSeriesRenderer();
          r.setColor(color);
          renderer.addSeriesRenderer(r);
        }
        renderer.setShowLabels(true);
        renderer.setShowLegend(true);
        renderer.setDisplayValues(true);
        // Zoom and pan are off so touches neither move nor rescale the chart.
        renderer.setZoomEnabled(false);
        renderer.setPanEnabled(false);
        // Legend text is 20 larger than the title and label text for each density
        switch(ctxt.getResources().getDisplayMetrics().densityDpi) {
        	case DisplayMetrics.DENSITY_LOW :
        		renderer.setChartTitleTextSize(TEXT_SIZE_LDPI);
        		renderer.setLabelsTextSize(TEXT_SIZE_LDPI);
        		renderer.setLegendTextSize(TEXT_SIZE_LDPI + 20);
        		break;
        	case DisplayMetrics.DENSITY_MEDIUM :
        		renderer.setChartTitleTextSize(TEXT_SIZE_MDPI);
        		renderer.setLabelsTextSize(TEXT_SIZE_MDPI);
        		renderer.setLegendTextSize(TEXT_SIZE_MDPI + 20);
        		break;
        	case DisplayMetrics.DENSITY_HIGH :
        		renderer.setChartTitleTextSize(TEXT_SIZE_HDPI);
        		renderer.setLabelsTextSize(TEXT_SIZE_HDPI);
        		renderer.setLegendTextSize(TEXT_SIZE_HDPI + 20);
        		break;
        	case DisplayMetrics.DENSITY_XHIGH :
        		renderer.setChartTitleTextSize(TEXT_SIZE_XHDPI);
        		renderer.setLabelsTextSize(TEXT_SIZE_XHDPI);
        		renderer.setLegendTextSize(TEXT_SIZE_XHDPI + 20);
        		break;
        	case DisplayMetrics.DENSITY_XXHIGH :
        		renderer.setChartTitleTextSize(TEXT_SIZE_XXHDPI);
        		renderer.setLabelsTextSize(TEXT_SIZE_XXHDPI);
        		renderer.setLegendTextSize(TEXT_SIZE_XXHDPI + 20);
        		break;
        	default :
        		renderer.setChartTitleTextSize(TEXT_SIZE_HDPI);
        		renderer.setLabelsTextSize(TEXT_SIZE_HDPI);
        		renderer.setLegendTextSize(TEXT_SIZE_HDPI + 20);
        }
        
        return renderer;
    }
    
    private static CategorySeries getDataSet(Context ctxt, int data1, int data2, int data3, int data4) {
        // Each add appends one category in order, so data1 becomes slice 0 and takes COLOR_JUM,
        // data2 takes COLOR_GAU, and so on.
        CategorySeries series = new CategorySeries("Chart");
        series.add("Jumhooree Party", data1);
        series.add("Gaumee Itthihaad", data2);
        series.add("Progressive Party", data3);
        series.add("Maldivian Democratic Party", data4);
        return series;
    }
}
