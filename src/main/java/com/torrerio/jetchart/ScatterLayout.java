/*
 * Lays out and paints a scatter chart. layout() sizes the four insets from margins, legend space,
 * axis titles and measured label widths. From the insets it derives a one-pixel-high plotArea that
 * carries the horizontal pixel range and a one-pixel-wide axisArea that carries the vertical
 * range. It then turns baselines, scales, bubble maxima and regression end points into pixels
 * against those two rectangles. paint(Graphics) draws back to front and reads the rectangles,
 * labelSizes, baseline positions and scale ticks that layout() leaves behind, so layout() has to
 * run before painting. initScaleValues() fills both scales' data arrays from the series and
 * computes their ranges and ticks.
 */
package com.torrerio.jetchart;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

class ScatterLayout extends LayoutBase {

    /**
     * Same object handed to the superclass constructor, kept with its concrete type for access to
     * scales, series, margins, axes and quadrants.
     */
    private ScatterGraph graph;

    int offset = 0;

    /**
     * Constructs a layout manager for the given graph.
     *
     * @param graph
     *            the ScatterGraph instance
     */
    ScatterLayout(ScatterGraph graph) {
        super(graph);
        this.graph = graph;
        // Three measured widths in pixels: slot 0 the widest y label, slot 1 the x scale's minimum
        // value label, slot 2 its maximum; filled by computeLabelWidths and read when the left and
        // right insets are sized.
        labelSizes = new int[3];
    }

    /**
     * Walks the scale's explicit labels in its label font and returns the largest stringWidth;
     * null entries add nothing, so an array holding only nulls gives 0. The labels array itself
     * must be non-null, which measureYLabels checks first.
     */
    int maxLabelWidth(Scale scale, int type) {
        int maxWidth = 0;
        String[] labels = scale.labels;
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(scale.labelFont);
        next: for (int i = 0; i < labels.length; i++) {
            if (labels[i] == null)
                continue next;

            // only type 0 measures the widest label
            if (type == 0)
                maxWidth = Math.max(maxWidth, fm.stringWidth(labels[i]));
        }

        return maxWidth;
    }

    Rectangle getPlotArea() {
        return plotArea;
    }

    Rectangle getAxisArea() {
        return axisArea;
    }

    int[] getLabelWidths() {
        return labelSizes;
    }

    /**
     * Returns the computed tick step unless invalid is set, in which case the caller's fallback
     * comes back unchanged; the step is a truncated long widened back to double, so it is always a
     * whole number.
     */
    double chooseValue(int targetTicks, double range, int screen,
            double fallback, boolean invalid) {
        if (!invalid) {
            fallback = computeTickStep (targetTicks, range, screen);
        }
        return fallback;
    }

    /**
     * Tries the divisors 10, 5 and 2 in that order and takes the first for which screen divided by
     * it is at least targetTicks. Example: screen 40 with 5 target ticks fails at 10 (4 < 5),
     * passes at 5 (8 ≥ 5), so range 100 gives a step of 20. If even screen/2 is below targetTicks,
     * 0 is returned.
     */
    long computeTickStep(int targetTicks, double range, int screen) {
        long ret = 0;
        for (int i = 10; i >= 2; i--) {
            // pick 10,5,2 as denominator
            if ((i == 10 || i == 5 || i == 2)
                    && (screen / (double) i >= targetTicks)) {
                // The cast truncates toward zero, so a range smaller than the chosen divisor
                // yields a step of 0.
                ret = (long) (range / ((double) i));
                break;
            }
        }

        return ret;
    }

    /**
     * Sorts the int array in pairs[0] ascending in place and applies every swap to the double
     * array in pairs[1], so each y stays with its x; pairs[1] must be at least as long. Example: x
     * {3,1,2} with y {0.3,0.1,0.2} becomes x {1,2,3} with y {0.1,0.2,0.3}.
     */
    void sortPairs(Object[] pairs) {

        int[] x = (int[]) pairs[0];
        double[] y = (double[]) pairs[1];
        for (int i = 0; i < x.length - 1; i++) {
            for (int j = i + 1; j < x.length; j++) {
                if (x[j] < x[i]) {
                    int t = x[i];
                    int t2 = x[j];

                    double d = y[i];
                    double d2 = y[j];

                    x[i] = t2;
                    x[j] = t;

                    y[i] = d2;
                    y[j] = d;
                }
            }
        }

    }

