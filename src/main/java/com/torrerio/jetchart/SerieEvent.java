package com.torrerio.jetchart;

import java.util.EventObject;

/**
 * A mouse event on a serie of a graph: the serie, the index of its point under the mouse (-1 for
 * none), the mouse position and the click count.
 */
public class SerieEvent extends EventObject {
  private final ScatterSerie serie;
  private final int pointIndex;
  private final int x;
  private final int y;
  private final int clickCount;

  /**
   * x and y are copied from the mouse event; pointIndex is -1 when no point is under the mouse.
   */
  public SerieEvent(GenericGraph graph, ScatterSerie serie, int pointIndex, boolean consumed, int x, int y, int clickCount) {
    // The graph is the event source, returned by getSource.
    super(graph);
    this.serie = serie;
    this.pointIndex = pointIndex;
    this.x = x;
    this.y = y;
    this.clickCount = clickCount;
  }

  public ScatterSerie getSerie() {
    return serie;
  }

  public int getPointIndex() {
    return pointIndex;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getClickCount() {
    return clickCount;
  }
}
