/*
 * Lets a property sheet show and edit a Font value, either as its text form drawn in the font
 * itself or through a panel of family, style and size combos whose changes build a new Font.
 */
package it.milevo.app.charting.application.configuration.editor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Editor of Font properties: paints the font's name in the font itself and edits family, style
 * and size in a panel.
 */
public class FontEditor extends PropertyEditorSupport {

  /**
   * Indexed by the Font style value (PLAIN 0, BOLD 1, ITALIC 2, BOLD plus ITALIC 3), so getStyle
   * picks the label directly.
   */
  static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };
  /**
   * Sizes offered in the list; the size combo is editable, so other sizes can be typed in.
   */
  static final Integer[] SIZES = { 8, 9, 10, 11, 12, 14, 16, 18, 20, 24 };

  public boolean isPaintable() {
    return true;
  }

  public void paintValue(Graphics g, Rectangle box) {
    Font font = (Font) getValue();
    Font old = g.getFont();
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    // The baseline centres the text vertically: a box 20 high with ascent 12 puts it at y + 16 - 2
    // = y + 14.
    g.drawString(getAsText(), box.x, box.y + (box.height + fm.getAscent()) / 2 - 2);
    g.setFont(old);
  }

  /**
   * The font as "family, style, size", e.g. "Dialog, Bold, 10".
   */
  public String getAsText() {
    Font font = (Font) getValue();
    return font == null ? null : font.getFamily() + ", " + STYLES[font.getStyle()] + ", " + font.getSize();
  }

  public boolean supportsCustomEditor() {
    return true;
  }

  /**
   * Family, style and size lists set to the current font; each change becomes the value.
   */
  public Component getCustomEditor() {
    Font font = (Font) getValue();
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    final JComboBox family = new JComboBox(
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    final JComboBox style = new JComboBox(STYLES);
    final JComboBox size = new JComboBox(SIZES);
    size.setEditable(true);
    if (font != null) {
      // The current font is selected before the listener is added, so this setup sets no value.
      family.setSelectedItem(font.getFamily());
      style.setSelectedIndex(font.getStyle());
      size.setSelectedItem(Integer.valueOf(font.getSize()));
    }
    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object s = size.getSelectedItem();
        try {
          // A typed size arrives as a String and a listed one as an Integer; " 24 " becomes 24.
          int points = s instanceof Integer ? ((Integer) s).intValue() : Integer.parseInt(s.toString().trim());
          // The style index doubles as the Font style constant, matching the order of STYLES.
          setValue(new Font((String) family.getSelectedItem(), style.getSelectedIndex(), points));
        } catch (NumberFormatException ex) {
          // a size that is no number leaves the font as it was
        }
      }
    };
    family.addActionListener(listener);
    style.addActionListener(listener);
    size.addActionListener(listener);
    panel.add(family);
    panel.add(style);
    panel.add(size);
    return panel;
  }
}
