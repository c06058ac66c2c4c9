package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * A box that shows, for each visible serie with values and a title, its colour (or its mark) and
 * its title. The layout keeps room for it on its side of the chart until it is dragged elsewhere.
 */
public class Legend {
  public static final int RIGHT  = 0;
  public static final int LEFT   = 1;
  public static final int BOTTOM = 2;

  GenericGraph graph;
  Vector series;
  LegendLabel[] labels;
  Color[] colors;
  boolean[] marks;
  Color[] marksColors;
  boolean[] hidden;
  int[] marksStyles;
  boolean empty = true;
  boolean hasMarks;
  boolean hasEntries;
  boolean needsLayout = true;
  boolean clickable;
  boolean movable = true;
  /** entries one under the other, or else in a row */
  boolean vertical = true;
  int placement = RIGHT;
  /** where it was dragged to; -1 while the layout places it */
  int x = -1;
  int y = -1;
  Rectangle bounds = new Rectangle();
  /** the bounds of a title; a legend has none yet */
  Rectangle titleBounds;
  Rectangle plotArea;
  Rectangle axisArea;
  Font font = new Font("Dialog", Font.PLAIN, 11);

  /** Sets the side the legend is placed on: RIGHT, LEFT or BOTTOM. */
  public void setPlacement(int value) {
    placement = value;
  }

  /** Makes a click on the legend its own, not the series'. */
  public void setClickable(boolean value) {
    clickable = value;
  }

  boolean contains(Point p) {
    return !empty && bounds.contains(p);
  }

  /** Measures the box from the entries. */
  void prepareLayout() {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    int width = 0;
    int height = 0;
    for (int i = 0; labels != null && i < labels.length; i++) {
      if (labels[i] != null) {
        int w = 20 + fm.stringWidth(labels[i].text);
        // In a column the widest entry sets the width; in a row the entries add up with a gap of
        // 10. Each takes 20 for the swatch and gap before its text.
        width = vertical ? Math.max(width, w) : width + w + 10;
        height = vertical ? height + rowHeight(fm) : rowHeight(fm);
      }
    }
    // 5 pixels of padding on each side and 3 above and below: texts 40 and 60 wide in a column
    // with 14-pixel rows give 90 by 34.
    bounds.width = width + 10;
    bounds.height = height + 6;
  }

  private int rowHeight(FontMetrics fm) {
    // At least 14, so that the 11-pixel swatch fits.
    return Math.max(14, fm.getHeight());
  }

  void paint(Graphics g) {
    if (empty || labels == null) {
      return;
    }
    // Measured again on every paint, so changed entries show.
    prepareLayout();
    // A dragged position wins over the placement.
    if (x >= 0) {
      bounds.x = x;
      bounds.y = y;
    } else if (placement == BOTTOM) {
      // Centred under the plot, resting on the bottom margin.
      bounds.x = plotArea.x + (plotArea.width - bounds.width) / 2;
      bounds.y = graph.getHeight() - graph.bottomMargin - bounds.height;
    } else {
      // Against the side margin, its top level with the axis area.
      bounds.x = placement == LEFT ? graph.leftMargin : graph.getWidth() - graph.rightMargin - bounds.width;
      bounds.y = axisArea.y;
    }
    g.setColor(Color.white);
    g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
    g.setColor(Color.black);
    // drawRect reaches one pixel further right and down than fillRect.
    g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    int ex = bounds.x + 5;
    int ey = bounds.y + 3;
    for (int i = 0; i < labels.length; i++) {
      // Null entries are skipped here and when measuring, so they take no room.
      if (labels[i] == null) {
        continue;
      }
      int cy = ey + rowHeight(fm) / 2;
      if (marks[i]) {
        // marks, marksStyles, marksColors and colors are read at the same index as labels, so they
        // must be at least as long.
        XYLineSerie.drawMark(g, new TextPainter(), marksStyles[i], marksColors[i], ex + 6, cy);
      } else {
        g.setColor(colors[i]);
        g.fillRect(ex, cy - 5, 11, 11);
      }
      g.setColor(Color.black);
      // The baseline puts the text's ascent centred on cy.
      g.drawString(labels[i].text, ex + 20, cy + fm.getAscent() / 2 - 1);
      if (vertical) {
        ey += rowHeight(fm);
      } else {
        ex += 30 + fm.stringWidth(labels[i].text);
      }
    }
  }
}
