package com.torrerio.jetchart;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/*
 * Controls scatter graph component drag and hover events.
 */

public class ScatterGraphEventListener implements MouseListener, MouseMotionListener {

   ScatterGraph graph;
   boolean released;
   
   public ScatterGraphEventListener(ScatterGraph graph) {
      
      this.graph = graph;
      
      graph.addMouseMotionListener(this);   
      graph.addMouseListener(this);   
   }
   
   public void mouseExited(MouseEvent event) {
      graph.bA = true;
      graph.x = false;
      graph.u = -1;
      graph.v = -1;
      graph.repaint();
   }
   
   public void mouseEntered(MouseEvent event) {
   }

   public void mouseMoved(MouseEvent event) {
      
      // The whole hover update holds the graph lock, so it cannot interleave with other code that
      // locks the graph.
      synchronized (graph) {
         
         // Do nothing while a mouse button is held down
         if (graph.bB) {
            return;
         }
         
         if (graph.h) {
            graph.u = event.getX();
            graph.v = event.getY();
            graph.repaint();
            return;
         }
   
         synchronized (graph.C) {
            // Loop until the C.a flag is set; wait() releases the lock on C, and the continue
            // rechecks the flag after each wake-up or interrupt.
            while (true) {
               
               // Wait until no other hover update is running.
               if (!graph.C.a) {
                  try {
                     graph.C.wait();
                  } catch (InterruptedException ex) {
                  }
                  continue;
               }
               
               // Clear the flag before updating so other hover updates on C wait until this pass
               // sets it back and calls notifyAll.
               graph.C.a = false;
               graph.u = event.getX();
               graph.v = event.getY();
               
               if (graph.L != null && graph.e()) {
                  graph.l();
               } else {
   
                  if (graph.X) {
                     graph.bl = null;
                  }   
            
                  findSerie(graph.u, graph.v);
                  
                  graph.x = true;
                  
                  // Check if cursor is above legend.
                  if (graph.D != null) {
                     for (int i = 0; i < graph.D.size(); i++) {
                        Legend le = (Legend)graph.D.elementAt(i);
                        if (le.b(event.getPoint())) {
                           graph.l();
                           break;
                        }
                     }
                  }
               }

               if (graph.E.B) {
                  if (graph.E.D) {
                     graph.d();
                  } else if (graph.x && graph.E.b() == 0) {
                     graph.f();
                  }
               }
               
               // Show info of the series under the cursor.
               updateHover(event);
   
               // Redraw the graph
               graph.repaint();
               // Set the flag and wake every waiter before leaving the loop; skipping this would
               // leave waiting threads blocked.
               graph.C.a = true;
               graph.C.notifyAll();
               break;
            }
         }
      }
   }

   public void mouseDragged(MouseEvent event) {
      
      // With no series there is nothing to drag.
      if (graph.j.size() == 0) {
         return;
      }
      
      if (graph.bC) {
         return;
      }
      
      if (graph.bg) {
         return;
      }
      
      graph.x = false;

      int x = event.getX();
      int y = event.getY();
      
      if (graph.X) {
         if (graph.Y.h) {
            graph.Y.d = x - graph.be;
            graph.Y.e = y - graph.bf;
            graph.Y.n.x = x - graph.be;
            graph.Y.n.y = y - graph.bf;
            if (graph.Y.o != null) {
               graph.Y.o.x = x - graph.be;
               graph.Y.o.y = y - graph.bf;
            }
         } 
      } else if (graph.N) {
         
         graph.p = !graph.h;
         if (!graph.p) {
            graph.repaint();
            return;
         }
         
         graph.setCursor(
               graph.Z ? 
                     Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) : 
                        Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
         if (!graph.Z) {
            
            // Offsets are measured from the press position O/P and added to the values saved in Q,
            // R, S and T, so repeated drag events do not build on each other. For example, with Q
            // = 10, P = 100 and y = 130, m becomes 40.
            graph.m =  graph.Q + (y - graph.P);
            graph.l =  graph.T - (x - graph.O);
            
            graph.n =  graph.R -  (y - graph.P); 
            graph.k =  graph.S + (x - graph.O);
         } else {
            
            // Keep the current m and l so either can be restored alone if the new size makes the
            // insets overlap.
            int m =  graph.m;
            int l =  graph.l;
            
            graph.m =  graph.Q + (y - graph.P);
            graph.l =  graph.T - (x - graph.O); 
            
            graph.bH.i();
            graph.bH.j();
            graph.bH.k();
            graph.bH.l();  
            
            Insets in = graph.bH.b;
            
            // An overlap means the top inset passes the bottom edge or the left inset passes the
            // right edge; only the offending direction is reverted.
            boolean b1 = in.top > graph.getSize().height - in.bottom;
            boolean b2 = graph.getSize().width - in.right < in.left;
            
            // Undo the change if the insets would overlap.
            if (b1 || b2) {
               if (b1) {
                  graph.m = m;
               }
                  
               if (b2) {
                  graph.l = l;
               }
                  
               // The same four bH calls run again so bH reflects the restored values.
               graph.bH.i();
               graph.bH.j();
               graph.bH.k();
               graph.bH.l();
            }
         }
      }

      graph.repaint();
   }
   
