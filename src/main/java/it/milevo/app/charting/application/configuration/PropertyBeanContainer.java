/*
 * Builds the panel that configures a bean: a configurator chosen from the bean's BeanInfo fills
 * the centre, and OK, Cancel and optional Apply buttons sit below it. OK and Apply call the
 * configurator's flush, and OK closes the window only after flush succeeds, marking the panel
 * confirmed. The static showContainter methods wrap the panel in a modal dialog and report, once
 * it closes, whether OK closed it. The panel is also the configurator's error handler, turning a
 * descriptor's error settings into a message box and a continue-or-stop answer.
 */
package it.milevo.app.charting.application.configuration;

import it.milevo.app.charting.application.configuration.editor.ColorChooserEditor;
import it.milevo.app.charting.application.configuration.editor.FontEditor;
import it.milevo.app.charting.application.gui.StockUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorManager;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class PropertyBeanContainer extends JPanel implements ConfigErrorHandler {
    private BeanConfigurator configurator;
    public static final String ERROR_PROPERTIES = "ERROR_PROPERTIES";

    private boolean confirmed = false;

    static {
        // Registration is global to PropertyEditorManager, so once this class is loaded every
        // editor lookup for Color or Font in the application gets these editors.
        PropertyEditorManager.registerEditor(Color.class, ColorChooserEditor.class);
        PropertyEditorManager.registerEditor(Font.class, FontEditor.class);
    }

    public PropertyBeanContainer(Object bean, Color background) {
        this(bean, background, true);
    }

    public PropertyBeanContainer(Object bean, Color background, boolean showApply) {
        setLayout(new BorderLayout(0, 0));
        setBackground(background);

        try {
            // The configurator comes from the bean's BeanInfo customizer when there is one. init
            // hands it the bean and background before this panel registers as its error handler.
            configurator = getConfigurator(bean);
            configurator.init(bean, background);
            configurator.setConfigErrorHandler(this);
        } catch (IntrospectionException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        configurator.getComponent().setBackground(background);
        add(configurator.getComponent(), BorderLayout.CENTER);

        JPanel btnPanel =StockUtil.createPanelWithInsets( new Insets(0, 0, 3, 0));
        btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        btnPanel.setBackground(background);

        JButton btnOk = new JButton(StockUtil.loadIcon("btn_ok.gif"));
        btnOk.addActionListener(new ConfirmListener());
        btnOk.setMargin(new Insets(0, 0, 0, 0));
        btnOk.setBorder(BorderFactory.createEmptyBorder());
        btnOk.setMnemonic('O');
        btnOk.setBackground(background);
        JButton btnCancel = new JButton(StockUtil.loadIcon("btn_annulla.gif"));
        btnCancel.addActionListener(new CancelListener());
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnCancel.setBorder(BorderFactory.createEmptyBorder());
        btnCancel.setMnemonic('A');
        btnCancel.setBackground(background);
        btnPanel.add(btnOk);
        btnPanel.add(btnCancel);

        if (showApply) {
            JButton btnapply = new JButton(StockUtil.loadIcon("btn_applica.gif"));
            btnapply.addActionListener(new ApplyListener());
            btnapply.setMargin(new Insets(0, 0, 0, 0));
            btnapply.setBorder(BorderFactory.createEmptyBorder());
            btnapply.setMnemonic('P');
            btnapply.setBackground(background);
            btnPanel.add(btnapply);
        }
        add(btnPanel, BorderLayout.SOUTH);

        setVisible(true);
        // Width is fixed at 300 and height is the configurator's preferred height plus the button
        // row's. For example, 240 + 22 gives 300 x 262, and showContainter sizes the dialog from
        // this.
        Dimension dim = configurator.getComponent().getPreferredSize ();
        int h = (int)(dim.getHeight() + (int)btnPanel.getPreferredSize().height);
        setPreferredSize(new Dimension(300,h));
    }

    /**
     * A customizer class must implement BeanConfigurator and be instantiable through a public
     * no-argument constructor, otherwise newInstance or the cast throws. Beans without a
     * customizer get a DefaultBeanConfigurator.
     */
    private BeanConfigurator getConfigurator(Object bean) throws IntrospectionException, IllegalAccessException, InstantiationException {
        BeanInfo info = Introspector.getBeanInfo(bean.getClass());
        Class customClazz = info.getBeanDescriptor().getCustomizerClass();

        BeanConfigurator configurator = null;
        if (customClazz == null) {
            configurator = new DefaultBeanConfigurator();
        }else {
            configurator = (BeanConfigurator)customClazz.newInstance();
        }
        return configurator;
    }

    public static boolean showContainter(Frame frame, Component comp, Object bean, String name, Color background) {
        return showContainter(frame, comp, bean, name, background, true, true);
    }

    /**
     * The dialog is modal, so setVisible blocks until the window closes and isConfirmed is read
     * only afterwards. Closing with the window's close box returns false.
     */
    public static boolean showContainter(Frame frame, Component comp, Object bean, String name, Color background, boolean showApply, boolean resizable) {
        JDialog dlg = new JDialog(frame, name, true);
        dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dlg.setResizable(resizable);
        // The default grey is used only when a frame exists; with no frame, a null background is
        // passed through unchanged.
        if (background==null && frame!=null)
            background =  new Color(212, 208, 200);
        PropertyBeanContainer container = new PropertyBeanContainer(bean, background, showApply);
        dlg.getContentPane().add(BorderLayout.CENTER, container);
        dlg.setSize(container.getPreferredSize());
        if (frame!=null){
            if (comp!=null)
                dlg.setLocationRelativeTo(comp);
            else
                dlg.setLocationRelativeTo(frame);
        }
        dlg.setVisible(true);
        return container.isConfirmed();
    }

    public void closeContainer() {
        // Walks up the parents to the nearest Window, so it works for a dialog or any other
        // window. A panel with no window ancestor is left alone.
        Component parent = this;
        do {parent = parent.getParent();
        } while (parent!=null && !(parent instanceof Window));

        if (parent instanceof Window) {
            parent.setVisible(false);
            ((Window)parent).dispose();
        }
    }

    public boolean handleError(Throwable error, PropertyDescriptor property) {
        // The error settings live as a named attribute on the property descriptor. A property
        // without them lets flushing continue silently by returning true.
        ErrorProperties errorProps = (ErrorProperties)property.getValue(ERROR_PROPERTIES);
        if (errorProps == null)
            return true;
        JOptionPane.showMessageDialog(this,errorProps.getErrorMessage() , "Errore di configurazione ", JOptionPane.ERROR_MESSAGE);
        return errorProps.isContinueOnError();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    class ConfirmListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // A failed flush keeps the dialog open with confirmed still false, so the user can
            // correct the values.
            if (configurator.flush()){
                confirmed = true;
                closeContainer();
            }
        }
    }

    class ApplyListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Apply writes the values but ignores flush's result and keeps the dialog open.
            configurator.flush();
        }
    }

    class CancelListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Cancel does not undo values already written by an earlier Apply; it only closes the
            // window with confirmed false.
            confirmed = false;
            closeContainer();
        }
    }
}
