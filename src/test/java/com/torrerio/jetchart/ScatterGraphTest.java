/*
 * Paints a ScatterGraph into a GraphWindow and checks sampled pixels against the layout
 * rectangles, tick pixel arrays and point screen positions the graph computed. It then checks the
 * scale arithmetic of ScatterLayout directly on bare Scale objects. A window test keeps its window
 * in the shared field so the @After method closes it even after a failed assertion. Changes after
 * a paint run through window.onEdt and are followed by another paint before state is read.
 */
package com.torrerio.jetchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

/** The scatter chart painted in a window, and the scale rules it rests on. */
public class ScatterGraphTest {
  private GraphWindow window;

  @After
  public void close() throws Exception {
    if (window != null) {
      window.close();
    }
  }

  private static XYSerie serie(double[][] values, int shape, Color color) {
    XYSerie serie = new XYSerie(values, "s" + shape);
    serie.setShape(shape);
    serie.setColor(color);
    return serie;
  }

  @Test
  public void paintsEachShapeAtItsValueOverWallGridAxesAndTitles() throws Exception {
    ScatterGraph graph = new ScatterGraph();
    Color[] colors = { Color.red, Color.blue, new Color(0, 160, 0), Color.magenta, new Color(200, 120, 0) };
    XYSerie[] series = new XYSerie[5];
    for (int shape = 0; shape < 5; shape++) {
      // Shape n has its first point at (-8 + 3n, 7 - 3n), so x runs -8 to 4 and y 7 to -5. Its
      // second point has a NaN x, and nothing of the shape's colour may appear for it at the left
      // edge.
      series[shape] = serie(new double[][] { { -8 + 3 * shape, 7 - 3 * shape }, { Double.NaN, 1 } }, shape, colors[shape]);
      graph.addSerie(series[shape]);
    }
    graph.setBottomTitle("bottom");
    graph.setLeftTitle("left");
    window = new GraphWindow(graph, 400, 300);
    BufferedImage image = window.paint();

    Rectangle plot = graph.layout.plotArea;
    Rectangle axis = graph.layout.axisArea;
    // auto scale: x from -8 to 4 and y from -5 to 7, each widened to whole steps of 5
    assertArrayEquals(new double[] { -10, -5, 0, 5 }, (double[]) graph.xScale.ticks[1], 0);
    assertArrayEquals(new double[] { -5, 0, 5, 10 }, (double[]) graph.yScale.ticks[1], 0);
    for (int shape = 0; shape < 5; shape++) {
      // Both tick ranges span 15. Shape 0 at x = -8 lies 2/15 of the width right of plot.x, and y
      // = 7 lies 12/15 of the axis height above plot.y, the bottom edge.
      int x = plot.x + (int) Math.round((-8 + 3 * shape + 10) / 15.0 * plot.width);
      int y = plot.y - (int) Math.round((7 - 3 * shape + 5) / 15.0 * axis.height);
      assertEquals(x, series[shape].screenX[0]);
      assertEquals(y, series[shape].screenY[0]);
      assertEquals("shape " + shape, colors[shape], GraphWindow.at(image, x, y));
      assertNotEquals(colors[shape], GraphWindow.at(image, 1, series[shape].screenY[1]));
    }
    int[] yTicks = (int[]) graph.yScale.ticks[0];
    int[] xTicks = (int[]) graph.xScale.ticks[0];
    // Y tick 2 is the value 5 and x tick 1 is -5. Light gray grid lines cross the plot there, the
    // wall between them is white, and the axes along plot.y and axis.x are black.
    assertEquals(Color.lightGray, GraphWindow.at(image, plot.x + plot.width - 3, yTicks[2]));
    assertEquals(Color.lightGray, GraphWindow.at(image, xTicks[1], axis.y + 3));
    assertEquals(Color.white, GraphWindow.at(image, xTicks[1] + 3, yTicks[2] + 3));
    assertEquals(Color.black, GraphWindow.at(image, xTicks[1] + 3, plot.y));
    assertEquals(Color.black, GraphWindow.at(image, axis.x, yTicks[2] + 3));
    // Both baselines lie on the tick for 0, y tick 1 and x tick 2, and are painted gray.
    assertEquals(yTicks[1], graph.yBaseLine.position);
    assertEquals(xTicks[2], graph.xBaseLine.position);
    assertEquals(Color.gray, GraphWindow.at(image, xTicks[1] + 3, yTicks[1]));
    assertEquals(Color.gray, GraphWindow.at(image, xTicks[2], yTicks[2] + 5));
    // the tick labels left of the plot and below it, the titles in the room kept for them
    assertTrue(GraphWindow.hasDark(image, new Rectangle(axis.x - 5 - graph.layout.labelSizes[0], yTicks[2] - 4, graph.layout.labelSizes[0], 8)));
    assertTrue(GraphWindow.hasDark(image, new Rectangle(xTicks[1] - 8, plot.y + 5, 16, 10)));
    // The left title sits in a 16 pixel strip beside leftMargin, and the bottom title in one just
    // above bottomMargin.
    assertTrue(GraphWindow.hasDark(image, new Rectangle(graph.leftMargin, axis.y, 16, axis.height)));
    assertTrue(GraphWindow.hasDark(image, new Rectangle(plot.x, graph.getHeight() - graph.bottomMargin - 16, plot.width, 16)));

    // plot is the layout's own Rectangle, so it shows the new size after the repaint. Widening the
    // frame by 100 pixels widens the plot by exactly 100.
    int width = plot.width;
    window.onEdt(new Runnable() {
      public void run() {
        window.frame.setSize(500, 300);
        window.frame.validate();
      }
    });
    window.paint();
    assertEquals(width + 100, plot.width);
    // Shape 4 at x = 4 is now placed at (4 + 10) / 15 = 14/15 of the new width.
    assertEquals(plot.x + (int) Math.round(14 / 15.0 * plot.width), series[4].screenX[0]);
  }

