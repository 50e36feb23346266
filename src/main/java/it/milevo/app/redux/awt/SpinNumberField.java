package it.milevo.app.redux.awt;

import it.milevo.app.redux.util.DynamicTickDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.math.BigDecimal;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class is used to increment/decrement the value of the number contained
 * in a NumberField. The speed is the one with which you move the spin button
 * and the increment is a parameter specified in the constructor.
 *
 */

public class SpinNumberField extends JPanel implements GradientComponent
{
  /**
   * The number field fills the centre and the spin button sits to its east. All mouse, wheel and
   * button steps go through upPressed and downPressed.
   */
  protected NumberField field;
  protected BigDecimal increment;
  protected SpinButton spinButton;
  protected DynamicTickDecoder dynamicTickDecoder;
  protected String tickAnagKey;
  protected BigDecimal dinIncrement;
  
  /**
   * These constant decide whether the button is bordered, and in which way.
   */
  public static final int BORDER_NONE=0;
  public static final int BORDER_THIN=1; 
  public static final int BORDER_NORMAL=2; 
  public static final int NO_INSETS=3; 
  public static final int BORDER_ROUND=4;
  protected Double minimunNumber  = new Double(0);
  protected Double maximumNumber;

    protected MouseListener mouseListener;
    protected MouseWheelListener mouseWheelListener;

  /**
   * Constructs the component with an increment of 1.
   *
   * @param field             the number field component
   */
  public SpinNumberField(NumberField field)  {
    // Delegates with an Integer increment of 1, which setIncrement turns into a BigDecimal.
    this(field, new Integer(1));
  }
  
