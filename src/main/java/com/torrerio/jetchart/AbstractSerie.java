package com.torrerio.jetchart;

import java.awt.Graphics;
import java.awt.Shape;

/**
 * The values and flags that every serie of a graph shares.
 */
public abstract class AbstractSerie {
  /** the values drawn: one row a point */
  double[][] values;
  /** set when the serie changed, so that the graph lays out again on its next paint */
  boolean changed;
  /** set when values must be taken again from multipleValues or the query */
  boolean needsUpdate;
  boolean visible       = true;
  boolean legendVisible = true;
  /** the serie takes part in the hover labels */
  boolean labelled      = true;
  boolean labelsEnabled = true;
  /** the names drawn before the point labels and in the image map */
  String[] labels;
  /** the serie's own label for each point, in place of its values */
  String[] pointLabels;
  Shape[] hitAreas;
  String numberPattern;
  /** the SQL query that loads the values, or null */
  String query;
  /** the point that selectPointAt found for a hover label (mode 0), a press (1) and the hover (2) */
  int labelPoint = -1;
  /**
   * -1 means no point was found.
   */
  int pressedPoint = -1;
  int hoverPoint = -1;
  /** the Graphics the serie is drawn on */
  Graphics graphics;
  /** the graph's text painter */
  TextPainter textPainter;
  /**
   * Every serie and graph shares the one ChartConfig.settings instance, so a change through any of
   * them reaches all.
   */
  ChartConfig chartConfig = ChartConfig.settings;

  void setMultipleValues(double[][] newValues) {
    needsUpdate = true;
    changed = true;
  }

  /** Sets the point labels drawn in place of the values. */
  public void setPointLabels(String[] labels) {
    pointLabels = labels;
    changed = true;
  }

  /** Sets the SQL query whose rows are loaded as the serie's values on the next paint. */
  public void setQuery(String sql) {
    query = sql;
    needsUpdate = true;
    changed = true;
  }
}
