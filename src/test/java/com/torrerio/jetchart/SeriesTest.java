/*
 * Paints line, bubble and image series, quadrants and regression lines into a GraphWindow, mostly
 * on fixed scales of 0 to 40 by 0 to 20. Pixels are checked at fixed offsets from each point's
 * screenX and screenY, as stored by the last paint. Changes after a first paint go through
 * window.onEdt with graph.refresh, and then a new paint. The bubble test changes BubbleSerie's max
 * z scope, which is static, so the @After method sets it back to SERIES before the next test.
 */
package com.torrerio.jetchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

/** Line, bubble and image series, quadrants and the regression line, painted in a window. */
public class SeriesTest {
  private static final Color GREEN = new Color(0, 160, 0);
  private GraphWindow window;

  @After
  public void close() throws Exception {
    BubbleSerie.setMaxZValueScope(BubbleSerie.SERIES);
    if (window != null) {
      window.close();
    }
  }

  /** A graph whose scales run from 0 to 40 (x) and 0 to 20 (y). */
  private static ScatterGraph graph(ScatterSerie... series) {
    ScatterGraph graph = new ScatterGraph();
    for (ScatterSerie serie : series) {
      graph.addSerie(serie);
    }
    manual(graph.getHScale(), 40);
    manual(graph.getVScale(), 20);
    return graph;
  }

  /**
   * Pins a scale to 0 to max so pixel positions don't follow the data.
   */
  private static void manual(Scale scale, double max) {
    scale.setAutoScale(false);
    scale.setMinValue(0);
    scale.setMaxValue(max);
  }

  private static Color at(BufferedImage image, ScatterSerie serie, int i, int dx, int dy) {
    return GraphWindow.at(image, serie.screenX[i] + dx, serie.screenY[i] + dy);
  }

  @Test
  public void lineJoinsPointsThickWithMarksAndLeavesAGapAtNaN() throws Exception {
    // Point 3 has a NaN y, so the line must break between points 2 and 4.
    final XYLineSerie line = new XYLineSerie(new double[][] { { 0, 10 }, { 10, 10 }, { 20, 10 }, { 25, Double.NaN }, { 30, 4 }, { 38, 4 } });
    line.setColor(GREEN);
    line.setThickness(3);
    line.setMarksColor(Color.magenta);
    window = new GraphWindow(graph(line), 400, 300);
    // The offsets are indexed by the style value itself, so the styles SOLID_SQUARE_MARK to X_MARK
    // must lie within 0 to 8. Each offset picks a pixel near point 1 that the test expects in the
    // marks colour.
    int[][] offsets = { { 0, 2 }, { 0, -3 }, { 0, 3 }, { 0, 5 }, { 0, 2 }, { 0, -5 }, { 0, 2 }, { 0, -4 }, { 2, 2 } };
    for (int style = XYLineSerie.SOLID_SQUARE_MARK; style <= XYLineSerie.X_MARK; style++) {
      final int s = style;
      window.onEdt(() -> {
        line.setMarksStyle(s);
        window.graph.refresh();
      });
      BufferedImage image = window.paint();
      assertEquals("style " + style, Color.magenta, at(image, line, 1, offsets[style][0], offsets[style][1]));
    }
    BufferedImage image = window.paint();
    int midX = (line.screenX[0] + line.screenX[1]) / 2;
    // Thickness 3 covers the centre row and one row on each side, but not the row 3 below.
    for (int dy = -1; dy <= 1; dy++) {
      assertEquals(GREEN, GraphWindow.at(image, midX, line.screenY[0] + dy));
    }
    assertNotEquals(GREEN, GraphWindow.at(image, midX, line.screenY[0] + 3));
    assertEquals(GREEN, GraphWindow.at(image, (line.screenX[4] + line.screenX[5]) / 2, line.screenY[4]));
    // Halfway between points 2 and 4 lies in the NaN gap, where no segment is drawn.
    int gapX = (line.screenX[2] + line.screenX[4]) / 2;
    int gapY = (line.screenY[2] + line.screenY[4]) / 2;
    assertNotEquals(GREEN, GraphWindow.at(image, gapX, gapY));

    window.onEdt(() -> {
      line.setMarksEnabled(false);
      window.graph.refresh();
    });
    image = window.paint();
    // With marks off, the centre of point 1 shows the line colour and the magenta mark is gone.
    assertEquals(GREEN, at(image, line, 1, 0, 0));
    assertNotEquals(Color.magenta, at(image, line, 1, 2, 2));
  }

