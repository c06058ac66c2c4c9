package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draw XY Line Serie: if requested you get line and marker (point) solid, open square, etc.
 */
public class XYLineSerie
    extends ScatterSerie {

  private int thickness = 1;

  boolean marksEnabled = true;
  /**-Legend appearance constants: used by legendStyle variable*/
 /**-Solid square legend: default*/
 static public final int SOLID_SQUARE_LEGEND = 0;
 /**-The legend shape looks like mark used in the Chart*/
 static public final int MARK_SHAPE_LEGEND = 1;
 
 /**-legendStyle could be: SOLID_SQUARE_LEGEND/MARK_SHAPE_LEGEND*/
 int legendStyle;
  /**-Declaration for marks color in the XY chart*/
 Color marksColor = Color.black;
 /**-Mark appearance constants: used by marksStyle variable*/
 /**-Filled square: default*/
 static public final int SOLID_SQUARE_MARK = 0;
 /**-Empty square*/
 static public final int EMPTY_SQUARE_MARK = 1;
 /**-Filled triangle*/
 static public final int SOLID_TRIANGLE_MARK = 2;
 /**-Empty triangle*/
 static public final int EMPTY_TRIANGLE_MARK = 3;
 /**-Filled diamond*/
 static public final int SOLID_DIAMOND_MARK = 4;
 /**-Empty diamond*/
 static public final int EMPTY_DIAMOND_MARK = 5;
 /**-Filled circle*/
 static public final int SOLID_CIRCLE_MARK = 6;
 /**-Empty circle*/
 static public final int EMPTY_CIRCLE_MARK = 7;
 /**-Cross*/
 static public final int X_MARK = 8;

 /**-marksStyle is related to marks for the serie*/
 int marksStyle;


  public XYLineSerie() {
  }

  public XYLineSerie(double[][] data) {
    super(data);
  }

  public XYLineSerie(double[][] data, String title) {
    super(data, title);
  }


  /**-Sets the line thickness (in pixels)*/
  public void setThickness(int thickness) {
    if (thickness < 1) thickness = 1;
    this.thickness = thickness;
  }
  
  /**-Sets the marks enabling or not. When enabled the marksColor and marksStyle are used,
   * when disabled no marks are drawn*/
  public void setMarksEnabled(boolean marksEnabled) {
    this.marksEnabled = marksEnabled;
  }

  /**-Set color for marks shown in the chart. Note, when marks are disabled this color is not used*/
  public void setMarksColor(Color value) {
    marksColor = value;
  }
  
  /**-Set style for marks showed in the charting area*/
  public void setMarksStyle(int value) {
    if ((value < 0) || (value > X_MARK)) value = SOLID_SQUARE_MARK;
    marksStyle = value;
  }
  
  /**-Set legend style: look of the legend. By default is fill color square*/
  public void setLegendStyle(int value) {
    if ((value < 0) || (value > MARK_SHAPE_LEGEND)) value = SOLID_SQUARE_LEGEND;
    legendStyle = value;
  }

  void drawSerie(Graphics g) {
    super.drawSerie(g);
    /* Draw Marks */
    drawMarks();
    if (chartConfig.showLabels) drawLabels();
  }

  void drawMarks() {
    /* Draw a mark on every defined point */
    for (int i = 0; i < screenX.length; i++) {
      /* Verify if the dot is defined */
      double[] row = values[i];
      if (row == null) continue;
      /* A point with any undefined value gets no mark */
      boolean undefined = false;
      for (int j = 0; j < row.length; j++) {
        if (Double.isNaN(row[j])) {
          undefined = true;
          break;
        }
      }
      if (undefined) continue;
      if (!marksEnabled) continue;
        
      drawMark(graphics, textPainter, marksStyle, marksColor, screenX[i], screenY[i]);
    }
   }

  /** Draws one mark of the given style centred on x, y; the legend draws its marks through it too. */
  static void drawMark(Graphics g, TextPainter painter, int style, Color color, int x, int y) {
      g.setColor(color);
         switch (style) {
           /**-Solid square*/
           case SOLID_SQUARE_MARK:
             painter.addFilledRect(x - 3, y - 3, 7, 7, color);
             g.fillRect(x - 3, y - 3, 7, 7);
             break;
           /**-Empty square*/
           case EMPTY_SQUARE_MARK:
             painter.addRect(x - 3, y - 3, 7, 7, color);
             g.drawRect(x - 3, y - 3, 7, 7);
             break;
           /**-Solid or Empty Triangle*/
           case SOLID_TRIANGLE_MARK:
           case EMPTY_TRIANGLE_MARK:
             int xpoints[] = {x - 5, x, x + 5};
             int ypoints[] = {y + 5, y - 4, y + 5};
             switch (style) {
               case SOLID_TRIANGLE_MARK:
                 g.fillPolygon(xpoints, ypoints, xpoints.length);
                 break;
               case EMPTY_TRIANGLE_MARK:
                 g.drawPolygon(xpoints, ypoints, xpoints.length);
                 break;
             }
           break;
           /**-Solid or Empty diamond*/
           case SOLID_DIAMOND_MARK:
           case EMPTY_DIAMOND_MARK:
             xpoints = new int[] {x - 5, x, x + 5,
                         x, x - 5};
             ypoints = new int[] {y, y - 5, y, y + 5,
                         y};
             switch (style) {
               case SOLID_DIAMOND_MARK:
                 g.fillPolygon(xpoints, ypoints, xpoints.length);
                 break;
               case EMPTY_DIAMOND_MARK:
                 g.drawPolygon(xpoints, ypoints, xpoints.length);
                 break;
             }
           break;
           /**-Filled circle*/
           case SOLID_CIRCLE_MARK:
             g.fillOval(x - 4, y - 4, 9, 9);
             break;
           /**-Empty circle*/
           case EMPTY_CIRCLE_MARK:
             g.drawOval(x - 4, y - 4, 9, 9);
             break;
           /**-Cross*/
           case X_MARK:
            g.drawLine(x - 3, y - 3, x + 3, y + 3);
            g.drawLine(x + 3, y - 3, x - 3, y + 3);
            break;
           default:
             break;
         }
  }

  void drawData() {
    /* Select stroke type */
    chartConfig.lineDrawer.initStroke();
    chartConfig.lineDrawer.applyStroke();
    /* Draw lines between consecutive points */
    for (int i = 0; i < screenX.length; i++) {
      /* If value(x, y) is undefined: do not draw it */
      if (hasNaNAt(i)) continue;
      /* Draw the serie line */
      graphics.setColor(color);
      /* Lines thicker than one pixel are drawn by the line drawer */
      if (thickness == 1) {
        /* Last point: there is no next point to connect */
        if (i == screenX.length - 1) break;
        graphics.drawLine(screenX[i], screenY[i], screenX[i + 1], screenY[i + 1]);
      }
      else {
        /* Last point: there is no next point to connect */
        if (i == screenX.length - 1) break;
        if (screenX[i] <= screenX[i + 1]) chartConfig.lineDrawer.drawThickLine(graphics, screenX[i], screenY[i], screenX[i + 1], screenY[i + 1], thickness, false);
        else chartConfig.lineDrawer.drawThickLine(graphics, screenX[i + 1], screenY[i + 1], screenX[i], screenY[i], thickness, false);
      }
    }
  }

  /* Verify if the value(x, y) or the next one is undefined (NaN) */
  private boolean hasNaNAt(int index) {
    boolean found = false;
    double[] rows = values[index];
    if (rows == null) return true;
    for (int i = 0; i < rows.length; i++) {
      if (Double.isNaN(rows[i])) found = true;
    }
    /* Verify the value at index + 1 */
    if (index + 1 < values.length) {
      rows = values[index + 1];
      for (int i = 0; i < rows.length; i++) {
        if (Double.isNaN(rows[i])) found = true;
      }
    }
    return found;
  }
}
