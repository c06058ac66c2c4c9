package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The vertical grid lines, at every interval-th pixel column of positions, from the pixel from to the
 * pixel to below the top of the axis area.
 */
public class GridCrossedLines {
  boolean visible = true;
  Color color = Color.lightGray;
  int[] positions;
  int interval = 1;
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
    for (int i = 0; i < positions.length; i += interval) {
      g.drawLine(positions[i], axisArea.y + from, positions[i], axisArea.y + to);
    }
  }
}
