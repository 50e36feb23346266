package it.milevo.app.redux.awt;

import it.milevo.app.redux.awt.ui.TextButtonUI;

import java.awt.AWTEventMulticaster;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A programmable button.
 *
 * The button supports an action listener which can be notified of events
 * just like a regular button.
 *
 * The button's behavior may be specified by the TextButtonUI.
 *
 */


public class TextButton extends JComponent implements 
                      MouseListener, MouseMotionListener,
                      KeyListener, FocusListener 
{
  // The default minimum time between action events
  protected static final long MINIMUM_TIME_BETWEEN_ACTION = 300L;

  // The alignment
  protected int alignment;

  // The button margin
  protected Insets margin;

  // The text or image
  protected Object content = null;

  // The action command
  protected String actionCommand = null;

  // The button listener
  protected transient ActionListener actionListener = null;

  // The width
  protected int width;

  // The height
  protected int height;

  // The minimum time between action events
  protected long minimumTimeBetweenAction = 300;

  // The button is pressed
  protected boolean isPressed = false;

  // The mouse button is down
  protected boolean isMouseDown = false;

  // The mouse is over the button
  protected boolean isMouseOver = false;

  // Has the focus
  protected boolean hasFocus = false;

  // The minimum size
  protected Dimension minimumSize = null;

  // The preferred size
  protected Dimension preferredSize = null;

  // Last time button was clicked
  protected long lastClickTime = System.currentTimeMillis();

  // The UI wrapper
  protected TextButtonUI ui;

  /**
   * Constructs the button without any text.
   */
  public TextButton(TextButtonUI ui) {
    // Empty text, centred.
    this("", SwingConstants.CENTER, ui);
  }

  /**
   * Constructs the button with the specified text string.
   *
   * @param text    the text of the button
   */
  public TextButton(String text, TextButtonUI ui) {
    this(text, SwingConstants.CENTER, ui);
  }

  /**
   * Constructs the button with the specified text string
   * and alignment.
   *
   * @param text      the text for the button
   * @param alignment text alignment
   */
  public TextButton(String text, int alignment, TextButtonUI ui) {
    // ui is set first because the margin and the size computed inside setText both come from it.
    this.ui = ui;

    margin = ui.getDefaultMargin();
    setText(text);
    setAlignment(alignment);

    // The button handles its own mouse, key and focus events.
    addMouseListener(this);
    addMouseMotionListener(this);
    addKeyListener(this);
    addFocusListener(this);
  }

  /**
   * Returns the user interface for the button (JComponent.getUI() is the Swing one since Java 9).
   */
  public TextButtonUI getTextButtonUI() {
    return ui;
  }
  /** This is called when the button is added to a container */
  public void addNotify() {
    super.addNotify();
    // Recomputes the size once the button is in a container. calculateSize relays out the parent
    // if the size changed.
    calculateSize();
  }

  /**
   * Gets the alignment (LEFT, CENTER, RIGHT) of the text
   * within the button.
   */
  public int getAlignment() {
    return alignment;
  }

  /**
   * Sets the alignment (LEFT, CENTER, RIGHT) of the text
   * within the button.
   *
   * @param alignment text alignment
   */
  public void setAlignment(int alignment) {
    // Only CENTER, LEFT and RIGHT are accepted. Any other value throws IllegalArgumentException,
    // including from the constructor.
    switch (alignment) {
    case SwingConstants.CENTER:
    case SwingConstants.LEFT:
    case SwingConstants.RIGHT:
      this.alignment = alignment;
      repaint();
      break;

    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * Sets the margin around the text.
   *
   * @param margin the margin for the button
   */
  public void setMargin(Insets margin) {
    this.margin = margin;
    calculateSize();
  }

  /**
   * Gets the margin around the text.
   */
  public Insets getMargin() {
    return margin;
  }

  /**
   * Sets the button's font.
   *
   * @param font    the font for the button
   */
  public void setFont(Font font) {
    super.setFont(font);
    calculateSize();
  }

  /**
   * Gets the minimum size.
   */
  public Dimension getMinimumSize() {
    Dimension d = null;

    // An explicit minimum size overrides the computed width and height. The stored Dimension
    // itself is returned, not a copy.
    if (minimumSize == null) {
      d = new Dimension(width, height);
    } else {
      d = minimumSize;
    }
    return d;
  }

  /**
   * Gets the preferred size.
   */
  public Dimension getPreferredSize() {
    return preferredSize == null ? getMinimumSize() : preferredSize;
  }

  /**
   * Sets the minimum size
   **/
  public void setMinimumSize(Dimension minimumSize) {
    this.minimumSize = minimumSize;
  }

  /**
   * Sets the preferred size
   **/
  public void setPreferredSize(Dimension preferredSize) {
    this.preferredSize = preferredSize;
  }

  /**
   * Sets the text or image for the button.
   *
   * @param content the text or image for the button
   */
  public void setContent(Object content) {
    this.content = content;
    calculateSize();
  }

  /**
   * Gets the text or image for the button.
   */
  public Object getContent() {
    return content;
  }

  /**
   * Sets the text for the button.
   *
   * @param text the text for the button
   */
  public void setText(String text) {
    setContent(text);
  }

  /**
   * Gets the text for the button.
   */
  public String getText() {
    // Throws ClassCastException when the content is not a String.
    return (String)content;
  }

  /**
   * Adds the specified action listener to receive action events from
   * this component.
   */
  public void addActionListener(ActionListener actionListener) {
    // AWTEventMulticaster chains the listeners; adding or removing null leaves the chain
    // unchanged.
    this.actionListener = AWTEventMulticaster.add(this.actionListener,
                                                  actionListener);
  }

  /**
   * Removes the specified action listener so it no longer receives action
   * events from this button.
   */
  public void removeActionListener(ActionListener actionListener) {
    this.actionListener = AWTEventMulticaster.remove(this.actionListener,
                                                     actionListener);
  }

  /**
   * Defines the action command which will be included in the
   * event sent to action listeners.
   */
  public void setActionCommand(String actionCommand) {
    this.actionCommand = actionCommand;
  }

  /**
   * Gets the action command which will be included in the
   * event sent to action listeners.
   */
  public String getActionCommand() {
    // Falls back to the button text when no command was set.
    return actionCommand != null ? actionCommand : getText();
  }

  /**
   * Sets the minimum time between mouse clicks.
   *
   * @param minimumTimeBetweenAction minimum time in milliseconds
   */
  public void setMinimumTimeBetweenAction(long minimumTimeBetweenAction) {
    this.minimumTimeBetweenAction = minimumTimeBetweenAction;
  }

  /**
   * Generates an action event.
   */
  protected void processActionEvent(ActionEvent actionevent) {
    // Actions arriving too soon are dropped, not queued, and only delivered actions move
    // lastClickTime. The test is strict: with 300 ms, an action 300 ms after the last one is
    // dropped and one at 301 ms is delivered. lastClickTime starts at construction, so an action
    // in the first 300 ms is dropped as well.
    long now = System.currentTimeMillis();

    if (actionListener != null &&
        ((now - lastClickTime) > minimumTimeBetweenAction)) {
      lastClickTime = now;
      actionListener.actionPerformed(actionevent);
    }
  }

  /**
   * Indicates whether a point is inside the button's region.
   *
   * @param x The x coordinate of the point to check
   * @param y The y coordinate of the point to check
   */
  protected boolean insideComponent(int x, int y) {
    // Half-open bounds: x runs from 0 to width - 1, and y likewise.
    return (x >= 0 && x < getSize().width &&
            y >= 0 && y < getSize().height);
  }

  /** Mouse handlers */
  public void mouseClicked(MouseEvent mouseevent) { }
  public void mouseEntered(MouseEvent mouseevent)  {
    isMouseOver = true;
    if (ui.needsRepaint(MouseEvent.MOUSE_ENTERED,
                        mouseevent.getX(), mouseevent.getY()))
    {
      repaint();
    }
  }

  public void mouseMoved(MouseEvent mouseevent) {
    if (ui.needsRepaint(MouseEvent.MOUSE_MOVED,
                        mouseevent.getX(), mouseevent.getY()))
    {
      repaint();
    }
  }

  /**
   * Dragging outside while the mouse is held clears isPressed, so a release out there fires no
   * action. Dragging back in sets it again.
   */
  public void mouseDragged(MouseEvent mouseevent) {
    if (isEnabled()) {
      int x = mouseevent.getX();
      int y = mouseevent.getY();

      if (insideComponent(x, y) && isMouseDown) {
        if (isPressed == false) {
          isPressed = true;
          if (ui.needsRepaint(MouseEvent.MOUSE_DRAGGED, x, y)) {
            repaint();
          }
        }
      } else if (isPressed) {
        isPressed = false;

        if (ui.needsRepaint(MouseEvent.MOUSE_DRAGGED, x, y)) {
          repaint();
        }
      }
    }
  }

  /**
   * Leaving clears isPressed but not isMouseDown, so dragging back in while still held re-presses
   * the button.
   */
  public void mouseExited(MouseEvent mouseevent) {
    if (isPressed) {
      isPressed = false;
    }
    isMouseOver = false;
    if (ui.needsRepaint(MouseEvent.MOUSE_EXITED, 
                        mouseevent.getX(), mouseevent.getY()))
    {
      repaint();
    }
  }

  public void mousePressed(MouseEvent mouseEvent) {
    if (isEnabled()) {
      // A second press before a release is ignored. Focus is requested so the Enter key can
      // operate the button afterwards.
      if (isMouseDown == false && isPressed == false) {
        isMouseDown = true;
        isPressed = true;

        requestFocus();
        if (ui.needsRepaint(MouseEvent.MOUSE_PRESSED, 
                            mouseEvent.getX(), mouseEvent.getY()))
        {
          repaint();
        }
      }
    }
  }

  /**
   * An action fires only if the button is still pressed at release. The released look is painted
   * immediately through getGraphics, before the listeners run. A null command from the ui falls
   * back to getActionCommand.
   */
  public void mouseReleased(MouseEvent mouseEvent) {
    if (isEnabled()) {
      isMouseDown = false;

      if (isPressed) {
        Graphics g;

        isPressed = false;
        if (ui.needsRepaint(MouseEvent.MOUSE_RELEASED, 
                            mouseEvent.getX(), mouseEvent.getY()))
        {
          g = getGraphics();
          g.setFont(getFont());
          paint(g);
        }
        if (actionListener != null) {
          String actionCommand = ui.getActionCommand(this,
                                                     mouseEvent.getX(), 
                                                     mouseEvent.getY());
          if (actionCommand == null)
            actionCommand = getActionCommand();

          processActionEvent(new ActionEvent(this,
                                             ActionEvent.ACTION_PERFORMED,
                                             actionCommand,
                                             mouseEvent.getModifiers()));
        }
      }
    }
  }

  /** Key handler */
  public void keyPressed(KeyEvent e) {
    // Enter acts as a mouse press at 0,0.
    if (isEnabled() && e.getKeyCode() == KeyEvent.VK_ENTER) {
      isPressed = true;
      isMouseOver = true;
      if (ui.needsRepaint(MouseEvent.MOUSE_PRESSED, 0, 0)) {
        repaint();
      }
    }
  }

  /**
   * Any key release, not only Enter, completes a press and fires the action, because only
   * isPressed is tested.
   */
  public void keyReleased(KeyEvent e) {
    if (isEnabled()) {
      isMouseOver = false;
      if (isPressed) {
        isPressed = false;

        Graphics g;

        g = getGraphics();
        g.setFont(getFont());
        if (ui.needsRepaint(MouseEvent.MOUSE_RELEASED, 0, 0)) {
          paint(g);
        }

        if (actionListener != null) {
          String actionCommand = ui.getActionCommand(this, 0, 0);
          if (actionCommand == null)
            actionCommand = getActionCommand();

          processActionEvent(new ActionEvent(this,
                                             ActionEvent.ACTION_PERFORMED,
                                             actionCommand,
                                             e.getModifiers()));
        }
      }
    }
  }

  public void keyTyped(KeyEvent e) { }

  /**
   * If disabled, then doesn't detect mouse clicks.
   **/
  public void setEnabled(boolean val) {
    // Repaints immediately only when the enabled state actually changes. getGraphics returns null
    // while the button is not displayable, and then nothing is painted.
    boolean repaint = false;

    if (val != isEnabled()) {
      repaint = true;
    }
    super.setEnabled(val);
    if (repaint) {
      Graphics g;

      g = getGraphics();
      if (g != null) {
        g.setFont(getFont());
        paint(g);
      }
    }
  }

  /**
   * The focus traversable method
   **/
  public boolean isFocusTraversable() {
    // Disabled buttons are skipped during focus traversal.
    return isEnabled();
  }

  /**
   * The focus checker
   **/
  public void focusGained(FocusEvent e) {
    // Focus changes reuse the entered and exited repaint checks.
    hasFocus = true;
    if (ui.needsRepaint(MouseEvent.MOUSE_ENTERED, 0, 0)) {
      repaint();
    }
  }

  /**
   * The focus checker
   **/
  public void focusLost(FocusEvent e) {
    hasFocus = false;
    if (ui.needsRepaint(MouseEvent.MOUSE_EXITED, 0, 0)) {
      repaint();
    }
  }

  /**
   * Returns true if the button has the focus.
   */
  public boolean hasFocus() {
    // Reports the flag kept by focusGained and focusLost.
    return hasFocus;
  }

  /**
   * Paints the button.
   */
  public void paint(Graphics g) {
    g.setFont(getFont());

    Dimension size = getSize();
    
    // Borders span size - 1 so the right and bottom lines fall on the last pixel. For the text,
    // the last two arguments are the right and bottom edges inside the margin, not a width and
    // height.
    ui.paintBorders(this, g, isEnabled(), isPressed, isMouseOver,
                    0, 0, size.width - 1, size.height - 1);
    ui.paintText(this, g, isEnabled(), isPressed, isMouseOver,
                 margin.left, margin.top,
                 size.width - margin.right, size.height - margin.bottom);
    
    FontMetrics fontmetrics = g.getFontMetrics(getFont());
    fontmetrics.stringWidth(" ");
  }

  /**
   * Calculates the ideal size of the button.
   */
  public void calculateSize() {
    // The parent is laid out again only on a real size change, and only when there is a parent.
    int oldWidth = width;
    int oldHeight = height;

    width = ui.getWidth(this);
    height = ui.getHeight(this);
    if ((oldWidth != width || oldHeight != height) &&
        getParent() != null) {
      getParent().doLayout();
    }
  }
}