    /**
     * Places a horizontal axis across the plot width from the top of the axis area; offset is a
     * fraction of the axis area height, so 1 puts it on the bottom edge (height 200 gives yOffset
     * 200) and 0 on the top edge. The parameter hides the offset field.
     */
    void layoutXAxis(XAxis xAxis, float offset) {
        xAxis.vertical = false;
        xAxis.opposite = false;
        xAxis.x = plotArea.x;
        xAxis.y = axisArea.y;
        xAxis.width = plotArea.width;
        xAxis.yOffset = (int) (axisArea.height * offset);

    }

    /**
     * Puts a y axis on the left edge of the axis area, or on the right edge of the plot area when
     * the axis is marked opposite, spanning the full axis height; start and end are stored as
     * given.
     */
    void layoutYAxis(YAxis yAxis, boolean isVertical, boolean hasDownArrow,
            int fontSize, float yPos1, float yPos2) {
        yAxis.vertical = isVertical;

        yAxis.downArrow = hasDownArrow;

        if (!yAxis.opposite) {
            yAxis.x = axisArea.x;
        } else {
            yAxis.x = plotArea.x + plotArea.width;
        }

        yAxis.y = axisArea.y;
        yAxis.height = axisArea.height;
        yAxis.fontSize = fontSize;
        yAxis.start = yPos1;
        yAxis.end = yPos2;
    }

    /**
     * Must run before layoutLeft and layoutRight, which read all three slots.
     */
    void computeLabelWidths() {
        for (int i = 0; i < labelSizes.length; i++)
            labelSizes[i] = 0;

        labelSizes[0] = measureYLabels(); // get max y label size
        labelSizes[1] = measureLabelWidth(0); // width of the x scale's minimum value
        labelSizes[2] = measureLabelWidth(1); // width of the x scale's maximum value
    }

    /**
     * Returns the pixel width of the wider of the y scale's lowest and highest value texts, or of
     * the widest explicit label when labels are set; 0 when labels are hidden or there is nothing
     * to label.
     */
    private int measureYLabels() {
        NumberFormat nf = null;
        DecimalFormat df = null;
        String myValue = null;
        int width = 0;

        Scale scale = graph.yScale;

        nf = NumberFormat.getInstance(graph.getLocale());
        if (nf instanceof DecimalFormat)
            df = (DecimalFormat) nf;

        if (!scale.labelsVisible)
            return width;

        // Without auto scaling one extra slot is counted for the configured bounds, so the count
        // is 0 only for an auto scaled scale with no data values.
        int tickCount = scale.dataValues.length;
        if (!scale.autoScale)
            tickCount++;
        if (tickCount == 0)
            return width;

        // if labels specified don't process anything else!
        if (scale.labels != null)
            width = Math.max(width, maxLabelWidth(scale, 0));
        else {
            // A pattern is honoured only when the locale's format is a DecimalFormat; otherwise
            // the plain Double.toString text is measured below.
            if (scale.pattern != null && df != null)
                df.applyPattern(scale.pattern);

            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(
                    scale.labelFont);

            boolean extend = false;
            double s = 1, f;
            int mx, mn;

            // without auto scaling the configured minimum and maximum also count
            if (!scale.autoScale) {
                extend = true;
            }
            // s stays 1 when no minimum is configured, so an extended range then reaches down to
            // at least 1.
            if (hasMinValue(scale)) {
                s = scale.minValue;
            }
            f = scale.maxValue;
            double yMin = scaleMin(scale);
            double yMax = scaleMax(scale);

            // Example: a manual scale ranging 10 to 80 with a configured maximum of 100 and no
            // minimum widens to 1 to 100, so without a pattern the texts "1.0" and "100.0" are
            // measured.
            if (extend) {
                yMin = Math.min(yMin, s);
                yMax = Math.max(yMax, f);
            }
            if (scale.pattern == null || df == null)
                myValue = Double.toString(yMin);
            else
                myValue = df.format(yMin);
            mn = fm.stringWidth(myValue);

            if (scale.pattern == null || df == null)
                myValue = Double.toString(yMax);
            else
                myValue = df.format(yMax);
            mx = fm.stringWidth(myValue);

            width = Math.max(width, Math.max(mx, mn));
        }

        return width;
    }

    /**
     * Measures the x scale's maximum (type 1) or minimum (any other type) as text in the label
     * font; unlike the y measure, configured bounds are not merged in. Returns 0 when x labels are
     * hidden.
     */
    int measureLabelWidth(int type) {
        Scale scale = graph.xScale;
        Font f = scale.labelFont;
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
        int ret = 0;

        NumberFormat nf = NumberFormat.getInstance(graph.getLocale());
        DecimalFormat df = null;
        String format = null;

        if (!scale.labelsVisible)
            return ret;
        double d = 0;
        if (type == 1)
            d = scaleMax(scale);
        else
            d = scaleMin(scale);

        format = scale.pattern;
        // Without a pattern, or when the locale gives no DecimalFormat, the Double.toString text
        // is measured.
        if (format != null && nf instanceof DecimalFormat) {
            df = (DecimalFormat) nf;
            df.applyPattern(format);
        }
        if (df != null)
            return fm.stringWidth(df.format(d));

        return fm.stringWidth(Double.toString(d));
    }

