/*
 * Draws a scatter series as one mark per point at its screen position, in one of five shapes
 * chosen by setShape. drawData sets the line drawer's stroke, then, for each point that hasNaN
 * does not reject, paints the shape onto the shared graphics. For most shapes it also records the
 * same figure through textPainter. drawSerie runs the inherited drawing first and adds labels only
 * when the chart configuration asks for them.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draw XY Serie: if requested you get Square, circle, triangle, etc.
 */
public class XYSerie
    extends ScatterSerie {

  /**
   * Shape codes compared in drawData; a value outside 0 to 4 passed to setShape matches no branch,
   * so the points get no mark.
   */
  public static final int SQUARE = 0;
  public static final int CIRCLE = 1;
  public static final int TRIANGLE = 2;
  public static final int CROSS = 3;
  public static final int DOT = 4;

  private int shape = SQUARE;
  /**
   * Half-sizes of the SQUARE mark in pixels, used only by that shape; with the default 4 the
   * square spans 8 by 8 pixels centred on the point.
   */
  private int height = 4;
  private int width = 4;

  public XYSerie() {
  }

  public XYSerie(double[][] data) {
    super(data);
  }

  public XYSerie(double[][] data, String title) {
    super(data, title);
  }

  public void setShape(int shape) {
    this.shape = shape;
  }
  public void setWidth(int width) {
    this.width = width;
  }
  public void setHeight(int height) {
    this.height = height;
  }

  void drawSerie(Graphics g) {
    super.drawSerie(g);
    if (chartConfig.showLabels) drawLabels();
  }

  void drawData() {
    /* Select stroke type */
    chartConfig.lineDrawer.initStroke();
    chartConfig.lineDrawer.applyStroke();
    for (int i = 0; i < screenX.length; i++) {
      /* If value(x, y) is undefined: do not draw it */
      if (hasNaN(i)) continue;
      /* Draw the serie marks Select color */
      graphics.setColor(color);

      // Filled in the series colour, then outlined in black; a point at (100, 50) with width and
      // height 4 gives a rectangle from (96, 46), 8 pixels wide and high.
      if (shape == SQUARE) {
        textPainter.addFilledRect(screenX[i] - width, screenY[i] - height, width * 2,
                                                            2 * height, color);
        graphics.fillRect(screenX[i] - width, screenY[i] - height, width * 2, 2 * height);
        graphics.setColor(Color.black);
        textPainter.addRect(screenX[i] - width, screenY[i] - height, width * 2,
                                                            2 * height, Color.black);
        graphics.drawRect(screenX[i] - width, screenY[i] - height, width * 2, 2 * height);
      }
      if (shape == CIRCLE) {
        graphics.fillOval(screenX[i] - 5, screenY[i] - 5, 11, 11);
        graphics.setColor(Color.black);
        graphics.drawOval(screenX[i] - 5, screenY[i] - 5, 11, 11);
      }
      if (shape == TRIANGLE) {
        // Apex 4 pixels above the point, base corners 5 pixels left and right and 5 below.
        int xpoints[] = new int[] {screenX[i] - 5, screenX[i], screenX[i] + 5};
        int ypoints[] = new int[] {screenY[i] + 5, screenY[i] - 4, screenY[i] + 5};
        textPainter.addPolygon(xpoints, ypoints, true, color);
        graphics.fillPolygon(xpoints, ypoints, 3);
        graphics.setColor(Color.black);
        textPainter.addPolygon(xpoints, ypoints, false, Color.black);
        graphics.drawPolygon(xpoints, ypoints, 3);
      }
      if (shape == CROSS) {
        textPainter.addLine(screenX[i], screenY[i] - 5, screenX[i], screenY[i] + 5, 1, color);
        graphics.drawLine(screenX[i], screenY[i] - 5, screenX[i], screenY[i] + 5);
        textPainter.addLine(screenX[i] - 5, screenY[i], screenX[i] + 5, screenY[i], 1, color);
        graphics.drawLine(screenX[i] - 5, screenY[i], screenX[i] + 5, screenY[i]);
      }
      if (shape == DOT) {
        // A 2 by 2 pixel square starting one pixel up and left of the point.
        textPainter.addFilledRect(screenX[i] - 1, screenY[i] - 1, 2, 2, color);
        graphics.fillRect(screenX[i] - 1, screenY[i] - 1, 2, 2);
      }
    }
  }
}
