/*
 * Lets a property sheet show and edit a Color value as a filled swatch, as an interactive chooser,
 * and as an "r,g,b" text form that parses back.
 */
package it.milevo.app.charting.application.configuration.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyEditorSupport;

import javax.swing.JColorChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor of Color properties: paints the colour as a swatch and edits it in a colour chooser.
 */
public class ColorChooserEditor extends PropertyEditorSupport {

  public boolean isPaintable() {
    return true;
  }

  public void paintValue(Graphics g, Rectangle box) {
    Color old = g.getColor();
    g.setColor((Color) getValue());
    // Width and height shrink by 3 so that the outline, which drawRect makes one pixel wider than
    // its size, stays inside the box with a small margin.
    g.fillRect(box.x, box.y, box.width - 3, box.height - 3);
    g.setColor(Color.black);
    g.drawRect(box.x, box.y, box.width - 3, box.height - 3);
    g.setColor(old);
  }

  public boolean supportsCustomEditor() {
    return true;
  }

  /**
   * A chooser set to the current colour; each colour picked becomes the value.
   */
  public Component getCustomEditor() {
    final JColorChooser chooser = new JColorChooser((Color) getValue());
    chooser.getSelectionModel().addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // Every selection change goes at once through setValue, which notifies the editor's
        // property change listeners.
        setValue(chooser.getColor());
      }
    });
    return chooser;
  }

  /**
   * The colour as "r,g,b".
   */
  public String getAsText() {
    Color c = (Color) getValue();
    // Pure red gives "255,0,0"; alpha is not written.
    return c == null ? null : c.getRed() + "," + c.getGreen() + "," + c.getBlue();
  }

  public void setAsText(String text) throws IllegalArgumentException {
    String[] rgb = text.split(",");
    if (rgb.length != 3)
      throw new IllegalArgumentException(text);
    // Spaces around the parts are trimmed, so "10, 20, 30" is accepted; a non-number raises
    // NumberFormatException, itself an IllegalArgumentException, and the Color constructor rejects
    // parts outside 0 to 255.
    setValue(new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
        Integer.parseInt(rgb[2].trim())));
  }
}
