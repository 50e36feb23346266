/*
 * Paints a toolbar separator either as a two-tone line or from one of two images, at a size held
 * in separatorSize. That stored size is what the minimum, maximum and preferred size queries and
 * the inner UI report, so layout treats it as fixed. updateUI always installs the inner UI, whose
 * paint reads drawLine and the images from the separator that created it. When no size is given,
 * installDefaults takes one from the look and feel.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class ToolbarSeparator extends JToolBar.Separator {

  private Dimension separatorSize;
  private Image image_h;
  private Image image_v;
  private boolean drawLine;

  public class MyBasicToolBarSeparatorUI extends BasicSeparatorUI{
    ToolbarSeparator sep;

    protected void installDefaults(JSeparator s) {
      Dimension size = ((ToolbarSeparator)s).getSeparatorSize();
      // Only a missing size or one coming from the look and feel is replaced; a size the caller
      // gave is kept.
      if (size == null || size instanceof UIResource) {
        sep = (ToolbarSeparator)s;
        size = (Dimension)UIManager.get("ToolBar.separatorSize");
        if (size != null) {
          // The look-and-feel value is swapped for a horizontal separator, so a 10x20 default
          // becomes 20x10.
          if (sep.getOrientation() == JSeparator.HORIZONTAL) {
            size = new Dimension(size.height, size.width);
          }
          sep.setSeparatorSize(size);
        }
      }
    }

    public void paint(Graphics g, JComponent c) {
      // In line mode a dark line is drawn at offset 0 and a lighter one at offset 1, running
      // along the separator's orientation.
      if (drawLine) {
        Dimension s = c.getSize();

        if (((JSeparator)c).getOrientation() == JSeparator.VERTICAL) {
          g.setColor(Color.DARK_GRAY);
          g.drawLine(0, 0, 0, s.height);
          g.setColor(Color.GRAY);
          g.drawLine(1, 0, 1, s.height);
        } else {
          g.setColor(Color.DARK_GRAY);
          g.drawLine(0, 0, s.width, 0);
          g.setColor(Color.GRAY);
          g.drawLine(0, 1, s.width, 1);
        }
      } else {
        // A vertical separator without image_v falls back to image_h; with neither image nothing
        // is drawn.
        if ((((JSeparator)c).getOrientation() == JSeparator.VERTICAL) && (image_v != null))
          g.drawImage(image_v,0,0,sep);
        else
          if (image_h != null)
            g.drawImage(image_h,0,0,sep);
      }
    }

    public Dimension getPreferredSize(JComponent c) {
      Dimension size = ((ToolbarSeparator)c).getSeparatorSize();
      return (size != null ? size.getSize() : null);
    }
  }

  public ToolbarSeparator(Dimension size) {
    // Image mode with no images, so the separator takes space but paints nothing.
    this(size,null,null);
  }

  public ToolbarSeparator(Dimension size, boolean drawLine) {
    super(size);
    setSeparatorSize(size);
    this.drawLine = drawLine;
  }

  public ToolbarSeparator(Dimension size,Image image_h,Image image_v) {
    super(size);
    setSeparatorSize(size);
    this.image_h = image_h;
    this.image_v = image_v;
    this.drawLine = false;
  }

  public void updateUI() {
    setUI(new MyBasicToolBarSeparatorUI());
  }

  public String getUIClassID() {
    return "MyToolbarSeparatorUI";
  }

  /**
   * A null size keeps the current one and reinstalls the UI, which fills the size from the look
   * and feel only if none is set yet; invalidate marks the layout stale either way.
   */
  public void setSeparatorSize(Dimension size) {
    if (size != null) {
      separatorSize = size;
    } else {
      updateUI();
    }
    invalidate();
  }

  public Dimension getSeparatorSize() {
    return separatorSize;
  }

  public Dimension getMinimumSize() {
    if (separatorSize != null) {
      return separatorSize.getSize();
    }
    return super.getMinimumSize();
  }

  public Dimension getMaximumSize() {
    if (separatorSize != null) {
      return separatorSize.getSize();
    }
    return super.getMaximumSize();
  }

  /**
   * Unlike the minimum and maximum, this returns the stored object itself, not a copy.
   */
  public Dimension getPreferredSize() {
    if (separatorSize != null) {
      return separatorSize;
    }
    return super.getPreferredSize();
  }
}
