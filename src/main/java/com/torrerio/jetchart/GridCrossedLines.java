package com.torrerio.jetchart;

import java.awt.Graphics;

/**
 * The vertical grid lines, at every interval-th pixel column of positions, from the pixel from to the
 * pixel to below the top of the axis area.
 */
public class GridCrossedLines extends Grid {
  int interval = 1;

  void paint(Graphics g) {
    g.setColor(color);
    // interval 2 draws every other position; it must be at least 1.
    for (int i = 0; i < positions.length; i += interval) {
      // from and to are pixel offsets from the top of the axis area.
      g.drawLine(positions[i], axisArea.y + from, positions[i], axisArea.y + to);
    }
  }
}
