/*
 * Shows a small window that registers one TsCalc monitor for the XML text it is given and logs the
 * events that monitor reports. Go calls start, which registers this view as listener with the
 * shared TsCalcManager and keeps the returned id; Stop calls stop, which invalidates that id.
 * status only moves from 0 to 1 to 2, so a view runs at most once and cannot restart after
 * stopping.
 */
package it.milevo.app.tradingsystem.test;

import it.milevo.app.tradingsystem.TsCalcListener;
import it.milevo.app.tradingsystem.TsCalcManager;
import it.milevo.app.tradingsystem.TsCalcMonitorInfo;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * <p>Description: Applicazione di visualizzazione generica per un TsCalc </p>
 */
public class TsView extends JFrame implements TsCalcListener 
{
    TsCalcManager manager;
    String text; //contiene il codice xml del tscalc
    /**
     * 0 means not started, 1 running, 2 stopped; both start and stop refuse any other value.
     */
    byte status=0;
    JTextArea logTextArea;
    /**
     * Id returned by addTsCalcMonitor; stop needs it to invalidate the monitor.
     */
    Long id;

    public TsView(TsCalcManager manager,String text)
    {
        this.manager=manager;
        this.text=text;
        init();
    }

    void init()
    {
        ActionListener actions = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // IWException from start or stop is only logged as a warning; the window stays
                // open.
                if (e.getActionCommand().equals("GO"))
                {
                    try 
                    {
                        start();
                    }
                    catch(IWException iwe)
                    {
                        LoggingService.getDefaultLogger().logWarning(this,
                            iwe);
                    }
                }
                else
                if (e.getActionCommand().equals("STOP"))
                {
                    try 
                    {
                        stop();
                    }
                    catch(IWException iwe)
                    {
                        LoggingService.getDefaultLogger().logWarning(this,
                            iwe);
                    }
                }
                else
                System.out.println(">>>>>>dude 00000 ");
            }
        };

        logTextArea=new JTextArea();
        logTextArea.setEditable(false);
        JPanel panel=new JPanel();
        JButton goButt=new JButton("Go");
        JButton stopButt=new JButton("Stop");
        goButt.addActionListener(actions);
        goButt.setActionCommand("GO");
        stopButt.addActionListener(actions);
        stopButt.setActionCommand("STOP");
        panel.add(goButt);
        panel.add(stopButt);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(logTextArea,BorderLayout.CENTER);
        getContentPane().add(panel,BorderLayout.NORTH);   
    }
    
    public void start() throws IWException
    {   
        if (status==1)
        {
            log("Unable to start: already started!");
            return;
        }
        
        if (status==2)
        {
            log("Unable to start: Dead!");
            return;
        }
        
        if (status!=0)
        {
            log("Unable to start: unknowd status=>"+status+"!");
            return;    
        }

        log(" ===== STARTING ========");
        // The view passes itself as listener, so the manager reports this monitor's events through
        // event.
        id=manager.addTsCalcMonitor(this,
                                    null,
                                    "prova",
                                    null,
                                    text,
                                    null,null,
                                    1L
                                    );   
        // status changes only after addTsCalcMonitor returns; if that call throws, status stays 0
        // and Go can be pressed again.
        status=1;
        log(" ===== STARTED ========");                            
    }

    public void stop() throws IWException
    {
        if (status==0)
        {
            log("Unable to start: not started yet!");
            return;
        }
        
        if (status==2)
        {
            log("Unable to start: Already stopped!");
            return;
        }
        
        if (status!=1)
        {
            log("Unable to start: unknowd status=>"+status+"!");
            return;    
        }

        log(" ===== STOPING ========");
            manager.invalidateTsCalcMonitor(id);
        // Once set to 2, both start and stop refuse to act for the rest of this view's life.
        status=2; 
        log(" ===== STOPED ========");                             
    }

    private void log(String msg)
    {
        logTextArea.append(msg+"\n");
    }
    
    public void event(byte eventType, TsCalcManager manager, TsCalcMonitorInfo info, Object result)
    {
        // Each callback adds one log line with the event type and the result's string form.
        log("Event [type:"+eventType+"]==>"+result);
    }

    public boolean isStillAlive()
    {
        return true;
    }
}
