/*
 * Holds a scatter series of X/Y points and turns them into screen pixels, hit rectangles, labels
 * and image-map text for the chart it is attached to. drawSerie maps each row through the graph
 * layout into screenX/screenY, then builds small hit rectangles around them and hands painting to
 * a subclass's drawData. selectPointAt and formatSerieMap read those same rectangles afterwards,
 * so they rely on a prior draw. Rows containing NaN get no hit area, selection or label. setGraph
 * must be called before drawing, because drawing reads the graph's layout, dirty flag and config.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * Represents the data used in a Scatter chart.
 */
public abstract class ScatterSerie extends AbstractSerie { 
  String     title  = "";
  /**
   * Refers to the same array as the inherited values after construction or setMultipleValues.
   */
  double[][] multipleValues;
  /**
   * Set only by loadFromDatabase; it stays null when the query returns no rows.
   */
  double[][] loadedValues;

  int stepCount;
  int selectedIndex;
  
  Color       color        = Color.lightGray;
  
  /**
   * Pixel coordinates parallel to values, index for index; they are refilled only while the graph
   * is dirty.
   */
  int[]       screenX;
  int[]       screenY;
  
  /**
   * One prefix per coordinate: index 0 for X, index 1 for Y.
   */
  String[] toolTips      = {decode( "" ),decode( "" )};
  String[] valuesFormats = {decode( "" ),decode( "" )};
  
  RegressionLine regressionLine;
      
  ScatterGraph graph;

  
  ScatterSerie() {
  }

  /**
   * Both the inherited values and multipleValues end up referring to the array passed in.
   */
  ScatterSerie( double[][] values ) {
	this.values         = values;
    this.multipleValues = values;
  }
  
  ScatterSerie( double[][] values, String title ) {
	this( values );
    // A null title is stored as an empty string, so later concatenations never produce the text
    // "null".
    if( title == null )
      title = "";
    this.title = title;
  }
  
  /**
   * Sets the values of the serie. Column 0 of each row holds the X value, column 1 the Y value.
   * @param newValues a double[][] of doubles, containing the values.
   */
  public void setMultipleValues( double[][] newValues ) {
    // When attached, the update holds the graph's monitor, so it cannot interleave with other code
    // that locks the same graph.
    if( graph != null )
	  synchronized( graph ){
		updateValues( newValues );
	  } 
	else
	  updateValues( newValues );
  }
  
  /**
   * Sets the name of the serie.
   *
   * @param newTitle a String, representing the name of the serie.
   */
  public void setTitle( String newTitle ) {
    if( newTitle == null )
      newTitle = "";
    // Null is normalised to an empty string, the flag is raised and the graph is told that the
    // title changed.
    title = newTitle;
    changed = true;
    if( graph != null )
      graph.serieTitleChanged();
  }
  
  /**
   * Sets the color representing the serie.
   *
   * @param newColor a Color, representing the color of the serie.
   */
  public void setColor( Color newColor ) {
    // Only raises the changed flag; unlike setTitle, it does not notify the graph.
    color = newColor;
    changed = true;
  }

  /**
   * Gets the color representing the serie. 
   * @return a Color, representing the color of the serie.
   */
  public Color getColor() {
    return color;
  }  
  
  /**
   * Sets the tool tip for each series coordinate.
   *
   * @param texts an array of String, containing tool texts.
   */
  public void setToolTipText( String[] texts ) {
    // Copies at most toolTips.length entries, and null entries keep their previous prefix. For
    // example, {"X=", null, "Z="} replaces only the X prefix.
    if( texts != null )
      for (int i=0; i<texts.length; i++){
        if( i < toolTips.length && texts[i] != null )
          toolTips[i] = texts[i];
      }
  }

  /**
   * Sets the patterns used to format each coordinate in the point labels.
   *
   * @param patterns an array of String, containing the patterns.
   */
  public void setValuesFormat( String[] patterns ) {
    // The array is stored as given; drawLabels accepts null here and then prints the raw doubles.
    valuesFormats = patterns;
  }
  
  /**
   * Uses the hit rectangles from the most recent drawSerie call, and passes the areaShape array on
   * as the per-point labels.
   */
  public String getSerieMap( String[] areaShape, int mapName, String labelSuffix ) {
    return formatSerieMap( hitAreas, areaShape, mapName, labelSuffix );
  }
  
