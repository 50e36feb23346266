/*
 * Swing action that opens the property editing dialog for one bean and remembers whether the user
 * confirmed it.
 */
package it.milevo.app.charting.application.configuration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * classe usata nel caso ingenuo per "triggerare" il dialogo... in situaz.
 * non ingenue e' opportuno utilizzare un metodo dipendente dal contesto
 */

public class BeanConfigAction extends AbstractAction  {
    private Object bean;
    private String name;
    private Frame frame;
    private Component component;
    private Color background;
    private boolean confirmed;

    /**
     * Shortcut constructor with no owner frame or parent component; both are passed on as null.
     */
    public BeanConfigAction(Object bean, String name, Color background) {
       this(null, null,bean, name, background);
    }

    public BeanConfigAction(Frame frame, Component comp, Object bean, String name, Color background) {
      super(name);
      this.name = name;
      this.bean = bean;
      this.frame = frame;
      this.component = comp;
      this.background = background;
    }

    public void actionPerformed(ActionEvent e) {
        // Overwritten on every invocation, so isConfirmed reports only the last dialog and is
        // false before the action first runs.
        confirmed = PropertyBeanContainer.showContainter(frame, component, bean, name, background);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

}