  /**
   * Constructs the component.
   *
   * @param field             the number field component
   * @param increment         the number that will be added/subtracted at
   *                          each step
   */
  public SpinNumberField(NumberField field, Number increment) {
        this.field = field;
        setLayout(new BorderLayout(0, 0));
        add("Center", field);
        spinButton = new MySpinButton(new MyScrollListener(), Color.gray);
        add("East", spinButton);
        setIncrement(increment);

        // In this constructor, a right-button release steps up and any other release steps down.
        // The event is not consumed, and no wheel listener is added.
        mouseListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e))
                    upPressed();
                else
                    downPressed();
            }
        };
        field.addMouseListener(mouseListener);
    }

    public SpinNumberField(NumberField field, Number increment, DynamicTickDecoder tickDecoder, Color btnBG, int borderType) {
      this(field, increment, tickDecoder, btnBG, borderType, Color.black);
    }

    public SpinNumberField(NumberField field, Number increment, Color btnBG, int borderType, Color outBorderColor)  {
      this(field, increment, null, btnBG, borderType, outBorderColor);
    }


    /**
   * Constructs the component.
     * @param borderType
   * @param field             the number field component
   * @param increment         the number that will be added/subtracted at
   *                          each step
       *  @param outBorderColor
   */
    public SpinNumberField(NumberField field, Number increment, DynamicTickDecoder tickDecoder, Color btnBG,
                           int borderType, Color outBorderColor) {
        // A borderType of 3 (NO_INSETS) or 4 (BORDER_ROUND) selects a dedicated button
        // constructor. Every other value, including BORDER_NONE, BORDER_THIN and BORDER_NORMAL,
        // gets the plain button.
        this.field = field;
        //aggiungo il tickDecoder
        this.dynamicTickDecoder = tickDecoder;
        setLayout(new BorderLayout(0, 0));
        add("Center", field);

        if (btnBG == null)
            btnBG = Color.LIGHT_GRAY;

        // The panel background carries the outer border colour. It is also the gradient colour
        // when the parent is not a GradientComponent.
        setBackground(outBorderColor);
        spinButton = null;
        if (borderType == 3) {
            spinButton = new MySpinButton(new MyScrollListener(), btnBG, 3);
        } else if (borderType == 4) {
            // The field background becomes the button's left outer border colour and
            // outBorderColor its right one. Round fields then stop rounding their right side,
            // which the button covers.
            spinButton = new MySpinButton(new MyScrollListener(), btnBG, 4, field.getBackground(), outBorderColor);
            if (field instanceof RoundNumberField) {
                ((RoundNumberField) field).setRoundRight(false);
            }
            if (field instanceof RoundNumberFieldSpecialized) {
                ((RoundNumberFieldSpecialized) field).setRoundRight(false);
            }
        } else {
            spinButton = new MySpinButton(new MyScrollListener(), btnBG);
        }


        add("East", spinButton);
        setIncrement(increment);

        mouseListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e))
                    upPressed();
                else
                    downPressed();
                // Marked consumed so that handlers checking isConsumed skip this release.
                e.consume();
            }
        };
        // A negative rotation (wheel moved away from the user) steps up. Zero or positive steps
        // down.
        mouseWheelListener = new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.getWheelRotation() < 0)
                    upPressed();
                else
                    downPressed();
            }
        };
        field.addMouseListener(mouseListener);
        field.addMouseWheelListener(mouseWheelListener);
    }

    /**
     * Set the color for the left outborder, according to the field type
     *
     * @param leftColor Color to be set as the outborder color
     */
    public void setLeftOutborderColor(Color leftColor) {
        // RoundNumberFieldSpecialized is tested first. Other field types are left unchanged.
        if (field instanceof RoundNumberFieldSpecialized) {
            ((RoundNumberFieldSpecialized) field).setOutBorderColor(leftColor);
        } else if (field instanceof RoundNumberField) {
            ((RoundNumberField) field).setOutBorderColor(leftColor);
        }
    }

    /**
     * Set the color for the right.
     *
     * @param rightColor Color to be set as the outborder color
     */
    public void setRightOutborderColor(Color rightColor) {
        spinButton.setRightOutborderColor(rightColor);
    }

    /**
     * Adds the specified action listener to receive action events from
     * this component.
     */
  public void addActionListener(ActionListener al) {
    spinButton.addActionListener(al);    
  }


  /**
   * Adds the specified mouse listener to receive mouse events from
   * this component.
   *
   * @param ml    the mouse listener
   */
  public void addMouseListener(MouseListener ml, String name) {
      // The listener is added to both the field and the button, so clicks on either reach it. The
      // name is passed only to the button.
      field.addMouseListener(ml);
    spinButton.addMouseListener(ml, name);   
    }

   /**
   * Sets the increment value that is added/subtracted at each step.
   *
   * @param increment     the value that is added/subtracted at each step
   */
  public void setIncrement(Number increment) {
      // Stored as a BigDecimal. Each step adds or subtracts it with BigDecimal arithmetic unless a
      // dynamic tick is held in dinIncrement.
      this.increment=DynamicTickDecoder.numberToBigDecimal(increment);
  }

    /**
     * Enables or disables the number field and the spin button.
     *
     * @param enabled is true to enable the component, otherwise is false
     */
    
  public void setEnabled(boolean enabled) {
    field.setEnabled(enabled);
    spinButton.setEnabled(enabled); 
  }
    
    /**
     * Steps only when no text is selected in the field. A null number is left unchanged, but
     * check() still runs. Its exceptions are discarded so a failing check never interrupts
     * spinning.
     */
    protected void upPressed() {
        if (field.getSelectedText() == null) {
            Number value = field.getNumber();
            if (value != null) {
                Number temp = upIncrement(value);

                // With a maximum, the new value is applied only when strictly below it. With
                // maximum 10 and increment 1, 8 becomes 9 but 9 stays 9.
                if (maximumNumber == null)
                    field.setNumber(temp);
                else if (maximumNumber != null && temp.doubleValue() < maximumNumber.doubleValue()) {
                    field.setNumber(temp);
                }
            }
            try {
                field.check();
            } catch (Exception ignored) {
            }
        }
    }

    /*
     * Metodo per calcolare l'incremento
     */
    protected Number upIncrement(Number value) {
        // The tick is looked up at the value one previous step ahead, then added to the original
        // value. For example, from 9.9 with a held step of 0.1, the decoder is asked at 10.0; if
        // it returns 0.5, the result is 10.4. The tick found stays in dinIncrement and is used by
        // later steps in either direction.
        BigDecimal temp0 = DynamicTickDecoder.numberToBigDecimal(value);
        if (dinIncrement != null)
            temp0 = temp0.add(dinIncrement);
        else
            temp0 = temp0.add(increment);
        if (dynamicTickDecoder != null)
            dinIncrement = dynamicTickDecoder.findDinamicTick(temp0);

        // Restarts from the original value so that only the looked-up tick is applied.
        BigDecimal temp = DynamicTickDecoder.numberToBigDecimal(value);
        temp = temp.add(dinIncrement != null ? dinIncrement : increment);
        return temp;
    }


    /*
     * metodo per decrementare il valore del campo
     */
    protected void downPressed() {

        // Same selection rule as upPressed. The decreased value is applied only when strictly
        // above the minimum (none when null). With minimum 0 and increment 1, 2 becomes 1 but 1
        // stays 1.
        if (field.getSelectedText() == null) {
            Number value = field.getNumber();
            if (value != null) {
                Number temp = downIncrement(value);
                if (minimunNumber == null)
                    field.setNumber(temp);
                else if (minimunNumber != null && temp.doubleValue() > minimunNumber.doubleValue()) {
                    field.setNumber(temp);
                }
            }
            try {
                field.check();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unlike upIncrement, the tick is looked up at the current value before subtracting. At 10.0
     * with a tick of 0.5 there, the result is 9.5.
     */
    protected Number downIncrement(Number value) {
        BigDecimal temp = DynamicTickDecoder.numberToBigDecimal(value);
        if (dynamicTickDecoder != null)
            dinIncrement = dynamicTickDecoder.findDinamicTick(value);
        return temp.subtract(dinIncrement != null ? dinIncrement : increment);
    }


        /**
         * Set a minumum number
         * @param minimum   minimum number
         */
    public void setMinimumNumber(Double minimum) {
        minimunNumber = minimum;
    }

        /**
         * Set a maximum number
         * @param maximum   maximum number
         */
    public void setMaximumNumber(Double maximum) {
        // null removes the upper limit.
        maximumNumber = maximum;
    }


    /**
   * Listener for spin button.
   */
  public class MyScrollListener extends ScrollListener
  {
        /**
         * This method gets called when a scroll event occurs; the value
         * is incremented or decremented according to the scroll direction
         *
         * @param evt   the event object
         */
    public void actionPerformed(ActionEvent evt) {
      // Directions other than UP and DOWN are ignored.
      if (direction == ScrollListener.UP) {
          SpinNumberField.this.upPressed();
      } else if (direction == ScrollListener.DOWN) {
          SpinNumberField.this.downPressed();
      }
    }
  }
  
  /**
   * Spin button object.
   */
  public class MySpinButton extends SpinButton
  {
    /**
     * Constructs the component.
     *
     * @param scrollListener    scroll listener object
     * @param background        the background color of button
     */
    public MySpinButton(ScrollListener scrollListener, Color background) {
       super(SpinButton.VERTICAL, scrollListener, background);
    }

      public MySpinButton(ScrollListener scrollListener, Color background, int bordertype) {
          super(SpinButton.VERTICAL, scrollListener, background, bordertype);
      }

      public MySpinButton(ScrollListener scrollListener, Color background, int bordertype, Color leftOutborderColor, Color rightOutborderColor) {
          super(SpinButton.VERTICAL, scrollListener, background, bordertype, leftOutborderColor, rightOutborderColor);
      }

      /**
       * Button callbacks use the same handlers as mouse and wheel input, so the selection rule and
       * the limits apply to them too.
       */
      public void moveUp() {
      SpinNumberField.this.upPressed();
    }

    public void moveDown() {
      SpinNumberField.this.downPressed();
    }
  }


  /**
   * Implements the GradientComponent Interface
   **/
  public Color getColor1()  {
    // A GradientComponent parent supplies the colours so this panel continues the parent's
    // gradient. Otherwise both colours are this panel's background, giving a flat fill.
    if (getParent() instanceof GradientComponent) {
      GradientComponent gc = (GradientComponent)getParent();
      return gc.getColor1();
    } else {
       return this.getBackground();
    }
  }
  
  /**
   * Gets background color2
   **/
  public Color getColor2() {
    if (getParent() instanceof GradientComponent)  {
      GradientComponent gc = (GradientComponent)getParent();
      return gc.getColor2();
    } else {
      return this.getBackground();
    }
  }
  
  /**
   * Point1
   **/
  public Point getPoint1() {
    if (getParent() instanceof GradientComponent) {
      GradientComponent gc = (GradientComponent)getParent();
      Point p1 = gc.getPoint1();
      // Moves the parent point into this panel's coordinates by shifting y only. A parent point at
      // y 40 with this panel at y 30 becomes y 10.
      p1 = new Point(p1.x, p1.y - getLocation().y);
      return p1;
    } else {
      // Without a gradient parent, the gradient runs from the top edge down to the bottom edge
      // given by getPoint2.
      return new Point(0, 0);
    }
  }
  
  /**
   * Point2
   **/
  public Point getPoint2() {
    if (getParent() instanceof GradientComponent) {
      GradientComponent gc = (GradientComponent)getParent();
      Point p2 = gc.getPoint2();
      p2 = new Point(p2.x, p2.y - getLocation().y);
      return p2;
    } else {
      return new Point(0, getSize().height);
    }
  }
  
    /**
     * Sets the dynamicTickDecoder.
     *
     * @param dynamicTickDecoder The dynamicTickDecoder to set
     */
    public void setDynamicTickDecoder(DynamicTickDecoder dynamicTickDecoder) {
        // null stops further tick lookups. A tick already held in dinIncrement keeps being used as
        // the step.
        this.dynamicTickDecoder = dynamicTickDecoder;
    }
}
