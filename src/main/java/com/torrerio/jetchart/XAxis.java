package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A horizontal axis line, width pixels long from x, yOffset pixels below y.
 */
public class XAxis {
  boolean visible = true;
  boolean vertical;
  boolean opposite;
  Color color = Color.black;
  int x;
  int y;
  int width;
  int yOffset;

  public void setVisible(boolean value) {
    visible = value;
  }

  void paint(Graphics g) {
    g.setColor(color);
    // drawLine includes both ends, so the line covers width + 1 pixels.
    g.drawLine(x, y + yOffset, x + width, y + yOffset);
  }
}
