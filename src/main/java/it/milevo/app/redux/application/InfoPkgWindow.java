/*
 * Shows a read-only, three-column table of the info package rows returned by the user manager,
 * inside a scroll pane styled with the application colours. The constructor reads colours and the
 * font, builds the table panel, and packs the window to its preferred size.
 * BlockedMarketsTableModel serves the array loaded at construction and sends no change events.
 * reloadLayout rereads the colours and restyles the table; when the windows manager has a splash
 * window registered for this window, it also restyles that splash window's panels and frame.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.GradientScrollBarUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.HeaderGradientTableCellRender;
import it.milevo.app.redux.table.HeaderTableCellRenderer;
import it.milevo.app.redux.util.SplashWindow;
import it.milevo.util.IWException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ScrollBarUI;
import javax.swing.table.TableModel;

public class InfoPkgWindow extends InternalWindow {


    //Colori della finestra
    private Color deskColor;
    private Color bgColor;
    private Color bgColor2;
    private Color bg1;
    private Color fgColor;
    private Color bgConfColor;
    private Color fgConfColor;


    private Font font;
    protected JTable table;
    protected JPanel panel;
    /**
     * Rows from getInfoPkg; getValueAt reads columns 0 to 2 of each row, so every row needs at
     * least three elements. It stays null if loading fails.
     */
    protected Object[][] infoPkg;

    /**
     * creo una window per voler avere delle label e tabelle nostre.
     * @param application reference ad application.
     */
    public InfoPkgWindow(Application application) {
            super(application, "Informativa Real Time", "", application.getResourceString("mercatiLabel"), true, true, false, true);
            deskColor = application.getDesk2BackgroundColor();
            bgColor = application.getBackgroundColor();
            bgColor2 = application.getBackground2Color();
            bg1= application.getBackground1Color();
            fgColor = application.getForegroundColor();
            bgConfColor =application.getConfBackgroundColor();
            fgConfColor = application.getConfForegroundColor();
            font = application.getDefaultFont();

            // The scroll pane wraps the whole panel, with the header in North, rather than the
            // table alone.
            JScrollPane scroll = new JScrollPane( createInfoPkgTable() );
            scroll.getHorizontalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scroll.getHorizontalScrollBar(),bgConfColor));
            scroll.getVerticalScrollBar().setUI((ScrollBarUI)GradientScrollBarUI.createUI(scroll.getVerticalScrollBar(),bgConfColor));
            scroll.setBorder(BorderFactory.createEmptyBorder());
            scroll.setBackground(bgConfColor);
            getContentPane().setLayout(new BorderLayout(0, 0));
            getContentPane().add(scroll, "Center");
            // pack sizes the window from the preferred column widths and row count.
            pack();
            
    }

    public JPanel createInfoPkgTable(){
        try{
                // An IWException is printed and swallowed, leaving infoPkg null; the model then
                // reports zero rows, so the window opens with headers only.
                infoPkg = application.getUserManager().getInfoPkg();
        }catch (IWException e){
                e.printStackTrace();
        }
        BlockedMarketsTableModel tableModel = new BlockedMarketsTableModel(infoPkg);
        table = new JTable(tableModel);
        // Preferred widths of 90, 150 and 60 pixels for market id, name and data type.
        table.getColumnModel().getColumn(0).setPreferredWidth(90);
        table.getColumnModel().getColumn(1).setPreferredWidth(150);
        table.getColumnModel().getColumn(2).setPreferredWidth(60);
        table.setEnabled(false); // Disables edit mode
        table.setForeground(fgConfColor);
        table.setBackground(bgConfColor);
        HeaderTableCellRenderer render = new HeaderGradientTableCellRender( 0, deskColor, bgColor2);
        table.getTableHeader().setDefaultRenderer(render);
        table.getTableHeader().setBackground(deskColor);
        table.getTableHeader().setForeground(fgColor);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(true);
        table.getTableHeader().setFont(font);
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,0,1,0,deskColor));
        // Row height is the font size plus 6.
        table.setRowHeight(font.getSize()+6);
        table.setGridColor(bg1);
        
        panel = GraphicUtil.createPanelWithInsets(new Insets(0, 0, 0, 0));
        panel.setLayout(new BorderLayout(0, 0));
        panel.setBackground(bgColor);
        // Because the table is not directly inside a JScrollPane viewport, JTable does not install
        // its header; it is added to North by hand so the column names appear.
        panel.add("Center", table);
        panel.add("North", table.getTableHeader());
        return panel;
    }

    public static Object[] getDefaultParameters(){
        return new Object[]{null};
    }

    public static Class[] getConstructorParamClasses(){
        return new Class[]{Application.class};
    }

    public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl){
        return new Object[]{appl};
    }

    /**
     * window senza dati da salvare al closing.
     */
    public void onClose(){}

    public void reloadGraphics() {}

    public void setHighlighterEnabled(boolean flag, boolean mono) {}

    public String getHelpName() {
        return null;
    }

    /**
     * Fixed model with three String columns and no editable cells; the listener methods are empty,
     * so the table is never notified, and the data set at construction is all it ever shows.
     */
    public class BlockedMarketsTableModel implements TableModel {
        protected Object[][] data;
        protected int rowCount;
        public BlockedMarketsTableModel(Object[][] data){
                this.data = data;
                // no rows when the info package could not be loaded
                rowCount = data == null ? 0 : data.length;
        }
        public int getRowCount(){
                return rowCount;
        }
        /**
         * Index 0 gives the market id label, index 1 the name label, and any other index the data
         * type label.
         */
        public String getColumnName(int columnIndex){
                if(columnIndex == 0) return InfoPkgWindow.this.application.getResourceString("CC_marketId");
                if(columnIndex == 1) return InfoPkgWindow.this.application.getResourceString("CC_name");
                return InfoPkgWindow.this.application.getResourceString("TIPO_DATO_LABEL");
        }
        public int getColumnCount(){
                return 3;
        }

        public Class getColumnClass(int columnIndex){
                return String.class;
        }

        /**
         * No bounds check; it relies on the table asking only for rows below rowCount and the
         * three columns.
         */
        public Object getValueAt(int rowIndex, int columnIndex){
                return data[rowIndex][columnIndex];
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex){}

        public boolean isCellEditable(int rowIndex, int columnIndex){
                return false;
        }

        public void addTableModelListener(TableModelListener l){}

        public void removeTableModelListener(TableModelListener l){}

    }

    /**
     * chiudo la splashwindow fake in oggetto, e la rimuovo dal listener
     */
    public void closeSplashWindow(){
        //chiudo la finestra e tolgo il riferimento alla mamma
        application.getWindowsManager().removeAndCloseSplashWindow(this);
   	}
        //Everything about splash window
        protected JPanel centerPanel;
        /**
         * Restyled by reloadLayout only when a splash window is registered for this window; they
         * must be assigned by then.
         */
        protected JPanel bigPanel;
        protected JPanel labelPanel;
        protected JScrollPane areaScrollPane;
        protected JLabel label;

    /**
     * reload del layout attuale.
     */
        public void reloadLayout() {
                // fgConfColor and font are not reread here, so the table foreground and header
                // font keep their construction values.
                super.reloadLayout();

                // Read the new layout
                deskColor = application.getDesk2BackgroundColor();
                bgColor = application.getBackgroundColor();
                bgColor2 = application.getBackground2Color();
                bg1= application.getBackground1Color();
                bgConfColor =application.getConfBackgroundColor();
                fgColor = application.getForegroundColor();

                table.getTableHeader().setDefaultRenderer( new HeaderGradientTableCellRender( 0, deskColor, bgColor2));
                table.getTableHeader().setBackground(deskColor);
                table.getTableHeader().setForeground(fgColor);
                table.getTableHeader().setBorder(BorderFactory.createMatteBorder(1,0,1,0,deskColor));
                table.setGridColor(bg1);
                table.setBackground(bgConfColor);


                panel.setBackground(bgColor);

                // A null result means no splash window belongs to this window, and only the table
                // and panel are restyled.
                SplashWindow splashWindow = application.getWindowsManager().getSplashWindow(this);
                if(splashWindow!= null){
                        labelPanel.setBackground(bg1);
                        label.setForeground(fgColor);
                        label.setBackground(bg1);
                        centerPanel.setBackground(bg1);
                        centerPanel.setBorder(BorderFactory.createCompoundBorder(
                                        new LineBorder(application.getConfLine1Color(), 1), 
                                        new LineBorder(application.getConfLine2Color(), 1))
                        );

                        bigPanel.setBackground(bgColor);
                        areaScrollPane.setBackground(bg1);

                        // Interfaccia grafica (colori e font) delle internal window
                        QtInternalFrameUI ui = (QtInternalFrameUI)splashWindow.getUI();
                        ui.createNorthPane(splashWindow);
                        splashWindow.setUI(ui);

                        splashWindow.setBorder(new RoundInternalFrameBorder(Color.white, 2));
                        splashWindow.setBackground(new Color(0.0F, 0.0F, 0.0F, 0.0F)); // setto la trasparenza
                }
                // Forces a new layout pass so the changed colours and renderer take effect.
                invalidate();
                validate();
        }
}
