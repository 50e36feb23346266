/*
 * Builds a menu item that holds a check box plus one or two icon labels, each running its own
 * action, so a click in the row can toggle or act without closing the menu. initMenu strips the
 * item's own mouse listeners, keeping the first for enter and exit, then attaches a
 * MenuComponentMouseListener to the check box and to each label. Mouse events that land on the
 * item itself are copied onto the check box at point (2,2). The inner listener reads the shared
 * component, label1, label2 and the two foreground colors, so initMenu must run before any event
 * arrives.
 */
package it.milevo.app.charting.application.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.im.InputContext;
import java.util.EventListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.event.MenuDragMouseEvent;

//
// A MenuItem that besides open/close the popup allows ohter two functions
//

public class MultiFunctionMenuItem extends JMenuItem
{
	
	/**
	 * Icons for label1 when idle, hovered and pressed; the icon2 fields do the same for label2,
	 * which is built only when icon2_default is not null.
	 */
	protected Icon icon1_default;
	protected Icon icon1_over;
	protected Icon icon1_down;
	protected Icon icon2_default;
	protected Icon icon2_over;
	protected Icon icon2_down;

		
	/**
	 * action0 fires from the check box, action1 from label1 and action2 from label2; a null action
	 * makes releases on that part do nothing.
	 */
	protected AbstractAction action0;
	protected AbstractAction action1;
	protected AbstractAction action2;

	//the JComponent to act like a JMenuItem
	protected JCheckBox component;
		
	
	private JLabel label1;
	private JLabel label2;
	
	protected Color selectionForeground;
	/**
	 * Captured during field initialization, after the JMenuItem constructor has run, and put back
	 * on the check box when the pointer leaves a part.
	 */
	protected Color foreground = getForeground();

	/**
	 * The first listener JMenuItem had installed; the forwarding adapter calls it on enter and
	 * exit so those events still reach it.
	 */
	MouseListener defaultMouseListener;
	
	
	public MultiFunctionMenuItem(JCheckBox comp,
									 AbstractAction componentAction,
									 Icon icon1,
									 Icon icon1Over,
									 Icon icon1Down,
									 Icon icon2,
									 Icon icon2Over,
									 Icon icon2Down,
									 AbstractAction label1Action,
									 AbstractAction label2Action)
	{
		
		// setText calls made while component is still null, as during the superclass constructor,
		// fall through to JMenuItem; later text goes to the check box.
		super(" ");

		selectionForeground = UIManager.getColor("MenuItem.selectionForeground");

		component = comp;

		
		icon1_default = icon1;
		icon1_over = icon1Over;
		icon1_down = icon1Down;
		
		icon2_default = icon2;
		icon2_over = icon2Over;
		icon2_down = icon2Down;		
		
		action0 = componentAction;
		action1 = label1Action;
		action2 = label2Action;

		initMenu();
	}

	
	/**
	 * Single-label variant: the icon2 fields and action2 stay null, so initMenu builds no label2
	 * and puts label1 in the last column.
	 */
	public MultiFunctionMenuItem(JCheckBox comp,
									 												AbstractAction componentAction,
									 												Icon icon,
									 												Icon iconOver,
									 												Icon iconDown,
									 												AbstractAction label1Action)
	{
		super(" ");
		
		selectionForeground = UIManager.getColor("MenuItem.selectionForeground");
		
		component = comp;
		icon1_default = icon;
		icon1_over = iconOver;
		icon1_down = iconDown;
		action0 = componentAction;
		action1 = label1Action;
		initMenu();
	}


	/**
	 * During a menu drag the check box text turns white on exit and black on enter, apart from the
	 * colors used for plain mouse movement.
	 */
	protected void fireMenuDragMouseExited(MenuDragMouseEvent event)
	{
		super.fireMenuDragMouseExited(event);
		component.setForeground(Color.white);
	}

	
	public void setSelected(boolean b)
	{
		component.setSelected(b);
	}

