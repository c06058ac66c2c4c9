/*
 * Builds scatter series from SAX parse events. A serie start tag picks the serie class from its
 * type attribute, sets the title and any colour, and opens a fresh point list. Each point tag
 * appends an array of two numbers, or three for a bubble serie. The serie end tag copies the list
 * into a double[][] and adds the serie to the graph. The serie and points fields carry state
 * between callbacks, so a point is accepted only between a serie's start and end tags.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns XML into series of a ScatterGraph. Each serie element becomes one serie of its type (xy,
 * line or bubble) with its title and colour, and each of its point elements one point:
 *
 * <pre>
 * &lt;series&gt;
 *   &lt;serie type="bubble" title="Sales" color="#ff0000"&gt;
 *     &lt;point x="1" y="2" z="3"/&gt;
 *   &lt;/serie&gt;
 * &lt;/series&gt;
 * </pre>
 */
class ScatterXmlDataHandler extends DefaultHandler {
  private final ScatterGraph graph;
  private ScatterSerie serie;
  private Vector points;

  ScatterXmlDataHandler(ScatterGraph graph) {
    this.graph = graph;
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (qName.equals("serie")) {
      String type = attributes.getValue("type");
      if ("line".equals(type)) {
        serie = new XYLineSerie();
      } else if ("bubble".equals(type)) {
        serie = new BubbleSerie();
      } else if (type == null || type.equals("xy")) {
        serie = new XYSerie();
      } else {
        throw new SAXException("unknown serie type " + type);
      }
      serie.setTitle(attributes.getValue("title"));
      String color = attributes.getValue("color");
      if (color != null) {
        serie.setColor(Color.decode(color));
      }
      points = new Vector();
    } else if (qName.equals("point")) {
      if (serie == null) {
        throw new SAXException("point outside a serie");
      }
      boolean bubble = serie instanceof BubbleSerie;
      // A bubble point keeps z as its third value, so x=1 y=2 z=5 gives {1, 2, 5}; other series
      // ignore any z.
      double[] point = new double[bubble ? 3 : 2];
      point[0] = number(attributes, "x");
      point[1] = number(attributes, "y");
      if (bubble) {
        point[2] = number(attributes, "z");
      }
      points.addElement(point);
    }
  }

  public void endElement(String uri, String localName, String qName) {
    if (qName.equals("serie")) {
      double[][] values = new double[points.size()][];
      points.copyInto(values);
      serie.setMultipleValues(values);
      graph.addSerie(serie);
      // Clearing serie makes a later point outside any serie fail instead of joining the last one.
      serie = null;
    }
  }

  private static double number(Attributes attributes, String name) throws SAXException {
    String value = attributes.getValue(name);
    try {
      // A missing attribute gives NaN rather than an error; only text that Double.parseDouble
      // rejects raises one.
      return value == null ? Double.NaN : Double.parseDouble(value);
    } catch (NumberFormatException e) {
      throw new SAXException("point " + name + " is not a number: " + value);
    }
  }
}
