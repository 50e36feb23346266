/*
 * Replaces the AWT event queue to do two extra jobs before normal dispatch. First, while idle
 * listeners are registered, every input event is timestamped, and each listener gets the current
 * and the previous input time. Second, a key press with Shift, Ctrl and Alt held down and one of
 * F5 to F12 opens a diagnostic tool and returns at once, so that key press never reaches the
 * components. The tool frames, the reflectively loaded class, its returned objects and the cursor
 * cycle step are kept in fields. This lets later key presses reuse or continue what earlier ones
 * started, and all other events go to the standard dispatch.
 */
package it.milevo.app.redux.application;

import it.milevo.awt.CursorUtil;
import it.milevo.app.redux.awt.CommComponent;
import it.milevo.util.IWException;
import it.milevo.util.app.MemoryComponent;
import it.milevo.util.logging.LoggingService;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ReduxEventQueue     extends	EventQueue
{

  /**
   * The check is (modifiers & mask) == mask, so all three keys must be held; extra modifiers such
   * as Meta do not prevent a match.
   */
  final int dummyMask	=	InputEvent.SHIFT_MASK|InputEvent.CTRL_MASK|InputEvent.ALT_MASK;

  private ReduxClientAdminWindow reduxClientAdminWindow;

  Frame		applicationFrame;
  ReduxControlCenter reduxControlCenter;
  CommComponent commComponent;
  MemoryComponent memComponent;

  Frame commComponentFrame;
  Frame memComponentFrame;

  ArrayList<IdleNotificationListener>	idleNotificationListeners	=	new ArrayList<IdleNotificationListener>();

  /**
   * The class is loaded on the first F7, F8 or F9 press and cached. iwMan and iwMan50x50 hold the
   * objects returned by the last reflective call and are passed back into the next one.
   */
  Class	iwManClass;
  Object iwMan, iwMan50x50;

  public	ReduxEventQueue(Frame windowFrame, ReduxControlCenter reduxControlCenter) {
    this.reduxControlCenter	=	reduxControlCenter;
    this.applicationFrame	=	windowFrame;
  }

  //--addIdleNotificationListener
  public	void	addIdleNotificationListener(IdleNotificationListener idleNotificationListener) {
    // Listeners are compared by identity (==), not equals(), so the same instance is never added
    // twice; null is ignored.
    if (idleNotificationListener==null)
      return;
    for (int i=0; i<idleNotificationListeners.size(); i++)
      if (idleNotificationListeners.get(i)==idleNotificationListener)
        return;
    idleNotificationListeners.add(idleNotificationListener);
  }

  //--removeIdleNotificationListener
  public	void	removeIdleNotificationListener(IdleNotificationListener idleNotificationListener) {
    if (idleNotificationListener==null)
      return;
    for (int i=0; i<idleNotificationListeners.size(); i++)
      if (idleNotificationListeners.get(i)==idleNotificationListener) {
        // Only the first identical entry is removed, which is enough because add never stores
        // duplicates.
        idleNotificationListeners.remove(i);
        return;
      } //if
  }

  /**
   * Step of the F10 cursor cycle, from 0 to 4; at 5 the next press resets it.
   */
  byte	curFlag	=	0;

  long	minIdleIntervalToLog	=	30000;
  /**
   * Stays 0 until an input event arrives while at least one idle listener is registered.
   */
  long	lastInputEventTime	=	0;

  //-- Shift+Ctrl+Alt with F5..F12 opens diagnostic tools; those key presses are consumed
  protected	void	dispatchEvent(AWTEvent	anEvent) {
    // The first tracked event only records its time, because the previous time is still 0. For
    // example, with inputs at 1000 and 4000, listeners get notifyIdle(4000, 1000) on the second
    // input.
    if ((anEvent instanceof InputEvent) && idleNotificationListeners.size()>0) {
      long	lastLastInputEventTime	=	lastInputEventTime;
      lastInputEventTime	=	System.currentTimeMillis();
      if (lastLastInputEventTime>0)
        for (int i=0; i<idleNotificationListeners.size(); i++)
          idleNotificationListeners.get(i).notifyIdle(lastInputEventTime, lastLastInputEventTime);
    }
    // The KEY_PRESSED id check comes before the cast, so only key events are cast to KeyEvent.
    if (anEvent.getID() == KeyEvent.KEY_PRESSED && (((KeyEvent) anEvent).getModifiers() & dummyMask) == dummyMask) {
      switch (((KeyEvent) anEvent).getKeyCode()) {
        case	KeyEvent.VK_F5: {
          if (reduxControlCenter==null)
            System.out.println("reduxControlCenter is null!");
          // F5 adds the memory and resource monitors along the bottom of the control center frame;
          // validate() makes the new child lay out at once.
          reduxControlCenter.getMemoryComponent().setAlignment(2);
          reduxControlCenter.getMemoryComponent().setFixedSize(100, 10);
          reduxControlCenter.getMemoryComponent().start();
          reduxControlCenter.getResourcesMonitorComponent().setAlignment(2);
          reduxControlCenter.getResourcesMonitorComponent().setFixedSize(100, 10);
          reduxControlCenter.applicationFrame.getContentPane().add(reduxControlCenter.getMemoryAndResourcesComponent(), BorderLayout.SOUTH);
          reduxControlCenter.applicationFrame.validate();
        }
        return;
        case	KeyEvent.VK_F6: {
          if (reduxControlCenter==null)
            System.out.println("reduxControlCenter is null!");
          // The frame is built once; closing it only hides it, so later F6 presses show the same
          // frame and the memory component that is already running.
          if (memComponentFrame==null) {
            memComponentFrame=new Frame();
            memComponent=new MemoryComponent();
            memComponent.start();
            memComponentFrame.setSize(300,300);

            memComponentFrame.add(memComponent);
            memComponentFrame.addWindowListener( new WindowAdapter(){
            public void windowClosing(WindowEvent e){
              memComponentFrame.hide();
            }
            });
            memComponentFrame.show();
          }
          memComponent.show();
        }
        return;
        case	KeyEvent.VK_F7: {
         if (reduxControlCenter==null)
            System.out.println("reduxControlCenter is null!");
          try {
            if (iwManClass==null)
              iwManClass	=	Class.forName("it.milevo.test.iwman.IWMan");
              // Each F7 press passes the object returned by the previous press back in and keeps
              // the new return value, so repeated presses build on one another. Any Exception or
              // Error, including a class that cannot be loaded, is logged and not passed on.
              Method	theMethod		=	iwManClass.getMethod("jdi_50x50", new Class[] { String.class,iwManClass});
              iwMan50x50	=	theMethod.invoke(iwManClass, new Object[] { "saluto", iwMan50x50});
          } catch (Exception e) { it.milevo.util.logging.LoggingService.getDefaultLogger().logError(this, e); }
          catch (Error err) { it.milevo.util.logging.LoggingService.getDefaultLogger().logError(this, err); }
        }
        return;
        case	KeyEvent.VK_F8: {
          if (reduxControlCenter==null)
            System.out.println("reduxControlCenter is null!");
          try {
            if (iwManClass==null)
              iwManClass	=	Class.forName("it.milevo.test.iwman.IWMan");
              // F8 uses the object kept by F7, which is still null if F7 never returned one.
              Method	theMethod		=	iwManClass.getMethod("flyAway", new Class[] {iwManClass});
              theMethod.invoke(iwManClass, new Object[] { iwMan50x50});
          } catch (Exception e) { it.milevo.util.logging.LoggingService.getDefaultLogger().logError(this, e); }
          catch (Error err) { it.milevo.util.logging.LoggingService.getDefaultLogger().logError(this, err); }
        }
        return;
        case	KeyEvent.VK_F9: {
          if (reduxControlCenter==null)
            System.out.println("reduxControlCenter is null!");
          try {
            if (iwManClass==null)
              iwManClass	=	Class.forName("it.milevo.test.iwman.IWMan");
            // F9 works like F7 but keeps its result in the separate iwMan field, so the two chains
            // do not mix.
            Method	theMethod		=	iwManClass.getMethod("jdi", new Class[] { String.class,iwManClass});
            iwMan	=	theMethod.invoke(iwManClass, new Object[] { "story1", iwMan});
          } catch (Exception e) { it.milevo.util.logging.LoggingService.getDefaultLogger().logError(this, e); }
          catch (Error err) { it.milevo.util.logging.LoggingService.getDefaultLogger().logError(this, err); }
        }
        return;
        case	KeyEvent.VK_F10:
          if (reduxControlCenter==null||reduxControlCenter.applicationFrame==null) {
            System.out.println("reduxControlCenter or applicationFrame are null!");
            return;
          }
          // F10 steps through labelled cursors: step 0 keeps the default label, 1 uses the home
          // name's first letter twice, 2 the name, 3 the last name and 4 fixed text. The sixth
          // press finds curFlag at 5, restores the default cursor and starts over.
          if (curFlag>=5) {
            curFlag	=	0;
            reduxControlCenter.applicationFrame.setCursor(null);
            return;
          }
          String	label	=	"IW";
          try {
            switch(curFlag) {
              case 0:
                break;
              case 1:
                // Doubles the first character of the name, so a home named "Marco" gives the label
                // "MM".
                label = reduxControlCenter.cityHall.getCityMap().getUserHome().getName().charAt(0) + ""+reduxControlCenter.cityHall.getCityMap().getUserHome().getName().charAt(0)+ "";
                break;
              case 2:
                label = reduxControlCenter.cityHall.getCityMap().getUserHome().getName();
                break;
              case 3:
                label = reduxControlCenter.cityHall.getCityMap().getUserHome().getLastName();
                break;
              case 4:
                label = ":-)";
                break;
            }
          }
          catch (IWException ex) { }
          catch (Exception ex) { LoggingService.getDefaultLogger().logWarning(this, ex); }

          Cursor cur	=	null;
          try {
          cur	=	CursorUtil.createLabelCursor(label, "IW_CURSOR", new Color(0xff, 0xc8, 0x64), null, new Color(0xf5, 0x87, 0x3c), true, null);
          } catch (Exception ex) { LoggingService.getDefaultLogger().logWarning(this, ex); return; }
          reduxControlCenter.applicationFrame.setCursor(cur);
          curFlag++;
          return;
        case KeyEvent.VK_F11:
          if (reduxControlCenter==null)
            System.out.println("reduxControlCenter is null!");

          // F11 uses the same build-once, hide-on-close pattern as F6; the component is built from
          // the control center's proxy and comm objects.
          if (commComponentFrame==null){
        	  commComponentFrame=new Frame();
        	  commComponent=new CommComponent(this.reduxControlCenter.getIWDynamoProxy(), this.reduxControlCenter.getWideCommm());
        	  commComponent.start();
        	  commComponentFrame.setSize(300,300);

        	  commComponentFrame.add(commComponent);
        	  commComponentFrame.addWindowListener( new WindowAdapter(){
        	  public void windowClosing(WindowEvent e){
        	    commComponentFrame.hide();
        	  }
        	});
        	commComponentFrame.show();
          }
          commComponent.show();
          return;
        case	KeyEvent.VK_F12:
          // The admin window is built once, with a new Frame as its owner, and is shown again on
          // later F12 presses.
          if (reduxClientAdminWindow==null) {
            Frame	pFrame = this.applicationFrame==null ? new Frame() : this.applicationFrame;
            reduxClientAdminWindow = new ReduxClientAdminWindow(new Frame(), reduxControlCenter, "Redux Client Admin", false);
          }
          reduxClientAdminWindow.show();
          return;
      }

    } //if
    // Reached by all non-key events, key releases and key presses without the full modifier set,
    // and also by any other key pressed with Shift, Ctrl and Alt.
    super.dispatchEvent(anEvent);
  } //-- fine dispatchEvent

  public	long	getMinIdleIntervalToLog() {
    return minIdleIntervalToLog;
  }

  public	void	setMinIdleIntervalToLog(long minIdleIntervalToLog) {
    this.minIdleIntervalToLog	=	minIdleIntervalToLog;
  }

  public	long	getLastInputEventTime() {
    // Returns 0 if no input event has arrived while an idle listener was registered.
    return lastInputEventTime;
  }
}
