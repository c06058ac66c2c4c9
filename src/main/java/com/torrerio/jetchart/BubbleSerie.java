/*
 * Draws a scatter serie as bubbles whose diameter scales with each point's third value, and
 * supports hit testing and outline text for those bubbles. drawSerie first turns each z value into
 * a pixel diameter, either against this serie's own largest z and maxDiameter or against the
 * static values shared by every bubble serie when the scope is ALL_SERIES. drawData, drawLabel,
 * selectPointAt and getSerieMap then read that diameters array together with the inherited screenX
 * and screenY. loadFromDatabase can fill the values from a three-column query beforehand. The
 * scope, the shared largest z and the shared diameter limit are static, so they apply across all
 * instances at once.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

public class BubbleSerie extends ScatterSerie {
    /**
     * If you set <b>maxZValueScope</b> of BubbleSerie to BubbleSerie.SERIES,
     * the size of each bubble in this serie will be determined by the
     * biggest Z value in this serie. Then you can render bubbles in different
     * series with different size scope.
     */
    public static final int SERIES = 0;

    /**
     * If you set <b>maxZValueScope</b> of BubbleSerie to BubbleSerie.ALL_SERIES,
     * the size of each bubble in every serie will be determined by the biggest
     * Z value in all series. You can render bubbles in all series with same size scope.
     */
    public static final int ALL_SERIES = 1;

    /**
     * Pixel diameter of each point, index-aligned with values, screenX and screenY; rebuilt on
     * each drawSerie call, and points with a missing value keep 0.
     */
    private int[] diameters;
    int maxDiameter = 50;
    /**
     * Diameter limit used instead of maxDiameter when the scope is ALL_SERIES; static, so there is
     * one value for every bubble serie.
     */
    static int allSeriesMaxDiameter;
    private boolean borderEnabled;
    private Color borderColor = Color.black;
    private int borderThickness = 1;
    private boolean opacityEnabled = true;
    private boolean centerPointEnabled;
    private Color centerPointColor = Color.black;
    /**
     * Largest z across all series, used as the divisor under ALL_SERIES; shared by every instance.
     */
    static double maxZValue;
    /**
     * Holds SERIES or ALL_SERIES; static, so setting it through one serie changes the scaling of
     * every bubble serie.
     */
    static int zValueScope;
    /** 1 once a graph holds a bubble serie: the layout then computes the largest z and diameter */
    static int isBubble;

    public BubbleSerie() {
        // One tooltip prefix and one value format per column (x, y, z); buildLabelText reads
        // toolTips[0] to [2] in front of each value.
        toolTips = new String[] { decryptString(""),
                decryptString(""),
                decryptString("") };
        valuesFormats = new String[] { decryptString(""),
                decryptString(""),
                decryptString("") };
    }

    public BubbleSerie(double[][] values) {
        super(values);
        toolTips = new String[] { decryptString(""),
                decryptString(""),
                decryptString("") };
        valuesFormats = new String[] { decryptString(""),
                decryptString(""),
                decryptString("") };
    }

    public BubbleSerie(double[][] values, String txt) {
        super(values, txt);
        toolTips = new String[] { decryptString(""),
                decryptString(""),
                decryptString("") };
        valuesFormats = new String[] { decryptString(""),
                decryptString(""),
                decryptString("") };
    }

    /**
     * As we know, the bubble shape in a bubble serie will correspond to three 
     * datas of every point. But diameter can not be smaller than 1. Or you 
     * can not see it. This method gives the upper bound of every bubble.
     * 
     * <br>By default, it is set to 50.
     * 
     * @param value the maximum diameter in pixels.
     */
    public void setMaxDiameter(int value) {
        // Values below 1 fall back to the default 50, not to 1, so setMaxDiameter(0) gives
        // 50-pixel bubbles.
        if (value < 1) {
            value = 50;
        }
        maxDiameter = value;
        changed = true;
    }

    /**
     * If you specify several bubble series and want them to
     * use the same diameter scope, set it to ALL_SERIES.
     * You may want each serie to use its own scope, then set it to SERIES.
     * 
     * By default, it is set to SERIES.
     * 
     * @param value two possible values are ALL_SERIES or SERIES.
     */
    public static void setMaxZValueScope(int value) {
        // Anything other than 0 or 1 falls back to SERIES.
        if (value < SERIES || value > ALL_SERIES) {
            value = SERIES;
        }
        zValueScope = value;
    }

    public void setBorderEnabled(boolean value) {
        borderEnabled = value;
        changed = true;
    }

    public void setBorderColor(Color value) {
        borderColor = value;
        changed = true;
    }

    public void setBorderThickness(int value) {
        // Thickness below 1 becomes 1; drawData insets the filled bubble by this amount on each
        // side.
        if (value < 1) {
            value = 1;
        }
        borderThickness = value;
        changed = true;
    }

    public void setOpacityEnabled(boolean value) {
        opacityEnabled = value;
        changed = true;
    }

    /**
     * Unlike the border setters, this setter and setCenterPointColor leave changed untouched.
     */
    public void setCenterPointEnabled(boolean value) {
        centerPointEnabled = value;
    }

    public void setCenterPointColor(Color value) {
        centerPointColor = value;
    }

    /**
     * Returns the text built by buildLabelText; omitXValue picks one of three line layouts (0, 1
     * or 2), and target, when not null, is added to each label.
     */
    public String getSerieMap(String[] labels, int omitXValue, String target) {
        return buildLabelText(labels, omitXValue, target);
    }

    void setGraph(GenericGraph genericGraph) {
        super.setGraph(genericGraph);
        // This class only ever sets the flag to 1; it never clears it.
        isBubble = 1;
    }

    String[] getToolTips() {
        return toolTips;
    }

    String[] getValuesFormats() {
        return valuesFormats;
    }

    /**
     * Builds text for each point in index order: the three values with their tooltip prefixes, a
     * label from labels when one exists for that row, and the circle outline from
     * getPointCoordsString, arranged according to axis. Rows past labels.length get no label.
     */
    private String buildLabelText(String[] labels, int axis, String frameName) {
        int c2IFlag = GenericGraph.flag;
        String labelText = "";
        int labelIndex = 0;
        String rotString = "";
        
        if (frameName != null) {
            rotString = new StringBuffer().append(decryptString("")).append(frameName).append("").toString();
        }
        
        DecimalFormat df = null;
        // When numberPattern is set and the default-locale format is a DecimalFormat, values
        // follow that pattern; otherwise they are printed as Java's default double text.
        NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
        if (numberPattern != null && nf instanceof DecimalFormat) {
            df = (DecimalFormat) nf;
            df.applyPattern(numberPattern);
        }

        int i = 0;
        while (true) {
            String rowStart;
            // Once i passes the last index every row has been appended, so the accumulated text is
            // returned.
            if (i >= values.length) {
                rowStart = labelText;
                if (c2IFlag == 0) {
                    return rowStart;
                }
            } else {
                labelIndex = i;
                rowStart = "";
            }
            String valuesText = rowStart;

            double temp[] = values[i];
            int k = 0;
            boolean flag = c2IFlag == 0;
            // Walks k over columns 0, 1 and 2, appending tooltip prefix, formatted value and a
            // space; with values {1.5, 2, 10} and no pattern the row reads tip0 + "1.5 " + tip1 +
            // "2.0 " + tip2 + "10.0 ".
            while (true) {
                String s;
                if (flag) {
                    if (k < 3) {
                        flag = false;
                        continue;
                    }
                    // Reached after the third column, when valuesText holds the whole row.
                    String prefix = "";
                    s = ChartConfig.settings.labelPrefix;
                    if (c2IFlag == 0) {
                        if (s != null) {
                            prefix = ChartConfig.settings.labelPrefix;
                        }
                        String label2 = "";
                        if (labels != null && i < labels.length) {
                            label2 = labels == null ? "" : new StringBuffer().append(decryptString("")).append(labels[labelIndex]).append("").append(rotString).toString();
                        }
                        String label3 = new StringBuffer().append(decryptString("")).append(prefix).append(valuesText).append("").toString();
                        String label1 = new StringBuffer().append(decryptString("")).append(prefix).append(valuesText).append(decryptString("")).append(decryptString("")).toString();
    
                        // Layout 1 puts the label before the coordinates and layout 2 after them,
                        // each ending with a newline; layout 0 combines label2, label1 and label3
                        // after the coordinates.
                        switch (axis) {
                        case 0:
                            labelText = new StringBuffer().append(labelText).append(decryptString("")).append(getPointCoordsString(i, axis)).append("").append(label2).append(label1).append(label3).append(decryptString("")).toString();
                            break;
    
                        case 1:
                            labelText = new StringBuffer().append(labelText).append(decryptString("")).append(labels != null && i < labels.length ? new StringBuffer().append(" ").append(labels[i]).toString() : "").append(" ").append(getPointCoordsString(i, axis)).append("\n").toString();
                            break;
    
                        case 2:
                            labelText = new StringBuffer().append(labelText).append(decryptString("")).append(getPointCoordsString(i, axis)).append(" ").append(labels != null && i < labels.length ? labels[i] : "").append("\n").toString();
                            break;
                        }
                        
                        i++;
                        break;
                    }
                } else {
                    String tip = toolTips[k];
                    s = new StringBuffer().append(valuesText).append(tip).toString();
                }
                
                valuesText = new StringBuffer().append(s).append(df != null ? df.format(temp[k]) : new StringBuffer().append("").append(temp[k]).toString()).append(" ").toString();
                k++;
                flag = true;
            }
        }
    }

    /**
     * Builds the coordinates of the bubble outline, one point every 10 degrees.
     */
    private String getPointCoordsString(int pos, int omitXValue) {
        
        String middle = "";
        if (omitXValue == 0) {
            middle = "";
        }
        
        String prefix = "";
        String suffix = "";
        if (omitXValue == 2) {
            prefix = "";
            suffix = "";
        }
        
        // The outline starts at angle 0, the rightmost point of the circle, then adds rotatePoint
        // results for 10, 20 up to 360 degrees, 37 points in all; 360 lands back on the start and
        // closes the shape. With r = 20 and center (100, 50) it starts at (120, 50) and the
        // 10-degree point is (119, 47).
        int r = diameters[pos] / 2;
        int startX = screenX[pos] + r;
        int startY = screenY[pos];
        String mapString = new StringBuffer().append(prefix).append(startX).append("").append(startY).append(suffix).toString();

        int step = 10;
        int degree = step;
        while (true) {
            Point p = rotatePoint(degree, screenX[pos], screenY[pos], r);
            String temp = new StringBuffer().append(mapString).append(middle).append(prefix).append(p.x).append("").append(p.y).append(suffix).toString();
            while (true) {
                mapString = temp;
                degree += step;
                // Stops once degree exceeds 360, after the 360-degree point has been added.
                if (degree <= 360) {
                    break;
                }
                temp = mapString;
                if (GenericGraph.flag == 0) {
                    return temp;
                }
            }
        }
    }

    /**
     * Returns the point at the given angle on a circle of radius r, measured counterclockwise as
     * seen on screen: screen y grows downward, so angles from 1 to 179 subtract from y. Right
     * angles are set exactly; other angles are folded into 0 to 90 so cos and sin stay positive
     * and only the signs change per quadrant.
     */
    private Point rotatePoint(int degree, int centerX, int centerY, int r) {
        int c2IFlag = GenericGraph.flag;
        int x = 0;
        int y = 0;
        if (degree == 90) {
            x = centerX;
            y = centerY - r;
            if (c2IFlag == 0) {
                return new Point(x, y);
            }
        }
        if (degree == 180) {
            x = centerX - r;
            y = centerY;
            if (c2IFlag == 0) {
                return new Point(x, y);
            }
        }
        if (degree == 270) {
            x = centerX;
            y = centerY + r;
            if (c2IFlag == 0) {
                return new Point(x, y);
            }
        }
        if (degree == 360) {
            x = centerX + r;
            y = centerY;
            if (c2IFlag == 0) {
                return new Point(x, y);
            }
        }
        // The int casts truncate, so outline points can sit up to one pixel inside the true
        // circle.
        if (degree > 0 && degree < 90) {
            double radian = (degree * Math.PI) / 180D;
            int xPortion = (int) (r * Math.cos(radian));
            int yPortion = (int) (r * Math.sin(radian));
            x = centerX + xPortion;
            y = centerY - yPortion;
            if (c2IFlag == 0) {
                return new Point(x, y);
            }
        }
        // Example: 135 degrees folds to 45; with r = 20 both portions are (int) 14.14 = 14, giving
        // (centerX - 14, centerY - 14).
        if (degree > 90 && degree < 180) {
            degree = 180 - degree;
            double radian = (degree * Math.PI) / 180D;
            int xPortion = (int) (r * Math.cos(radian));
            int yPortion = (int) (r * Math.sin(radian));
            x = centerX - xPortion;
            y = centerY - yPortion;
            if (c2IFlag == 0) {
                return new Point(x, y);
            }
        }
        if (degree > 180 && degree < 270) {
            degree -= 180;
            double radian = (degree * Math.PI) / 180D;
            int xPortion = (int) (r * Math.cos(radian));
            int yPortion = (int) (r * Math.sin(radian));
            x = centerX - xPortion;
            y = centerY + yPortion;
            if (c2IFlag == 0) {
                return new Point(x, y);
            }
        }
        if (degree > 270 && degree < 360) {
            degree = 360 - degree;
            double radian = (degree * Math.PI) / 180D;
            int xPortion = (int) (r * Math.cos(radian));
            int yPortion = (int) (r * Math.sin(radian));
            x = centerX + xPortion;
            y = centerY + yPortion;
        }
        // Angle 0 or angles outside 0 to 360 match no branch and leave x and y at 0.
        return new Point(x, y);
    }

    /**
     * Finds the bubble under the pixel for one role: target 0 sets labelPoint, 1 pressedPoint, 2
     * hoverPoint. That role's index is reset to -1 first, so a miss clears the previous selection;
     * returns true only when a bubble was hit.
     */
    boolean selectPointAt(int target, int pixelX, int pixelY) {
        int flag = GenericGraph.flag;
        if (values == null) {
            return false;
        }
        if (target == 0) {
            labelPoint = -1;
        }
        
        if (target == 1) {
            pressedPoint = -1;
        }
        
        if (target == 2) {
            hoverPoint = -1;
        }
        
        boolean selected = false;
        // Scans from the last point down, so where bubbles overlap, the one drawData paints last
        // and therefore on top is picked.
        int i = values.length - 1;
        boolean flag1 = flag == 0;
        while (true) {
            if (!flag1) {
                double temp[] = values[i];
                int k = 0;
                boolean flag2 = flag == 0;
                while (true) {
                    boolean found;
                    if (flag2) {
                        if (k < temp.length) {
                            flag2 = false;
                            continue;
                        }
                        // Reached only when none of the point's values is NaN.
                        selected = isInsideBubble(pixelX, pixelY, i);
                        found = selected;
                        if (flag == 0) {
                            if (found) {
                                switch (target) {
                                case 0:
                                    labelPoint = i;
                                    break;
    
                                case 1:
                                    pressedPoint = i;
                                    break;
    
                                case 2:
                                    hoverPoint = i;
                                    break;
                                }
                                return selected;
                            }
                            break;
                        }
                    } else {
                        // points with a missing value are skipped
                        found = Double.isNaN(temp[k]);
                    }
                    // A NaN in any column ends the inner loop early and moves on to the previous
                    // point.
                    if (found && flag == 0) {
                        break;
                    }
                    k++;
                    flag2 = true;
                }
                i--;
                flag1 = true;
                continue;
            }
            if (i < 0) {
                return selected;
            }
            flag1 = false;
        }
    }

    /**
     * Compares the distance to the center, truncated to int, with half the diameter, also
     * truncated. A diameter of 21 gives r = 10; a click 7 and 8 pixels off the center is sqrt(113)
     * = 10.63, truncated to 10, so it counts as inside.
     */
    private boolean isInsideBubble(int pixelX, int pixelY, int pos) {
        int r = diameters[pos] / 2;
        int centerX = screenX[pos];
        int centerY = screenY[pos];
        int xDiff = Math.abs(pixelX - centerX);
        int yDiff = Math.abs(pixelY - centerY);
        int distance = (int) Math.sqrt(Math.pow(xDiff, 2D) + Math.pow(yDiff, 2D));
        return distance <= r;
    }

    /**
     * Scales each point's z into diameters before the inherited drawing runs, because drawData,
     * drawLabel and the hit tests read that array; labels are drawn afterwards when
     * ChartConfig.showLabels is set.
     */
    void drawSerie(Graphics g) {
        int c2IFlag = GenericGraph.flag;
        // Starts at 0, so a serie whose z values are all negative or missing keeps 0 as its
        // largest z.
        double maxZ = 0.0D;
        int i = 0;
        boolean flag = c2IFlag == 0;
        while (true) {
            if (flag) {
                if (i < values.length) {
                    flag = false;
                    continue;
                }
                if (c2IFlag == 0) {
                    diameters = new int[values.length];
                    double maxZValueInUse = 0;
                    int maxDiameterInUse = 0;

                    if (zValueScope == ALL_SERIES) {
                        maxZValueInUse = maxZValue;
                    } else {
                        maxZValueInUse = maxZ;
                    }
                    if (zValueScope == ALL_SERIES) {
                        maxDiameterInUse = allSeriesMaxDiameter;
                    } else {
                        maxDiameterInUse = maxDiameter;
                    }

                    // Diameter is z / largest z * limit, truncated: z 30, largest 120 and limit 50
                    // give 12.5, stored as 12. Points with a NaN keep 0.
                    for (int j = 0; j < values.length; j++) {
                        if (!hasNaN(j)) {
                            diameters[j] = (int) (values[j][2] / maxZValueInUse * maxDiameterInUse);
                        }
                    }

                    super.drawSerie(g);
                    boolean showLabels = ChartConfig.showLabels;
                    if (showLabels) {
                        drawLabels();
                    }
                    return;
                }
            }
            
            double temp[] = values[i];
            if (!hasNaN(i) || c2IFlag != 0) {
                maxZ = Math.max(maxZ, temp[2]);
            }
            i++;
            flag = true;
        }
    }

    /**
     * Replaces values with the rows of query, run over a new JDBC connection built from the
     * context's driver class, URL, user and password.
     */
    void loadFromDatabase(GenericGraph context) throws SQLException, ClassNotFoundException {
        int c2IFlag = GenericGraph.flag;
        Connection connection = null;
        Statement statement = null;
        try {
            Class.forName(context.driver);
            connection = DriverManager.getConnection(context.url, context.user, context.password);
            statement = connection.createStatement();
            ResultSet resultSet = statement.executeQuery(query);
            int columnCount = resultSet.getMetaData().getColumnCount();
            // Exactly three columns are required, read in order as x, y and z.
            if (columnCount != 3) {
                throw new SQLException(decryptString(""));
            }
            
            Vector xValues = new Vector();
            Vector yValues = new Vector();
            Vector zValues = new Vector();
            boolean flag = c2IFlag == 0;
            while (true) {
                Vector column;
                if (flag) {
                    if (resultSet.next()) {
                        flag = false;
                        continue;
                    }
                    // With no rows values becomes null; otherwise an n-by-3 array is built from
                    // the three vectors, which grow in step with one entry per row.
                    values = null;
                    column = xValues;
                    if (c2IFlag == 0) {
                        if (column.size() != 0) {
                            values = new double[xValues.size()][3];
                            for (int i = 0; i < xValues.size(); i++) {
                                values[i][0] = ((Double) xValues.elementAt(i)).doubleValue();
                                values[i][1] = ((Double) yValues.elementAt(i)).doubleValue();
                                values[i][2] = ((Double) zValues.elementAt(i)).doubleValue();
                            }
                        }
                        // loadedValues ends up referring to the same array as values.
                        loadedValues = values;
                        return;
                    }
                } else {
                    // getDouble returns 0 for SQL NULL, so a null column becomes 0, not NaN.
                    xValues.addElement(new Double(resultSet.getDouble(1)));
                    yValues.addElement(new Double(resultSet.getDouble(2)));
                    column = zValues;
                }
                column.addElement(new Double(resultSet.getDouble(3)));
                flag = true;
            }
        } finally {
            // Closing the statement also closes its result set, so only the statement and the
            // connection are closed here.
            try {
                if (statement != null) {
                    statement.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                // errors while closing are ignored
            }
        }
    }

    /**
     * Paints each point without a NaN in index order, so later points cover earlier ones.
     */
    void drawData() {
        int c2IFlag = GenericGraph.flag;
        int i = 0;
        boolean flag = c2IFlag == 0;
        while (true) {
            drawPoint: {
                if (flag) {
                    if (i < screenX.length) {
                        flag = false;
                        continue;
                    }
                    if (c2IFlag == 0) {
                        return;
                    }
                } else if (hasNaN(i) && c2IFlag == 0) {
                    break drawPoint;
                }
                
                drawShape: {
                    // Filled mode: with a border, a full-size oval in borderColor goes down first
                    // and the series color is filled inset by borderThickness on every side,
                    // leaving a ring. Diameter 30 and thickness 2 at (100, 100) give an outer oval
                    // at (85, 85) of size 30 and an inner one at (87, 87) of size 26. The inset
                    // applies even without a border.
                    if (opacityEnabled) {
                        if (borderEnabled) {
                            graphics.setColor(borderColor);
                            graphics.fillOval(screenX[i] - diameters[i] / 2, screenY[i] - diameters[i] / 2, diameters[i], diameters[i]);
                        }
                        
                        graphics.setColor(color);
                        graphics.fillOval((screenX[i] - diameters[i] / 2) + borderThickness, (screenY[i] - diameters[i] / 2) + borderThickness, diameters[i] - 2 * borderThickness, diameters[i] - 2 * borderThickness);
                        
                        if (c2IFlag == 0) {
                            break drawShape;
                        }
                    }
                    
                    // Without opacity only the outline is drawn, in the series color, and no
                    // border ring.
                    graphics.setColor(color);
                    graphics.drawOval(screenX[i] - diameters[i] / 2, screenY[i] - diameters[i] / 2, diameters[i], diameters[i]);
                }
                
                if (centerPointEnabled) {
                    graphics.setColor(centerPointColor);
                    // A 5-pixel dot covering center -2 to +2 on each axis.
                    graphics.fillOval(screenX[i] - 2, screenY[i] - 2, 5, 5);
                }
            }
            i++;
            flag = true;
        }
    }

    void drawLabel(Graphics g, String serieName, String labelText, int pos) {
        // Passes the bubble's center and its radius to TextPainter.
        TextPainter.drawText(serieName, labelText, screenX[pos], screenY[pos], diameters[pos] / 2);
        g.fillOval(0, 0, 1, 1);
    }
    
    // Each character is XOR-ed with a key that repeats every five positions.
    private static String decryptString(String encryptedString) {
        char value[] = encryptedString.toCharArray();
        int len = value.length;
        int i = 0;

        // The key character is chosen by i % 5; applying the same key twice restores the input,
        // because XOR with the same character undoes itself.
        while (i < len) {
            char c2 = value[i];
            int codecMode = i % 5;
            char c3 = ' ';
            switch (codecMode) {
            case 0:
                c3 = 'L';
                break;

            case 1:
                c3 = '\'';
                break;

            case 2:
                c3 = '@';
                break;

            case 3:
                c3 = '5';
                break;

            default:
                c3 = '/';
                break;
            }
            
            value[i] = (char) (c2 ^ c3);
            i++;
        }
        
        String result = new String(value);
        return result;
    }
}