   public void mouseClicked(MouseEvent event) {
      
      if (graph.h) {
         return;
      }
      
      int m = event.getModifiers();
      boolean right = (m & InputEvent.BUTTON3_MASK) != 0 || (m & InputEvent.BUTTON2_MASK) != 0;
      
      graph.b(event);
   }

   public void mousePressed(MouseEvent event) {
      
      // bB stops hover updates until release; bC is set here and makes every later drag event
      // return early.
      graph.bB = true;
      graph.bC = true;
      
      graph.E.c();
      
      graph.l();
      
      if (graph.j.size() == 0) {
         return;
      }
      
      // Save the press position.
      graph.O = event.getX();
      graph.P = event.getY();
      
      if (!graph.X) {
         graph.a(event);
      }
      
      if (graph.h) {
         return;
      }
      
      if (graph.X && event.getClickCount() == 2) {
         graph.Y.g = !graph.Y.g;
         graph.repaint();
         return;
      }
      
      // Change the type of dragging
      if (event.getClickCount() == 2 && graph.N && !graph.X) {
         
         boolean b = graph.bH.q();
         
         boolean p = false;
         
         // Check if we are above legend
         if (graph.D != null) {
            for (int i = 0; i < graph.D.size(); i++) {
               Legend le = (Legend)graph.D.elementAt(i);
               if (le.b(event.getPoint())) {
                  if (le.U) {
                     p = true;
                     break;
                  }
               }
            }
         }
         
         // The drag mode is toggled unless the double-click is on a legend with U set and q()
         // returns false.
         if (b || !p) {
            graph.Z = !graph.Z;
         }
      }
      
      // Save m, n, k and l as the starting point for the offsets that the next drag computes.
      if (graph.N) {
         graph.Q = graph.m;
         graph.R = graph.n;
         graph.S = graph.k;
         graph.T = graph.l;
      }

      graph.repaint();
   }

   public void mouseReleased(MouseEvent event) {
      
      graph.bB = false;
      
      if (graph.h) {
         return;
      }
      
      if (!graph.bg) {
      
         graph.b(event);
         
         graph.setCursor(graph.bt);
         // released records that a pan or resize drag actually took place before p is reset.
         if (graph.p) {
            released = true;
         }
         graph.p = false; 
         
         graph.u = event.getX();
         graph.v = event.getY();
         
         graph.repaint();
      }
   }

   /**
    * Finds the last serie that is hit at the given position.
    */
   void findSerie(int sx, int sy) {
      
      // Searching from the last series to the first makes the series added last win where several
      // overlap the point.
      for (int i = graph.j.size() - 1; i >= 0; i--) {
      
         ScatterSerie s = (ScatterSerie)graph.j.elementAt(i);
         
         boolean p = s.a(2, sx, sy);
         if (p) {
            graph.bl = s;
            break;
         }
         // Cleared after each miss, so bl ends up null when no series matches; with an empty j the
         // loop never runs and bl keeps its old value.
         graph.bl = null;
      }
   }

   void updateHover(MouseEvent event) {
      
      boolean p = false;
      
      if (graph.D != null) {
         for (int i = 0; i < graph.D.size(); i++) {
            Legend le = (Legend)graph.D.elementAt(i);
            // The assignment keeps the result of the last legend tested, so p stays true only if
            // the loop stopped at a hit.
            if (p = le.b(event.getPoint())) {
               break;
            }
         }
      }
            
      for (int i = 0; i < graph.j.size(); i++) {
      
         ScatterSerie s = (ScatterSerie)graph.j.elementAt(i);
         
         // cb is cleared before each series is probed and then set to that series just before
         // b(event) is called with it.
         graph.cb = null;
         
         s.e = -1;
         
         // The probe is skipped when the cursor is over a legend or when X is set, so in those
         // cases s.e stays at -1.
         if (!p && !graph.X) {
            s.a(1, graph.u, graph.v);
         }
         
         graph.cb = s;
         graph.b(event);
      }
   }
   
   protected void finalize() throws Throwable {
      
      this.graph = null;
      super.finalize();
   }
}
