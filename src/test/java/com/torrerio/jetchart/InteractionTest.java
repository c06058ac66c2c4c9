/*
 * Drives a visible ScatterGraph with synthetic mouse events sent through its own dispatchEvent. It
 * checks point labels, the legend's content and room, legend clicks and dragging, the hover label,
 * serie listener events, and chart drag and resize. A SerieListener added by record() writes each
 * serie event as a line in events, so the tests can check order and content. Every event and
 * change runs on the event thread through GraphWindow, and paints in between refresh the layout
 * and screen positions that later steps read.
 */
package com.torrerio.jetchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Point and hover labels, legends, serie events, pan and resize, through the graph's own listener. */
public class InteractionTest {
  private GraphWindow window;
  /**
   * Each entry has the form "kind title index x,y clicks", as built by add().
   */
  private final List<String> events = new ArrayList<String>();

  @After
  public void close() throws Exception {
    // These settings are static and would otherwise carry over into the next test.
    ChartConfig.showLabels = false;
    ChartConfig.settings.labelPrefix = null;
    if (window != null) {
      window.close();
    }
  }

  private void send(final int id, final int x, final int y, final int clicks) throws Exception {
    window.onEdt(new Runnable() {
      public void run() {
        // Press and drag carry BUTTON1_DOWN_MASK so the graph sees the left button held down;
        // other events carry no modifiers.
        int modifiers = id == MouseEvent.MOUSE_DRAGGED || id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
        window.graph.dispatchEvent(new MouseEvent(window.graph, id, System.currentTimeMillis(), modifiers, x, y, clicks, false, MouseEvent.BUTTON1));
      }
    });
  }

  private void click(int x, int y, int clicks) throws Exception {
    // Sends the three events of a real click, in the order Swing delivers them.
    send(MouseEvent.MOUSE_PRESSED, x, y, clicks);
    send(MouseEvent.MOUSE_RELEASED, x, y, clicks);
    send(MouseEvent.MOUSE_CLICKED, x, y, clicks);
  }

  private void record(ScatterGraph graph) {
    graph.addSerieListener(new SerieListener() {
      public void serieClicked(SerieEvent e) {
        add("clicked", e);
      }

      public void serieReleased(SerieEvent e) {
        add("released", e);
      }

      public void serieDragged(SerieEvent e) {
        add("dragged", e);
      }

      public void mouseMoved(SerieEvent e) {
        add("moved", e);
      }
    });
  }

  private void add(String kind, SerieEvent e) {
    // For example, "moved s 1 120,80 0" for a move over the second point of serie "s".
    events.add(kind + " " + e.getSerie().title + " " + e.getPointIndex() + " " + e.getX() + "," + e.getY() + " " + e.getClickCount());
  }

  @Test
  public void pointLabelsOfEveryKindShowOnlyWhenSwitchedOn() throws Exception {
    BufferedImage picture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
    ScatterSerie[] series = { new XYSerie(new double[][] { { 2, 2 } }), new XYLineSerie(new double[][] { { 2, 8 } }),
        new BubbleSerie(new double[][] { { 8, 2, 1 } }), new XYImageSerie(new double[][] { { 8, 8 } }, new Image[] { picture }) };
    final ScatterGraph graph = new ScatterGraph();
    // Fixing the horizontal maximum at 20 keeps the points at x = 8 well inside the plot, with
    // room on their right for their labels.
    graph.getHScale().setAutoScale(false);
    graph.getHScale().setMaxValue(20);
    for (ScatterSerie serie : series) {
      graph.addSerie(serie);
    }
    // A custom label for the line serie's only point.
    series[1].setPointLabels(new String[] { "mine" });
    graph.setLabelPrefix("at ");
    window = new GraphWindow(graph, 400, 300);
    BufferedImage off = window.paint();
    window.onEdt(() -> graph.setLabelsVisible(true));
    BufferedImage on = window.paint();
    for (ScatterSerie serie : series) {
      // Labels start 28 pixels right of a bubble's centre and 5 pixels right of other points. The
      // dark check then looks 4 pixels further right, in a 30 by 12 box around the point's row.
      int x = serie.screenX[0] + (serie instanceof BubbleSerie ? 28 : 5);
      assertFalse(GraphWindow.hasDark(off, new Rectangle(x + 4, serie.screenY[0] - 8, 30, 12)));
      assertTrue(serie.getClass().getName(), GraphWindow.hasDark(on, new Rectangle(x + 4, serie.screenY[0] - 8, 30, 12)));
    }
    assertArrayEquals(new String[] { "mine" }, graph.getSerieLabels(selected(series[1])));
    // A serie without custom labels gives its point's x and y as text.
    assertArrayEquals(new String[] { "2", "2" }, graph.getSerieLabels(selected(series[0])));
  }

  private static ScatterSerie selected(ScatterSerie serie) {
    // getSerieLabels reads labelPoint, so this selects the first point.
    serie.labelPoint = 0;
    return serie;
  }

