/*
 * Draws a scatter chart of one or more series inside a component, and routes mouse input to series
 * and legend listeners. A paint first syncs the change flags of the series and loads their values.
 * If a change was made, it recalculates and lays out the legends, scales and axes. It then draws
 * the layers into an off-screen buffer, or directly to the screen, and copies the result to the
 * screen. The dirty, repaintPending and clearHitAreasPending flags carry state between paints.
 * Setters and the add and remove methods set or reset this state rather than drawing, so changes
 * appear on the next paint.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Vector;

public class ScatterGraph extends GenericGraph {

/**
 * Indicates that background image and gradient colors are
 * to be applied to the parent container display area.
 */
public static final int PARENT_AREA = 0;

/**
 * Indicates that background image and gradient colors are
 * to be applied to the graph display area.
 */
public static final int GRAPH_AREA = 1;


/** Marks that the view needs to be repainted */
boolean repaintPending;
/** Set to clear the text painter's hit areas */
boolean clearHitAreasPending;
/**
 * Only affects paintComponent, where zoomPending is cleared after a paint when zooming is enabled.
 */
boolean zoomEnabled;
boolean zoomPending;

static final int MODE_NORMAL    = 0;
static final int MODE_DRAG      = 1;
static final int MODE_ZOOM      = 2;

//-- Painting helpers
ScatterGraphEventListener eventListener;
/** the layout helper class */
ScatterLayout layout;
/** the graph's wall */
Wall wall;
/**
 * Either PARENT_AREA or GRAPH_AREA; computeBounds uses it to choose the rectangle the background
 * image covers.
 */
int backgroundArea = PARENT_AREA;
/**
 * Either PARENT_AREA or GRAPH_AREA; when GRAPH_AREA, paintComponent limits clipRect to the area
 * inside the axes.
 */
int gradientArea = PARENT_AREA;

//-- scale configuration
/** a Scale object for horizontal values */
Scale xScale;
/** a Scale object for vertical values */
Scale yScale;

//-- series base configuration
/** the horizontal SeriesBase object */
SeriesBase xBaseLine;
/** the vertical SeriesBase object */
SeriesBase yBaseLine;

//-- grid configuration
/** the grid */
Grid grid;
/** the grid crossed lines */
GridCrossedLines crossedLines;

//-- X/Y axes configuration
/** the horizontal axis object */
XAxis xAxis;
/** the top horizontal axis object */
XAxis xValueAxis;
/** the vertical axis object */
YAxis yAxis;
/** the vertical axis object on right side of graph */
YAxis yValueAxis;

/**
 * Returned by getQuadrant for the numbers 1 to 4; created once in init and never replaced.
 */
Quadrant quadrant1;
Quadrant quadrant2;
Quadrant quadrant3;
Quadrant quadrant4;

boolean layoutDirty;
boolean paintDirty;

/**
 * The serie under the mouse; handleMouse sends it move events and hoverLeft checks whether the
 * pointer is still on its point.
 */
ScatterSerie hoverSerie;



/**
 * Constructs a ScatterGraph object.
 */
public ScatterGraph(){
    super();
    init();
}


/**
 * Resetting the scales makes the next calculation derive the ranges again, so the new serie's
 * values are included.
 */
public void addSerie(ScatterSerie serie) {
    super.addSerie(serie);
    resetScales();
}


/**
 * The scales are reset so the removed serie's values no longer shape the ranges.
 */
public void removeSerie(ScatterSerie serie) {
    super.removeSerie(serie);
    resetScales();
}


/**
 * Unlike addSerie and removeSerie, this does not call resetScales.
 */
public void removeAllSeries() {
    super.removeAllSeries();
}


/**
 * @return the x axis component.
 */
public XAxis getXAxis() {
    return xAxis;
}


/**
 * @return the top x axis component.
 */
public XAxis getTXAxis() {
    return xValueAxis;
}


/**
 * @return the y axis component.
 */
public YAxis getYAxis() {
    return yAxis;
}


/**
 * @return the y axis component on right side of graph.
 */
public YAxis getRYAxis() {
    return yValueAxis;
}


/**
 * @return the grid component.
 */
public Grid getGrid() {
    return grid;
}