    /**
     * Order matters: label widths feed the insets, the four insets feed the plot and axis
     * rectangles, and baselines, scale positions, bubble maxima and regression end points are all
     * turned into pixels against those rectangles.
     */
    void layout() {
        computeLabelWidths();
        if (graph.legends != null) {
            for (int i = 0; i < graph.legends.size(); i++) {
                ((Legend) graph.legends.elementAt(i)).prepareLayout();
            }
        }
        layoutTop();
        layoutLeft();
        layoutBottom();
        layoutRight();
        // calculate the plot area rectangle
        computePlotRect();
        // calculate the rectangle able to contain X, Y axes
        computeAxisRect();

        // Each legend gets its own copies of the two rectangles, so changes it makes to them
        // cannot move the layout's own areas.
        if (graph.legends != null) {
            for (int i = 0; i < graph.legends.size(); i++) {
                Legend l = (Legend) graph.legends.elementAt(i);
                l.plotArea = new Rectangle(plotArea);
                l.axisArea = new Rectangle(axisArea);
            }
        }
        updateScaleFlags();
        normalizeScale();
        if (graph.textsEnabled) {
            textPainter.layout(graph);
        }

        // compute x, y position relative to xScale, yScale plot area rectangle
        layoutSeries(graph.yBaseLine, graph.yScale, true);
        layoutSeries(graph.xBaseLine, graph.xScale, false);

        positionScale(graph.xScale, graph.xBaseLine, true, 0.0F, axisArea.height);
        positionScale(graph.yScale, graph.yBaseLine, false, 0.0F,
                axisArea.height);

        // isBubble is a static flag shared across BubbleSerie, so bubble maxima are computed
        // whenever it equals 1, whatever series this graph holds.
        if (BubbleSerie.isBubble == 1) {
            computeBubbleMax();
        }
        computeRegressionData();
    }

    /**
     * Top inset is the margin plus topSpace(), plus one x label line and a 5 pixel gap when the x
     * scale position is 7, the same code paintAxes uses to draw the x value axis along the top.
     */
    void layoutTop() {
        // top margin plus the space reserved above the plot
        int position = graph.topMargin + topSpace();
        if (graph.xScale.position == 7) {
            Font f = graph.xScale.labelFont;
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
            position += 5 + fm.getHeight();
        }
        insets.top = position;
    }

    /**
     * Computes the offsets needed from the left side
     * of the graph display area, in order to not collapse the
     * plot area of the graph on the Y axis labels.
     */
    void layoutLeft() {
        int shiftLeft = 0;
        shiftLeft = hasNoSeriesTitles() ? 0 : leftLegendSpace(graph);
        // left margin of the graph
        shiftLeft += graph.leftMargin;
        // Example: y labels 30 wide and an x minimum label 40 wide reserve max(30 + 5, 40 / 2) =
        // 35 pixels, since half of the first x label hangs left of the plot.
        int maxYTicksWidth = labelSizes[0];
        // Positions 3 and 5 reserve no left space for y labels; otherwise the widest y label plus
        // a 5 pixel gap is reserved, with no gap when that width is 0.
        if (graph.yScale.position == 3
                || graph.yScale.position == 5) {
            maxYTicksWidth = 0;
            maxYTicksWidth += ((maxYTicksWidth != 0) ? 5 : 0);
        } else {
            maxYTicksWidth += ((maxYTicksWidth != 0) ? 5 : 0);
        }
        // adjust for xvalue that occupy half its width on left
        shiftLeft += Math.max(maxYTicksWidth, labelSizes[1] / 2);
        // add y label dimension
        String yl = graph.leftAxis.text;
        FontMetrics fm = graph.getFontMetrics(graph.leftAxis.font);
        int yLabelHeight = 0;
        // The y axis title takes its gap plus one full line height, but only when a title text is
        // set.
        yLabelHeight = (yl != null) ? graph.leftAxis.gap
                + fm.getMaxAscent() + fm.getMaxDescent() : 0;
        insets.left = yLabelHeight + shiftLeft;
    }

