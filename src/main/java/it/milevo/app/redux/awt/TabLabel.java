package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
   * Tab label and icon.
   */
  public class TabLabel extends JLabel 
  {
    protected boolean selected = false;
    protected boolean isUpTab = true;
    /**
     * Painting reads indices 0 to 2. Index 0 is the unselected left edge, 1 the selected right
     * edge, and 2 the unselected right edge, so the array needs at least three entries.
     */
    protected Color [] colors;
    protected Color tabColor;
    
    /**
     * Constructs the component.
     */
    public TabLabel(String tabName, boolean up, Color [] c, Color tab) {
      super(tabName);
      isUpTab = up;
      colors = c;
      tabColor = tab;
      setBackground(tabColor);
    }

    /**
     * Constructs the component.
     */
    public TabLabel(String tabName, boolean up, Color [] c, Color tab, Icon icon) {
      super(tabName, icon, LEFT);
      setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      isUpTab = up;
      colors = c;
      tabColor = tab;
      setBackground(tabColor);
    }
    
    /**
     * Set select tab.
     * @param select is true if tab is selected
     */
    public void setSelected(boolean select) {
        selected = select;
    }

    public boolean isSelected() {
        return selected;
    }
    
    /**
     * Paint tab.
     */
    protected void paintComponent(Graphics g) {
      // Text and icon are painted first, then the edges on top of them.
      super.paintComponent(g);
      
      int height = getHeight();
      int width = getWidth();

      // Upper tabs draw left, top and right edges and leave the bottom open. Lower tabs draw left,
      // right and bottom and leave the top open. A selected tab's left edge is white.
      if(isUpTab) { // upper tab
        // Draw left side line
        if(selected) {
          g.setColor(Color.white);
        } else {
          g.setColor(colors[0]);
        }
        g.drawLine(0, 0, 0, height);

        // Draw top side line
        g.drawLine(0, 0, width, 0);

        // Draw right side line
        if(selected) {
          g.setColor(colors[1]);
        } else {
          g.setColor(colors[2]);
        }
        // The right edge is the last pixel column, width - 1. In upper tabs it starts at y 1,
        // below the top line.
        g.drawLine(width - 1, 1, width - 1, height);

      } else {// lower tab
         // Draw left side line
        if(selected) {
          g.setColor(Color.white);
        } else {
          g.setColor(colors[0]);
        }
        g.drawLine(0, 0, 0, height);

        // Draw right side line
        if(selected) {
          g.setColor(colors[1]);
        } else {
          g.setColor(colors[2]);
        }
        g.drawLine(width - 1, 0, width - 1, height);

        // Draw bottom side line
        g.drawLine(0, height - 1, width, height - 1);
      }
    }
  }