/**
 * @return the grid crossed lines component.
 */
public GridCrossedLines getGridCrossedLines() {
    return crossedLines;
}


/**
 * @return the vertical scale component.
 */
public Scale getVScale() {
    return yScale;
}


/**
 * @return the horizontal scale component.
 */
public Scale getHScale() {
    return xScale;
}


/**
 * @return the vertical series container component.
 */
public SeriesBase getVSeriesBase() {
    return yBaseLine;
}


/**
 * @return the horizontal series container component.
 */
public SeriesBase getHSeriesBase() {
    return xBaseLine;
}


/**
 * @return the graph's wall component.
 */
public Wall getWall() {
    return wall;
}

/**
 * @return the quadrant with the given number (1 to 4), or null.
 */
public Quadrant getQuadrant(int quadrantNumber) {
    // Any number outside 1 to 4 matches no case, so quadrant stays null; case 4 is last, so it
    // needs no break.
    Quadrant quadrant = null;
    switch(quadrantNumber) {
    case 1:     quadrant = quadrant1;
                break;
    case 2:     quadrant = quadrant2;
                break;
    case 3:     quadrant = quadrant3;
                break;
    case 4:     quadrant = quadrant4;
    }
    return quadrant;
}


/**
 * @return the ScatterGraphEventListener component.
 */
public ScatterGraphEventListener getScatterGraphEventListener() {
    return eventListener;
}


/**
 * Reads XML data from the specified source and generates the
 * appropriate data representations.
 *
 * @param reader a Reader object that points to valid XML data
 * @exception IOException
 */
public void readXMLData(Reader reader) throws IOException {
    // The handler is created only on first use, so a handler set earlier is kept.
    if (xmlDataHandler == null) {
        xmlDataHandler = new ScatterXmlDataHandler(this);
    }
    super.readXMLData(reader);
}


public void setBackgroundImageArea(int how) {
    // An out-of-range value such as -1 or 5 falls back to PARENT_AREA rather than being rejected;
    // setting dirty makes the next paint apply the change.
    if (how < PARENT_AREA || how > GRAPH_AREA) {
        how = PARENT_AREA;
    }
    backgroundArea = how;
    this.dirty = true;
}


public void setGradientColorsArea(int how) {
    // Same fallback as the background setter: a value outside 0 to 1 becomes PARENT_AREA.
    if (how < PARENT_AREA || how > GRAPH_AREA) {
        how = PARENT_AREA;
    }
    gradientArea = how;
    this.dirty = true;
}


/**
 * Prepares the graph to be redrawn.
 */
public void refresh() {
    // The scales and layout are invalidated before the inherited refresh runs, so the redraw it
    // starts uses fresh ranges and positions.
    resetScales();
    invalidateLayout();
    super.refresh();
}


/**
 * Overridden to return the results of the paint() method.
 */
public void _update(Graphics g) {
    paint(g);
}


/**
 * Performs all drawing tasks.
 */
