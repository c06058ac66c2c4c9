package com.torrerio.jetchart;

import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * What every chart layout shares: the plot and axis rectangles, the insets around them, the scale
 * rules (range, ticks, value to pixel, labels) and the room kept for the legends.
 */
abstract class LayoutBase {

  GenericGraph graph;
  Rectangle plotArea = new Rectangle();
  Rectangle axisArea = new Rectangle();
  Insets insets = new Insets(0, 0, 0, 0);
  int[] labelSizes;
  TextPainter textPainter;

  LayoutBase(GenericGraph graph) {
    this.graph = graph;
    textPainter = graph.textPainter;
  }

  /** @return the tick values from min to max, for the scale's target number of divisions */
  abstract double[] computeTicks(double min, double max, Scale scale);

  /** An automatic scale always includes 0. */
  double scaleMin(Scale scale) {
    // Reads computedMin, so for an automatic scale computeScaleRange must have run first.
    return scale.autoScale ? Math.min(0, scale.computedMin.doubleValue()) : scale.minValue;
  }

  double scaleMax(Scale scale) {
    return scale.autoScale ? Math.max(0, scale.computedMax.doubleValue()) : scale.maxValue;
  }

  /** @return true when the caller set the scale's minimum, that is for a manual scale */
  boolean hasMinValue(Scale scale) {
    return !scale.autoScale;
  }

  /**
   * Rounds the range of the scale's data values, with the 0 that an automatic scale always shows,
   * out to whole tick steps, so that both ends are ticks.
   */
  void computeScaleRange(Scale scale) {
    // Both ends start at 0, so the range always holds 0; with no data it is 0 to 1.
    double min = 0;
    double max = scale.dataValues.length == 0 ? 1 : 0;
    for (int i = 0; i < scale.dataValues.length; i++) {
      min = Math.min(min, scale.dataValues[i]);
      max = Math.max(max, scale.dataValues[i]);
    }
    // Rounded out, a range that 0 splits can take a step more than the divisions, and its ticks a
    // larger step: round out again with that one, until the ticks keep the step. With one
    // division no step can, so that range is rounded once.
    double step = 0;
    // Example with data -1..9 and 5 divisions: step 2 rounds out to -2..10, whose step is 5; that
    // rounds out to -5..10, whose step is still 5, so the loop stops.
    double next = tickStep(max - min, scale.divisions);
    while (next > step) {
      step = next;
      // The 1e-9 keeps a value lying on a step, but divided to a hair past the whole number, from
      // taking one step more.
      scale.computedMin = new Double(multiple(Math.floor(min / step + 1e-9), step));
      scale.computedMax = new Double(multiple(Math.ceil(max / step - 1e-9), step));
      next = scale.divisions == 1 ? step : tickStep(scale.computedMax.doubleValue() - scale.computedMin.doubleValue(), scale.divisions);
    }
    scale.calculated = true;
  }

  /** An automatic scale gets ticks at whole steps; a manual one divides its range evenly. */
  void computeScaleTicks(Scale scale) {
    double min = scaleMin(scale);
    double max = scaleMax(scale);
    double[] values;
    if (scale.autoScale) {
      values = computeTicks(min, max, scale);
    } else {
      // setDivisions keeps divisions at least 1, so the division below is defined; 0..10 with 4
      // divisions gives 0, 2.5, 5, 7.5, 10.
      values = new double[scale.divisions + 1];
      for (int i = 0; i <= scale.divisions; i++) {
        values[i] = min + (max - min) * i / scale.divisions;
      }
    }
    // The pixel positions stay 0 until positionScale fills them.
    scale.ticks = new Object[] { new int[values.length], values };
  }

  /**
   * @return the multiples of a step of 1, 2 or 5 times a power of ten that divides max - min into
   *         about targetTicks parts: inside the range, or reaching the first multiples outside it
   *         when straddle is set. No overlap strategy drops ticks yet.
   */
  double[] tickValues(double min, double max, int targetTicks, boolean straddle, int overlapStrategy) {
    double step = tickStep(max - min, targetTicks);
    // Example min -3.2, max 7.5, 5 ticks: step 5 gives 0 and 5; with straddle, -5, 0, 5 and 10.
    double first = straddle ? Math.floor(min / step) : Math.ceil(min / step - 1e-9);
    double last = straddle ? Math.ceil(max / step) : Math.floor(max / step + 1e-9);
    double[] values = new double[(int) (last - first) + 1];
    for (int i = 0; i < values.length; i++) {
      values[i] = multiple(first + i, step);
    }
    return values;
  }

