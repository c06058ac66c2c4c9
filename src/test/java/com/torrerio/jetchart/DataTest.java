/*
 * Checks how series get their values and how the graph paints them. Values come from an H2
 * in-memory database on the next paint, from XML through readXMLData, or from live edits made on
 * the event thread. Each test builds a ScatterGraph, shows it through GraphWindow, paints it into
 * an image, and then checks serie fields, layout rectangles or single pixels. Further tests cover
 * image map strings built from the painted hit areas, the frame drawn when printing, and
 * background images or gradients limited to the plot or spread over the whole component.
 */
package com.torrerio.jetchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Test;

/** Values from a database and from XML, live updates, image maps, printing and background areas. */
public class DataTest {
  /**
   * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the last connection closes, so
   * tables made by table() are still there when the graph connects. The database lasts for the
   * whole JVM, so each test must create table names no other test uses, because CREATE TABLE fails
   * on an existing table.
   */
  private static final String URL = "jdbc:h2:mem:data;DB_CLOSE_DELAY=-1";
  private GraphWindow window;

  /**
   * Disposes the frame after each test, on the event thread, even when the test failed.
   */
  @After
  public void close() throws Exception {
    if (window != null) {
      window.close();
    }
  }

  /**
   * The width of the first row chooses the columns: two values give x, y and anything else gives
   * x, y, z. A row of {2, 3, 10} therefore makes three DOUBLE columns and an INSERT with three
   * placeholders. The rows array must hold at least one row.
   */
  private static void table(String name, double[][] rows) throws Exception {
    try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
      String columns = rows[0].length == 2 ? "x DOUBLE, y DOUBLE" : "x DOUBLE, y DOUBLE, z DOUBLE";
      c.createStatement().execute("CREATE TABLE " + name + " (" + columns + ")");
      PreparedStatement insert = c.prepareStatement("INSERT INTO " + name + " VALUES (" + (rows[0].length == 2 ? "?, ?)" : "?, ?, ?)"));
      for (double[] row : rows) {
        for (int i = 0; i < row.length; i++) {
          insert.setDouble(i + 1, row[i]);
        }
        insert.executeUpdate();
      }
    }
  }

  @Test
  public void seriesLoadTheirQueriesOnTheNextPaint() throws Exception {
    table("points", new double[][] { { 1, 2 }, { 3, 4 } });
    table("bubbles", new double[][] { { 2, 3, 10 } });
    table("nothing", new double[][] { { 0, 0 } });
    ScatterGraph graph = new ScatterGraph();
    graph.setDatabase("org.h2.Driver", URL, "sa", "");
    XYSerie points = new XYSerie();
    points.setColor(Color.red);
    points.setQuery("SELECT x, y FROM points ORDER BY x");
    BubbleSerie bubbles = new BubbleSerie();
    bubbles.setColor(Color.blue);
    bubbles.setQuery("SELECT x, y, z FROM bubbles");
    graph.addSerie(points);
    graph.addSerie(bubbles);
    window = new GraphWindow(graph, 400, 300);
    // Painting is what runs the queries, so the values are only checked after it.
    BufferedImage image = window.paint();
    assertArrayEquals(new double[][] { { 1, 2 }, { 3, 4 } }, points.values);
    assertArrayEquals(new double[][] { { 2, 3, 10 } }, bubbles.values);
    // The pixel at the second point's screen position must carry the serie's red.
    assertEquals(Color.red, GraphWindow.at(image, points.screenX[1], points.screenY[1]));
    // Sampled 5 pixels right of the bubble's centre, a spot the test expects to lie inside the
    // blue bubble.
    assertEquals(Color.blue, GraphWindow.at(image, bubbles.screenX[0] + 5, bubbles.screenY[0]));
  }

  @Test
  public void aQueryOfTheWrongShapeOrWithNoRowsLeavesTheSerieWithoutValues() throws Exception {
    table("three", new double[][] { { 1, 2, 3 } });
    // Created with a row so that table() can infer two columns, then emptied below to give a query
    // with no rows.
    table("empty", new double[][] { { 1, 2 } });
    try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
      c.createStatement().execute("DELETE FROM empty");
    }
    ScatterGraph graph = new ScatterGraph();
    graph.setDatabase("org.h2.Driver", URL, "sa", "");
    XYSerie wrong = new XYSerie();
    // Three columns for an xy serie is the wrong shape.
    wrong.setQuery("SELECT x, y, z FROM three");
    XYSerie after = new XYSerie();
    after.setQuery("SELECT x, y FROM three");
    graph.addSerie(wrong);
    graph.addSerie(after);
    window = new GraphWindow(graph, 200, 150);
    window.paint();
    // The failed load leaves loadedValues null and needsUpdate still true.
    assertNull(wrong.loadedValues);
    assertTrue(wrong.needsUpdate);
    // the series after a failed one still load
    assertArrayEquals(new double[][] { { 1, 2 } }, after.values);

    XYSerie empty = new XYSerie();
    empty.setQuery("SELECT x, y FROM empty");
    // Loads directly without a paint, so the outcome of this call alone is checked.
    empty.loadFromDatabase(graph);
    // A query that returns no rows leaves values null instead of an empty array.
    assertNull(empty.values);
    try {
      BubbleSerie bubbles = new BubbleSerie();
      // A two-column query for a bubble serie must throw SQLException when loaded directly,
      // whereas the failure during paint above did not stop the next serie.
      bubbles.setQuery("SELECT x, y FROM empty");
      bubbles.loadFromDatabase(graph);
      fail();
    } catch (java.sql.SQLException expected) {
    }
  }

  @Test
  public void xmlBuildsOneSeriePerElement() throws Exception {
    ScatterGraph graph = new ScatterGraph();
    // The third serie has no type attribute, so it becomes a plain XYSerie; the first sets its
    // colour as a hex string.
    graph.readXMLData(new StringReader("<series><serie type='line' title='L' color='#ff0000'><point x='1' y='2'/><point x='3' y='4'/></serie>"
        + "<serie type='bubble' title='B'><point x='1' y='2' z='5'/></serie><serie title='P'><point x='0' y='1'/></serie></series>"));
    assertEquals(3, graph.series.size());
    XYLineSerie line = (XYLineSerie) graph.series.elementAt(0);
    assertEquals("L", line.title);
    assertEquals(Color.red, line.getColor());
    assertArrayEquals(new double[][] { { 1, 2 }, { 3, 4 } }, line.multipleValues);
    assertArrayEquals(new double[][] { { 1, 2, 5 } }, ((BubbleSerie) graph.series.elementAt(1)).multipleValues);
    assertTrue(graph.series.elementAt(2) instanceof XYSerie);
    // These cover an unclosed document, an unknown type and a non-numeric x. Each is expected to
    // reach the caller as an IOException.
    for (String bad : new String[] { "<series><serie>", "<series><serie type='pie'/></series>", "<series><serie><point x='a' y='1'/></serie></series>" }) {
      try {
        graph.readXMLData(new StringReader(bad));
        fail(bad);
      } catch (IOException expected) {
      }
    }
  }

  @Test
  public void changesShowOnTheNextPaint() throws Exception {
    final ScatterGraph graph = new ScatterGraph();
    final XYSerie serie = new XYSerie(new double[][] { { 1, 1 }, { 2, 2 } }, "a");
    graph.addSerie(serie);
    final Legend legend = new Legend();
    graph.addLegend(legend);
    window = new GraphWindow(graph, 400, 300);
    window.paint();
    // Edits run on the event thread between two paints, the same way a live update would arrive.
    window.onEdt(() -> {
      serie.setMultipleValues(new double[][] { { 1, 1 }, { 20, 10 } });
      serie.setTitle("b");
      serie.setColor(Color.green);
    });
    BufferedImage image = window.paint();
    // The computed horizontal maximum follows the new largest x, 20.
    assertEquals(20, graph.xScale.computedMax.doubleValue(), 0);
    assertEquals("b", legend.labels[0].text);
    assertEquals(Color.green, GraphWindow.at(image, serie.screenX[1], serie.screenY[1]));
    // The point with the largest x lands exactly on the right edge of the plot area.
    assertEquals(graph.layout.plotArea.x + graph.layout.plotArea.width, serie.screenX[1]);

    final XYSerie other = new XYSerie(new double[][] { { 40, 5 } });
    window.onEdt(() -> graph.addSerie(other));
    window.paint();
    // Adding a serie with x = 40 raises the maximum, and removing it brings back 20, so the scale
    // is recomputed from the series present at each paint.
    assertEquals(40, graph.xScale.computedMax.doubleValue(), 0);
    window.onEdt(() -> graph.removeSerie(other));
    window.paint();
    assertEquals(20, graph.xScale.computedMax.doubleValue(), 0);
    window.onEdt(() -> graph.removeAllSeries());
    image = window.paint();
    // After all series are removed, the old point's pixel shows plain background.
    assertEquals(graph.getBackground(), GraphWindow.at(image, serie.screenX[1], serie.screenY[1]));
  }

  @Test
  public void imageMapsGiveTheAreasOfThePaintedPoints() throws Exception {
    ScatterGraph graph = new ScatterGraph();
    XYSerie serie = new XYSerie(new double[][] { { 1, 2 }, { 3, 4 } });
    BubbleSerie bubbles = new BubbleSerie(new double[][] { { 2, 3, 10 } });
    // An 8 by 6 picture, so its map area spans 4 pixels either side of the point horizontally and
    // 3 vertically.
    BufferedImage picture = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
    // The second point has no image.
    XYImageSerie images = new XYImageSerie(new double[][] { { 3, 1 }, { 1, 3 } }, new java.awt.Image[] { picture, null });
    graph.addSerie(serie);
    graph.addSerie(bubbles);
    graph.addSerie(images);
    window = new GraphWindow(graph, 400, 300);
    window.paint();
    String[] labels = { "a", "b" };
    // The expected strings are built from the point's hit area as recorded during the paint.
    Rectangle r = (Rectangle) serie.hitAreas[1];
    String map1 = serie.getSerieMap(labels, 1, "top");
    assertTrue(map1.endsWith("b " + r.x + r.y + " " + (r.x + r.width) + (r.y + r.height) + "\n"));
    // One map line for each of the two points.
    assertEquals(2, map1.split("\n").length);
    // In format 2 the label comes after the coordinates; in format 1 above, it comes before them.
    assertTrue(serie.getSerieMap(labels, 2, null).endsWith("" + r.x + r.y + (r.x + r.width) + (r.y + r.height) + "b\n"));
    assertTrue(serie.getSerieMap(labels, 0, null).contains("" + r.x + r.y + (r.x + r.width) + (r.y + r.height)));
    int x = bubbles.screenX[0];
    int y = bubbles.screenY[0];
    assertTrue(bubbles.getSerieMap(labels, 1, null).startsWith(" a " + (x + 25) + y + (x + 24) + (y - 4)));
    assertTrue(bubbles.getSerieMap(labels, 2, null).endsWith((x + 25) + "" + y + " a\n"));
    // Only the first image point appears: its area is the picture's box centred on the point, for
    // example 100±4 by 80±3. The point whose image is null gives no line.
    assertEquals("" + (images.screenX[0] - 4) + (images.screenY[0] - 3) + (images.screenX[0] + 4) + (images.screenY[0] + 3) + "a\n",
        images.getSerieMap(labels, 2, null));
    XYImageSerie bare = new XYImageSerie(new double[][] { { 2, 5 } });
    XYSerie gaps = new XYSerie(new double[][] { { 4, 4 }, { Double.NaN, 5 } });
    window.onEdt(() -> {
      graph.addSerie(bare);
      graph.addSerie(gaps);
    });
    window.paint();
    // An image serie built without images yields an empty map.
    assertEquals("", bare.getSerieMap(labels, 1, null));
    Rectangle kept = (Rectangle) gaps.hitAreas[0];
    // The point whose x is NaN has no area, so only the first point's line, labelled "a", appears.
    assertEquals("" + kept.x + kept.y + (kept.x + kept.width) + (kept.y + kept.height) + "a\n", gaps.getSerieMap(labels, 2, null));
  }

  @Test
  public void printingFramesThePlot() throws Exception {
    ScatterGraph graph = new ScatterGraph();
    graph.addSerie(new XYSerie(new double[][] { { 1, 2 }, { 3, 4 } }));
    window = new GraphWindow(graph, 400, 300);
    final BufferedImage screen = window.paint();
    // Same size as the screen image, so the same coordinates can be compared in both.
    final BufferedImage printed = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    window.onEdt(() -> {
      Graphics g = printed.getGraphics();
      window.graph.print(g);
      g.dispose();
    });
    Rectangle plot = graph.layout.plotArea;
    Rectangle axis = graph.layout.axisArea;
    int middle = axis.y + axis.height / 2;
    // On screen the pixel just left of the plot is not black; only the printed version frames the
    // plot.
    assertNotEquals(Color.black, GraphWindow.at(screen, plot.x - 1, middle));
    assertEquals(Color.black, GraphWindow.at(printed, plot.x - 1, middle));
    assertEquals(Color.black, GraphWindow.at(printed, plot.x + plot.width + 1, middle));
    // Black lines must also appear just right of the plot and just above the axis area.
    assertEquals(Color.black, GraphWindow.at(printed, plot.x + plot.width / 2, axis.y - 1));
    // A pixel inside the plot is the same in both images, so printing adds only the frame.
    assertEquals(GraphWindow.at(screen, plot.x + 20, middle + 7), GraphWindow.at(printed, plot.x + 20, middle + 7));
  }

  @Test
  public void backgroundImageAndGradientFillTheAreaTheyAreGiven() throws Exception {
    final ScatterGraph graph = new ScatterGraph();
    graph.addSerie(new XYSerie(new double[][] { { 1, 2 }, { 3, 4 } }));
    // The wall is hidden so that pixels sampled inside the plot show the background image rather
    // than the wall's fill.
    graph.getWall().setVisible(false);
    BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    Graphics g = picture.getGraphics();
    g.setColor(Color.cyan);
    g.fillRect(0, 0, 4, 4);
    graph.setBackgroundImage(picture);
    // GRAPH_AREA confines the image to the plot, so the corner at 3, 3 keeps the component
    // background.
    graph.setBackgroundImageArea(ScatterGraph.GRAPH_AREA);
    window = new GraphWindow(graph, 300, 200);
    BufferedImage image = window.paint();
    Rectangle plot = graph.layout.plotArea;
    int inside = graph.layout.axisArea.y + 5;
    assertEquals(Color.cyan, GraphWindow.at(image, plot.x + 5, inside));
    assertEquals(graph.getBackground(), GraphWindow.at(image, 3, 3));
    // PARENT_AREA spreads the image over the whole component, reaching the corner as well.
    window.onEdt(() -> graph.setBackgroundImageArea(ScatterGraph.PARENT_AREA));
    assertEquals(Color.cyan, GraphWindow.at(window.paint(), 3, 3));

    window.onEdt(() -> {
      graph.setBackgroundImage(null);
      // With both gradient colours equal, every filled pixel is exactly red, so one pixel test is
      // enough.
      graph.setGradientColors(Color.red, Color.red);
      graph.setGradientColorsArea(ScatterGraph.GRAPH_AREA);
    });
    image = window.paint();
    assertEquals(Color.red, GraphWindow.at(image, plot.x + 5, inside));
    assertEquals(graph.getBackground(), GraphWindow.at(image, 3, 3));
    window.onEdt(() -> graph.setGradientColorsArea(ScatterGraph.PARENT_AREA));
    assertEquals(Color.red, GraphWindow.at(window.paint(), 3, 3));
  }
}