public synchronized void paintComponent(Graphics g) {
    int width = getSize().width;
    int height = getSize().height;

    // With no series there is nothing to plot, so the inherited painting draws the empty
    // component.
    if (series.size() == 0) {
        // Trivial case #1: there are no series to be plotted
        super.paintComponent(g);
        return;
    }
    
    // Serie change flags are merged into dirty first, so a serie changed since the last paint
    // makes this paint reload and recalculate.
    syncSerieFlags();
    if (this.dirty) {
        // Values are loaded only on a dirty paint; ensureSeriesLoaded itself returns early when no
        // serie needs an update.
        ensureSeriesLoaded();
    }
    // This runs after loading, so a serie that just loaded counts; if every load failed, only the
    // inherited background is drawn.
    if (!hasLoadedValues()) {
        // Trivial case #2: no serie has loaded its values yet
        super.paintComponent(g);
        return;
    }

    if (this.dirty) {
        recalculate();
    }
        
    // A size change needs a buffer of the new size and forces a full layout; lastWidth and
    // lastHeight are updated at the end of the method.
    if (lastWidth != width || lastHeight != height) {
        buffer = createImage(getSize().width, getSize().height);
        dirty = true;
    }
    // When only the image needs redrawing and nothing else changed, the buffer is copied as is and
    // the paint ends.
    if (imageDirty) {
        if (dirty == false) {
            paintBuffer(g);
            return;
        }
        imageDirty = false;
        clipped = false;
        redrawImage();
    }

    // When printing, the layers go into the buffer and paintFrame copies it out with a frame,
    // skipping the hit areas and text painter.
    if (printing) {
        Graphics bufferGraphics = buffer.getGraphics();
        paintLayers(bufferGraphics);
        bufferGraphics.dispose();
        // paint the frame
        paintFrame(g);
        return;
    }

    Graphics bufferGraphics = null;

    // The stored hit areas are dropped once and the flag reset, so later paints keep the areas
    // that are recorded after this.
    if (clearHitAreasPending) {
        clearHitAreasPending = false;
        for (int i = 0; i < textPainter.hitAreas.length; i++) {
            textPainter.hitAreas[i] = null;
        }
    }

    // A full redraw happens only when something changed or a repaint was requested; otherwise only
    // the layers and text are painted over the cached result.
    if (dirty || repaintPending) {
        if (dirty) {
            // The layout must run before the axes and series are drawn, because their positions
            // come from layout.plotArea and layout.axisArea.
            prepareLayout();
            if (!this.paintDirect) {
                this.paintGraphics = this.buffer.getGraphics();
            } else {
                this.paintGraphics = g;
            }
            if (gradientArea == PARENT_AREA) {
                // a clipping rectangle is not required
                clipRect = null;
            } else {
                // we are limiting the clipping area to the graph area (inside axes)
                clipRect = new Rectangle(layout.axisArea.x, layout.axisArea.y, layout.plotArea.width, layout.axisArea.height);
            }
        }

        // The inherited painting, the extras, the three axes, the layout, the overlay and then the
        // series layers are drawn in this order, so later items paint over earlier ones.
        super.paintComponent(this.paintGraphics);
        if (extras != null) {
            paintExtras(this.paintGraphics);
        }
        bottomAxis.paint(this.paintGraphics);
        leftAxis.paint(this.paintGraphics);
        rightAxis.paint(this.paintGraphics);
        layout.paint(this.paintGraphics);
        drawOverlay(this.paintGraphics);
        drawSerieLayers(this, this.paintGraphics);
    }
    // In buffered mode, the layers and text go onto graphics made from paintGraphics; in direct
    // mode they go to the screen.
    if (!this.paintDirect) {
        bufferGraphics = createBufferGraphics(this.paintGraphics);
    } else {
        bufferGraphics = g;
    }

    paintLayers(bufferGraphics);
    textPainter.paint(bufferGraphics);

    if (!this.paintDirect) {
        // Only buffered mode needs this copy; direct mode has already drawn onto g.
        g.drawImage(cachedImage, 0, 0, null);
    }

    // The flags are cleared only after a full paint, so a paint that returned early keeps them for
    // the next one.
    dirty = false;
    repaintPending = false;
    if (zoomEnabled && zoomPending) {
        zoomPending = false;
    }
    lastWidth = width;
    lastHeight = height;
    if (!this.painted) {
        this.painted = true;
    }
}


/**
 * Runs only on dirty paints. The scale values are set up before the legends and layout, and the
 * axes are placed after layout.layout(), because they read the plot and axis rectangles it
 * computes.
 */
private void prepareLayout() {
    clearDragFlag();

    layout.initScaleValues();

    if (legends != null) {
        Legend legend;
        for (int i = 0; i < legends.size(); i++) {
            legend = (Legend) legends.elementAt(i);
            updateLegend(legend);
        }
    }

    layout.layout();

    layoutBottomAxis();
    layoutLeftAxis();
    layoutRightAxis();
    resetTextPainter();
}


/**
 * Loads the series' values if any serie needs an update.
 */
