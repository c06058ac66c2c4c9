package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * The least-squares line of a serie's points, drawn across the x range the layout gives and clipped
 * to the y scale.
 */
public class RegressionLine {
  boolean enabled;
  Color color = Color.black;
  double[] xValues;
  double[] yValues;
  double minX;
  double maxX;
  LayoutBase layout;
  boolean clipped;
  double slope;
  double intercept;
  double startY;
  double endY;
  Point start = new Point();
  Point end = new Point();

  public void setEnabled(boolean value) {
    enabled = value;
  }

  public void setColor(Color value) {
    color = value;
  }

  /**
   * Fits y = intercept + slope * x to the points with no NaN coordinate, then moves each end that
   * falls outside the y scale along the line onto the scale's edge, and marks the line clipped.
   */
  void compute() {
    double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0;
    for (int i = 0; i < xValues.length; i++) {
      // A point with NaN in either coordinate is left out of every sum.
      if (Double.isNaN(xValues[i]) || Double.isNaN(yValues[i])) {
        continue;
      }
      n++;
      sx += xValues[i];
      sy += yValues[i];
      sxx += xValues[i] * xValues[i];
      sxy += xValues[i] * yValues[i];
    }
    // d is 0 with fewer than two points or when all x are equal; the slope is then 0.
    double d = n * sxx - sx * sx;
    slope = d == 0 ? 0 : (n * sxy - sx * sy) / d;
    // With no points the line is y = 0.
    intercept = n == 0 ? 0 : (sy - slope * sx) / n;
    // layout must be set, and its graph must be a ScatterGraph.
    Scale yScale = ((ScatterGraph) layout.graph).yScale;
    double low = layout.scaleMin(yScale);
    double high = layout.scaleMax(yScale);
    startY = intercept + slope * minX;
    endY = intercept + slope * maxX;
    // Example: intercept 0, slope 2, minX -10, scale -10..10: startY -20 becomes -10 and minX -5.
    if (startY < low || startY > high) {
      startY = startY < low ? low : high;
      minX = (startY - intercept) / slope;
      clipped = true;
    }
    if (endY < low || endY > high) {
      endY = endY < low ? low : high;
      maxX = (endY - intercept) / slope;
      clipped = true;
    }
  }

  void paint(Graphics g) {
    if (!enabled || layout == null) {
      return;
    }
    g.setColor(color);
    // compute sets only values; start and end must hold the pixel ends before paint.
    g.drawLine(start.x, start.y, end.x, end.y);
  }
}