  @Test
  public void bubbleDiametersFollowTheirScopeAndStyle() throws Exception {
    // a point with a missing value and a serie without values count in no scope
    final BubbleSerie a = new BubbleSerie(new double[][] { { 10, 10, 10 }, { 30, 10, 20 }, { 20, 15, Double.NaN } });
    a.setColor(Color.red);
    a.setMaxDiameter(40);
    final BubbleSerie b = new BubbleSerie(new double[][] { { 20, 4, 5 } });
    b.setColor(Color.blue);
    b.setMaxDiameter(20);
    window = new GraphWindow(graph(a, b, new BubbleSerie()), 400, 300);
    BufferedImage image = window.paint();
    // each serie against its own largest z: 10 of 20 gives 20 pixels, 20 gives 40, 5 of 5 gives 20
    assertRadius(image, a, 0, 10, Color.red);
    assertRadius(image, a, 1, 20, Color.red);
    assertRadius(image, b, 0, 10, Color.blue);

    window.onEdt(() -> {
      BubbleSerie.setMaxZValueScope(BubbleSerie.ALL_SERIES);
      a.setBorderEnabled(true);
      a.setBorderThickness(3);
      a.setBorderColor(Color.black);
      b.setOpacityEnabled(false);
      b.setCenterPointEnabled(true);
      b.setCenterPointColor(GREEN);
      window.graph.refresh();
    });
    image = window.paint();
    // against the largest z of all: 5 of 20 with the largest maximum diameter, 40, gives 10
    assertEquals(Color.black, at(image, a, 1, 18, 0));
    assertEquals(Color.red, at(image, a, 1, 15, 0));
    // With opacity off, b's bubble of radius 5 is solid blue at its edge. 3 pixels out the colour
    // is not blue, and its centre point is green.
    assertEquals(Color.blue, at(image, b, 0, 5, 0));
    assertNotEquals(Color.blue, at(image, b, 0, 3, 0));
    assertEquals(GREEN, at(image, b, 0, 0, 0));
  }

  /**
   * Checks the colour 2 pixels inside the radius to the right and upward, and a different colour 2
   * pixels beyond it to the right.
   */
  private static void assertRadius(BufferedImage image, ScatterSerie serie, int i, int r, Color color) {
    assertEquals(color, at(image, serie, i, r - 2, 0));
    assertEquals(color, at(image, serie, i, 0, 2 - r));
    assertNotEquals(color, at(image, serie, i, r + 2, 0));
  }

  @Test
  public void imagesAreCentredOnTheirPoints() throws Exception {
    BufferedImage picture = new BufferedImage(10, 6, BufferedImage.TYPE_INT_RGB);
    Graphics g = picture.getGraphics();
    g.setColor(Color.cyan);
    g.fillRect(0, 0, 10, 6);
    // The 10 by 6 picture centred on point 0 covers offsets -5 to 4 across and -3 to 2 down. Point
    // 1 has a null image and shows only the white wall.
    XYImageSerie serie = new XYImageSerie(new double[][] { { 10, 10 }, { 30, 10 } }, new Image[] { picture, null });
    // a serie whose images are not set yet draws nothing
    window = new GraphWindow(graph(serie, new XYImageSerie(new double[][] { { 20, 10 } })), 400, 300);
    BufferedImage image = window.paint();
    assertEquals(Color.cyan, at(image, serie, 0, -5, -3));
    assertEquals(Color.cyan, at(image, serie, 0, 4, 2));
    assertNotEquals(Color.cyan, at(image, serie, 0, 6, 0));
    assertEquals(Color.white, at(image, serie, 1, 0, 0));
  }

  @Test
  public void quadrantsFillTheFourAreasAroundTheBaselines() throws Exception {
    ScatterGraph graph = new ScatterGraph();
    graph.addSerie(new XYSerie(new double[][] { { -10, -10 }, { 10, 10 } }));
    // Colours are indexed by quadrant number 1 to 4, and index 0 is unused.
    Color[] colors = { null, Color.pink, Color.cyan, Color.yellow, Color.orange };
    for (int q = 1; q <= 4; q++) {
      graph.getQuadrant(q).setColor(colors[q]);
      graph.getQuadrant(q).setTitle("Q" + q);
      graph.getQuadrant(q).setTitleColor(Color.blue);
    }
    assertNull(graph.getQuadrant(5));
    window = new GraphWindow(graph, 400, 300);
    BufferedImage image = window.paint();
    int cx = graph.xBaseLine.position;
    int cy = graph.yBaseLine.position;
    // Each probe lies 20 pixels from the crossing of the baselines, then 3 more right and down.
    // Since screen y grows downward, quadrant 1 lies up-right, 2 up-left, 3 down-left and 4
    // down-right.
    int[][] probes = { null, { 20, -20 }, { -20, -20 }, { -20, 20 }, { 20, 20 } };
    for (int q = 1; q <= 4; q++) {
      assertEquals("quadrant " + q, colors[q], GraphWindow.at(image, cx + probes[q][0] + 3, cy + probes[q][1] + 3));
    }
    // quadrant 1's title in its top-right corner, quadrant 3's in its bottom-left one
    assertTrue(hasColor(image, Color.blue, graph.layout.plotArea.x + graph.layout.plotArea.width - 25, graph.layout.axisArea.y + 3));
    assertTrue(hasColor(image, Color.blue, graph.layout.plotArea.x + 3, graph.layout.plotArea.y - 18));
  }

