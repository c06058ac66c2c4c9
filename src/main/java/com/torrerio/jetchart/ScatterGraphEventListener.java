package com.torrerio.jetchart;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/*
 * Controls scatter graph component drag and hover events.
 */

public class ScatterGraphEventListener implements MouseListener, MouseMotionListener {

   ScatterGraph graph;
   boolean repaintRequested;
   
   public ScatterGraphEventListener(ScatterGraph graph) {
      
      this.graph = graph;
      
      graph.addMouseMotionListener(this);   
      graph.addMouseListener(this);   
   }
   
   public void mouseExited(MouseEvent event) {
      graph.clearHitAreasPending = true;
      graph.mouseInside = false;
      graph.mouseX = -1;
      graph.mouseY = -1;
      graph.repaint();
   }
   
   public void mouseEntered(MouseEvent event) {
   }

   public void mouseMoved(MouseEvent event) {
      
      // The whole hover update holds the graph lock, so it cannot interleave with other code that
      // locks the graph.
      synchronized (graph) {
         
         // Do nothing while a mouse button is held down
         if (graph.buttonDown) {
            return;
         }
         
         if (graph.zoomEnabled) {
            graph.mouseX = event.getX();
            graph.mouseY = event.getY();
            graph.repaint();
            return;
         }
   
         synchronized (graph.hoverLock) {
            // Loop until hoverLock.free is set; wait() releases the lock on hoverLock, and the continue
            // rechecks the flag after each wake-up or interrupt.
            while (true) {
               
               // Wait until no other hover update is running.
               if (!graph.hoverLock.free) {
                  try {
                     graph.hoverLock.wait();
                  } catch (InterruptedException ex) {
                  }
                  continue;
               }
               
               // Clear the flag before updating so other hover updates on hoverLock wait until this pass
               // sets it back and calls notifyAll.
               graph.hoverLock.free = false;
               graph.mouseX = event.getX();
               graph.mouseY = event.getY();
               
               if (graph.textPainter.hoverText != null && graph.hoverLeft()) {
                  graph.clearHover();
               } else {
   
                  if (graph.legendDragging) {
                     graph.hoverSerie = null;
                  }   
            
                  findSerie(graph.mouseX, graph.mouseY);
                  
                  graph.mouseInside = true;
                  
                  // Check if cursor is above legend.
                  if (graph.legends != null) {
                     for (int i = 0; i < graph.legends.size(); i++) {
                        Legend le = (Legend)graph.legends.elementAt(i);
                        if (le.contains(event.getPoint())) {
                           graph.clearHover();
                           break;
                        }
                     }
                  }
               }

               if (graph.eventManager.hoverEnabled) {
                  if (graph.eventManager.hoverPaused) {
                     graph.clearHover();
                  } else if (graph.mouseInside && graph.eventManager.hoverLabelCount() == 0) {
                     graph.selectHoveredSerie();
                  }
               }
               
               // Show info of the series under the cursor.
               updateHover(event);
   
               // Redraw the graph
               graph.repaint();
               // Set the flag and wake every waiter before leaving the loop; skipping this would
               // leave waiting threads blocked.
               graph.hoverLock.free = true;
               graph.hoverLock.notifyAll();
               break;
            }
         }
      }
   }

   public void mouseDragged(MouseEvent event) {
      
      // With no series there is nothing to drag.
      if (graph.series.size() == 0) {
         return;
      }
      
      if (graph.dragBlocked) {
         return;
      }
      
      if (graph.mouseDisabled) {
         return;
      }
      
      graph.mouseInside = false;
      graph.handleMouse(event);

      int x = event.getX();
      int y = event.getY();
      
      if (graph.legendDragging) {
         if (graph.pressedLegend.movable) {
            graph.pressedLegend.x = x - graph.legendOffsetX;
            graph.pressedLegend.y = y - graph.legendOffsetY;
            graph.pressedLegend.bounds.x = x - graph.legendOffsetX;
            graph.pressedLegend.bounds.y = y - graph.legendOffsetY;
            if (graph.pressedLegend.titleBounds != null) {
               graph.pressedLegend.titleBounds.x = x - graph.legendOffsetX;
               graph.pressedLegend.titleBounds.y = y - graph.legendOffsetY;
            }
         } 
      } else if (graph.dragEnabled) {
         
         graph.dragging = !graph.zoomEnabled;
         if (!graph.dragging) {
            graph.repaint();
            return;
         }
         
         graph.setCursor(
               graph.resizeMode ? 
                     Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) : 
                        Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
         if (!graph.resizeMode) {
            
            // Offsets are measured from the press position pressX/pressY and added to the margins saved at the
            // press, so repeated drag events do not build on each other. For example, with a top margin
            // of 10 at the press, pressY = 100 and y = 130, topMargin becomes 40.
            graph.topMargin =  graph.pressTopMargin + (y - graph.pressY);
            graph.rightMargin =  graph.pressRightMargin - (x - graph.pressX);
            
            graph.bottomMargin =  graph.pressBottomMargin -  (y - graph.pressY); 
            graph.leftMargin =  graph.pressLeftMargin + (x - graph.pressX);
         } else {
            
            // Keep the current top and right margins so either can be restored alone if the new size makes the
            // insets overlap.
            int previousTop =  graph.topMargin;
            int previousRight =  graph.rightMargin;
            
            graph.topMargin =  graph.pressTopMargin + (y - graph.pressY);
            graph.rightMargin =  graph.pressRightMargin - (x - graph.pressX); 
            
            graph.layout.layoutTop();
            graph.layout.layoutLeft();
            graph.layout.layoutBottom();
            graph.layout.layoutRight();  
            
            Insets in = graph.layout.insets;
            
            // An overlap means the top inset passes the bottom edge or the left inset passes the
            // right edge; only the offending direction is reverted.
            boolean overlapsVertically = in.top > graph.getSize().height - in.bottom;
            boolean overlapsHorizontally = graph.getSize().width - in.right < in.left;
            
            // Undo the change if the insets would overlap.
            if (overlapsVertically || overlapsHorizontally) {
               if (overlapsVertically) {
                  graph.topMargin = previousTop;
               }
                  
               if (overlapsHorizontally) {
                  graph.rightMargin = previousRight;
               }
                  
               // The same four layout calls run again so the insets reflect the restored values.
               graph.layout.layoutTop();
               graph.layout.layoutLeft();
               graph.layout.layoutBottom();
               graph.layout.layoutRight();
            }
         }
      }

      graph.repaint();
   }
   
