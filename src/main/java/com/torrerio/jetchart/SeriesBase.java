package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A baseline through the value 0 of a scale: vertical at the pixel column position, height pixels
 * down from the top of the axis area, or horizontal at the pixel row position across the plot.
 */
public class SeriesBase {
  Color color = Color.gray;
  int position;
  boolean vertical;
  int height;
  Rectangle plotArea;
  Rectangle axisArea;

  public void setColor(Color value) {
    color = value;
  }

  void paint(Graphics g) {
    g.setColor(color);
    if (vertical) {
      // Here position is an x pixel, and height is a length measured from axisArea.y.
      g.drawLine(position, axisArea.y, position, axisArea.y + height);
    } else {
      // Here position is a y pixel; plotArea must be set before painting.
      g.drawLine(plotArea.x, position, plotArea.x + plotArea.width, position);
    }
  }
}
