package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The horizontal grid lines, one at each pixel row of positions, drawn across the plot from the
 * fraction from to the fraction to of its width.
 */
public class Grid {
  boolean visible = true;
  Color color = Color.lightGray;
  int[] positions;
  Rectangle plotArea;
  Rectangle axisArea;
  int from;
  int to;
  /** the ticks reach to the first whole step outside the range, instead of inside it */
  boolean straddle;
  /** how ticks that would overlap are handled; 0 keeps them all */
  int overlapStrategy;

  public void setVisible(boolean value) {
    visible = value;
  }

  public void setColor(Color value) {
    color = value;
  }

  void paint(Graphics g) {
    g.setColor(color);
    // from and to are whole numbers multiplied by the width: with plot x 50 and width 400, from 0
    // and to 1 draw from 50 to 450.
    int x1 = plotArea.x + from * plotArea.width;
    int x2 = plotArea.x + to * plotArea.width;
    for (int i = 0; i < positions.length; i++) {
      // positions must be set before painting.
      g.drawLine(x1, positions[i], x2, positions[i]);
    }
  }
}
