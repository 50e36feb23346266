/*
 * Builds a horizontal bar of five icon buttons (iconify, maximize, close, move up, move down) that
 * act on every indicator returned by the builder's getIndicatorsAdded list. Each click reads that
 * list afresh, sets per-indicator flags and calls into framedChart. The inherited flagIconify and
 * flagMaximize fields decide which branch a click takes, and the handlers update them themselves.
 * The value-display overrides are empty, so the component only carries the buttons.
 */
package it.milevo.app.charting.application.guiframed;

import ilog.views.chart.IlvDisplayPoint;

import it.milevo.app.charting.application.gui.StockUtil;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicator;
import it.milevo.app.charting.application.guiframed.indicator.TechnicalIndicatorBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenuItem;

public class ButtonValueDisplayer extends ValuesDisplayer
{
  private Insets insets;
  private TechnicalIndicatorBuilder builder;

  /**
   * Widths in pixels of the horizontal struts: SPACE separates close from the arrows and pads the
   * right end, SPACE2 pads the left end, and SPACE3 sits between neighbouring buttons.
   */
  protected final int SPACE = 6; 
  protected final int SPACE2 = 4; 
  protected final int SPACE3 = 2; 
  
  
  protected Box box;

  
  /**
   * Order matters here: createIcon is what creates box, so add(box) must follow it; builder is
   * only read later, when a button is clicked.
   */
  public ButtonValueDisplayer(LayoutManager layout, FramedChart framedChart, TechnicalIndicatorBuilder builder)
  {
    super(true,layout,framedChart);
    insets = new Insets(2,0,0,0);
    this.builder=builder; 
    createIcon();
    add(box);
  }
  
  public void setInsets(Insets insets)
  {
    this.insets = insets;
  }
  
  /**
   * Returns the stored object itself, 2 pixels on top unless setInsets replaced it, so a caller
   * that changes it changes this component's insets.
   */
  public Insets getInsets()
  {
    return insets;
  }  

