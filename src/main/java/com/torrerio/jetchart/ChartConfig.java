package com.torrerio.jetchart;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Settings shared by every graph and serie: whether point labels are shown, their prefix, and the
 * drawer of thick lines.
 */
class ChartConfig {
  static final ChartConfig settings = new ChartConfig();
  /**
   * Static, so the switch applies to every graph at once.
   */
  static boolean showLabels;
  String labelPrefix;
  LineDrawer lineDrawer = new LineDrawer();

  /** Draws lines thicker than one pixel. */
  static class LineDrawer {
    int cap;
    int join;

    /** Gives the lines round ends, so that consecutive segments meet without a gap. */
    void initStroke() {
      cap = BasicStroke.CAP_ROUND;
    }

    void applyStroke() {
      join = BasicStroke.JOIN_ROUND;
    }

    /** Draws a line of the given thickness; dashed draws it in dashes of twice the thickness. */
    void drawThickLine(Graphics g, int x1, int y1, int x2, int y2, int thickness, boolean dashed) {
      Graphics2D g2 = (Graphics2D) g;
      Stroke old = g2.getStroke();
      // For example a thickness of 3 gives dashes of 6 pixels with gaps of 6.
      float[] dash = dashed ? new float[] { 2 * thickness, 2 * thickness } : null;
      // cap and join stay 0, that is CAP_BUTT and JOIN_MITER, until initStroke and applyStroke set
      // them; the miter limit of 10 counts only for mitred joins.
      g2.setStroke(new BasicStroke(thickness, cap, join, 10, dash, 0));
      g2.drawLine(x1, y1, x2, y2);
      // The old stroke is put back so that later drawing on the same Graphics is not thick.
      g2.setStroke(old);
    }
  }
}