private void ensureSeriesLoaded() {
    // A first pass checks whether any serie needs an update; if one does, every serie is reloaded,
    // not just the flagged ones.
    boolean needsUpdate = false;
    
    AbstractSerie abstractSerie;
    for (int i = 0; i < series.size(); i++) {
        abstractSerie = (AbstractSerie) series.elementAt(i);
        if (abstractSerie.needsUpdate) {
            needsUpdate = true;
            break;
        }
    }
    
    if (needsUpdate) {
        ScatterSerie serie;
            
        for (int i = 0; i < series.size(); i++) {
            serie = (ScatterSerie) series.elementAt(i);
            if (serie.query != null) {
                try {
                    serie.loadFromDatabase(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed database load keeps needsUpdate set on this serie alone, so it is
                    // tried again on the next dirty paint while the series after it load now.
                    continue;
                }
            } else {
                // A serie without a query takes its values from multipleValues; only database
                // series can keep needsUpdate set after a failure.
                serie.values = serie.multipleValues;
            }
            serie.needsUpdate = false;
        }
    }    
}


/**
 * The layout is created before the graph registers with the event manager and builds its listener.
 * Every part the getters return is built here, so none of them is null after construction.
 */
private void init() {
    initialized = true;
    layout      = new ScatterLayout(this);
    super.eventManager.register(this);
    eventListener = new ScatterGraphEventListener(this);
    wall        = new Wall();
    xBaseLine = new SeriesBase();
    yBaseLine = new SeriesBase();
    grid         = new Grid();
    crossedLines = new GridCrossedLines();
    xAxis        = new XAxis();
    xValueAxis       = new XAxis();
    yAxis        = new YAxis();
    yValueAxis       = new YAxis();
    // Marking the right-hand value axis as opposite sets it apart from the left yAxis.
    yValueAxis.opposite = true;
    xScale      = new Scale();
    yScale      = new Scale();

    quadrant1 = new Quadrant();
    quadrant2 = new Quadrant();
    quadrant3 = new Quadrant();
    quadrant4 = new Quadrant();


    // Fills some slots of the inherited nameChars array; initNameChars fills the rest, and the two
    // together cover slots 0 to 17.
    super.nameChars[1] = "h";
      super.nameChars[2] = "e";
      super.nameChars[12] = "c";
      super.nameChars[3] = "J";
      super.nameChars[4] = "t";
      super.nameChars[5] = "a";
      super.nameChars[13] = "-";

    initNameChars();
}


/**
 * Copies the buffer, then recomputes every side of the layout so the frame matches the current
 * size. It draws two rectangles one pixel apart, giving a two-pixel border. For example, with
 * plotArea x 50 and width 300, and axisArea y 20 and height 200, the rectangles are
 * (50,20,300,200) and (49,19,302,202).
 */
private void paintFrame(Graphics g) {
    g.drawImage(buffer, 0, 0, null);
    g.setColor(frameColor);

    layout.layoutTop();
    layout.layoutLeft();
    layout.layoutBottom();
    layout.layoutRight();
    layout.computePlotRect();
    layout.computeAxisRect();

    Rectangle pr = layout.plotArea;
     Rectangle ar = layout.axisArea;

    g.drawRect(pr.x, ar.y, pr.width, ar.height);
    g.drawRect(pr.x - 1, ar.y - 1, pr.width + 2, ar.height + 2);
}


void clearDragFlag() {
    dragging = false;
}


/**
 * Handles all mouse events.
 */
void handleMouse(MouseEvent event) {
    if (series.size() == 0) {
        return;
    }

    // Move events go to every serie listener with the hovered point's index, whether or not a
    // serie is pressed.
    if (hoverSerie != null && event.getID() == MouseEvent.MOUSE_MOVED) {
        int index = hoverSerie.hoverPoint;
        SerieEvent serieEvent = new SerieEvent(this, hoverSerie, index, false, event.getX(), event.getY(), event.getClickCount());
        for (int i = 0; i < serieListeners.size(); i++) {
            ((SerieListener) serieListeners.elementAt(i)).mouseMoved(serieEvent);
        }
    }

    // When a serie is pressed, a click on a clickable legend is left to the legend if any serie
    // has a title. Otherwise the click, release or drag goes to every serie listener with the
    // pressed point's index.
    if (pressedSerie != null) {
        boolean noTitles = layout.hasNoSeriesTitles();
        boolean onLegend = false;
        if (legends != null) {
            for (int i = 0; i < legends.size(); i++) {
                Legend legend = (Legend) legends.elementAt(i);
                if (legend.contains(event.getPoint()) && legend.clickable) {
                    onLegend = true;
                    break;
                }
            }
        }
        if (!noTitles && onLegend) {
            return;
        }

        int index = pressedSerie.pressedPoint;
        SerieEvent serieEvent = new SerieEvent(this, pressedSerie, index, false, event.getX(), event.getY(), event.getClickCount());
        SerieListener serieListener = null;
        for (int i = 0; i < serieListeners.size(); i++) {
            serieListener = (SerieListener) serieListeners.elementAt(i);
            if (event.getID() == MouseEvent.MOUSE_CLICKED) {
                serieListener.serieClicked(serieEvent);
            } else if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                serieListener.serieReleased(serieEvent);
            } else if (event.getID() == MouseEvent.MOUSE_DRAGGED) {
                serieListener.serieDragged(serieEvent);
            }
        }
    } else if (legends != null && (event.getID() == MouseEvent.MOUSE_CLICKED || event.getID() == MouseEvent.MOUSE_RELEASED)) {
        boolean found = false;
        for (int i = 0; i < legends.size(); i++) {
            Legend legend = (Legend) legends.elementAt(i);
            found = handleLegendMouse(legend, event);
            if (found) {
                break;
            }
        }
    }
}


