/*
 * Sample JavaBean with color, boolean, int, font and indexed string properties. Its accessors
 * print to standard output, so each get and set made by a property editor is visible.
 */
package it.milevo.app.charting.application.configuration;

import java.awt.Color;
import java.awt.Font;

public class BeanTest {
      /**
       * Default values seen by an editor before any setter runs.
       */
      private Color color = Color.red;
      private boolean active = false;
      private int numberVal = 1;
      private Font font = new Font("Italic", Font.BOLD, 10);
      /**
       * Static and shared by all instances; getItems returns this same array, not a copy.
       */
      private static final String [] strings = new String [] {"uno", "due", "tre"};

        public Color getColor() {
            System.out.println("getting color");
          return color;
        }

        public void setItems(String [] i ){}
        public void setItems(int index, String propval) {};


        public String[] getItems() {
           return strings;
        }


        /**
         * Indexes into the shared array, so an index outside 0 to 2 throws
         * ArrayIndexOutOfBoundsException.
         */
        public String getItems(int index) {
           return getItems()[index];
        }


        public void setColor(Color color) {
            System.out.println("settign color " + color);
          this.color = color;
        }


      public boolean isActive() {
          System.out.println("getting  actvive ");
        return this.active;
      }


      public void setActive(boolean active) {
          System.out.println("setting actvive to " + active);
        this.active = active;
      }

      public int getNumberVal() {
          System.out.println("getting number");
          return this.numberVal;
      }

      public void setNumberVal(int numberVal) {
          System.out.println("setting number " + numberVal);
          this.numberVal = numberVal;
      }

      public Font getFont() {
          return font;
      }

      public void setFont(Font f) {
          this.font = f;
      }

      public static void main(String [] args) {

      }
}
