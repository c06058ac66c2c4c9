package com.torrerio.jetchart;

import java.util.EventListener;

/**
 * Receives the mouse events on the series of a graph.
 */
public interface SerieListener extends EventListener {
  void serieClicked(SerieEvent event);

  /**
   * AWT delivers the release before the click of the same press.
   */
  void serieReleased(SerieEvent event);

  void serieDragged(SerieEvent event);

  void mouseMoved(SerieEvent event);
}
