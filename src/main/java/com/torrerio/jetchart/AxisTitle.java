package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * The title of one side of the chart. The bottom one (rotation 0) is centred over x..x+length with
 * its lower edge at y; the left one (-90) reads upwards with its left edge at x; the right one (90)
 * reads downwards with its right edge at x. Both are centred over y..y+length.
 */
class AxisTitle {
  String text;
  Font font = new Font("Dialog", Font.BOLD, 12);
  Color color = Color.black;
  /** the space between the title and the scale labels */
  int gap = 5;
  int x;
  int y;
  int length;
  int rotation;

  AxisTitle(int rotation) {
    this.rotation = rotation;
  }

  void paint(Graphics g) {
    if (text == null) {
      return;
    }
    // Works on a copy of the Graphics, so the translate and rotate never reach the caller's; the
    // copy is disposed at the end.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setFont(font);
    g2.setColor(color);
    FontMetrics fm = g2.getFontMetrics();
    int w = fm.stringWidth(text);
    if (rotation == 0) {
      // The baseline is lifted by the maximum descent, so descenders stay above y.
      g2.drawString(text, x + (length - w) / 2, y - fm.getMaxDescent());
    } else if (rotation < 0) {
      // Upwards text runs from the origin towards smaller y, so the origin goes at its lower end:
      // length 200 and width 60 put it at y+130 and the text ends at y+70.
      g2.translate(x + fm.getMaxAscent(), y + (length + w) / 2);
      g2.rotate(-Math.PI / 2);
      g2.drawString(text, 0, 0);
    } else {
      g2.translate(x - fm.getMaxAscent(), y + (length - w) / 2);
      g2.rotate(Math.PI / 2);
      g2.drawString(text, 0, 0);
    }
    g2.dispose();
  }
}
