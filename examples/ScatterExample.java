/*
 * Builds a window showing a scatter graph with two point series, a line serie and a bubble serie,
 * plus axis titles and a legend. All the Swing work runs on the event dispatch thread.
 */
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.torrerio.jetchart.BubbleSerie;
import com.torrerio.jetchart.Legend;
import com.torrerio.jetchart.ScatterGraph;
import com.torrerio.jetchart.XYLineSerie;
import com.torrerio.jetchart.XYSerie;

/**
 * A window with a scatter graph: two point series of different shapes, a line serie and a bubble
 * serie, with axis titles and a legend.
 */
public class ScatterExample {

  public static void main(String[] args) {
    // Swing components must be created and shown on the event dispatch thread, so the whole window
    // is built inside this Runnable.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ScatterGraph graph = new ScatterGraph();

        XYSerie squares = new XYSerie(new double[][] { { -8, 4 }, { -3, 7 }, { 2, -5 }, { 6, 3 } }, "Squares");
        squares.setColor(Color.red);
        XYSerie circles = new XYSerie(new double[][] { { -6, -4 }, { 1, 2 }, { 4, 8 }, { 9, -2 } }, "Circles");
        circles.setShape(XYSerie.CIRCLE);
        circles.setColor(Color.blue);
        XYLineSerie line = new XYLineSerie(new double[][] { { -9, -8 }, { -4, -2 }, { 0, 1 }, { 5, 4 }, { 10, 9 } }, "Line");
        line.setColor(new Color(0, 150, 0));
        line.setMarksStyle(XYLineSerie.SOLID_DIAMOND_MARK);
        BubbleSerie bubbles = new BubbleSerie(new double[][] { { -5, 5, 10 }, { 3, -7, 20 }, { 7, 6, 40 } }, "Bubbles");
        bubbles.setColor(new Color(255, 160, 0));

        // Order matters: a press checks the series from the last added to the first, so the
        // bubbles win over the points beneath them.
        graph.addSerie(squares);
        graph.addSerie(circles);
        graph.addSerie(line);
        graph.addSerie(bubbles);
        graph.setBottomTitle("X values");
        graph.setLeftTitle("Y values");
        graph.setRightTitle("Right title");
        // The legend shares the graph's own series vector, so it also lists series added later. By
        // default it is placed on the right.
        graph.addLegend(new Legend());

        JFrame frame = new JFrame("Scatter graph");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(graph);
        frame.setSize(640, 480);
        frame.setVisible(true);
      }
    });
  }
}
