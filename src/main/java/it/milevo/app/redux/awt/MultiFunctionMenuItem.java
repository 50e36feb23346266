/*
 * Builds a menu item whose row holds a text label on the left and one icon label on the right,
 * plus a second icon label when a second default icon is already set; each area has its own
 * action. Mouse events on the item itself are re-sent to the text label as new events at point
 * (2,2). Each label's MenuComponentMouseListener then swaps rollover and pressed icons, recolors
 * the text, arms the item's model and passes a copy to the item's first mouse listener. Releasing
 * the mouse fires the area's action with an ActionEvent whose id reflects which area matched.
 */
package it.milevo.app.redux.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

public class MultiFunctionMenuItem extends JMenuItem {
    /**
     * Default, rollover and pressed icons of the first icon label; its MenuComponentMouseListener
     * switches among them on enter, press, release and exit.
     */
    protected Icon icon1_default;
    protected Icon icon1_over;
    protected Icon icon1_down;

    /**
     * The constructor assigns none of these, so initMenu builds label2 only if icon2_default is
     * already non-null when it runs.
     */
    protected Icon icon2_default;
    protected Icon icon2_over;
    protected Icon icon2_down;

    /**
     * Release over the text label fires action0, over the first icon label action1, over the
     * second label action2.
     */
    protected AbstractAction action0;
    protected AbstractAction action1;
    protected AbstractAction action2;

    protected JLabel component;
    private JLabel label1;
    private JLabel label2;

    protected Color selectionForeground;
    protected Color foreground;
    protected Color background;
    protected Font defaultfont;

    /**
     * First mouse listener found on the item when initMenu runs, such as one the look-and-feel
     * installs; enter, exit and copied events go to it so the usual menu-item behaviour still
     * happens. It stays null if the item has none.
     */
    MouseListener defaultMouseListener;

    protected JComponent owner;

    public MultiFunctionMenuItem(JLabel compLabel,
                                 AbstractAction action, Icon ic1_default, Icon ic1_over, Icon ic1_down, AbstractAction action1,
                                 JComponent owner, Color bgColor, Color fgColor, Font f) {
        // The superclass constructor calls setText while component is still null, so the override
        // sends this text to the item itself.
        super(" ");
        this.owner = owner;
        foreground = fgColor;
        background = bgColor;
        defaultfont = f;
        // Read once; the listeners paint the text label in this color while the pointer is over
        // any of the item's areas.
        selectionForeground = UIManager
                .getColor("MenuItem.selectionForeground");

        component = compLabel;

        icon1_default = ic1_default;
        icon1_over = ic1_over;
        icon1_down = ic1_down;

        action0 = action;
        this.action1 = action1;
        initMenu();
    }

    public void setText(String text) {
        if (component == null) {
            super.setText(text);
        } else
            component.setText(text);
    }

    private void initMenu() {
        EventListener[] listeners = getListeners(MouseListener.class);
        if (listeners != null && listeners.length > 0)
            defaultMouseListener = (MouseListener) listeners[0];

        // Built with no icon label, so it never swaps icons and on release fires action0 with the
        // text label as the event source.
        MouseListener componentListener = new MenuComponentMouseListener(this,
                action0, component);
        component.addMouseListener(componentListener);
        // Not opaque, so the stored background is not painted and the item's own background shows
        // behind the text.
        component.setOpaque(false);
        component.setBackground(background);
        component.setFont(defaultfont);
        component.setForeground(foreground);

        // Label Position (1)
        label1 = new JLabel(icon1_default) {
            // A null input context keeps the label out of input-method handling.
            public InputContext getInputContext() {
                return null;
            }
        };
        label1.setBorder(BorderFactory.createEmptyBorder());
        label1.setOpaque(false);
        MouseListener mosl = new MenuComponentMouseListener(this, label1,
                icon1_default, icon1_over, icon1_down, action1);

        label1.addMouseListener(mosl);

        // Label Position (2)
        label2 = null;
        // Se ce lo ha lo inizio
        if (icon2_default != null) {
            label2 = new JLabel(icon2_default) {
                public InputContext getInputContext() {
                    return null;
                }
            };

            label2.setBorder(BorderFactory.createEmptyBorder());
            label2.setOpaque(false);

            label2.addMouseListener(new MenuComponentMouseListener(this,
                    label2, icon2_default, icon2_over, icon2_down, action2));
        }

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gbl);

        // Column 0 with weightx 1 gives the text label all spare width, kept at the left edge.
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

        // Icon labels get weightx 0 so they stay at the right; a lone label1 goes to column 2,
        // leaving column 1 empty and zero wide.
        gbc.insets = new Insets(0, 3, 0, 3);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.gridy = 0;
        if (label2 != null) {
            gbc.gridx = 1;
            add(label1, gbc);
            gbc.gridx = 2;
            add(label2, gbc);
        } else {
            gbc.gridx = 2;
            add(label1, gbc);
        }

        // Preferred size is fixed once from the children's sizes, so later text changes do not
        // resize the item. A 16-pixel icon gives height 18 unless the text label needs more.
        int h = computePreferredHeight();
        int w = 0;
        w = computePreferredWidth();
        // Example without label2: a text label 80 wide and an icon 16 wide give width 80 + 16 + 30
        // = 126.
        setPreferredSize(new Dimension(w, h));