/**
 * Goes from the last serie to the first and skips series that are not labelled. The first one that
 * selects a point under the mouse gets its label drawn, and the search stops there.
 */
void selectHoveredSerie() {
    ScatterSerie serie;
    for (int i = series.size() - 1; i >= 0; i--) {
        serie = (ScatterSerie) series.elementAt(i);
        if (!serie.labelled) {
            continue;
        }
        if (selectPoint(serie)) {
            return;
        }
    }
}


private boolean selectPoint(ScatterSerie serie) {
    boolean selected = serie.selectPointAt(0, mouseX, mouseY);
    if (selected) {
        String[] labels = getSerieLabels(serie);
        Color c = null;
        // A hidden serie passes a null color to the text painter instead of its own color.
        if (serie.visible) {
            c = serie.color;
        }
        textPainter.drawText(labels, mouseX, mouseY, c);
    }
    return selected;
}


/**
 * A label set on the selected point is used when the serie has point labels and that label is not
 * null. Otherwise the labels are built from the selected values.
 */
String[] getSerieLabels(ScatterSerie serie) {
    String[] labels = null;

    if (serie.pointLabels != null)  {
        String label = serie.getSelectedLabel();
        if (label != null) {
            labels = new String[] { label };
        } else {
            labels = buildLabels(serie);
        }
    } else {
        labels = buildLabels(serie);
    }
    return labels;
}


/**
 * Starts from formatLabels' result and, unless labelFormat is 2, writes each value into it with
 * its tooltip prefix. Values that have a format pattern are formatted with the locale's number
 * format; others use Double.toString.
 */
private String[] buildLabels(ScatterSerie serie) {
    String[] labels;
    String[] toolTips = serie.getToolTips();
    double[] values = serie.getSelectedValues();

    String[] formats = serie.getValuesFormats();

    labels = formatLabels(values);

    DecimalFormat[] formatter = null;
    // Every non-null entry refers to the same NumberFormat instance, so the loop below applies
    // each value's pattern right before formatting that value.
    formatter = new DecimalFormat[formats.length];
    NumberFormat format;
    format = NumberFormat.getInstance(this.getLocale());
    for (int i = 0; i < formats.length; i++) {
        if (formats[i] != null && (format instanceof DecimalFormat)) {
            formatter[i] = (DecimalFormat) format;
        }
    }

    if (textPainter.labelFormat == 2) {
        return labels;
    }

    // Now we can place the values on the tips
    String n;
    for (int i = values.length - 1; i >= 0; i--) {
        if (i < formatter.length && formatter[i] != null) {
            formatter[i].applyPattern(formats[i]);
            n = formatter[i].format(values[i]);
        } else {
            n = Double.toString(values[i]);
        }
        String s = "";
        // A value with no matching tooltip gets an empty prefix; for example, three values and two
        // tooltips leave the third value without a prefix.
        if (i < toolTips.length) {
            s = toolTips[i];
        }

        // When labels has one slot more than values, the values shift up one slot. For example,
        // with 2 values and 3 labels, value 0 goes to labels[1] and value 1 goes to labels[2],
        // which leaves labels[0] as formatLabels set it.
        labels[i + ((labels.length == values.length) ? 0 : 1)] = s + n;
    }

    return labels;
}