  @Test
  public void manualScaleMovesTicksLabelsAndPoints() throws Exception {
    ScatterGraph graph = new ScatterGraph();
    XYSerie serie = serie(new double[][] { { 5, 25 } }, XYSerie.SQUARE, Color.red);
    graph.addSerie(serie);
    Scale v = graph.getVScale();
    // With autoscale off, the range 0 to 100 in 4 divisions gives ticks every 25, formatted with
    // "0.0".
    v.setAutoScale(false);
    v.setMinValue(0);
    v.setMaxValue(100);
    v.setDivisions(4);
    v.setPattern("0.0");
    v.setPosition(3);
    window = new GraphWindow(graph, 400, 300);
    BufferedImage image = window.paint();
    Rectangle axis = graph.layout.axisArea;
    Rectangle plot = graph.layout.plotArea;
    assertArrayEquals(new double[] { 0, 25, 50, 75, 100 }, (double[]) v.ticks[1], 0);
    assertArrayEquals(new String[] { "0.0", "25.0", "50.0", "75.0", "100.0" }, v.primaryLabels);
    // The point's y of 25 falls on tick 1, three quarters of the axis height below axis.y.
    assertEquals(((int[]) v.ticks[0])[1], serie.screenY[0]);
    assertEquals(axis.y + axis.height * 3 / 4, serie.screenY[0], 1);
    assertEquals(Color.red, GraphWindow.at(image, serie.screenX[0], serie.screenY[0]));
    // position 3 puts the labels right of the plot and keeps no room for them on the left
    assertTrue(GraphWindow.hasDark(image, new Rectangle(plot.x + plot.width + 5, serie.screenY[0] - 4, 20, 8)));
    // With the labels on the right, the left edge is only leftMargin plus half of labelSizes[1].
    assertEquals(graph.leftMargin + graph.layout.labelSizes[1] / 2, axis.x);

    // a new position drops the labels of the old one, whatever their number
    window.onEdt(() -> {
      v.setPosition(4);
      v.setDivisions(8);
      graph.refresh();
    });
    image = window.paint();
    // Eight divisions give 9 secondary labels, and the upper half of the strip right of the plot,
    // where position 3 put its labels, is now blank.
    assertEquals(9, v.secondaryLabels.length);
    assertFalse(GraphWindow.hasDark(image, new Rectangle(plot.x + plot.width + 5, axis.y, graph.getWidth() - plot.x - plot.width - 5, axis.height / 2)));
  }