    /**
     * Bottom inset stacks the margin, legend space, the x axis title line with its gap, and one x
     * label line plus a 5 pixel gap when x labels are visible.
     */
    void layoutBottom() {
        int position = graph.bottomMargin;
        position += hasNoSeriesTitles() ? 0 : bottomLegendSpace(graph);
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(
                graph.bottomAxis.font);
        position += (graph.bottomAxis.text != null) ? graph.bottomAxis.gap
                + fm.getMaxAscent() + fm.getMaxDescent() : 0;
        // if has x labels
        int xLabelHeight = 0;
        if (graph.xScale.labelsVisible) {
            Font f = graph.xScale.labelFont;
            FontMetrics f2 = Toolkit.getDefaultToolkit().getFontMetrics(f);
            xLabelHeight = f2.getMaxAscent() + f2.getMaxDescent();
        }
        xLabelHeight += ((xLabelHeight != 0) ? 5 : 0);
        insets.bottom = xLabelHeight + position;
    }

    void layoutRight() {
        int spaceForLabels = labelSizes[0];
        //adjust for xvalue that occupy half its width on right
        int spaceForXLabel = labelSizes[2] / 2;
        int shiftRight = hasNoSeriesTitles() ? 0 : rightLegendSpace(graph);
        shiftRight += graph.rightMargin;
        // Mirror of layoutLeft: positions 4 and 5 reserve no right space for y labels, and half of
        // the x maximum label may hang past the right edge.
        if (graph.yScale.position == 4
                || graph.yScale.position == 5) {
            spaceForLabels = 0;
            spaceForLabels += ((spaceForLabels != 0) ? 5 : 0);
        } else {
            spaceForLabels += ((spaceForLabels != 0) ? 5 : 0);
        }
        shiftRight += Math.max(spaceForLabels, spaceForXLabel);

        // add y label dimension
        String yl = graph.rightAxis.text;
        FontMetrics fm = graph.getFontMetrics(graph.rightAxis.font);
        int yLabelHeight = 0;
        yLabelHeight = (yl != null) ? graph.rightAxis.gap
                + fm.getMaxAscent() + fm.getMaxDescent() : 0;
        insets.right = shiftRight + yLabelHeight;
    }

    /**
     * plotArea is one pixel tall and sits on the bottom inset edge, carrying only the horizontal
     * pixel range for x values. Example: a 400x300 graph with insets left 50, right 20, bottom 40
     * gives x 50, y 260, width 330.
     */
    void computePlotRect() {
        Insets pad = this.insets;
        double yPoint = 0;
        int xPoint = pad.left;
        yPoint = graph.getSize().height - pad.bottom;
        plotArea.x = xPoint;
        plotArea.y = (int) yPoint;
        plotArea.width = graph.getSize().width - pad.right
                - pad.left;
        plotArea.height = 1;
    }

    /**
     * axisArea is one pixel wide at the left inset and carries the vertical pixel range for y
     * values; its bottom edge, top plus height, equals plotArea.y.
     */
    void computeAxisRect() {
        Insets pad = this.insets;
        axisArea.x = pad.left;
        axisArea.y = pad.top;
        axisArea.width = 1;
        axisArea.height = graph.getSize().height - pad.top
                - pad.bottom;
    }

    /**
     * Maps the y scale position code onto two flags: 1, 2, 4 and 5 show the y axis, 0, 2, 3 and 5
     * the y value axis, so 2 and 5 show both. Codes 6 and 7 are turned into 0 first.
     */
    void updateScaleFlags() {
        graph.yAxisVisible = false;
        graph.yValueAxisVisible = false;

        Scale yScale = graph.yScale;
        if (yScale.position == 7
                || yScale.position == 6)
            yScale.position = 0;

        if (yScale.position == 1
                || yScale.position == 2
                || yScale.position == 4
                || yScale.position == 5)
            graph.yAxisVisible = true;
        if (yScale.position == 0
                || yScale.position == 2
                || yScale.position == 3
                || yScale.position == 5)
            graph.yValueAxisVisible = true;
    }

    /**
     * Any x scale position other than 6 or 7 becomes 6; this runs after layoutTop has already
     * checked for 7.
     */
    void normalizeScale() {
        Scale xScale = graph.xScale;
        if (xScale.position != 6
                && xScale.position != 7) {
            xScale.position = 6;
        }
    }

    /**
     * Returns <tt>true</tt> if no series with data shows a non-blank
     * title in the legend.
     */
    boolean hasNoSeriesTitles() {
        // An empty series list also yields true, and then no legend space is reserved on any side.
        boolean retVal = true;

        for (int s = 0; s < graph.series.size(); s++) {
            ScatterSerie ser = (ScatterSerie) graph.series.elementAt(s);
            if ((!hasNoData(ser)) && ser.legendVisible
                    && (ser.title != null)
                    && (!(ser.title.trim().equals("")))) {
                retVal = false;
                break;
            }
        }

        return retVal;
    }

