/*
 * Holds one rectangular area of a chart with an optional background color and a title placed in
 * one of its corners. The setters only store values; paintBackground fills the rectangle given by
 * left, top, width and height, and paintTitle places the title inside that rectangle with a
 * 5-pixel margin chosen by titlePosition.
 */
package com.torrerio.jetchart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

public class Quadrant {
    /**
     * Pixel rectangle that both paint methods use.
     */
    int left;
    int top;
    int width;
    int height;
    Color backgroundColor;
    Color titleColor = Color.black;
    String title;
    Font titleFont = new Font(decryptString(""), Font.PLAIN, 10);
    /**
     * 1 is top-right, 2 top-left, 3 bottom-left, 4 bottom-right; any other value leaves the title
     * at (0, 0).
     */
    int titlePosition;

    public void setColor(Color value) {
        backgroundColor = value;
    }

    public void setTitle(String value) {
        title = value;
    }

    public void setTitleFont(Font font) {
        titleFont = font;
    }

    public void setTitleColor(Color value) {
        titleColor = value;
    }

    void paintBackground(Graphics g) {
        // A null color draws nothing, leaving what lies underneath visible.
        if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(left, top, width, height);
        }
    }

    void paintTitle(Graphics g) {
        int c2IFlag = GenericGraph.flag;
        if (title != null) {
            // Metrics come from the default toolkit for titleFont rather than from g.
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(titleFont);
            g.setColor(titleColor);
            g.setFont(titleFont);
            int x = 0;
            int y = 0;
            switch (titlePosition) {
            case 1:
                // Right-aligned: with left 0, width 200 and a 60-pixel-wide title, x = 135. Top
                // positions put the baseline 5 pixels plus the font's max ascent below the top
                // edge. Positions 1 and 4 also draw through TextPainter, anchored 5 pixels left of
                // the right edge.
                x = (left + width) - fm.stringWidth(title) - 5;
                y = top + 5 + fm.getMaxAscent();
                TextPainter.drawText(title, (left + width) - 5, y, titleFont, titleColor);
                if (c2IFlag == 0) {
                    break;
                }
                
            case 2:
                x = left + 5;
                y = top + 5 + fm.getMaxAscent();
                if (c2IFlag == 0) {
                    break;
                }
                
            case 3:
                x = left + 5;
                // Bottom positions lift the baseline 5 pixels plus the max descent above the
                // bottom edge, so descenders stay inside the rectangle.
                y = (top + height) - 5 - fm.getMaxDescent();
                if (c2IFlag == 0) {
                    break;
                }
                
            case 4:
                x = (left + width) - fm.stringWidth(title) - 5;
                y = (top + height) - 5 - fm.getMaxDescent();
                TextPainter.drawText(title, (left + width) - 5, y, titleFont, titleColor);
                break;
            }
            
            g.drawString(title, x, y);
        }
    }

    // Each character is XOR-ed with a key that repeats every five positions.
    private static String decryptString(String encryptedString) {
        char value[] = encryptedString.toCharArray();
        int len = value.length;
        int i = 0;

        while (i < len) {
            char c2 = value[i];
            int codecMode = i % 5;
            char c3 = ' ';
            switch (codecMode) {
            case 0:
                c3 = 'C';
                break;

            case 1:
                c3 = '\021';
                break;

            case 2:
                c3 = '\025';
                break;

            case 3:
                c3 = '\003';
                break;

            default:
                c3 = '*';
                break;
            }
            
            value[i] = (char) (c2 ^ c3);
            i++;
        }
        
        String result = new String(value);
        return result;
    }
}