	protected void fireMenuDragMouseEntered(MenuDragMouseEvent event)
	{
		super.fireMenuDragMouseEntered(event);
		component.setForeground(Color.black);
	}
	
	
	public void setText(String text)
	{
		if (component == null)
			super.setText(text);
		else
			component.setText(text);
	}

	
	private void initMenu()
	{
		//first of all remove the listener assigned to this menu item
		//to prevent it the menu from close ion case of mouse pressed
		EventListener [] listeners = getListeners(MouseListener.class);
		
		// The first listener is saved before all are removed; if there were none,
		// defaultMouseListener stays null.
		if (listeners != null && listeners.length > 0)
		{
			defaultMouseListener = (MouseListener) listeners[0];
						
			for (int i = 0; i < listeners.length; i++)
			{
				removeMouseListener((MouseListener)listeners[i]);
			}
		}
		
		
		// The check box listener has no label, so it swaps no icons and reports the check box
		// itself as the event source.
		MouseListener componentListener = new MenuComponentMouseListener(this,
										null,
										null,
										null,
										null,
										action0,
										component, true);

		component.addMouseListener(componentListener);

		component.setOpaque(false);
	
	
		label1 = new JLabel(icon1_default)
								{
									public InputContext getInputContext()
									{
										return null;
									}
								};
		label1.setBorder(BorderFactory.createEmptyBorder());
		label1.setOpaque(false);
		
		
		MouseListener mosl =
										new MenuComponentMouseListener(this,
										label1,
										icon1_default,
										icon1_over,
										icon1_down,
										action1,
										null, true);
		
		label1.addMouseListener(mosl);
		
		label2 = null;

		if (icon2_default != null)
		{
			label2 = new JLabel(icon2_default)
									  {
												public InputContext getInputContext()
												{
													return null;
												}
									   };
										 
			label2.setBorder(BorderFactory.createEmptyBorder());
			label2.setOpaque(false);
		
			label2.addMouseListener(
										new MenuComponentMouseListener(this,
										label2,
										icon2_default,
										icon2_over,
										icon2_down,
										action2,
										null, false));
		}

		// Column 0 holds the check box with weightx 1, so it takes spare width at the west edge
		// while the labels stay east at weight 0. With only label1 it goes in column 2, and the
		// empty column 1 takes no width.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		gbc.insets = new Insets(2, 3, 3, 3);
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		add(component, gbc);

		gbc.insets = new Insets(0, 3, 0, 3);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.gridy = 0;

		if (label2 != null)
		{
			gbc.gridx = 1;
			add(label1, gbc);
			gbc.gridx = 2;
			add(label2, gbc);
		}
		else
		{
			gbc.gridx = 2;
			add(label1, gbc);
		}
		
		
		// Size is fixed from the parts at build time: e.g. an 80-pixel-wide check box and two 16
		// by 16 icons give 80 + 16 + 16 + 15 = 127 wide and 16 + 2 = 18 high.
		int h = computePreferredHeight();
		int w = 0;

		w = computePreferredWidth();
		setPreferredSize(new Dimension(w, h));

		// Only events on the item outside its children arrive here; they are rebuilt on the check
		// box so a click anywhere in the row acts on it.
		addMouseListener(new MouseAdapter()
								{
									
									public void mouseClicked(MouseEvent e)
									{
										//forward the event to the component
										MultiFunctionMenuItem.this.component.dispatchEvent(cloneEvent(e));
									}

									
									public void mousePressed(MouseEvent e)
									{
										MultiFunctionMenuItem.this.component.dispatchEvent(cloneEvent(e));
									}



									public void mouseReleased(MouseEvent e)
									{
										MultiFunctionMenuItem.this.component.dispatchEvent(cloneEvent(e));
									}

									public void mouseEntered(MouseEvent e)
									{
										MultiFunctionMenuItem.this.defaultMouseListener.mouseEntered(e);
										MultiFunctionMenuItem.this.component.dispatchEvent(cloneEvent(e));
									}
									
									public void mouseExited(MouseEvent e)
									{
										MultiFunctionMenuItem.this.defaultMouseListener.mouseExited(e);
										MultiFunctionMenuItem.this.component.dispatchEvent(cloneEvent(e));
									}
									
									// The copy keeps id, time, modifiers, click count and popup
									// flag but moves the point to (2,2), inside the check box's
									// own coordinates.
									MouseEvent cloneEvent(MouseEvent e)
									{
											return new MouseEvent(MultiFunctionMenuItem.this.component,
																					 e.getID(),
																					 e.getWhen(),
																					 e.getModifiers(),
																					 2,
																					 2,
																					 e.getClickCount(),
																					 e.isPopupTrigger());
									}
								});

	}




	

