package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The scale of one direction: its range (automatic from the data, or set), its ticks and their
 * labels. The x scale draws its labels below the plot (position 6) or above it (7). The y scale
 * draws its primary labels right of the plot and its secondary labels left of it; which of them
 * position 0 to 5 makes is decided by ScatterLayout.
 */
public class Scale {
  /** labels given by the caller, drawn in place of the tick values */
  String[] labels;
  Font labelFont = new Font("Dialog", Font.PLAIN, 10);
  Color labelColor = Color.black;
  boolean labelsVisible = true;
  /** [0] int[] pixel position of each tick, [1] double[] its value */
  Object[] ticks = { new int[0], new double[0] };
  double[] dataValues = new double[0];
  boolean autoScale = true;
  double minValue;
  double maxValue;
  /** the data range rounded out to whole tick steps */
  Double computedMin;
  Double computedMax;
  String pattern;
  int position = 4;
  /** the number of divisions between ticks that the scale aims at */
  int divisions = 5;
  boolean suppressBaseLine;
  Rectangle plotArea;
  Rectangle axisArea;
  boolean horizontal;
  String[] primaryLabels;
  String[] secondaryLabels;
  String[] xLabels;
  boolean calculated;
  boolean needsInit;

  public void setAutoScale(boolean value) {
    autoScale = value;
  }

  public void setMinValue(double value) {
    minValue = value;
  }

  public void setMaxValue(double value) {
    maxValue = value;
  }

  public void setDivisions(int value) {
    // Values below 1 become 1, so a manual scale never divides its range by zero.
    if (value < 1) {
      value = 1;
    }
    divisions = value;
  }

  /** Sets the DecimalFormat pattern of the tick labels. */
  public void setPattern(String value) {
    pattern = value;
  }

  /**
   * Sets where the labels go: 0 to 5 for the y scale, 6 (bottom) or 7 (top) for the x scale. The
   * labels of the old position are dropped; the layout makes those of the new one.
   */
  public void setPosition(int value) {
    position = value;
    // The old labels are dropped so that nothing is drawn in the old position.
    primaryLabels = null;
    secondaryLabels = null;
  }

  void paint(Graphics g) {
    if (!labelsVisible) {
      return;
    }
    g.setFont(labelFont);
    g.setColor(labelColor);
    FontMetrics fm = g.getFontMetrics();
    int[] pixels = (int[]) ticks[0];
    if (horizontal) {
      // With 7 the descenders end 5 pixels above axisArea.y; otherwise the glyph tops sit 5 pixels
      // below plotArea.y.
      int y = position == 7 ? axisArea.y - 5 - fm.getMaxDescent() : plotArea.y + 5 + fm.getMaxAscent();
      // x labels are drawn only when xLabels is set, even when the caller gave labels.
      for (int i = 0; xLabels != null && i < pixels.length; i++) {
        String text = text(xLabels, i);
        // Each label is centred on its tick.
        g.drawString(text, pixels[i] - fm.stringWidth(text) / 2, y);
      }
      return;
    }
    for (int i = 0; i < pixels.length; i++) {
      // Half the ascent centres the text on the tick's row.
      int y = pixels[i] + fm.getAscent() / 2;
      if (secondaryLabels != null) {
        String text = text(secondaryLabels, i);
        // Secondary labels end 5 pixels left of the axis area.
        g.drawString(text, axisArea.x - 5 - fm.stringWidth(text), y);
      }
      if (primaryLabels != null) {
        // Primary labels start 5 pixels right of the plot.
        g.drawString(text(primaryLabels, i), plotArea.x + plotArea.width + 5, y);
      }
    }
  }

  private String text(String[] computed, int i) {
    if (labels != null) {
      // Caller labels may be fewer than the ticks, or null; those ticks get a blank label.
      return i < labels.length && labels[i] != null ? labels[i] : "";
    }
    return computed[i];
  }
}
