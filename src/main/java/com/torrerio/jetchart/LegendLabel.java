package com.torrerio.jetchart;

/**
 * The text of one legend entry.
 */
class LegendLabel {
  String text;

  /**
   * The legend measures and draws the text, so it must not be null.
   */
  LegendLabel(String text) {
    this.text = text;
  }
}
