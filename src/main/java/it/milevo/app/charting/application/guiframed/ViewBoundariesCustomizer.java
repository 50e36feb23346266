/*
 * A Swing editor for a ViewBoundaries bean. init copies the given bean into a working copy and
 * builds a checkbox plus start and end text fields, then load fills them. flush parses and
 * validates the fields into the copy, and writes to the original bean only if that succeeds. The
 * fields exist only after init, so init must run before load, flush or any checkbox event. The
 * checkbox enables the fields; while unchecked, they show the market calendar's hours when a
 * calendar exists.
 */
package it.milevo.app.charting.application.guiframed;

import it.milevo.app.charting.application.configuration.BeanConfigurator;
import it.milevo.app.charting.application.configuration.ConfigErrorHandler;
import it.milevo.app.charting.data.MarketCalendar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ViewBoundariesCustomizer extends JPanel implements BeanConfigurator, ActionListener {
    private ViewBoundaries boundaries;
    /**
     * The caller's bean. Only flush writes to it.
     */
    private ViewBoundaries oridinalBoundaries;
    private JTextField txtStart;
    private JTextField txtEnd;
    private JCheckBox checkBox;
    private static final String CUSTOMIZE_ACTION="CUSTOMIZE_ACTION";

    public ViewBoundariesCustomizer() {
        setPreferredSize(new Dimension(400, 105));
    }

    public void init(Object bean, Color background) {
        // Throws ClassCastException if the bean is not a ViewBoundaries.
        this.oridinalBoundaries = (ViewBoundaries) bean;
        // Edits go to this copy, so a failed parse or check never touches the original. The
        // calendar reference is shared, not copied.
        this.boundaries = new ViewBoundaries();

        boundaries.setStartHour(oridinalBoundaries.getStartHour());
        boundaries.setStartMinute(oridinalBoundaries.getStartMinute());

        boundaries.setEndHour(oridinalBoundaries.getEndHour());
        boundaries.setEndMinute(oridinalBoundaries.getEndMinute());

        boundaries.setActive(oridinalBoundaries.isActive());

        boundaries.setMarketCalendar(oridinalBoundaries.getMarketCalendar());
        setLayout(new BorderLayout());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.setOpaque(false);
        checkBox = new JCheckBox("Customize time");
        checkBox.setOpaque(false);
        checkBox.setActionCommand(CUSTOMIZE_ACTION);
        checkBox.addActionListener(this);
        top.add(checkBox);
        add(top, BorderLayout.NORTH);

        JPanel center = new JPanel(new GridLayout(2, 2));
        center.setOpaque(false);
        JLabel lblStart = new JLabel("Start (hh:mm)");
        txtStart= new JTextField();

        JLabel lblEnd = new JLabel("End (hh:mm)");
        txtEnd= new JTextField();

        center.add(lblStart);
        center.add(txtStart);
        center.add(lblEnd);
        center.add(txtEnd);
        add(center, BorderLayout.CENTER);

        load();
    }

    public void load() {
        // An inactive window with a calendar shows market hours. For example, open 9:00 and close
        // 17:30 give "09:00" and "17:30". Otherwise the stored times are shown.
        if(!boundaries.isActive() && boundaries.getMarketCalendar()!=null ){
            MarketCalendar mkt=boundaries.getMarketCalendar();
            txtStart.setText(formatBoundary(mkt.getMarketOpenHour(),mkt.getMarketOpenMinute()));
            txtEnd.setText(formatBoundary(mkt.getMarketCloseHour(),mkt.getMarketCloseMinute()));
        }else{
            txtStart.setText(formatBoundary(boundaries.getStartHour(),boundaries.getStartMinute()));
            txtEnd.setText(formatBoundary(boundaries.getEndHour(),boundaries.getEndMinute()));
        }

        // The fields can be edited only while the window is active.
        checkBox.setSelected(boundaries.isActive());
        txtStart.setEnabled(boundaries.isActive());
        txtEnd.setEnabled(boundaries.isActive());

    }


    /**
     * Copies the values back as "hh:mm" text, which setStartView and setEndView parse into hour
     * and minute. It returns false and leaves the original unchanged when checkValues fails.
     */
    public boolean flush() {
        if(checkValues()){
            oridinalBoundaries.setActive(boundaries.isActive());
            oridinalBoundaries.setStartView(boundaries.getStartView());
            oridinalBoundaries.setEndView(boundaries.getEndView());
            return true;
        }
        return false;
    }

    private boolean checkValues(){
        try{
            // The text is parsed even when the fields are disabled, so market hours shown while
            // unchecked get stored in the copy. If parsing throws, the copy may be partly updated,
            // for example active already set.
            boundaries.setActive(checkBox.isSelected());
            boundaries.setStartView(txtStart.getText());
            boundaries.setEndView(txtEnd.getText());
        }catch(Exception e){
            JOptionPane.showMessageDialog(this,
                    "Il formato delle date inserite non è corretto. Utilizzare il seguente : hh:mm",
                    "Errore di configurazine",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // An inactive window skips the market-hours check.
        if(!boundaries.isActive())
            return true;

        // The range check runs only when a calendar is present. The comparison itself is done by
        // FramedChartHelper.checkViewBoundaries.
        if(boundaries.getMarketCalendar()!=null
                && !FramedChartHelper.checkViewBoundaries(boundaries,boundaries.getMarketCalendar())){
            String openTime=formatBoundary(boundaries.getMarketCalendar().getMarketOpenHour(),
                    boundaries.getMarketCalendar().getMarketOpenMinute());

            String closeTime=formatBoundary(boundaries.getMarketCalendar().getMarketCloseHour(),
                    boundaries.getMarketCalendar().getMarketCloseMinute());
            JOptionPane.showMessageDialog(this,
                    " La data inizio deve essere antecedente alla data fine",
                    "Errore di configurazine",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public JComponent getComponent() {
        return this;
    }

    /**
     * Ignored; errors are reported through the message dialogs instead.
     */
    public void setConfigErrorHandler(ConfigErrorHandler errorHandler) {
    }

    /**
     * First syncs the fields' enabled state, then refills both fields. Checked: if the copy's
     * start or end hour is 0, market hours are used, or blanks without a calendar; otherwise the
     * stored times are used. For example, a copy at 0:00 with a 9:00–17:30 calendar gets "09:00"
     * and "17:30". Unchecked: market hours if there is a calendar, otherwise the stored times.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals(CUSTOMIZE_ACTION)){
            txtEnd.setEnabled(checkBox.isSelected());
            txtStart.setEnabled(checkBox.isSelected());
        }
        MarketCalendar mkt=boundaries.getMarketCalendar();
        if(checkBox.isSelected()){
             // An hour of 0 counts as unset here, so a window that really starts at midnight is
             // also replaced.
             if(boundaries.getStartHour()==0 || boundaries.getEndHour()==0){
                 if(mkt!=null){
                     txtStart.setText(formatBoundary(mkt.getMarketOpenHour(),mkt.getMarketOpenMinute()));
                     txtEnd.setText(formatBoundary(mkt.getMarketCloseHour(),mkt.getMarketCloseMinute()));
                 }else{
                     txtStart.setText("");
                     txtEnd.setText("");
                 }

             }else{
                 txtStart.setText(formatBoundary(boundaries.getStartHour(),boundaries.getStartMinute()));
                 txtEnd.setText(formatBoundary(boundaries.getEndHour(),boundaries.getEndMinute()));
             }
        }else{
            if(mkt!=null){
                txtStart.setText(formatBoundary(mkt.getMarketOpenHour(),mkt.getMarketOpenMinute()));
                txtEnd.setText(formatBoundary(mkt.getMarketCloseHour(),mkt.getMarketCloseMinute()));
            }else{
                txtStart.setText(formatBoundary(boundaries.getStartHour(),boundaries.getStartMinute()));
                txtEnd.setText(formatBoundary(boundaries.getEndHour(),boundaries.getEndMinute()));
            }
        }
    }

    /**
     * Uses the same zero padding as ViewBoundaries.getStartView, so 8 and 0 give "08:00".
     */
    private String formatBoundary(byte hour,byte minute){
        String h;
        if(hour<10)
            h="0"+hour;
        else
            h=""+hour;

        String m;
        if(minute<10)
            m="0"+minute;
        else
            m=""+minute;

        return h+":"+m;
    }

}
