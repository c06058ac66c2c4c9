package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * Paints the texts of a graph above its series: the point labels and quadrant titles queued while
 * the chart is drawn, and the hover label. It keeps the marks the series record, so that it can
 * paint them again over the labels and no label hides a point.
 */
class TextPainter {
  /** the painter of the graph laid out last, which the static calls reach */
  static TextPainter current;

  /** [0] the bounds of the hover label */
  Shape[] hitAreas = new Shape[1];
  /** 2: the hover label shows the values as formatLabels gives them */
  int labelFormat;
  boolean needsPaint;
  String[] hoverText;
  Color hoverColor;
  Font font = new Font("Dialog", Font.PLAIN, 10);
  private final Vector texts = new Vector();
  private final Vector marks = new Vector();

  /** A queued text: left aligned at x, or right aligned when right is set. */
  private static class Text {
    String text;
    int x;
    int y;
    Font font;
    Color color;
    boolean right;
  }

  /** A recorded mark: its shape, colour, and whether it is filled. */
  private static class Mark {
    Shape shape;
    Color color;
    boolean filled;
  }

  void layout(GenericGraph graph) {
    // The static drawText calls reach whichever painter was laid out last; before any layout,
    // current is null and they fail.
    current = this;
    // Texts and marks left from a paint that never reached paintLabels are dropped here.
    texts.removeAllElements();
    marks.removeAllElements();
  }

  /** Shows the hover label, one line a text, right of and above x, y, framed in the colour c (black for null). */
  void drawText(String[] lines, int x, int y, Color c) {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    int width = 0;
    for (int i = 0; i < lines.length; i++) {
      width = Math.max(width, fm.stringWidth(lines[i]));
    }
    hoverText = lines;
    hoverColor = c == null ? Color.black : c;
    // The box starts 10 px right of x, with 3 px padding each side, and ends at y. Example: x 100,
    // y 50, line height 12, two lines, widest 40 give the box 110, 22, 46, 28.
    hitAreas[0] = new Rectangle(x + 10, y - 4 - fm.getHeight() * lines.length, width + 6, fm.getHeight() * lines.length + 4);
  }

  /** Queues the label of the point whose box is x, y, w, h, right of it: "label text". */
  void drawText(String label, String text, int x, int y, int w, int h) {
    // The baseline sits at the box's bottom, 3 px right of its right edge; a null label leaves the
    // text alone.
    queue(label == null ? text : label + " " + text, x + w + 3, y + h, font, Color.black, false);
  }

  /** Queues a title right aligned at x. */
  static void drawText(String title, int x, int y, Font font, Color color) {
    current.queue(title, x, y, font, color, true);
  }

  /** Queues the label of the bubble of radius r centred on x, y, right of it. */
  static void drawText(String name, String text, int x, int y, int r) {
    // With a zero-size box, the text starts at x + r + 3 with its baseline at y.
    current.drawText(name, text, x + r, y, 0, 0);
  }

  private void queue(String text, int x, int y, Font font, Color color, boolean right) {
    Text t = new Text();
    t.text = text;
    t.x = x;
    t.y = y;
    t.font = font;
    t.color = color;
    t.right = right;
    texts.addElement(t);
    // Set until paintLabels paints and empties the queue.
    needsPaint = true;
  }

  void addFilledRect(int x, int y, int w, int h, Color c) {
    record(new Rectangle(x, y, w, h), c, true);
  }

  void addRect(int x, int y, int w, int h, Color c) {
    record(new Rectangle(x, y, w, h), c, false);
  }

  void addPolygon(int[] xs, int[] ys, boolean filled, Color c) {
    record(new Polygon(xs, ys, xs.length), c, filled);
  }

  void addLine(int x1, int y1, int x2, int y2, int thickness, Color c) {
    record(new Line2D.Float(x1, y1, x2, y2), c, false);
  }

  private void record(Shape shape, Color c, boolean filled) {
    Mark m = new Mark();
    m.shape = shape;
    m.color = c;
    m.filled = filled;
    marks.addElement(m);
  }

  /** Paints the queued texts, then the recorded marks over them, and empties both queues. */
  void paintLabels(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    for (int i = 0; i < texts.size(); i++) {
      Text t = (Text) texts.elementAt(i);
      g.setFont(t.font);
      g.setColor(t.color);
      // A right-aligned text is measured in its own font, just set on g, so it ends at t.x.
      g.drawString(t.text, t.right ? t.x - g.getFontMetrics().stringWidth(t.text) : t.x, t.y);
    }
    // Marks are painted again only when some text was painted, since only a label can cover them.
    for (int i = 0; i < marks.size() && texts.size() > 0; i++) {
      Mark m = (Mark) marks.elementAt(i);
      g2.setColor(m.color);
      if (m.filled) {
        g2.fill(m.shape);
      } else {
        g2.draw(m.shape);
      }
    }
    texts.removeAllElements();
    marks.removeAllElements();
    needsPaint = false;
  }

  /** Paints the hover label. */
  void paint(Graphics g) {
    Rectangle r = (Rectangle) hitAreas[0];
    // The label shows only while both the box and the lines are set.
    if (r == null || hoverText == null) {
      return;
    }
    g.setColor(new Color(255, 255, 225));
    g.fillRect(r.x, r.y, r.width, r.height);
    g.setColor(hoverColor);
    g.drawRect(r.x, r.y, r.width, r.height);
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    for (int i = 0; i < hoverText.length; i++) {
      // The first baseline is the ascent plus 2 px below the top; each further line is one font
      // height lower.
      g.drawString(hoverText[i], r.x + 3, r.y + 2 + fm.getAscent() + i * fm.getHeight());
    }
  }
}