  @Test
  public void legendListsTitledVisibleSeriesAndKeepsItsRoom() throws Exception {
    XYSerie titled = new XYSerie(new double[][] { { 1, 2 } }, "titled");
    titled.setColor(Color.red);
    XYSerie untitled = new XYSerie(new double[][] { { 2, 3 } });
    XYSerie hidden = new XYSerie(new double[][] { { 3, 4 } }, "hidden");
    hidden.visible = false;
    XYLineSerie line = new XYLineSerie(new double[][] { { 4, 5 } }, "line");
    line.setLegendStyle(XYLineSerie.MARK_SHAPE_LEGEND);
    line.setMarksStyle(XYLineSerie.X_MARK);
    // Has a title but no values.
    XYSerie empty = new XYSerie();
    empty.setTitle("empty");
    final ScatterGraph graph = new ScatterGraph();
    graph.addSerie(titled);
    graph.addSerie(untitled);
    graph.addSerie(hidden);
    graph.addSerie(line);
    graph.addSerie(empty);
    window = new GraphWindow(graph, 400, 300);
    window.paint();
    int width = graph.layout.plotArea.width;
    final Legend legend = new Legend();
    window.onEdt(() -> graph.addLegend(legend));
    BufferedImage image = window.paint();

    assertEquals("titled", legend.labels[0].text);
    assertEquals(Color.red, legend.colors[0]);
    // Entries for untitled, hidden and empty series stay null, keeping the legend indices aligned
    // with the series.
    assertNull(legend.labels[1]);
    assertNull(legend.labels[2]);
    assertEquals("line", legend.labels[3].text);
    assertTrue(legend.marks[3]);
    // A line serie set to MARK_SHAPE_LEGEND shows its mark style in the legend.
    assertEquals(XYLineSerie.X_MARK, legend.marksStyles[3]);
    assertNull(legend.labels[4]);
    assertTrue(graph.isVisibleSerie(0) && !graph.isVisibleSerie(2));
    // The plot narrows by the legend's width plus 10 pixels.
    assertEquals(width - legend.bounds.width - 10, graph.layout.plotArea.width);
    // The legend sits right-aligned against the right margin.
    assertEquals(graph.getWidth() - graph.rightMargin - legend.bounds.width, legend.bounds.x);
    assertEquals(Color.red, GraphWindow.at(image, legend.bounds.x + 10, legend.bounds.y + 10));
  }

  @Test
  public void legendTakesItsClicksAndIsDragged() throws Exception {
    final List<Legend> legendClicks = new ArrayList<Legend>();
    // Overridden only to count the legend mouse calls before passing them on.
    ScatterGraph graph = new ScatterGraph() {
      boolean handleLegendMouse(Legend legend, MouseEvent event) {
        legendClicks.add(legend);
        return super.handleLegendMouse(legend, event);
      }
    };
    graph.addSerie(new XYSerie(new double[][] { { 1, 2 }, { 3, 4 } }, "a"));
    Legend legend = new Legend();
    legend.setClickable(true);
    graph.addLegend(legend);
    record(graph);
    window = new GraphWindow(graph, 400, 300);
    window.paint();
    Rectangle box = new Rectangle(legend.bounds);
    click(box.x + 5, box.y + 5, 1);
    // Of the press, release and click events, two reach the legend handler.
    assertEquals(2, legendClicks.size());
    // The legend takes the events, so no serie listener is notified.
    assertTrue(events.isEmpty());

    send(MouseEvent.MOUSE_PRESSED, box.x + 5, box.y + 5, 1);
    send(MouseEvent.MOUSE_DRAGGED, 60, 200, 1);
    BufferedImage dragging = window.paint();
    send(MouseEvent.MOUSE_RELEASED, 60, 200, 1);
    window.paint();
    // Grabbed 5 pixels inside the corner and dropped at 60, 200, the box's corner moves to 55, 195
    // with its size unchanged.
    assertEquals(new Rectangle(55, 195, box.width, box.height), legend.bounds);
    assertFalse(graph.legendDragging);
    // The image painted mid-drag already shows the legend at its new place.
    assertTrue(GraphWindow.hasDark(dragging, new Rectangle(55, 195, 3, box.height)));
  }