  /**
   * Replaces box each time it runs, so calling it again after the constructor builds a new bar
   * that is not added to the component.
   */
  public void createIcon()
  {
    box = Box.createHorizontalBox();

    setOpaque(false);
    
    box.add(Box.createHorizontalStrut(SPACE2));
    
    if (flagIconify)
      iconButton = new JButton(StockUtil.loadIcon("iconizza.png"));
    else iconButton = new JButton(StockUtil.loadIcon("restore.png"));
    iconButton.setOpaque(false);
    iconButton.setBorder(BorderFactory.createEmptyBorder());
    // Three states. When flagIconify is true, it clears the iconify flag on every indicator and on
    // this bar, then asks the chart to iconify them. When both flags are false, it clears iconify
    // and sets maximize on all of them. Otherwise it sets iconify on every indicator, restores
    // them through deiconifyTechnicalIndicator and marks this bar iconified. For example, with
    // flagIconify false and flagMaximize true, a click deiconifies and leaves flagIconify true, so
    // the next click takes the first branch.
    iconButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        List indList = builder.getIndicatorsAdded();
        
        if (flagIconify)
        {
          for (int i = 0; i < indList.size(); i++)
          {
            ((TechnicalIndicator) indList.get(i)).setFlagIconify(false);
          }
          
          setFlagIconify(false);
          framedChart.iconifyTechnicalIndicator(indList);
        }

        else if (!flagMaximize)
        {
          for(int i = 0; i < indList.size(); i++)
          {
            ((TechnicalIndicator) indList.get(i)).setFlagIconify(false);
          }
          
          setFlagMaximize(true);
          setFlagIconify(false);
          
          for (int i = 0; i < indList.size(); i++)
          {
            ((TechnicalIndicator) indList.get(i)).setFlagMaximize(true);
          }
        }
        else
        {
          for (int i = 0; i < indList.size(); i++)
          {
            ((TechnicalIndicator) indList.get(i)).setFlagIconify(true);
          }
          
          framedChart.deiconifyTechnicalIndicator(indList);
          setFlagIconify(true);
        }
      }
    });
    iconButton.setToolTipText("Minimize");
    box.add(iconButton);

    box.add(Box.createHorizontalStrut(SPACE3));
    
    if (flagMaximize)
      expandButton = new JButton(StockUtil.loadIcon("maximize.png"));
    else expandButton = new JButton(StockUtil.loadIcon("restore.png"));
    
    expandButton = new JButton(StockUtil.loadIcon("maximize.png"));
    expandButton.setOpaque(false);
    expandButton.setBorder(BorderFactory.createEmptyBorder());
    // When flagMaximize is true, only the first indicator is expanded, so the list must hold at
    // least one entry or get(0) throws. It then clears maximize on all of them and sets this bar
    // to flagMaximize false, flagIconify true. Otherwise it reduces the view, marks every
    // indicator moved and sets flagMaximize back to true.
    expandButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        List indList = builder.getIndicatorsAdded();
        
        if (flagMaximize)
        {
          framedChart.expandTechnicalIndicator((TechnicalIndicator) indList.get(0));
          
          for (int i = 0; i < indList.size(); i++)
          {
            ((TechnicalIndicator) indList.get(i)).setFlagMaximize(false);
          }
          
          setFlagMaximize(false);
          setFlagIconify(true);
        }
        else
        {
          framedChart.reduxTechnicalIndicator();
          
          for (int i = 0; i < indList.size(); i++)
          {
            ((TechnicalIndicator) indList.get(i)).setMoved(true);
          }
          
          setFlagMaximize(true);
        }
      }
    });
    expandButton.setToolTipText("Maximize");
    box.add(expandButton);

    box.add(Box.createHorizontalStrut(SPACE3));
    
    JButton closeButton = new JButton(StockUtil.loadIcon("close.png"));
    closeButton.setOpaque(false);
    closeButton.setBorder(BorderFactory.createEmptyBorder());
    
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // Removes each indicator from the chart and unticks its menu item when its hook is a
        // JMenuItem; null hooks and other component types are left untouched.
        List indList = builder.getIndicatorsAdded();
        TechnicalIndicator ind = null;
        
        for(int t = 0; t < indList.size(); t++)
        {
          ind = (TechnicalIndicator)indList.get(t);
          
          framedChart.removeTechnicalIndicator(ind,true);
          
          Component hook = ind.getHook();
          
          if (hook != null)
          {
            if (hook instanceof JMenuItem)
            {
              JMenuItem tmpMenuItem = (JMenuItem)hook;
              tmpMenuItem.setSelected(false);
            }
          }
        }
        
        // Cleared only after the loop, so the index walk sees every entry; the list returned by
        // getIndicatorsAdded is empty afterwards.
        indList.clear();
      }
    });
    closeButton.setToolTipText("Close");
    box.add(closeButton);

    box.add(Box.createHorizontalStrut(SPACE));
    
    JButton arrowUpButton = new JButton(StockUtil.loadIcon("arrowUp.png"));
    arrowUpButton.setOpaque(false);
    arrowUpButton.setBorder(BorderFactory.createEmptyBorder());
    // Every indicator is marked moved even when flagMaximize is false, but the chart moves them up
    // only when flagMaximize is true.
    arrowUpButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        List indList = builder.getIndicatorsAdded();

        for (int i = 0; i < indList.size(); i++)
        {
          ((TechnicalIndicator)indList.get(i)).setMoved(true);
        }

        if(flagMaximize)
          framedChart.moveUpTechnicalIndicator(indList);
      }
    });
    arrowUpButton.setToolTipText("Move Up");
    box.add(arrowUpButton);
    
    box.add(Box.createHorizontalStrut(SPACE3));
    
    JButton arrowDownButton = new JButton(StockUtil.loadIcon("arrowDown.png"));
    arrowDownButton.setOpaque(false);
    arrowDownButton.setBorder(BorderFactory.createEmptyBorder());

    // Same rule as move up: indicators are always marked moved, and the move happens only while
    // flagMaximize is true.
    arrowDownButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        List indList = builder.getIndicatorsAdded();

        for(int i = 0; i < indList.size(); i++)
        {
          ((TechnicalIndicator)indList.get(i)).setMoved(true);
        }

        if (flagMaximize)
          framedChart.moveDownTechnicalIndicator(indList);
      }
    });
    arrowDownButton.setToolTipText("Move Down");
    box.add(arrowDownButton);

    box.add(Box.createHorizontalStrut(SPACE));
  }

  /**
   * This override and the ones below it are empty, so value updates, nested displayers and colour
   * changes have no effect on the button bar.
   */
  public void displayValue(IlvDisplayPoint displayPoint)
  {

  }

  public void addValuesDisplayer(ValuesDisplayer displyer)
  {

  }

  public void removeValuesDisplayer(ValuesDisplayer displyer)
  {

  }

  public void setMainColor(Color color)
  {

  }

  public void setAxisColor(Color color)
  {

  }

  public void notifyChange()
  {

  }

  /**
   * A new empty list on every call, so no tooltips are contributed and callers may modify it
   * freely.
   */
  public ArrayList getTooltipList()
  {
    return new ArrayList(0);
  }
}