  /** @return n times the step, as the decimal step prints, without float noise (3 x 0.2 is 0.6) */
  private static double multiple(double n, double step) {
    return BigDecimal.valueOf(step).multiply(BigDecimal.valueOf(n)).doubleValue();
  }

  private static double tickStep(double range, int targetTicks) {
    // A zero or negative range takes step 1, so log10 never gets 0.
    if (range <= 0) {
      return 1;
    }
    // The max keeps a target of 0 from dividing by zero.
    double raw = range / Math.max(1, targetTicks);
    double power = Math.pow(10, Math.floor(Math.log10(raw)));
    double norm = raw / power;
    // raw 3.6 gives power 1, norm 3.6, step 5; raw 0.034 gives 0.05; a norm above 5 takes ten
    // times the power.
    return (norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10) * power;
  }

  /**
   * Maps a value of the scale to a pixel between from and to: left to right on axis 0 (x), bottom
   * to top on axis 1 (y).
   */
  int valueToPixel(int axis, int from, int to, double value, Scale scale) {
    double min = scaleMin(scale);
    double max = scaleMax(scale);
    // Equal ends put every value at from on axis 0 and at to on axis 1, without dividing by zero.
    double ratio = max == min ? 0 : (value - min) / (max - min);
    if (axis == 0) {
      return (int) Math.round(from + ratio * (to - from));
    }
    // Screen y grows downward: from 50 to 250 at ratio 0.25 gives 200.
    return (int) Math.round(to - ratio * (to - from));
  }

  String[] createLabels(double[] values, String pattern) {
    NumberFormat format = NumberFormat.getInstance(graph.getLocale());
    // The pattern applies only to a DecimalFormat; otherwise the labels fall back to
    // Double.toString.
    boolean formatted = pattern != null && format instanceof DecimalFormat;
    if (formatted) {
      ((DecimalFormat) format).applyPattern(pattern);
    }
    String[] labels = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      labels[i] = formatted ? format.format(values[i]) : Double.toString(values[i]);
    }
    return labels;
  }

  String[] createSecondaryLabels(double[] values, String pattern) {
    return createLabels(values, pattern);
  }

  /** Computes the pixel position of each tick of the scale, from its value. */
  void positionScale(Scale scale, SeriesBase base, boolean horizontal, float offset, int height) {
    double[] values = (double[]) scale.ticks[1];
    int[] pixels = new int[values.length];
    for (int i = 0; i < values.length; i++) {
      pixels[i] = horizontal
          ? valueToPixel(0, plotArea.x, plotArea.x + plotArea.width, values[i], scale)
          : valueToPixel(1, axisArea.y, axisArea.y + axisArea.height, values[i], scale);
    }
    scale.ticks[0] = pixels;
  }

  /** @return the room above the plot for the upper half of the top y label */
  int topSpace() {
    // The graph must be a ScatterGraph.
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(((ScatterGraph) graph).yScale.labelFont);
    // The top y label is centred on its tick by half the ascent: an ascent of 10 takes 6 pixels.
    return fm.getAscent() / 2 + 1;
  }

  int leftLegendSpace(GenericGraph graph) {
    return legendSpace(graph, Legend.LEFT);
  }

  int rightLegendSpace(GenericGraph graph) {
    return legendSpace(graph, Legend.RIGHT);
  }

  int bottomLegendSpace(GenericGraph graph) {
    return legendSpace(graph, Legend.BOTTOM);
  }

  /** @return the room the legends placed on that side take, each with a gap of 10 pixels */
  private int legendSpace(GenericGraph graph, int side) {
    int space = 0;
    for (int i = 0; graph.legends != null && i < graph.legends.size(); i++) {
      Legend legend = (Legend) graph.legends.elementAt(i);
      // An empty legend takes no room; two right legends 80 wide take 180.
      if (legend.placement == side && !legend.empty) {
        space += 10 + (side == Legend.BOTTOM ? legend.bounds.height : legend.bounds.width);
      }
    }
    return space;
  }

  /** Marks the scales for computing again, once images are drawn on them. */
  void clearXScale() {
    ((ScatterGraph) graph).xScale.calculated = false;
  }

  void clearYScale() {
    ((ScatterGraph) graph).yScale.calculated = false;
  }
}