    /**
     * Arrays are sized to the total point count of all series with values, then each scale takes
     * its own column and computes its range and ticks.
     */
    void initScaleValues() {
        Scale xScale = graph.xScale;
        Scale yScale = graph.yScale;
        int dataSetCount = countValues();
        xScale.dataValues = new double[dataSetCount];
        yScale.dataValues = new double[dataSetCount];
        collectValues(xScale, true);
        collectValues(yScale, false);
    }

    private int countValues() {
        Vector helpVector;
        int dataSetCount = 0;
        helpVector = graph.series;
        if (helpVector != null) {
            for (int serieCount = 0; serieCount < helpVector.size(); serieCount++) {
                ScatterSerie serie = (ScatterSerie) helpVector.elementAt(serieCount);
                if (hasNoData(serie))
                    continue;
                if (serie.values.length == 0)
                    continue;
                dataSetCount += serie.values.length;

            }
        }
        return dataSetCount;
    }

    /**
     * Copies column 0 (x) or 1 (y) of each point into scale.dataValues in series order, skipping
     * null points and points with a NaN in any coordinate. Range and ticks are computed only when
     * the series vector exists.
     */
    void collectValues(Scale scale, boolean x) {
        Vector helpVector;
        int dataSetCount = 0;
        double[][] dataValues;
        helpVector = graph.series;
        if (helpVector != null) {
            for (int serieCount = 0; serieCount < helpVector.size(); serieCount++) {
                ScatterSerie serie = (ScatterSerie) helpVector.elementAt(serieCount);
                if (hasNoData(serie))
                    continue;
                if (serie.values.length == 0)
                    continue;
                dataValues = serie.values;
                for (int i = 0; i < dataValues.length; i++) {
                    double[] values = dataValues[i];
                    if (values == null)
                        continue;
                    // points with any NaN coordinate are skipped
                    boolean hasNaN = false;
                    for (int j = 0; j < values.length; j++)
                        if (Double.isNaN(values[j])) {
                            hasNaN = true;
                            break;
                        }
                    if (hasNaN)
                        continue;
                    if (x) {
                        scale.dataValues[dataSetCount++] = values[0];
                    } else {
                        scale.dataValues[dataSetCount++] = values[1];
                    }

                }

            }
            computeScaleRange(scale);
            computeScaleTicks(scale);
        }
    }

    boolean hasNoData(AbstractSerie s) {
        return s.values == null;
    }

    /**
     * Sets a baseline's pixel position. Its value is 0 under auto scaling; for a manual scale
     * wholly below zero it is the higher of scale and configured maximum, or 0 when that maximum
     * is not negative; wholly above zero, the lower of scale minimum and configured minimum.
     * Example: scale 10 to 50 with minimum 20 gives 10; with no minimum datamin is 1, giving 1.
     */
    private void layoutSeries(SeriesBase ab, Scale as,
            boolean vertical) {
        Rectangle regionXScale = getPlotArea();
        Rectangle regionYScale = getAxisArea();
        double val = 0;
        double datamin = 0.0D, datamax = 0.0D, scalemax = 0.0D, scalemin = 0.0D;

        scalemin = scaleMin(as);
        scalemax = scaleMax(as);

        datamin = !hasMinValue(as) ? 1.0 : as.minValue;
        datamax = as.maxValue;

        boolean isAdd = !as.autoScale;
        if (isAdd) {
            if (scalemax < 0 && scalemin < 0) {
                if (datamax < 0) {
                    val = Math.max(scalemax, datamax);
                } else {
                    if (datamax >= 0) {
                        val = 0;
                    }
                }
            } else if (scalemin > 0 && datamin > 0) {
                val = Math.min(scalemin, datamin);
            }
        }

        // Vertical positions come from the axis area's y range, horizontal ones from the plot
        // area's x range.
        if (vertical) {
            ab.position = valueToPixel(1, regionYScale.y,
                    regionYScale.y + regionYScale.height, val, as);
        } else {
            ab.position = valueToPixel(0, regionXScale.x,
                    regionXScale.x + regionXScale.width, val, as);
        }

    }

    /**
     * Horizontal returns one label line height in the scale's font; vertical returns the wider of
     * the x minimum and maximum label widths from labelSizes.
     */
    int axisLabelHeight(boolean isVertical, double[] values, Scale as) {

        if (!isVertical) {
            Font f = as.labelFont;
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
            return fm.getMaxAscent() + fm.getMaxDescent();
        }
        return Math.max(labelSizes[1], labelSizes[2]);
    }