  /**
   * Returns the regression line of the serie, creating it on first use.
   * @return a RegressionLine object.  
   */
  public RegressionLine getRegressionLine() {
    // Created lazily on first use, so repeated calls return the same instance until
    // removeRegressionLine clears it.
    if( regressionLine == null )
      regressionLine = new RegressionLine();
    return regressionLine;
  }

  /**
   * Removes the regression line. 
   */
  public void removeRegressionLine() {
    regressionLine = null;
  }
  
  String[] getValuesFormats() {
    return valuesFormats;
  }

  String[] getToolTips() {
    return toolTips;
  }

  /**
   * Builds one entry per non-null shape, in index order. Each entry lists the X and Y values, each
   * preceded by its tool-tip prefix and followed by a space, then places the rectangle corners in
   * the format chosen by mapName. Any mapName other than 0, 1 or 2 yields an empty string.
   */
  String formatSerieMap( Shape[] areaShapes, String[] labels, int mapName, String labelSuffix ) {
    String map    = "";
    int    i      = 0;
    String suffix  = "";

    if( labelSuffix != null )
      suffix = (decode( "" )) + labelSuffix + "";
      
    DecimalFormat format  = null;
    NumberFormat numberFormat   = NumberFormat.getInstance( Locale.getDefault() );
    
    // The inherited numberPattern is applied to a default-locale DecimalFormat. Without a pattern,
    // or when the platform format is not a DecimalFormat, the values are printed with plain
    // double-to-string conversion.
    if( numberPattern != null && numberFormat instanceof DecimalFormat ) {
      format = (DecimalFormat)numberFormat;
      format.applyPattern( numberPattern );
    }
    
    for (int s=0; s<areaShapes.length; s++){
      Shape shape = areaShapes[s];
      // Null shapes mark NaN points or images that were never placed, and they add nothing to the
      // map.
      if( shape == null ) continue;
      i = s; 
      String valueText = "";
      double[] point = values[s];

      // only the X and Y coordinates are listed
      for (int j=0; j<2; j++){
        if( format != null )
          valueText += toolTips[j] + format.format( point[j] ) + " ";
        else
          valueText += toolTips[j] + point[j] + " ";
      }
          
        String prefix = "";
        String configPrefix     = graph.config.labelPrefix;
        if( configPrefix != null ) prefix = graph.config.labelPrefix;

        String labelText = "";
        // Falls back to an empty label when no labels are given or the index lies beyond them.
        String label = labels != null && i < labels.length ? labels[i] : "";

        if( labels != null && s < labels.length ) {
          labelText = labels == null ? "" : (decode( "" )) + labels[i] + "" + suffix ;
        }
        String valuesEntry     = (decode( "" )) + prefix + valueText + "";
        String valuesTitle     = (decode( "" )) + prefix + valueText + 
        (decode( "" )) + 
        (decode( "" ));
        
      // Create MAP section
      String area = "";  
      // Shapes are assumed to be Rectangles. For x=10, y=20, width=5, height=5 the corners are
      // (10,20) and (15,25).
      Rectangle rect   = (Rectangle)shape;
      int x0         = rect.x;
      int y0         = rect.y;
      int x1         = rect.x + rect.width;
      int y1         = rect.y + rect.height;
      
      if( mapName == 0 ) {
	 	area = (decode( "" )) + Integer.toString( x0 ) + "" +
                       Integer.toString( y0 ) + "" + 
			           Integer.toString( x1 ) + "" +
			           Integer.toString( y1 ) + "" + 
			           labelText + 
		               valuesTitle + 
                      valuesEntry + 
                      (decode( "" ));
        map = map+area;
      }
        
      else if( mapName == 1 ){
        area = (decode( "" )) + label + " " + Integer.toString( x0 ) + "" +
                       Integer.toString( y0 ) + " " + 
			           Integer.toString( x1 ) + "" +
			           Integer.toString( y1 ) + "\n";
        map = map+area;    
      }

      else if( mapName == 2 ) {
        area = (decode( "" )) + Integer.toString( x0 ) + "" +
                       Integer.toString( y0 ) + (decode( "" )) + 
			           Integer.toString( x1 ) + "" +
			           Integer.toString( y1 ) + (decode( "" )) + 
			           label + "\n";
	    map = map+area;
      }
    }
    return map;
  }

