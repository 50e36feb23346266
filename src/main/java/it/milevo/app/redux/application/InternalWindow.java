/*
 * Base class for the application's internal frames. The constructor installs a frame listener: on
 * close it reports the window to the Application and its windows manager, on iconify and deiconify
 * it updates the Application's list of iconified windows. It also checks out a resource named
 * after the window family, which the close handler checks back in. The constructor forces a
 * QtInternalFrameUI, a round border, a transparent background and a DisablingGlassPanel glass
 * pane. setFreezed drives that glass pane and the lazily built StatusBar, which
 * setStatusBarEnabled adds to or removes from the bottom of the content pane; the drop listener
 * reads the freeze state and the swing worker sets it.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.awt.DisablingGlassPanel;
import it.milevo.app.redux.awt.DisablingGlassPanelImpl;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import it.milevo.app.redux.util.StatusBar;
import it.milevo.util.IWException;
import it.milevo.util.app.Resource;
import it.milevo.util.app.ResourceImpl;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;

public abstract class InternalWindow extends JInternalFrame
{
    protected String internalName;
    protected String parameters;
    protected String columnsName;
    protected Application application;
    protected InternalFrameAdapter internalFrameAdapter;

    /**
     * Holds the last value passed to setFreezed, even when the glass pane is not a
     * DisablingGlassPanel and nothing visible changes.
     */
    protected boolean  freezed = false;
    /** Se negativo segue {@link #isStatusBarEnabled()}, altrimenti indica se durante
     * il freeze la statusBar deve essere visualizzata. Si imposta con
     * {@link #setStatusBarEnabledOnFreeze}. */
    byte statusBarEnabledOnFreeze = -1;
    boolean statusBarEnabled;
    StatusBar statusBar;
    /**
     * Status bar state saved when a freeze starts, so that unfreezing can hide a bar that was
     * shown only for the freeze.
     */
    boolean beforeFreezeStatusBar;
    protected String titleBar = "";
    /**
     * Resource checked out under the family name in the constructor; it stays null when the family
     * name is null, and then the close handler skips the check-in.
     */
    Resource res  = null;
    /**
     * Cached by getWindowFamilyName after the first call.
     */
    protected String familyName;


    /** <BR>Costuttore standard della finestra.<BR>
     *
     */
    public InternalWindow(Application appl, String name, String param, String title,
            boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
        this.titleBar = title;
        this.setLayout(new BorderLayout());
        this.application = appl;
        this.internalName = name;
        this.parameters = param;
        
        setDoubleBuffered(true);
        // DISPOSE_ON_CLOSE makes a user close dispose the frame, which fires internalFrameClosed
        // and so the bookkeeping in the adapter below.
        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

        this.internalFrameAdapter = new InternalFrameAdapter()
        {
            @Override
            public void internalFrameClosed(InternalFrameEvent e)
            {
                closeSplashWindow();
                // isIcon is JInternalFrame's iconified flag; a window closed while iconified must
                // also leave the Application's iconified list.
                if(isIcon) {
                    application.removeIconifiedWindow( InternalWindow.this);
                }
                application.getWindowsManager().close( InternalWindow.this);
                try
                {
                    // No resource was checked out when res is null; a failed check-in is only
                    // logged, so the close still completes.
                    if( res != null)
                        appl.getResourcesMonitor().checkInResource(res);
                }
                catch(IWException iwe)
                {
                    LoggingService.getDefaultLogger().logWarning(this, iwe.getMessage());
                }
            }
            @Override
            public void internalFrameIconified(InternalFrameEvent e)
            {
                closeSplashWindow();
                application.addIconifiedWindow( InternalWindow.this);
                // The iconified frame is hidden; deiconify takes it off the iconified list and
                // brings it back with show().
                setVisible(false);
            }
            @Override
            public void internalFrameDeiconified(InternalFrameEvent e)
            {
                application.removeIconifiedWindow( InternalWindow.this);
                show();
            }
        };
        this.addInternalFrameListener(internalFrameAdapter);

        setFrameIcon(application.getImage("frameSmallicon"));
        // 			ICONE DELLA FINESTRA

        if( getWindowFamilyName() != null)
        {
            // The resource key is the family name, by default the simple class name, so every
            // window of one class uses the same key; a checkout failure is logged and the window
            // still opens.
            res  = new ResourceImpl( getWindowFamilyName(), this, false);
            try
            {
                appl.getResourcesMonitor().checkOutResource(res);
            }
            catch(IWException iwe)
            {
                LoggingService.getDefaultLogger().logWarning(this, iwe.getMessage());
            }
        }

        //set the border
        RoundInternalFrameBorder border = new RoundInternalFrameBorder(application.getBorderColor(), 2);
        this.setBorder(border);

        // Fully transparent background (alpha 0); through the setBackground override the content
        // pane becomes transparent too, while an existing status bar keeps its own colour.
        setBackground(new Color(0,0,0,0));

        DisablingGlassPanel dgp = new DisablingGlassPanelImpl();
        // setFreezed relies on this glass pane to block the window during long operations.
        this.setGlassPane((Component) dgp);
    }

    @Override
    public void setUI(InternalFrameUI ui)
    {
        // Any other UI delegate is replaced with a new QtInternalFrameUI for this frame, so getUI
        // always yields a QtInternalFrameUI, which reloadLayout casts to.
        if(ui instanceof QtInternalFrameUI)
            super.setUI(ui);
        else
            super.setUI(new QtInternalFrameUI(this));

    }

    /** <BR>Ridimensionamento <BR>
     *
     */
    public void fitWindow(int x, int y)
    {
    }

    /** <BR>Restituisce il nome interno della finestra <BR>
     *
     */
    public String getInternalName()
    {
        return this.internalName;
    }

    public void setParameters( String params)
    {
        parameters = params;
    }
    
    public void setParameter( String param)
    {
        // Appends without a separator, so the caller must include any space that
        // getArrayParameters needs to split the values.
        parameters += param;
    }
    
    public String getParameters()
    {
        return parameters;
    }

    public String[] getArrayParameters()
    {
        return createArrayParameters( parameters);
    }
    
    public void setColumnsName( String param)
    {
        columnsName = param;
    }

    public String getColumnsName()
    {
        return columnsName;
    }

    public String getColumnsSize()
    {
        return null;
    }

    public String[] getArrayColumns()
    {
        return createArrayColumns();
    }
    
    public static String[] createArrayParameters(String params)
    {
        StringTokenizer st;
        // Splits on whitespace: "a b  c" gives {"a","b","c"}. Null or empty input gives null.
        // Input made only of whitespace also gives null, because count is 0 and the array is never
        // created.
        if( params == null || params.length() == 0)
            return null;
        st = new StringTokenizer( params);
        int count = st.countTokens();
        String[] stringArray = null;
        if( count != 0)
            stringArray = new String[ count];
        for( int i=0; i<count; i++)
        {
            String param = (String)st.nextElement();
            stringArray[i] = param;
        }
        return stringArray;

    }
    
    public String[] createArrayColumns()
    {
        StringTokenizer st;
        if( columnsName == null || columnsName.length() == 0)
            return null;
        // Splits on '|' only, and StringTokenizer skips empty fields: "id|name||qty" gives three
        // entries, and "||" gives null because no token is found.
        st = new StringTokenizer( columnsName, "|", false);
        int count = st.countTokens();
        String[] stringArray = null;
        if( count != 0)
            stringArray = new String[ count];
        for( int i=0; i<count; i++)
        {
            String param = (String)st.nextElement();
            stringArray[i] = param;
        }
        return stringArray;
    }

    /**
     * Strips the container's key, mouse, motion and focus listeners, its button action listeners
     * and its ActionMap, then does the same for every descendant through removeChildrenListeners,
     * so the whole subtree stops reacting to input.
     */
    protected void removeListeners(Container component)
    {
        EventListener[] list = component.getListeners(KeyListener.class);
        int j =0;
        for(j = 0; j<list.length; j++)
        {
            component.removeKeyListener((KeyListener)list[j]);
        }
        list = component.getListeners(MouseListener.class);
        for(j = 0; j<list.length; j++)
        {
            component.removeMouseListener((MouseListener)list[j]);
        }
        list = component.getListeners(MouseMotionListener.class);
        for(j = 0; j<list.length; j++)
        {
            component.removeMouseMotionListener((MouseMotionListener)list[j]);
        }
        list = component.getListeners(FocusListener.class);
        for(j = 0; j<list.length; j++)
        {
            component.removeFocusListener((FocusListener)list[j]);
        }
        if (component instanceof AbstractButton)
        {
            list = component.getListeners(ActionListener.class);
            for(j = 0; j<list.length; j++)
            {
                ((AbstractButton)component).removeActionListener((ActionListener)list[j]);
            }
        }
        if(component instanceof JComponent)
            ((JComponent)component).getActionMap().clear();
        removeChildrenListeners(component);
    }

    protected void removeChildrenListeners(Container component)
    {
        Component[] components = component.getComponents();
        for(int i=0; components!=null && i<components.length;i++)
        {
            // Only JComponent children are stripped, but every Container child is descended into,
            // so JComponents nested inside plain AWT containers are reached too.
            if(components[i] instanceof JComponent)
            {
                JComponent comp = (JComponent)components[i];
                EventListener[] list = comp.getListeners(KeyListener.class);
                int j =0;
                for(j = 0; j<list.length; j++)
                {
                    comp.removeKeyListener((KeyListener)list[j]);
                }
                list = comp.getListeners(MouseListener.class);
                for(j = 0; j<list.length; j++)
                {
                    comp.removeMouseListener((MouseListener)list[j]);
                }
                list = comp.getListeners(MouseMotionListener.class);
                for(j = 0; j<list.length; j++)
                {
                    comp.removeMouseMotionListener((MouseMotionListener)list[j]);
                }
                list = comp.getListeners(FocusListener.class);
                for(j = 0; j<list.length; j++)
                {
                    comp.removeFocusListener((FocusListener)list[j]);
                }
                if (comp instanceof AbstractButton)
                {
                    list = comp.getListeners(ActionListener.class);
                    for(j = 0; j<list.length; j++)
                    {
                        ((AbstractButton)comp).removeActionListener((ActionListener)list[j]);
                    }
                }
                comp.getActionMap().clear();
            }
            if(components[i] instanceof Container)
                removeChildrenListeners((Container)components[i]);
        }

    }

    /**
     * Derives the name lazily from the runtime class: a.b.OrdersWindow gives "OrdersWindow", and a
     * nested a.b.Outer$Inner gives "Outer$Inner". The constructor calls this method, so a subclass
     * override runs before that subclass's own field initialisers.
     */
    public String getWindowFamilyName()
    {
        if(familyName==null)
        {
            familyName = this.getClass().getName();
            int pos = familyName.lastIndexOf(".");

            // pos is -1 for a class in the default package, which leaves the full name unchanged.
            if( pos >= 0)
                familyName = familyName.substring( pos+1);
        }
        return familyName;
    }

    public void checkFreeze(boolean freeze)
    {

    }

    public void changeTabStatus(int status)
    {

    }
    public void addLinkedWindow(InternalWindowDropTarget lw)
    {

    }
    public Vector getLinkedWindow()
    {
        return null;
    }
    public Color getLinkColor()
    {
        return null;
    }
    
    /** Ricarica il layout della finestra usando una {@link QtInternalFrameUIKid}. */
    public void reloadLayoutKid() 
    {
        // Requires the installed UI to be a QtInternalFrameUIKid; any other delegate makes this
        // cast throw ClassCastException. The north pane is rebuilt, the same UI is reinstalled,
        // and the border is recreated with 1 as its second argument instead of the constructor's
        // 2.
        QtInternalFrameUIKid ui = ((QtInternalFrameUIKid)getUI());
        ui.createNorthPane(this);
        setUI( ui);
        RoundInternalFrameBorder border = new RoundInternalFrameBorder(application.getBorderColor(), 1);
        this.setBorder(border);
        setBackground(new Color(0,0,0,0));
        // Calling invalidate and then validate lays out the rebuilt north pane and the new border
        // at once.
        invalidate(); validate();
    }
    
    public void reloadLayout() 
    {
        // Same steps as reloadLayoutKid; the setUI override guarantees that this cast succeeds.
        QtInternalFrameUI ui = ((QtInternalFrameUI)getUI());
        ui.createNorthPane(this);
        setUI( ui);
        RoundInternalFrameBorder border = new RoundInternalFrameBorder(application.getBorderColor(), 1);
        this.setBorder(border);
        setBackground(new Color(0,0,0,0));
        invalidate(); validate();
    }
    
    public void reloadTableFormat() {}
    
    /** <BR>Questo metodo viene richiamato prima che la finestra venga chiusa.<BR>
     *
     */
    public abstract void onClose();

    public abstract void reloadGraphics();

    /** Indica se la finestra &egrave; correttamente inizializzata */
    public boolean checkInitialization(){return false;}

    public boolean isValidWindow(){return true;}

    public abstract void setHighlighterEnabled(boolean value, boolean tooltip);

    public abstract String getHelpName();

    /** Richiede di chiudere una eventuale finestra di splash. */
    protected void closeSplashWindow() {
    }
    
    /**Restituisce la posizione in cui apparira' la finestra. */
    public Point getLocationPoint()
    {
        return new Point(-10,-10);
    }

    /** Indica se la status bar &egrave; attiva.
     * @return */
    public boolean isStatusBarEnabled() {
        return this.statusBarEnabled;
    }



    /** Attiva/disattiva la {@link #isStatusBarEnabled()}. */
    public void setStatusBarEnabled(boolean statusBarEnabled) {
        // Returns early when the value is unchanged, so the bar is never added twice or removed
        // when it is absent.
        if( statusBarEnabled == this.statusBarEnabled)
            return;
        this.statusBarEnabled = statusBarEnabled;
        if( statusBarEnabled)
        {
            // SOUTH relies on the BorderLayout set in the constructor, because JInternalFrame
            // passes setLayout on to its content pane.
            getContentPane().add( getStatusBar(), BorderLayout.SOUTH);
            LoggingService.getDefaultLogger().logDebug(this, "Showing Status Bar...");
        }
        else
        {
            getContentPane().remove( getStatusBar());
            LoggingService.getDefaultLogger().logDebug(this, "Hiding Status Bar...");
        }
        // Revalidates at once so the other components give up or reclaim the bar's space.
        getContentPane().invalidate(); getContentPane().validate();

    }

    /** Restituisce la StatusBar di questa finestra.  */
    public StatusBar getStatusBar()
    {
        if( statusBar == null) {
            statusBar = new StatusBar();
            // Copies the frame colour only when it is not fully transparent; with the
            // constructor's alpha-0 background the bar keeps its own colour.
            if( this.getBackground().getAlpha() != 0)
                statusBar.setBackground( this.getBackground());
        }
        return statusBar;
    }

    @Override
    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        // The content pane always takes the colour. The status bar is updated only if it already
        // exists, so setting a colour never creates it.
        this.getContentPane().setBackground(bg);
        if( statusBar != null && bg.getAlpha() != 0)
          getStatusBar().setBackground(bg);
    }

    /** Restituisce <i>true</i> se la finestra &egrave; bloccata a causa di una
     *  operazione in corso.
     *  @return */
    public boolean isFreezed()
    {
        return freezed;
    }
    
    /** Blocca/sblocca la finestra tramite il glassPane, se questo &egrave; un
     *  {@link DisablingGlassPanel}, mostrando eventualmente la status bar. */
    public void setFreezed( boolean freezed)
    {
        // Glass pane and status bar handling happen only with a DisablingGlassPanel; the freezed
        // flag below is set in every case.
        if( getGlassPane() instanceof DisablingGlassPanel)
        {
        	getGlassPane().setVisible( freezed);
        	// Example: with setStatusBarEnabledOnFreeze(true) and the bar hidden, freezing saves
        	// false, shows the bar with the in-progress message, and unfreezing hides the bar
        	// again. If the bar was already shown, it stays visible and only its message is
        	// cleared.
        	if( isStatusBarEnabledOnFreeze())
        	{
        		if( freezed)
        		{
        			beforeFreezeStatusBar = isStatusBarEnabled();
        			if( !beforeFreezeStatusBar)
        				setStatusBarEnabled(true);
        			getStatusBar().setMessage( application.getResourceString("OPERAZIONE_IN_CORSO"));
        		}
        		else
        		{
        			if( !beforeFreezeStatusBar)
	        			setStatusBarEnabled( beforeFreezeStatusBar);
        			getStatusBar().setMessage( "");
        		}
        	}
        }
        this.freezed = freezed;
    }

    public void setFreezeProgress( int progress)
    {
    	// Caps the value at 100, so 130 shows as "…, 100%"; lower values, including negatives, are
    	// shown as given, after the same in-progress text that setFreezed uses.
    	getStatusBar().setMessage( application.getResourceString("OPERAZIONE_IN_CORSO")+", "+(progress>100?100:progress)+"%");
    }

    /** Indica se in caso di {@link #isFreezed()} deve essere attivata la status bar.
     * @return */
	public boolean isStatusBarEnabledOnFreeze() {
		// A value of -1 means no explicit choice was made, so the current status bar setting
		// decides; 0 and 1 come from setStatusBarEnabledOnFreeze.
		if( statusBarEnabledOnFreeze < 0)
			return isStatusBarEnabled();
		return statusBarEnabledOnFreeze > 0;
	}

	/** Attiva/disatviva la visualizzazione della status bar su Freeze. 
	 * @param statusBarEnabledOnFreeze */
	public void setStatusBarEnabledOnFreeze( boolean statusBarEnabledOnFreeze) {
		this.statusBarEnabledOnFreeze = statusBarEnabledOnFreeze?(byte)1:(byte)0;
	}
}