/**
 * @return true when the mouse is no longer on the point whose label is shown.
 */
boolean hoverLeft() {
    // True when nothing is hovered, or when the hovered serie no longer selects a point at the
    // mouse position.
    return hoverSerie == null || !hoverSerie.selectPointAt(2, mouseX, mouseY);
}


boolean isVisibleSerie(int serieIndex) {
    // The index is not checked, so a value outside the series range makes Vector.elementAt throw.
    AbstractSerie serie = (AbstractSerie) series.elementAt(serieIndex);
    return serie.visible;
}


/**
 * Only flags are reset here; the ranges are computed again when the scales are next calculated.
 */
void resetScales() {
    xScale.calculated = false;
    yScale.calculated = false;
    xScale.needsInit = false;
    yScale.needsInit = false;
}


/**
 * Recomputes color and titles to use for the specified Legend object.
 *
 * @param legend a Legend object to update.
 */
private void updateLegend(Legend legend) {
    // A legend without a series vector is left as it is.
    Vector legendSeries = legend.series;
    if (legendSeries == null) {
        return;
    }
    // The arrays run parallel to legend.series and are rebuilt on each call; entries for skipped
    // series stay null or false.
    legend.labels = new LegendLabel[legendSeries.size()];
    legend.colors = new Color[legendSeries.size()];
    legend.marks = new boolean[legendSeries.size()];
    legend.marksColors = new Color[legendSeries.size()];
    legend.hidden = new boolean[legendSeries.size()];
    legend.marksStyles = new int[legendSeries.size()];
    legend.empty = true;
    legend.hasMarks = false;

    XYLineSerie serie = null;

    // The first pass only sets hasMarks and hasEntries, stopping at the first XYLineSerie that
    // shows mark shapes in the legend.
    for (int i = 0; i < legendSeries.size(); i++) {
        if (legendSeries.elementAt(i) instanceof XYLineSerie) {
            serie = (XYLineSerie) legendSeries.elementAt(i);
            if (serie.legendStyle == XYLineSerie.MARK_SHAPE_LEGEND && serie.marksEnabled) {
                legend.hasMarks = true;
                legend.hasEntries = true;
                break;
            } else {
                continue;
            }
        }
    }

    ScatterSerie s;
    // Every entry is cast to ScatterSerie. Entries keep their index i, so a serie with no data or
    // a hidden serie leaves a gap at its position.
    for (int i = 0; i < legendSeries.size(); i++) {
        s = (ScatterSerie) legendSeries.elementAt(i);
        if (layout.hasNoData(s) || !s.visible) {
            continue;
        } else if (!s.visible || !s.title.equals("")) {
            legend.empty = false;

            legend.hasEntries = true;
            legend.labels[i] = new LegendLabel(s.title);
            legend.colors[i] = s.color;

            if (s instanceof XYLineSerie) {
                serie = (XYLineSerie) s;
                // Line series that do not show marks in the legend get the solid-square style, and
                // their marks flag is false.
                legend.marksStyles[i] = (serie.legendStyle == XYLineSerie.MARK_SHAPE_LEGEND && serie.marksEnabled) ? serie.marksStyle : XYLineSerie.SOLID_SQUARE_MARK;
                legend.marks[i] = (serie.legendStyle == XYLineSerie.MARK_SHAPE_LEGEND && serie.marksEnabled);
                legend.marksColors[i] = serie.marksColor;
            }
        }
    }
    // The legend is marked as updated, so needsLayout is false after every call that gets past the
    // null check.
    legend.needsLayout = false;
}


/**
 * Aligns the bottom axis with the plot area, then lifts it by the bottom margin and the bottom
 * legend space. For example, with a height of 400, bottomMargin 10 and 30 of legend space, y is
 * 360.
 */
private void layoutBottomAxis() {
    bottomAxis.x = layout.plotArea.x;
    bottomAxis.length = layout.plotArea.width;

    int height = 0;
    if (!layout.hasNoSeriesTitles()) {
        height += layout.bottomLegendSpace(this);
    }

    bottomAxis.y = getSize().height - bottomMargin - height;
}


