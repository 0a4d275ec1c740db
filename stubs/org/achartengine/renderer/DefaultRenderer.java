// Stand-in for the AChartEngine chart library (no registry serves it): chart-wide settings and per-slice renderers.
// Zoom, pan and the title are ignored (the stand-in has none of them).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
	private boolean showLabels = true;
	private boolean showLegend = true;
	private boolean displayValues;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setDisplayValues(boolean displayValues) {
		this.displayValues = displayValues;
	}

	public boolean isDisplayValues() {
		return displayValues;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		// no zoom in the stand-in
	}

	public void setPanEnabled(boolean panEnabled) {
		// no pan in the stand-in
	}

	public void setChartTitleTextSize(float size) {
		// no title in the stand-in
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}
}
