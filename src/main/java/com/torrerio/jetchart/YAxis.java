package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A vertical axis line at x, from the fraction start to the fraction end of height below y; the
 * opposite one stands right of the plot.
 */
public class YAxis {
  boolean visible = true;
  boolean vertical;
  boolean opposite;
  boolean downArrow;
  Color color = Color.black;
  int x;
  int y;
  int height;
  int fontSize;
  float start;
  float end = 1;

  public void setVisible(boolean value) {
    visible = value;
  }

  void paint(Graphics g) {
    g.setColor(color);
    // start and end are fractions of height. The products are truncated, so height 101 and end 0.5
    // end the line at y + 50.
    int y1 = y + (int) (start * height);
    int y2 = y + (int) (end * height);
    g.drawLine(x, y1, x, y2);
  }
}