  private void updateValues( double[][] newValues ) {
    // The superclass is updated before the local reference and before the graph is notified, so
    // serieValuesChanged sees the new data.
    super.setMultipleValues( newValues );
    multipleValues = newValues;
    if( graph != null )
      graph.serieValuesChanged();
  }

  /**
   * mode 0 selects the labelled point, 1 the pressed point and 2 the hovered point. The matching
   * index is reset to -1 first, so a miss clears any previous selection. The first hit in index
   * order wins.
   */
  boolean selectPointAt( int mode, int x, int y ) {
    if( values == null ) 
      return false; 

    if( mode == 0 )  
      labelPoint = -1;
    else if( mode == 1 )
      pressedPoint = -1;
    else if( mode == 2 )
      hoverPoint = -1;

    boolean hit = false;
    
    points:
    for (int i=0; i<values.length; i++){
      double[] point = values[i];
      // points with a missing coordinate cannot be hit
      for (int j=0; j<point.length; j++){
        // Checked before hitAreas is read, because buildHitAreas leaves the slot of a NaN row
        // null.
        if( Double.isNaN( point[j] ) ) {
          continue points;
        }
      }
      
      hit = ((Rectangle)hitAreas[i]).contains( x, y ); 
      
      if( hit ){
        switch( mode ) {
          case 0: 
            labelPoint = i;
            break;
          case 1: 
            pressedPoint = i;
            break;
          case 2: 
            hoverPoint = i;
        }
        return hit; 
      }
    }
    return hit;
  }

  double[] getSelectedValues() {
    return values[labelPoint];
  }
  
  void drawSerie( Graphics g ) {
    graphics =  g;
    LayoutBase layout = graph.layout;
    
    // Screen positions are recomputed only when the graph is dirty; otherwise the positions from
    // the previous draw are reused. X spans the plot area, while Y spans the axis area.
    if( graph.dirty ) {
      screenX = new int[values.length];
      screenY = new int[values.length];

      Rectangle plotRect = layout.plotArea;
      Rectangle axisRect = layout.axisArea;
      
      for (int i=0; i<screenX.length; i++){
        screenX[i] = layout.valueToPixel( 0, plotRect.x, plotRect.x + plotRect.width,  values[i][0], graph.xScale );
        screenY[i] = layout.valueToPixel( 1, axisRect.y, axisRect.y + axisRect.height, values[i][1], graph.yScale );
      }
    }
    // Hit areas are rebuilt on every draw, after the positions and before drawData paints.
    buildHitAreas();
    drawData();
  }
  
  abstract void drawData();

  void drawLabels() {
    DecimalFormat format = null;

    // Returns early only when there are no labels and labels are switched off; otherwise each
    // point is still visited, but nothing is drawn unless showLabels and labelsEnabled both hold.
    if( labels == null && !graph.config.showLabels ) return;

    NumberFormat numberFormat = NumberFormat.getInstance(); 
    
    if( numberFormat instanceof DecimalFormat && valuesFormats != null ) {
      format = (DecimalFormat)numberFormat;
    }
    
    for (int i=0; i<values.length; i++){
      // a point with a NaN coordinate is not drawn, so it gets no label
      if( hasNaN( i ) ) continue;
      String label = null;
      if( labels != null && i < labels.length ) {
        label = labels[i];
      }
      String label_xy = "";
      if( graph.config.showLabels && labelsEnabled) {
        if( pointLabels != null && i < pointLabels.length && pointLabels[i] != null )
          label_xy = pointLabels[i];
        else {
          // With prefixes "X=" and "Y=", no patterns and the point (1.5, 2), this builds "X=1.5
          // Y=2.0", with no trailing space after the last coordinate.
          for (int j=0; j<values[i].length; j++){
            String toolTip = "";
            if( j < toolTips.length ) {
               toolTip = toolTips[j];
            } 
            
            String text = toolTip;
            boolean hasPattern = false;
            if( format != null && j < valuesFormats.length && valuesFormats[j] != null ) {
              hasPattern = true;
              // The single shared format is re-patterned for each coordinate that has its own
              // pattern.
              format.applyPattern( valuesFormats[j] );
            }
     
            if( hasPattern )
              text += format.format( values[i][j] );
            else
              text += Double.toString( values[i][j] );
            
            label_xy = label_xy + text;   
            if( j < values[i].length - 1 )
              label_xy += " ";
          }
          String prefix = graph.config.labelPrefix;
          if( prefix == null )
            prefix = "";
          // The configured label prefix is prepended only to generated text, never to an explicit
          // point label.
          label_xy = prefix + label_xy;
        }
        drawLabel(graphics, label, label_xy, i);
      }
    }
  }
  