/**
 * The left axis starts after the left margin and, when any serie has a title, after the left
 * legend space. It spans the axis area's height.
 */
private void layoutLeftAxis() {
    leftAxis.y = layout.axisArea.y;

    int width = 0;
    if (!layout.hasNoSeriesTitles()) {
        width += layout.leftLegendSpace(this);
    }

    leftAxis.x = leftMargin + width;
    leftAxis.length = layout.axisArea.height;
}


/**
 * The right axis is placed from the right edge, less the margin and any right legend space. For
 * example, with a width of 500, rightMargin 10 and 40 of legend space, x is 450.
 */
private void layoutRightAxis() {
    rightAxis.y = layout.axisArea.y;

    int width = 0;
    if (!layout.hasNoSeriesTitles()) {
        width += layout.rightLegendSpace(this);
    }

    rightAxis.x = getSize().width - rightMargin - width;
    rightAxis.length = layout.axisArea.height;
}


private void resetTextPainter() {
    textPainter.needsPaint = false;
}


/**
 * Returns true as soon as a visible serie has a null title; hidden series are ignored.
 */
private boolean hasUntitledSerie() {
    boolean result = false;
    
    ScatterSerie s;
    for (int i = 0; i < series.size(); i++) {
        s = (ScatterSerie) series.elementAt(i);
        if (!s.visible) {
            continue;
        }
        if (s.title == null){
            result = true;
            break;
        }
    }
    return result;
}


/**
 * @return true if at least one serie has its values available.
 */
boolean hasLoadedValues() {
    // A query-backed serie counts as loaded when loadedValues is set, any other serie when values
    // is set, and the first loaded serie ends the search.
    boolean result = false;
    
    ScatterSerie serie;
    for (int i = 0; i < series.size(); i++) {
        serie = (ScatterSerie) series.elementAt(i);
        if (serie.query != null) {
            result = serie.loadedValues != null;
        } else {
            result = serie.values != null;
        }
        if (result) {
            break;
        }
    }
    
    return result;
}


/**
 * With GRAPH_AREA the bounds are the area inside the axes, built from the same plot and axis
 * rectangles the clip uses.
 */
Rectangle computeBounds() {
    if (backgroundArea == PARENT_AREA) {
        return super.computeBounds();
    }

    Rectangle plotR = layout.getPlotArea();
    Rectangle axisR = layout.getAxisArea();
    return new Rectangle(plotR.x, axisR.y, plotR.width, axisR.height);
}


/**
 * Any changed serie or a pending repaint request makes the graph dirty. The changed flags and the
 * request are then cleared even when the graph was already dirty, so they do not leak into later
 * paints.
 */
private void syncSerieFlags() {
    if (!this.dirty) {
        for (int i = 0; i < series.size(); i++) {
            AbstractSerie serie = (AbstractSerie) series.elementAt(i);
            
            if (serie.changed) {
                this.dirty = true;
                break;
            }
        }
        if (this.eventListener.repaintRequested) {
            this.dirty = true;
        }
    }
    for (int i = 0; i < series.size(); i++) {
        AbstractSerie serie = (AbstractSerie) series.elementAt(i);
        serie.changed = false;
    }
    this.eventListener.repaintRequested = false;
}


protected void finalize() throws Throwable {
    eventListener = null;
    layout = null;
    wall = null;
    xBaseLine = null;
    yBaseLine = null;
    grid = null;
    crossedLines = null;
    xAxis = null;
    yAxis = null;
    xScale = null;
    yScale = null;

    super.finalize();
}

/**
 * Fills the nameChars slots that init leaves empty, completing slots 0 to 17.
 */
private void initNameChars() {
    super.nameChars[15] = "s";
      super.nameChars[16] = "o";
      super.nameChars[8] = "i";
      super.nameChars[9] = "b";
      super.nameChars[10] = "y";
      super.nameChars[11] = " ";

      super.nameChars[14] = "v";
      super.nameChars[17] = "n";
      super.nameChars[0] = "T";
      super.nameChars[6] = "r";
      super.nameChars[7] = "L";
  }
}