	private int computePreferredHeight()
	{
		return label1.getPreferredSize().height + 2;
	}

	
	private int computePreferredWidth()
	{
		int w;

		if (label2 != null)
			w = component.getPreferredSize().width +
				label1.getPreferredSize().width +
				label2.getPreferredSize().width + 15;
		else
			w = component.getPreferredSize().width +
				label1.getPreferredSize().width + 15;

		return w;
	}

	
	//
	// inner classes
	//
	
	public class MenuComponentMouseListener implements MouseListener
	{

		/**
		 * menuItem is the item whose model is armed and pressed on hover; source is the label
		 * whose icon changes, or null for the check box listener.
		 */
		protected JMenuItem menuItem;
		protected JLabel source;
		protected Icon icon_default;
		protected Icon icon_over;
		protected Icon icon_down;
		protected AbstractAction action;
		protected Object componentSource;
		protected boolean activeCheck = false;


		public MenuComponentMouseListener(JMenuItem item,
																		  JLabel label,
																		  Icon icon,
																		  Icon iconOver,
																		  Icon iconDown,
																		  AbstractAction listenerAction,
																		  Object compSource, boolean isActiveCheck)
		{
			menuItem = item;
			source = label;
			icon_default = icon;
			icon_over = iconOver;
			icon_down = iconDown;
			action = listenerAction;
			componentSource = compSource;
			activeCheck = isActiveCheck;
		}
		
		
		public void mouseClicked(MouseEvent e)
		{}


		public void mousePressed(MouseEvent e)
		{
			if (source != null)
				source.setIcon(icon_down);
		}



		public void mouseReleased(MouseEvent e)
		{
			
			Object sourceEvent = null;
			
			// Release restores the idle icon and picks the event source: the label if there is
			// one, else componentSource.
			if (source != null)
			{
				source.setIcon(icon_default);
				source.setOpaque(false);
				sourceEvent = source;
			}
			else
				sourceEvent = componentSource;
			
			MultiFunctionMenuItem.this.component.setForeground(selectionForeground);
			
			// p is in the coordinates of the component that got the release, and contains tests it
			// against each part's own size, in the order label1, label2, component; the first
			// match sets the ActionEvent id to 0, 1 or 2. A forwarded event at (2,2) matches
			// label1 whenever label1 is larger than 2 by 2 pixels, giving id 0.
			Point p = e.getPoint();
			
			if (label1 != null && label1.contains(p))
			{
				if (action != null)
				{
					action.actionPerformed(new ActionEvent(sourceEvent, 0, "ACTION_PERFORMED"));
				}
			}
			
			else if (label2 != null && label2.contains(p))
			{
				if (action != null)
				{
					action.actionPerformed(new ActionEvent(sourceEvent, 1, "ACTION_PERFORMED"));					
				}
			}
			
			else if (component != null && component.contains(p))
			{
				if (action != null)
				{
					action.actionPerformed(new ActionEvent(sourceEvent, 2, "ACTION_PERFORMED"));
				}
			}
		}



		public void mouseEntered(MouseEvent e)
		{
			
			if (source != null)
			{
				source.setIcon(icon_over);
				source.setOpaque(true);
			}
			
			MultiFunctionMenuItem.this.component.setForeground(selectionForeground);
			
			// The item's model stays armed and pressed while the pointer is over any part;
			// mouseExited clears both.
			menuItem.getModel().setArmed(true);
			
			menuItem.getModel().setPressed(true);
		}



		public void mouseExited(MouseEvent e)
		{
			
			if (source != null)
			{
				source.setIcon(icon_default);
				source.setOpaque(false);
			}
			
			// Restores the color captured at construction rather than selectionForeground.
			MultiFunctionMenuItem.this.component.setForeground(foreground);
			
			menuItem.getModel().setArmed(false);
			
			menuItem.getModel().setPressed(false);
			
		}
	}
}
