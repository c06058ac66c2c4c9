package com.torrerio.jetchart;

/**
 * Keeps the hover switches of the graph registered with it; the graph's mouse listener reads them
 * on every move.
 */
class EventManager {
  GenericGraph graph;
  /** hover labels are shown */
  boolean hoverEnabled = true;
  /** while set, a move clears the hover label instead of drawing one; a press resumes */
  boolean hoverPaused;

  void register(GenericGraph graph) {
    // hoverLabelCount reads the graph's text painter, so register must come first.
    this.graph = graph;
  }

  /**
   * @return the number of hover labels on screen, 0 or 1: the text painter paints one only with
   *         both its text and its bounds
   */
  int hoverLabelCount() {
    return graph.textPainter.hoverText == null || graph.textPainter.hitAreas[0] == null ? 0 : 1;
  }

  void resume() {
    hoverPaused = false;
  }
}