  @Test
  public void withoutSeriesOnlyTheBackgroundIsPainted() throws Exception {
    ScatterGraph graph = new ScatterGraph();
    graph.setBackground(Color.orange);
    window = new GraphWindow(graph, 200, 150);
    BufferedImage image = window.paint();
    for (int x = 0; x < 200; x += 7) {
      for (int y = 0; y < 150; y += 7) {
        assertEquals(Color.orange, GraphWindow.at(image, x, y));
      }
    }
  }

  @Test
  public void autoScaleIncludesZeroAndRoundsOutToWholeSteps() {
    ScatterLayout layout = new ScatterGraph().layout;
    Scale scale = new Scale();
    // the range with 0 is rounded out, so both ends are ticks
    scale.dataValues = new double[] { 6, 9, 7 };
    // The data 6 to 9 grows to 0 to 9 and is then rounded out to 0 to 10 with a step of 2.
    layout.computeScaleRange(scale);
    assertEquals(0, scale.computedMin.doubleValue(), 0);
    assertEquals(10, scale.computedMax.doubleValue(), 0);
    assertEquals(10, layout.scaleMax(scale), 0);
    layout.computeScaleTicks(scale);
    assertArrayEquals(new double[] { 0, 2, 4, 6, 8, 10 }, (double[]) scale.ticks[1], 0);
    // where 0 splits the data, a step of 20 would round out to six divisions: the step widens
    scale.dataValues = new double[] { -0.004, 84 };
    layout.computeScaleRange(scale);
    layout.computeScaleTicks(scale);
    assertArrayEquals(new double[] { -50, 0, 50, 100 }, (double[]) scale.ticks[1], 0);
    // the ticks are the decimal multiples of the step
    scale.dataValues = new double[] { -0.2, 0.6 };
    layout.computeScaleRange(scale);
    layout.computeScaleTicks(scale);
    assertArrayEquals(new double[] { -0.2, 0, 0.2, 0.4, 0.6 }, (double[]) scale.ticks[1], 0);
    assertEquals(0.6, layout.scaleMax(scale), 0);

    // With all data negative, the maximum becomes 0 and the minimum stays at -0.3 within rounding.
    scale.dataValues = new double[] { -0.3, -0.07 };
    layout.computeScaleRange(scale);
    assertEquals(-0.3, layout.scaleMin(scale), 1e-12);
    assertEquals(0, layout.scaleMax(scale), 0);

    // Without any data the maximum falls back to 1.
    scale.dataValues = new double[0];
    layout.computeScaleRange(scale);
    assertEquals(1, layout.scaleMax(scale), 0);
  }

  @Test
  public void tickValuesStayInsideTheRangeUnlessTheyStraddleIt() {
    ScatterLayout layout = new ScatterGraph().layout;
    // The range 13 to 97 in 5 divisions steps by 20. Without the straddle flag only the multiples
    // inside it, 20 to 80, are kept; with the flag the ticks reach out to 0 and 100.
    assertArrayEquals(new double[] { 20, 40, 60, 80 }, layout.tickValues(13, 97, 5, false, 0), 1e-9);
    assertArrayEquals(new double[] { 0, 20, 40, 60, 80, 100 }, layout.tickValues(13, 97, 5, true, 0), 1e-9);
    assertArrayEquals(new double[] { 0.5, 1, 1.5 }, layout.tickValues(0.5, 1.5, 2, false, 0), 1e-9);
  }

  @Test
  public void valueToPixelMapsXLeftToRightAndYBottomToTop() {
    ScatterLayout layout = new ScatterGraph().layout;
    Scale scale = new Scale();
    scale.autoScale = false;
    scale.minValue = -10;
    scale.maxValue = 30;
    // On a scale of -10 to 30 over pixels 100 to 500, the value -5 is 5/40 of the way along, 50
    // pixels. That gives 150 on axis 0 and 500 - 50 = 450 on axis 1, where values grow upward and
    // 30 lands on 100.
    assertEquals(150, layout.valueToPixel(0, 100, 500, -5, scale));
    assertEquals(450, layout.valueToPixel(1, 100, 500, -5, scale));
    assertEquals(100, layout.valueToPixel(1, 100, 500, 30, scale));
    // With min and max both -10 the range is empty, and the value 7 maps to the start pixel, 100.
    scale.maxValue = -10;
    assertEquals(100, layout.valueToPixel(0, 100, 500, 7, scale));
  }
}