    /**
     * Asks tickValues for about as.divisions ticks between the two numbers, using the grid's
     * straddle and overlap settings.
     */
    double[] computeTicks(double minNum, double maxNum, Scale as) {
        Grid grid = graph.grid;
        boolean straddle = grid.straddle;
        int overlapStrategy = grid.overlapStrategy;
        int targetTicks = as.divisions;
        return tickValues(minNum, maxNum, targetTicks, straddle,
                overlapStrategy);
    }

    /**
     * Paints back to front: wall, quadrant backgrounds, grid and crossed lines, quadrant titles
     * over those lines, baselines, axes, scales, points and finally regression lines on top.
     */
    void paint(Graphics g) {

        paintWall(g);
        paintQuadrants(g);
        paintGrid(g);
        paintCrossedLines(g);
        paintQuadrantBorders(g);

        // A baseline is hidden only when its scale is manual and suppressBaseLine is set; on an
        // auto scaled scale the flag has no effect. The x baseline is the vertical line, so false
        // is passed for it.
        if ((!graph.xScale.autoScale && graph.xScale.suppressBaseLine) == false)
            paintAxis(graph.xBaseLine, g, false);

        if ((!graph.yScale.autoScale && graph.yScale.suppressBaseLine) == false)
            paintAxis(graph.yBaseLine, g, true);

        paintAxes(g);
        paintScales(g);
        paintSeries(g);
        paintRegressionLines(g);

    }

    void paintWall(Graphics g) {
        Wall wall = graph.wall;
        if (wall.visible) {
            wall.from = 0;
            wall.to = axisArea.height;
            wall.plotArea = plotArea;
            wall.axisArea = axisArea;
            wall.paint(g);
        }
    }

    /**
     * Splits the area at the baselines: rowsep is the y baseline pixel row, colsep the x baseline
     * pixel column. Quadrant 1 is top right, 2 top left, 3 bottom left, 4 bottom right; the lower
     * two end at plotArea.y, the bottom of the axis area.
     */
    void paintQuadrants(Graphics g) {
        int rowsep = graph.yBaseLine.position;
        int colsep = graph.xBaseLine.position;
        if (isQuadrantVisible(1)) {
            Quadrant quadrant1 = graph.quadrant1;
            quadrant1.left = colsep;
            quadrant1.top = axisArea.y;
            quadrant1.width = plotArea.width + plotArea.x - colsep;
            quadrant1.height = rowsep - axisArea.y;
            quadrant1.titlePosition = 1;
            graph.quadrant1.paintBackground(g);
        }

        if (isQuadrantVisible(2)) {
            Quadrant quadrant2 = graph.quadrant2;
            quadrant2.left = axisArea.x;
            quadrant2.top = axisArea.y;
            quadrant2.width = colsep - axisArea.x;
            quadrant2.height = rowsep - axisArea.y;
            quadrant2.titlePosition = 2;
            graph.quadrant2.paintBackground(g);
        }
        if (isQuadrantVisible(3)) {
            Quadrant quadrant3 = graph.quadrant3;
            quadrant3.left = axisArea.x;
            quadrant3.top = rowsep;
            quadrant3.width = colsep - axisArea.x;
            quadrant3.height = plotArea.y - rowsep;
            quadrant3.titlePosition = 3;
            graph.quadrant3.paintBackground(g);
        }
        if (isQuadrantVisible(4)) {
            Quadrant quadrant4 = graph.quadrant4;
            quadrant4.left = colsep;
            quadrant4.top = rowsep;
            quadrant4.width = plotArea.x + plotArea.width
                    - colsep;
            quadrant4.height = plotArea.y - rowsep;
            quadrant4.titlePosition = 4;
            graph.quadrant4.paintBackground(g);
        }
    }

    void paintQuadrantBorders(Graphics g) {
        if (isQuadrantVisible(1)) {
            graph.quadrant1.paintTitle(g);
        }
        if (isQuadrantVisible(2)) {
            graph.quadrant2.paintTitle(g);
        }
        if (isQuadrantVisible(3)) {
            graph.quadrant3.paintTitle(g);
        }
        if (isQuadrantVisible(4)) {
            graph.quadrant4.paintTitle(g);
        }
    }

