package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The background of the plot: the plot's width, from the pixel from to the pixel to below the top
 * of the axis area.
 */
public class Wall {
  boolean visible = true;
  Color color = Color.white;
  Rectangle plotArea;
  Rectangle axisArea;
  int from;
  int to;

  public void setVisible(boolean value) {
    visible = value;
  }

  public void setColor(Color value) {
    color = value;
  }

  void paint(Graphics g) {
    g.setColor(color);
    // from and to are offsets below axisArea.y; when to is not greater than from, the height is
    // not positive and nothing is filled.
    g.fillRect(plotArea.x, axisArea.y + from, plotArea.width, to - from);
  }
}
