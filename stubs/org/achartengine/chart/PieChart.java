// Stand-in for the AChartEngine chart library (no registry serves it): draws a pie with one slice per category,
// optional slice labels (with values) and a legend along the bottom. No title is drawn.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class PieChart extends AbstractChart {
	private static final int TEXT_COLOR = Color.GRAY;
	private final CategorySeries series;
	private final DefaultRenderer renderer;

	public PieChart(CategorySeries series, DefaultRenderer renderer) {
		this.series = series;
		this.renderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		float top = y, bottom = y + height;
		if (renderer.isShowLegend()) {
			bottom -= legend(null, x, bottom, width, paint);
			legend(canvas, x, bottom, width, paint);
		}
		double total = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			total += series.getValue(i);
		}
		float radius = Math.min(width, bottom - top) * 0.35f;
		if (total <= 0 || radius <= 0) {
			return;
		}
		float cx = x + width / 2f, cy = (top + bottom) / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		float start = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			float sweep = (float) (series.getValue(i) / total * 360);
			paint.setColor(color(i));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
		if (!renderer.isShowLabels()) {
			return;
		}
		float size = renderer.getLabelsTextSize();
		paint.setTextSize(size);
		paint.setColor(TEXT_COLOR);
		start = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			double value = series.getValue(i);
			float sweep = (float) (value / total * 360);
			double mid = Math.toRadians(start + sweep / 2);
			start += sweep;
			if (value == 0) {
				continue; // no slice to label; the legend still names it
			}
			String label = series.getCategory(i);
			if (renderer.isDisplayValues()) {
				label += " " + (value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
			}
			float lx = cx + (float) Math.cos(mid) * radius * 1.1f;
			float ly = cy + (float) Math.sin(mid) * (radius * 1.1f + size / 2);
			paint.setTextAlign(Math.cos(mid) < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
			canvas.drawText(label, lx, ly + size / 3, paint);
		}
	}

	// Lays the legend out in rows from top; draws it unless canvas is null. Returns its height.
	private float legend(Canvas canvas, float x, float top, int width, Paint paint) {
		float size = renderer.getLegendTextSize();
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		float left = x + size / 2, baseline = top + size;
		for (int i = 0; i < series.getItemCount(); i++) {
			String name = series.getCategory(i);
			float item = size + paint.measureText(name);
			if (left > x + size / 2 && left + item > x + width) {
				left = x + size / 2;
				baseline += size * 1.4f;
			}
			if (canvas != null) {
				paint.setColor(color(i));
				canvas.drawRect(left, baseline - size * 0.7f, left + size * 0.7f, baseline, paint);
				paint.setColor(TEXT_COLOR);
				canvas.drawText(name, left + size, baseline, paint);
			}
			left += item + size;
		}
		return baseline - top + size * 0.5f;
	}

	private int color(int i) {
		int count = renderer.getSeriesRendererCount();
		// Colours cycle through the renderers and fall back to grey when there are none;
		// AChartEngine's PieChart reads the renderer at each slice's own index.
		return count == 0 ? Color.GRAY : renderer.getSeriesRendererAt(i % count).getColor();
	}
}