    /**
     * A quadrant is skipped when a baseline lies on the outer edge it grows from, which would
     * leave it zero wide or zero high; case 4 continues into the empty default with no effect.
     */
    private boolean isQuadrantVisible(int quadrant) {
        boolean isVisible = false;
        int rowsep = graph.yBaseLine.position;
        int colsep = graph.xBaseLine.position;
        switch (quadrant) {
        case 1:
            isVisible = colsep != plotArea.x + plotArea.width
                    && rowsep != axisArea.y;
            break;
        case 2:
            isVisible = colsep != plotArea.x && rowsep != axisArea.y;
            break;
        case 3:
            isVisible = colsep != plotArea.x && rowsep != axisArea.y + axisArea.height;
            break;
        case 4:
            isVisible = colsep != plotArea.x + plotArea.width
                    && rowsep != axisArea.y + axisArea.height;
        default:
        }
        return isVisible;
    }

    /**
     * Grid lines use the y scale's pixel tick positions from ticks[0]; ticks[1] holds the tick
     * values used for labels.
     */
    void paintGrid(Graphics g) {
        Grid grid = graph.grid;
        if (grid.visible) {
            grid.positions = (int[]) graph.yScale.ticks[0];
            grid.plotArea = plotArea;
            grid.axisArea = axisArea;
            grid.from = 0;
            grid.to = 1;
            grid.paint(g);
        }
    }

    /**
     * Crossed lines use the x scale's pixel tick positions and span the full axis height.
     */
    void paintCrossedLines(Graphics g) {
        GridCrossedLines cLines = graph.crossedLines;
        if (cLines.visible) {
            cLines.positions = (int[]) graph.xScale.ticks[0];
            cLines.interval = 1;
            cLines.plotArea = plotArea;
            cLines.axisArea = axisArea;
            cLines.from = 0;
            cLines.to = axisArea.height;
            cLines.paint(g);
        }
    }

    /**
     * Nothing is drawn when the graph has no series vector; otherwise the baseline gets the shared
     * rectangles and the full axis height before painting.
     */
    void paintAxis(SeriesBase series, Graphics g, boolean x) {
        Vector v;
        v = graph.series;
        if (v == null)
            return;

        series.vertical = !x;
        series.height = axisArea.height;

        series.plotArea = plotArea;
        series.axisArea = axisArea;
        series.paint(g);
    }

    /**
     * Both y axes are laid out the same way, non-vertical, without arrow, font size 0, running 0
     * to 1, and drawn only when updateScaleFlags allowed them and they are visible themselves. The
     * x axis lies on the bottom edge, the x value axis at the top and only for x scale position 7.
     */
    void paintAxes(Graphics g) {
        XAxis xAxis = graph.xAxis;
        XAxis xValueAxis = graph.xValueAxis;
        YAxis yValueAxis = graph.yValueAxis;
        YAxis yAxis = graph.yAxis;

        if (graph.yAxisVisible && yAxis.visible) {
            layoutYAxis(yAxis, false, false, 0, 0, 1);
            yAxis.paint(g);
        }
        if (graph.yValueAxisVisible && yValueAxis.visible) {
            layoutYAxis(yValueAxis, false, false, 0, 0, 1);
            yValueAxis.paint(g);
        }

        if (xAxis.visible) {
            layoutXAxis(xAxis, 1);

            xAxis.paint(g);
        }

        if (xValueAxis.visible) {
            if (graph.xScale.position == 7) {
                layoutXAxis(xValueAxis, 0);
                xValueAxis.paint(g);
            }
        }
    }

    /**
     * Labels are rebuilt from the tick values on every paint, before each scale draws itself.
     */
    void paintScales(Graphics g) {
        Vector v;

        v = graph.series;
        if (v == null)
            return;

        Scale scale = graph.xScale;
        configureScale(scale, true);
        scale.paint(g);

        Scale yScale = graph.yScale;
        configureScale(yScale, false);
        yScale.paint(g);
    }

    /**
     * A horizontal scale gets xLabels; the y scale gets primary labels for positions 1, 2, 3 and 5
     * and secondary labels for 0, 2, 4 and 5, so 2 and 5 carry both.
     */
    private void configureScale(Scale scale, boolean horizontal) {
        scale.plotArea = plotArea;
        scale.axisArea = axisArea;
        scale.horizontal = horizontal;
        if (!horizontal) {
            if (scale.position == 1
                    || scale.position == 2
                    || scale.position == 3
                    || scale.position == 5) {
                scale.primaryLabels = createLabels((double[]) scale.ticks[1],
                        scale.pattern);
            }
            if (scale.position == 0
                    || scale.position == 2
                    || scale.position == 4
                    || scale.position == 5)
                scale.secondaryLabels = createSecondaryLabels((double[]) scale.ticks[1],
                        scale.pattern);
        } else {
            scale.xLabels = createLabels((double[]) scale.ticks[1],
                    scale.pattern);
        }
    }

