package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The Swing component under every chart: it holds the series, legends and listeners, the settings
 * shared by the series, the paint buffers and the background (colour, gradient and image).
 */
public class GenericGraph extends JPanel {

  /** 0: every coded branch of the series takes its plain path */
  static int flag;

  /**
   * Holds ScatterSerie objects in the order added; selectPressed searches them from the end.
   */
  Vector series         = new Vector();
  /**
   * Null until the first addLegend; every reader checks for null.
   */
  Vector legends;
  Vector serieListeners = new Vector();
  DefaultHandler xmlDataHandler;

  //-- paint state
  boolean dirty = true;
  boolean imageDirty;
  boolean printing;
  boolean painted;
  boolean initialized;
  boolean clipped;
  boolean paintDirect;
  Graphics paintGraphics;
  Rectangle clipRect;
  Image buffer;
  Image cachedImage;
  int lastWidth;
  int lastHeight;
  Vector extras;

  //-- background
  Image backgroundImage;
  Color gradientStart;
  Color gradientEnd;
  Color frameColor = Color.black;

  TextPainter textPainter = new TextPainter();
  AxisTitle bottomAxis = new AxisTitle(0);
  AxisTitle leftAxis   = new AxisTitle(-90);
  AxisTitle rightAxis  = new AxisTitle(90);
  int topMargin    = 10;
  int bottomMargin = 10;
  int leftMargin   = 10;
  int rightMargin  = 10;
  boolean yAxisVisible;
  boolean yValueAxisVisible;

  //-- mouse state, read and written by the event listener
  int mouseX = -1;
  int mouseY = -1;
  boolean mouseInside;
  boolean buttonDown;
  boolean dragBlocked;
  boolean mouseDisabled;
  boolean dragging;
  boolean dragEnabled;
  boolean resizeMode;
  boolean legendDragging;
  Legend pressedLegend;
  int legendOffsetX;
  int legendOffsetY;
  int pressX;
  int pressY;
  int pressTopMargin;
  int pressBottomMargin;
  int pressLeftMargin;
  int pressRightMargin;
  Cursor defaultCursor = Cursor.getDefaultCursor();
  ScatterSerie pressedSerie;
  EventManager eventManager = new EventManager();
  /** Lets one hover update run at a time: free is false while an update holds it. */
  final HoverLock hoverLock = new HoverLock();

  String[] nameChars = new String[18];

  //-- database settings
  String driver;
  String url;
  String user;
  String password;

  ChartConfig config = ChartConfig.settings;
  boolean textsEnabled = true;
  boolean noHitAreas;

  static class HoverLock {
    boolean free = true;
  }

  public void addSerie(ScatterSerie serie) {
    series.addElement(serie);
    serie.setGraph(this);
    // The serie queues its labels on the graph's own text painter, which drawSerieLayers paints.
    serie.textPainter = textPainter;
    invalidateLayout();
    refresh();
  }

  public void removeSerie(ScatterSerie serie) {
    series.removeElement(serie);
    invalidateLayout();
    refresh();
  }

  public void removeAllSeries() {
    series.removeAllElements();
    invalidateLayout();
    refresh();
  }

  /** Adds a legend that lists the graph's series. */
  public void addLegend(Legend legend) {
    if (legends == null) {
      legends = new Vector();
    }
    // The legend gets the graph's own Vector, not a copy, so series added later appear in it too.
    legend.series = series;
    legend.graph = this;
    legends.addElement(legend);
    // Only marks the layout; unlike addSerie it does not repaint.
    invalidateLayout();
  }

  public void addSerieListener(SerieListener listener) {
    serieListeners.addElement(listener);
  }

  /** Sets the JDBC driver class, URL, user and password that series with a query load from. */
  public void setDatabase(String driver, String url, String user, String password) {
    this.driver = driver;
    this.url = url;
    this.user = user;
    this.password = password;
  }

  public void setBottomTitle(String text) {
    bottomAxis.text = text;
    invalidateLayout();
  }

  public void setLeftTitle(String text) {
    leftAxis.text = text;
    invalidateLayout();
  }

  public void setRightTitle(String text) {
    rightAxis.text = text;
    invalidateLayout();
  }

  /** Shows or hides the point labels of every serie. */
  public void setLabelsVisible(boolean visible) {
    // The flag is static, so this shows or hides labels in every graph, not just this one.
    ChartConfig.showLabels = visible;
    invalidateLayout();
  }

  public void setLabelPrefix(String prefix) {
    config.labelPrefix = prefix;
    invalidateLayout();
  }

  /** Lets the chart area be moved, or resized after a double-click, by dragging it. */
  public void setDragEnabled(boolean enabled) {
    dragEnabled = enabled;
  }

  public void setBackgroundImage(Image image) {
    backgroundImage = image;
    invalidateLayout();
  }

  public void setGradientColors(Color start, Color end) {
    gradientStart = start;
    gradientEnd = end;
    invalidateLayout();
  }

  public void refresh() {
    repaint();
  }

  void invalidateLayout() {
    // Sets the flag only; the setters that call it take effect on the next paint.
    dirty = true;
  }

  void recalculate() {
    imageDirty = backgroundImage != null;
  }

  /** Waits until the background image is loaded, so that it is drawn whole. */
  void redrawImage() {
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(backgroundImage, 0);
    try {
      // Blocks the calling thread until the image is loaded or the wait is interrupted.
      tracker.waitForAll();
    } catch (InterruptedException e) {
      // The interrupt status is set again so that callers can still see it.
      Thread.currentThread().interrupt();
    }
  }