  /**
   * Scans a 22 by 15 box starting at x0, y0 for a single pixel of the colour.
   */
  private static boolean hasColor(BufferedImage image, Color color, int x0, int y0) {
    for (int x = x0; x < x0 + 22; x++) {
      for (int y = y0; y < y0 + 15; y++) {
        if (GraphWindow.at(image, x, y).equals(color)) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void regressionLineIsDrawnAcrossTheXRangeAndRemoved() throws Exception {
    final XYSerie serie = new XYSerie(new double[][] { { 10, 2 }, { 20, 7 }, { 30, 12 } });
    serie.getRegressionLine().setEnabled(true);
    serie.getRegressionLine().setColor(Color.orange);
    ScatterGraph graph = graph(serie);
    window = new GraphWindow(graph, 400, 300);
    BufferedImage image = window.paint();
    RegressionLine line = serie.getRegressionLine();
    // The fit passes exactly through (10, 2), (20, 7) and (30, 12): slope 0.5, intercept -3.
    assertEquals(0.5, line.slope, 1e-12);
    assertEquals(-3, line.intercept, 1e-12);
    // y = 0.5 x - 3 enters the y scale at x = 6 and leaves it at x = 40, its end
    assertEquals(6, line.minX, 1e-9);
    assertEquals(40, line.maxX, 1e-9);
    // At x = 36 the line is at 0.5 * 36 - 3 = 15. y maps from axis.y at the top of the scale down
    // to plot.y at its bottom.
    int x = graph.layout.valueToPixel(0, graph.layout.plotArea.x, graph.layout.plotArea.x + graph.layout.plotArea.width, 36, graph.xScale);
    int y = graph.layout.valueToPixel(1, graph.layout.axisArea.y, graph.layout.plotArea.y, 15, graph.yScale);
    assertTrue(hasColor(image, Color.orange, x - 1, y - 1));

    window.onEdt(() -> {
      serie.removeRegressionLine();
      window.graph.refresh();
    });
    image = window.paint();
    // The scan box now starts 11 pixels left and 7 up of that spot, and finds no orange.
    assertFalse(hasColor(image, Color.orange, x - 11, y - 7));

    // on auto scales the line spans the x axis, which runs to 0
    XYSerie falling = new XYSerie(new double[][] { { -30, 9 }, { -20, 6 }, { -10, 3 } });
    falling.getRegressionLine().setEnabled(true);
    ScatterGraph auto = new ScatterGraph();
    auto.addSerie(falling);
    window.close();
    window = new GraphWindow(auto, 400, 300);
    window.paint();
    // The fit is y = -0.3x. The auto x scale takes in 0, and the y scale takes in 0 to 9, so at x
    // = -30 (y 9) and x = 0 (y 0) the line stays inside and neither end is cut.
    assertEquals(-30, falling.getRegressionLine().minX, 1e-9);
    assertEquals(0, falling.getRegressionLine().maxX, 1e-9);
  }

  @Test
  public void regressionFitIgnoresNaNAndClipsBothEndsToTheYScale() {
    ScatterGraph graph = new ScatterGraph();
    manual(graph.yScale, 5);
    RegressionLine line = new RegressionLine();
    line.xValues = new double[] { 0, 1, Double.NaN, 2 };
    line.yValues = new double[] { -1, 1, 100, 3 };
    line.minX = -1;
    line.maxX = 4;
    line.layout = graph.layout;
    // The NaN x drops the point with y 100, leaving (0, -1), (1, 1) and (2, 3): slope 2, intercept
    // -1. Over x -1 to 4 the line runs from -3 to 7, past both ends of the y scale 0 to 5, so it
    // is cut at x = 0.5 (y 0) and at x = 3 (y 5).
    line.compute();
    assertEquals(2, line.slope, 1e-12);
    assertEquals(-1, line.intercept, 1e-12);
    assertTrue(line.clipped);
    assertEquals(0.5, line.minX, 1e-12);
    assertEquals(0, line.startY, 1e-12);
    assertEquals(3, line.maxX, 1e-12);
    assertEquals(5, line.endY, 1e-12);
  }
}