   public void mouseClicked(MouseEvent event) {
      
      if (graph.zoomEnabled) {
         return;
      }
      
      graph.handleMouse(event);
   }

   public void mousePressed(MouseEvent event) {
      
      // buttonDown stops hover updates until release; dragBlocked is set here and makes every later
      // drag event return early unless selectPressed clears it.
      graph.buttonDown = true;
      graph.dragBlocked = true;
      
      graph.eventManager.resume();
      
      graph.clearHover();
      
      if (graph.series.size() == 0) {
         return;
      }
      
      // Save the press position.
      graph.pressX = event.getX();
      graph.pressY = event.getY();
      
      if (!graph.legendDragging) {
         graph.selectPressed(event);
      }
      
      if (graph.zoomEnabled) {
         return;
      }
      
      if (graph.legendDragging && event.getClickCount() == 2) {
         graph.pressedLegend.vertical = !graph.pressedLegend.vertical;
         graph.repaint();
         return;
      }
      
      // Change the type of dragging
      if (event.getClickCount() == 2 && graph.dragEnabled && !graph.legendDragging) {
         
         boolean noTitles = graph.layout.hasNoSeriesTitles();
         
         boolean onLegend = false;
         
         // Check if we are above legend
         if (graph.legends != null) {
            for (int i = 0; i < graph.legends.size(); i++) {
               Legend le = (Legend)graph.legends.elementAt(i);
               if (le.contains(event.getPoint())) {
                  if (le.clickable) {
                     onLegend = true;
                     break;
                  }
               }
            }
         }
         
         // The drag mode is toggled unless the double-click is on a clickable legend and
         // hasNoSeriesTitles() returns false.
         if (noTitles || !onLegend) {
            graph.resizeMode = !graph.resizeMode;
         }
      }
      
      // Save the margins as the starting point for the offsets that the next drag computes.
      if (graph.dragEnabled) {
         graph.pressTopMargin = graph.topMargin;
         graph.pressBottomMargin = graph.bottomMargin;
         graph.pressLeftMargin = graph.leftMargin;
         graph.pressRightMargin = graph.rightMargin;
      }

      graph.repaint();
   }

   public void mouseReleased(MouseEvent event) {
      
      graph.buttonDown = false;
      
      if (graph.zoomEnabled) {
         return;
      }
      
      if (!graph.mouseDisabled) {
      
         graph.handleMouse(event);
         
         graph.setCursor(graph.defaultCursor);
         // repaintRequested records that a pan or resize drag actually took place before dragging is reset.
         if (graph.dragging) {
            repaintRequested = true;
         }
         graph.dragging = false; 
         
         graph.mouseX = event.getX();
         graph.mouseY = event.getY();
         
         graph.repaint();
      }
   }

   /**
    * Finds the last serie that is hit at the given position.
    */
   void findSerie(int sx, int sy) {
      
      // Searching from the last series to the first makes the series added last win where several
      // overlap the point.
      for (int i = graph.series.size() - 1; i >= 0; i--) {
      
         ScatterSerie s = (ScatterSerie)graph.series.elementAt(i);
         
         boolean hit = s.selectPointAt(2, sx, sy);
         if (hit) {
            graph.hoverSerie = s;
            break;
         }
         // Cleared after each miss, so hoverSerie ends up null when no series matches; with no
         // series the loop never runs and hoverSerie keeps its old value.
         graph.hoverSerie = null;
      }
   }

   void updateHover(MouseEvent event) {
      
      boolean onLegend = false;
      
      if (graph.legends != null) {
         for (int i = 0; i < graph.legends.size(); i++) {
            Legend le = (Legend)graph.legends.elementAt(i);
            // The assignment keeps the result of the last legend tested, so onLegend stays true
            // only if the loop stopped at a hit.
            if (onLegend = le.contains(event.getPoint())) {
               break;
            }
         }
      }
            
      for (int i = 0; i < graph.series.size(); i++) {
      
         ScatterSerie s = (ScatterSerie)graph.series.elementAt(i);
         
         // pressedSerie is cleared before each series is probed and then set to that series, so
         // it ends on the last serie when handleMouse(event) reports the move once after the loop.
         graph.pressedSerie = null;
         
         s.pressedPoint = -1;
         
         // The probe is skipped when the cursor is over a legend or when a legend is dragged, so
         // in those cases pressedPoint stays at -1.
         if (!onLegend && !graph.legendDragging) {
            s.selectPointAt(1, graph.mouseX, graph.mouseY);
         }
         
         graph.pressedSerie = s;
      }
      graph.handleMouse(event);
   }
   
   protected void finalize() throws Throwable {
      
      this.graph = null;
      super.finalize();
   }
}