  public void readXMLData(Reader reader) throws IOException {
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(reader), xmlDataHandler);
    } catch (SAXException e) {
      // Parser errors come out as IOException carrying only the message text.
      throw new IOException(e.getMessage());
    } catch (ParserConfigurationException e) {
      throw new IOException(e.getMessage());
    }
  }

  /** Paints the background: colour, then the gradient inside clipRect, then the image over computeBounds(). */
  public void paintComponent(Graphics g) {
    // The superclass fills the background colour first; the gradient and the image go over it.
    super.paintComponent(g);
    if (gradientStart != null && gradientEnd != null) {
      // Without clipRect the gradient covers the whole component, running from the top of r to its
      // bottom.
      Rectangle r = clipRect != null ? clipRect : new Rectangle(0, 0, getWidth(), getHeight());
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(new GradientPaint(r.x, r.y, gradientStart, r.x, r.y + r.height, gradientEnd));
      g2.fill(r);
      clipped = clipRect != null;
    }
    if (backgroundImage != null) {
      Rectangle r = computeBounds();
      g.drawImage(backgroundImage, r.x, r.y, r.width, r.height, this);
    }
  }

  protected void printComponent(Graphics g) {
    paintComponent(g);
    // printing is true only during the second paint, and finally clears it even when painting
    // throws.
    printing = true;
    try {
      paintComponent(g);
    } finally {
      printing = false;
    }
  }

  Rectangle computeBounds() {
    return new Rectangle(0, 0, getWidth(), getHeight());
  }

  void paintBuffer(Graphics g) {
    g.drawImage(buffer, 0, 0, null);
  }

  /** Copies the buffer into cachedImage and returns its Graphics, for what is painted on every call. */
  Graphics createBufferGraphics(Graphics g) {
    // The image is made again only when the component's size changed; createImage gives null while
    // the component is not displayable.
    if (cachedImage == null || cachedImage.getWidth(null) != getWidth() || cachedImage.getHeight(null) != getHeight()) {
      cachedImage = createImage(getWidth(), getHeight());
    }
    Graphics cached = cachedImage.getGraphics();
    // The buffer is copied first, so the layers painted on every call go over the chart without
    // touching buffer.
    cached.drawImage(buffer, 0, 0, null);
    return cached;
  }

  /** Paints the extras; nothing adds any yet. */
  void paintExtras(Graphics g) {
  }

  /** Paints the legends over the chart, all but the one being dragged. */
  void drawOverlay(Graphics g) {
    if (legends != null) {
      for (int i = 0; i < legends.size(); i++) {
        // The legend being dragged is left out here; paintLayers paints it at its moving position.
        if (!legendDragging || legends.elementAt(i) != pressedLegend) {
          ((Legend) legends.elementAt(i)).paint(g);
        }
      }
    }
  }

  /** Paints the point labels that the series queued on the text painter. */
  void drawSerieLayers(GenericGraph graph, Graphics g) {
    graph.textPainter.paintLabels(g);
  }

  /** Paints, on every call, the legend being dragged. */
  void paintLayers(Graphics g) {
    if (legendDragging) {
      // selectPressed sets pressedLegend whenever it sets legendDragging, so it is not null here.
      pressedLegend.paint(g);
    }
  }

  String[] formatLabels(double[] values) {
    String[] labels = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      // Double.toString ignores locale and pattern, so 2 prints as "2.0".
      labels[i] = Double.toString(values[i]);
    }
    return labels;
  }

  /**
   * Takes a mouse event that no serie took. A release ends the drag of the legend.
   * @return true if the event is on the legend.
   */
  boolean handleLegendMouse(Legend legend, MouseEvent event) {
    // Only a release on the legend that was pressed ends the drag; the return value still tells
    // whether the point lies inside it.
    if (event.getID() == MouseEvent.MOUSE_RELEASED && legendDragging && legend == pressedLegend) {
      legendDragging = false;
      invalidateLayout();
    }
    return legend.contains(event.getPoint());
  }

  /** On a press: takes the legend under the mouse for a drag, or else the serie whose point is pressed. */
  void selectPressed(MouseEvent event) {
    Point p = event.getPoint();
    // Cleared on every press, so nothing from an earlier press lingers.
    dragBlocked = false;
    pressedSerie = null;
    // Legends are searched before series, so a press on a legend drags it even over a point.
    for (int i = 0; legends != null && i < legends.size(); i++) {
      Legend legend = (Legend) legends.elementAt(i);
      if (legend.contains(p)) {
        pressedLegend = legend;
        legendDragging = true;
        // The offset keeps the grab point under the mouse: a press at (130, 40) on a legend at
        // (100, 30) gives (30, 10).
        legendOffsetX = p.x - legend.bounds.x;
        legendOffsetY = p.y - legend.bounds.y;
        invalidateLayout();
        return;
      }
    }
    for (int i = series.size() - 1; i >= 0; i--) {
      ScatterSerie serie = (ScatterSerie) series.elementAt(i);
      // Mode 1 records a press; the last added serie, drawn on top, is asked first.
      if (serie.selectPointAt(1, p.x, p.y)) {
        pressedSerie = serie;
        return;
      }
    }
  }

  /** Removes the hover label. */
  void clearHover() {
    textPainter.hoverText = null;
    // With both cleared, hoverLabelCount gives 0.
    textPainter.hitAreas[0] = null;
    repaint();
  }

  void serieTitleChanged() {
    invalidateLayout();
    repaint();
  }

  void serieValuesChanged() {
    invalidateLayout();
    repaint();
  }
}