    /**
     * Series whose values array is null are skipped.
     */
    private void paintSeries(Graphics g) {
        for (int i = 0; i < graph.series.size(); i++) {
            ScatterSerie serie = (ScatterSerie) graph.series.elementAt(i);
            if (!hasNoData(serie))
                serie.drawSerie(g);
        }
    }

    /**
     * Every non-null regression line is painted; computeRegressionData prepares only those that
     * are enabled and whose series has points.
     */
    private void paintRegressionLines(Graphics g) {
        for (int i = 0; i < graph.series.size(); i++) {
            ScatterSerie serie = (ScatterSerie) graph.series.elementAt(i);
            RegressionLine rline = serie.regressionLine;
            if (rline != null)
                rline.paint(g);
        }
    }

    /**
     * Computes the maximum Z-value among the bubble series and the
     * maximum diameter among all bubble series.
     */
    private void computeBubbleMax() {
        // Maxima start at 0, so negative z values never lower them; results go to static fields
        // shared across BubbleSerie.
        double zMax = 0.0;
        int allSeriesMaxDiameter = 0;
        double currentSeriesZMax;
        Vector v = graph.series;
        for (int i = 0; i < v.size(); i++) {
            // Every element is cast to ScatterSerie, so any other series type fails here with a
            // ClassCastException.
            AbstractSerie scatterSerie = (ScatterSerie) v.elementAt(i);

            if (scatterSerie instanceof BubbleSerie && !hasNoData(scatterSerie)) {
                double[][] values = scatterSerie.values;
                currentSeriesZMax = 0.0;
                for (int j = 0; j < values.length; j++) {
                    // points with a missing value are not drawn, so their z does not count
                    if (!((BubbleSerie) scatterSerie).hasNaN(j))
                        currentSeriesZMax = Math.max(currentSeriesZMax, values[j][2]);
                }
                zMax = Math.max(zMax, currentSeriesZMax);
                allSeriesMaxDiameter = Math.max(allSeriesMaxDiameter, ((BubbleSerie) scatterSerie).maxDiameter);
            }
        }
        BubbleSerie.maxZValue = zMax;
        BubbleSerie.allSeriesMaxDiameter = allSeriesMaxDiameter;
    }

    /**
     * Prepares the enabled regression line of every series that has values:
     * hands it the series data and the x scale range, lets it compute
     * itself and converts its end points to pixel coordinates.
     */
    private void computeRegressionData() {
        // An auto scaled x range starts at 0 or lower, so computed bounds 5 to 40 give 0 to 40; a
        // manual scale uses its configured bounds.
        double minX, maxX;
        Scale xScale = graph.xScale;
        minX = xScale.autoScale ? Math.min(0, xScale.computedMin.doubleValue()) : xScale.minValue;
        maxX = xScale.autoScale ? xScale.computedMax.doubleValue() : xScale.maxValue;
        for (int i = 0; i < graph.series.size(); i++) {
            ScatterSerie serie = (ScatterSerie) graph.series.elementAt(i);
            RegressionLine rline = serie.regressionLine;
            if (rline == null || !rline.enabled || serie.values == null || serie.values.length == 0) {
                continue;
            }
            // Columns 0 and 1 of each point are copied into separate arrays handed to the line.
            double[] xValues = new double[serie.values.length];
            double[] yValues = new double[serie.values.length];
            for (int j = 0; j < serie.values.length; j++) {
                xValues[j] = serie.values[j][0];
                yValues[j] = serie.values[j][1];
            }
            rline.xValues = xValues;
            rline.yValues = yValues;
            rline.minX = minX;
            rline.maxX = maxX;
            rline.layout = this;
            rline.clipped = false;
            rline.compute();
            // minX, maxX, startY and endY are read back after compute, so whatever compute leaves
            // there is converted; x values map across the plot area width, y values along the axis
            // area height.
            rline.start.x = valueToPixel(0, plotArea.x, plotArea.x + plotArea.width, rline.minX, graph.xScale);
            rline.end.x = valueToPixel(0, plotArea.x, plotArea.x + plotArea.width, rline.maxX, graph.xScale);
            rline.start.y = valueToPixel(1, axisArea.y, axisArea.y + axisArea.height, rline.startY, graph.yScale);
            rline.end.y = valueToPixel(1, axisArea.y, axisArea.y + axisArea.height, rline.endY, graph.yScale);
        }
    }

    /**
     * Drops the graph and rectangle references before the superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        graph = null;
        plotArea = null;
        axisArea = null;
        super.finalize();
    }
}