  void drawLabel( Graphics g, String label, String text, int i ) {
    // The text is anchored one pixel up and left of the point's pixel position.
    textPainter.drawText( label, text, screenX[i]-1, screenY[i]-1, 3, 3 );
    g.drawRect(0,0,1,1);
  }

  void buildHitAreas() {
    // Each point gets a 5x5 box starting two pixels up and left of it, so a point at (100,50) is
    // hit for x from 98 to 102 and y from 48 to 52. When noHitAreas is set, every slot stays null.
    hitAreas = new Rectangle[screenX.length];
    if( !graph.noHitAreas ) {
      for (int i=0; i<screenX.length; i++){
        if( !hasNaN( i ) ) hitAreas[i] = new Rectangle( screenX[i] - 2,screenY[i] - 2,5,5);
      }
    }
  }

  void setGraph( GenericGraph genericGraph ) {
    graph = (ScatterGraph)genericGraph;
  }
  
  String getSelectedLabel() {
    String label = null;

    // Returns null when there are no point labels or when labelPoint lies beyond them.
    if( pointLabels != null && labelPoint < pointLabels.length ) {
      label = pointLabels[labelPoint];
    }
    return label;
  }
  
  void loadFromDatabase( GenericGraph source ) throws SQLException, ClassNotFoundException{
    Connection    connection = null;
    Statement statement = null;
    
    try {
      // The driver class, URL and credentials come from the graph, while the SQL text is the
      // inherited query.
      Class.forName( source.driver );
      connection = DriverManager.getConnection( source.url, source.user, source.password );
      // create a Statement class to execute the SQL statement
      statement = connection.createStatement();  
      ResultSet resultSet = statement.executeQuery( query ); 
      ResultSetMetaData metaData = resultSet.getMetaData();

      // Exactly two columns are required: column 1 is read as X and column 2 as Y, and an SQL NULL
      // is read as 0.
      if( metaData.getColumnCount() != 2 )
      throw new SQLException( (decode( "" )));
      
      Vector v_X  = new Vector();
      Vector v_Y  = new Vector();

      while( resultSet.next() ) {
        v_X.addElement( new Double( resultSet.getDouble( 1 ) ) );
        v_Y.addElement( new Double( resultSet.getDouble( 2 ) ) );
      }
      
      // Zero rows leave values null rather than an empty array.
      values = null;
      if( v_X.size() != 0 ){
        values = new double[v_X.size()][2];
        for (int i=0; i<v_X.size(); i++){
          values[i][0] = ((Double)v_X.elementAt( i )).doubleValue();
          values[i][1] = ((Double)v_Y.elementAt( i )).doubleValue();
        }  
      }
      loadedValues = values;
    } finally {
      // Closes the statement before the connection and ignores errors raised while closing, so
      // they cannot hide an exception from the try block.
      try {
        if( statement != null ) statement.close();
        if( connection != null ) connection.close();
      } catch( SQLException se ) {}
    }
  }

  /**
   * Scans the whole row and reports true if any coordinate is NaN.
   */
  boolean hasNaN( int row ){
    boolean found    = false;
    double[] point = values[row];

    for (int i=0; i<point.length; i++){
      if( Double.isNaN( point[i] ) ){
        found = true;
      }
    }
    return found;
  }

  protected void finalize() throws Throwable  {
    regressionLine = null;
    multipleValues = null;
    loadedValues   = null;
    color          = null;
    screenX        = null;
    screenY        = null;
    toolTips       = null;
    valuesFormats  = null;
    graph          = null;
    super.finalize();
  }

  /**
   * Each character is XORed with a key that cycles every five positions. The length is unchanged,
   * and applying the method twice restores the input.
   */
  private static String decode( String s ) {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int i = 0;
    while( i < length ) {
      int key;
      switch( i % 5 ) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 63;
          break;
        case 2:
          key = 33;
          break;
        case 3:
          key = 42;
          break;
        default:
          key = 78;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    return new String( chars );
  }
}