  @Test
  public void hoverLabelFollowsThePointUnderTheMouse() throws Exception {
    XYSerie first = new XYSerie(new double[][] { { 1, 2 }, { 5, 5 }, { 9, 10 } }, "first");
    // Its point coincides with first's middle point at 5, 5.
    XYSerie second = new XYSerie(new double[][] { { 5, 5 } }, "second");
    second.setColor(Color.blue);
    ScatterGraph graph = new ScatterGraph();
    graph.addSerie(first);
    graph.addSerie(second);
    window = new GraphWindow(graph, 400, 300);
    window.paint();
    int x = second.screenX[0];
    int y = second.screenY[0];
    send(MouseEvent.MOUSE_MOVED, x + 1, y, 0);
    BufferedImage image = window.paint();
    // where points overlap the serie added last wins
    assertSame(second, graph.hoverSerie);
    assertArrayEquals(new String[] { "5", "5" }, graph.textPainter.hoverText);
    Rectangle box = (Rectangle) graph.textPainter.hitAreas[0];
    // The label box starts right of the point, within 20 pixels, and ends above it.
    assertTrue(box.x > x && box.x < x + 20 && box.y + box.height <= y);
    // The box is framed in the colour of the serie under the mouse.
    assertEquals(Color.blue, GraphWindow.at(image, box.x, box.y + 2));

    send(MouseEvent.MOUSE_MOVED, x + 30, y + 30, 0);
    assertNull(graph.textPainter.hoverText);
    // The pale fill of the hover label is no longer painted there.
    assertNotEquals(new Color(255, 255, 225), GraphWindow.at(window.paint(), box.x + 2, box.y + 2));

    send(MouseEvent.MOUSE_MOVED, x, y, 0);
    assertNotNull(graph.textPainter.hoverText);
    send(MouseEvent.MOUSE_EXITED, x, y, 0);
    window.paint();
    // Leaving the component clears the label's area once the graph is painted again.
    assertNull(graph.textPainter.hitAreas[0]);
    // back on the point, the label shows again
    send(MouseEvent.MOUSE_MOVED, x, y, 0);
    assertNotNull(graph.textPainter.hitAreas[0]);
  }

  @Test
  public void serieListenersReceiveTheEventsOfTheirPoints() throws Exception {
    XYSerie serie = new XYSerie(new double[][] { { 1, 2 }, { 5, 5 } }, "s");
    ScatterGraph graph = new ScatterGraph();
    graph.addSerie(serie);
    // A second serie checks that one move is not reported once per serie.
    graph.addSerie(new XYSerie(new double[][] { { 9, 9 } }, "t"));
    record(graph);
    window = new GraphWindow(graph, 400, 300);
    window.paint();
    int x = serie.screenX[1];
    int y = serie.screenY[1];
    send(MouseEvent.MOUSE_MOVED, x, y, 0);
    click(x, y, 1);
    send(MouseEvent.MOUSE_PRESSED, x, y, 1);
    send(MouseEvent.MOUSE_DRAGGED, x + 3, y, 1);
    // one move reaches the listener once, whatever the number of series
    assertEquals("moved s 1 " + x + "," + y + " 0", events.get(0));
    // The release is reported before the click.
    assertTrue(events.get(1).startsWith("released"));
    assertTrue(events.contains("released s 1 " + x + "," + y + " 1"));
    assertTrue(events.contains("clicked s 1 " + x + "," + y + " 1"));
    // The last event is the drag, reported at the dragged position.
    assertEquals("dragged s 1 " + (x + 3) + "," + y + " 1", events.get(events.size() - 1));
  }

  @Test
  public void dragMovesTheChartAndADoubleClickResizesIt() throws Exception {
    ScatterGraph graph = new ScatterGraph();
    graph.addSerie(new XYSerie(new double[][] { { 1, 2 }, { 5, 5 } }));
    graph.setDragEnabled(true);
    window = new GraphWindow(graph, 400, 300);
    window.paint();
    // Copies are kept because the layout's rectangles change as the chart moves.
    Rectangle plot = new Rectangle(graph.layout.plotArea);
    Rectangle axis = new Rectangle(graph.layout.axisArea);
    send(MouseEvent.MOUSE_PRESSED, 200, 150, 1);
    send(MouseEvent.MOUSE_DRAGGED, 220, 170, 1);
    send(MouseEvent.MOUSE_RELEASED, 220, 170, 1);
    window.paint();
    assertEquals(new Rectangle(plot.x + 20, plot.y + 20, plot.width, 1), graph.layout.plotArea);
    // A plain drag moves the chart by 20, 20 without changing the axis height.
    assertEquals(axis.height, graph.layout.axisArea.height);

    click(200, 150, 1);
    // A press with a click count of 2 switches to resize mode.
    send(MouseEvent.MOUSE_PRESSED, 200, 150, 2);
    send(MouseEvent.MOUSE_DRAGGED, 190, 160, 2);
    send(MouseEvent.MOUSE_RELEASED, 190, 160, 2);
    window.paint();
    assertTrue(graph.resizeMode);
    assertEquals(plot.x + 20, graph.layout.plotArea.x);
    // Dragging by -10, +10 narrows the plot and the axis height by 10 each, while the left edge
    // stays where the move put it.
    assertEquals(plot.width - 10, graph.layout.plotArea.width);
    assertEquals(axis.height - 10, graph.layout.axisArea.height);

    // a resize that would turn the chart inside out is refused, in that direction only
    int top = graph.topMargin;
    send(MouseEvent.MOUSE_PRESSED, 200, 150, 1);
    // The drag is 50 pixels left and 450 pixels down. The vertical part is refused, so topMargin
    // stays the same, while the horizontal part raises rightMargin by 50 from its value at the
    // press.
    send(MouseEvent.MOUSE_DRAGGED, 150, 600, 1);
    assertEquals(top, graph.topMargin);
    assertEquals(graph.pressRightMargin + 50, graph.rightMargin);
  }
}