        // Presses, releases and clicks on the item's own area are re-sent to the text label so its
        // listener handles them; enter and exit also reach the saved default listener directly
        // with the original event.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                component.dispatchEvent(cloneEvent(e));
            }

            public void mousePressed(MouseEvent e) {
                component.dispatchEvent(cloneEvent(e));
            }

            public void mouseReleased(MouseEvent e) {
                component.dispatchEvent(cloneEvent(e));
            }

            public void mouseEntered(MouseEvent e) {
                defaultMouseListener.mouseEntered(e);
                component.dispatchEvent(cloneEvent(e));
            }

            public void mouseExited(MouseEvent e) {
                defaultMouseListener.mouseExited(e);
                component.dispatchEvent(cloneEvent(e));
            }

            MouseEvent cloneEvent(MouseEvent e) {
                // Keeps id, time, modifiers, click count and popup flag but makes the text label
                // the source and the point (2,2), so the real pointer position is lost.
                return new MouseEvent(component, e.getID(), e.getWhen(), e
                        .getModifiers(), 2, 2, e.getClickCount(), e
                        .isPopupTrigger());
            }
        });
    }

    private int computePreferredHeight() {
        // Example: an icon 18 tall gives 20, and a text label 15 tall with zero insets gives 15 +
        // 5 = 20, so the height is 20.
        return Math.max(label1.getPreferredSize().height + 2,
                component.getPreferredSize().height + 5 + getInsets().top + getInsets().bottom);
    }

    private int computePreferredWidth() {
        int w;
        if (label2 != null) {
            w = component.getPreferredSize().width
                    + label1.getPreferredSize().width
                    + label2.getPreferredSize().width + 15;
        } else {
            w = component.getPreferredSize().width
                    + label1.getPreferredSize().width + 30;
        }
        return w;
    }

    /**
     * Mouse listener da assegnare alla MultiFunctionMenuItem
     */
    public class MenuComponentMouseListener implements MouseListener {
        /**
         * menuItem has its model armed and pressed and is the source of copied events; source is
         * the icon label whose icon changes, or null for the text area; componentSource becomes
         * the ActionEvent source when source is null.
         */
        protected JMenuItem menuItem;
        protected JLabel source;
        protected Icon icon_default;
        protected Icon icon_over;
        protected Icon icon_down;
        protected AbstractAction action;
        protected Object componentSource;

        public MenuComponentMouseListener(JMenuItem item, JLabel label,
                                          Icon icon, Icon iconOver, Icon iconDown, AbstractAction action) {
            this(item, label, icon, iconOver, iconDown, action, null);
        }

        public MenuComponentMouseListener(JMenuItem item, JLabel label,
                                          Icon icon, Icon iconOver, Icon iconDown, AbstractAction action,
                                          Object compSource) {
            menuItem = item;
            source = label;
            icon_default = icon;
            icon_over = iconOver;
            icon_down = iconDown;
            this.action = action;
            this.componentSource = compSource;
        }

        public MenuComponentMouseListener(JMenuItem item) {
            // Resolves to the three-argument constructor with a null action and source, so a
            // release fires nothing.
            this(item, null, null);
        }

        public MenuComponentMouseListener(JMenuItem item,
                                          AbstractAction action, Object compSource) {
            this(item, null, null, null, null, action, compSource);
        }

        /**
         * Shows the rollover icon on an opaque label, colors the text as selected and arms and
         * presses the item's model.
         */
        public void mouseEntered(MouseEvent e) {
            defaultMouseListener.mouseEntered(cloneEvent(e));
            if (source != null) {
                source.setIcon(icon_over);
                source.setOpaque(true);
            }
            component.setForeground(selectionForeground);
            menuItem.getModel().setArmed(true);
            menuItem.getModel().setPressed(true);
        }

        public void mouseExited(MouseEvent e) {
            defaultMouseListener.mouseExited(cloneEvent(e));
            if (source != null) {
                source.setIcon(icon_default);
                source.setOpaque(false);
            }
            component.setForeground(foreground);
            menuItem.getModel().setArmed(false);
            menuItem.getModel().setPressed(false);
        }

        public void mousePressed(MouseEvent e) {
            defaultMouseListener.mousePressed(cloneEvent(e));
            if (source != null) {
                source.setIcon(icon_down);
            }
        }

        public void mouseReleased(MouseEvent e) {
            defaultMouseListener.mouseReleased(cloneEvent(e));
            Object sourceEvent = null;
            if (source != null) {
                source.setIcon(icon_default);
                source.setOpaque(false);
                sourceEvent = source;
            } else {
                sourceEvent = componentSource;
            }
            component.setForeground(foreground);

            // l'id dell'evento indica la zona rilasciata: 0 label1, 1 label2, 2 component
            Point p = e.getPoint();
            // The point is in the coordinates of whichever component got the event, while
            // contains() tests against each target's own size, with label1 tried first; a release
            // copied from the item at (2,2) therefore yields id 0 whenever label1 is more than 2
            // pixels wide and tall.
            if ((label1 != null) && (label1.contains(p))) {
                if (action != null)
                    action.actionPerformed(new ActionEvent(sourceEvent,
                            0, "ACTION_PERFORMED"));
            } else if ((label2 != null) && (label2.contains(p))) {
                if (action != null)
                    action.actionPerformed(new ActionEvent(sourceEvent,
                            1, "ACTION_PERFORMED"));
            } else if ((component != null) && (component.contains(p))
                    && (action != null)) {
                action.actionPerformed(new ActionEvent(sourceEvent,
                        2, "ACTION_PERFORMED"));
            }

        }

        public void mouseClicked(MouseEvent e) {
            defaultMouseListener.mouseClicked(cloneEvent(e));
        }

        /**
         * clona un evento mouse inviato alla MFMI sostituendo come source la
         * MFMI stessa.
         */
        MouseEvent cloneEvent(MouseEvent e) {
            return new MouseEvent(menuItem, e.getID(), e.getWhen(),
                    e.getModifiers(), 2, 2, e.getClickCount(), e
                    .isPopupTrigger());
        }
    }
}
