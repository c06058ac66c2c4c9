/*
 * Hosts a graph in an undecorated JFrame, shown so that the graph gets a real size from layout. It
 * lets tests paint the graph into a BufferedImage of that size and run changes, each through
 * invokeAndWait on the event thread, so a call returns only after the work is done. The at and
 * hasDark helpers read pixels back from such images.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Shows a graph in a real window and paints it into an image on the event thread. */
class GraphWindow {
  final JFrame frame = new JFrame();
  final ScatterGraph graph;

  GraphWindow(final ScatterGraph graph, final int width, final int height) throws Exception {
    this.graph = graph;
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame.setUndecorated(true);
        frame.getContentPane().add(graph);
        frame.setSize(width, height);
        frame.setVisible(true);
      }
    });
  }

  BufferedImage paint() throws Exception {
    // The image takes the graph's size as set by the frame's layout.
    final BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        Graphics g = image.getGraphics();
        graph.paint(g);
        g.dispose();
      }
    });
    return image;
  }

  void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  void close() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        frame.dispose();
      }
    });
  }

  static Color at(BufferedImage image, int x, int y) {
    return new Color(image.getRGB(x, y));
  }

  /** @return true if a pixel of the rectangle is dark, as text and lines are */
  static boolean hasDark(BufferedImage image, Rectangle r) {
    for (int x = r.x; x < r.x + r.width; x++) {
      for (int y = r.y; y < r.y + r.height; y++) {
        Color c = at(image, x, y);
        // Dark means the sum of red, green and blue is below 200. Black (0) counts as dark, but
        // mid grey, 128 each for a sum of 384, does not.
        if (c.getRed() + c.getGreen() + c.getBlue() < 200) {
          return true;
        }
      }
    }
    return false;
  }
}
