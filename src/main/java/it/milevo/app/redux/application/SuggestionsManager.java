/*
 * Adds autocomplete suggestions to a text component. Each caret change restarts a timer, and when
 * it fires, search shows a ListTooltip and either runs a client-side Lucene search or queues the
 * text and search target on a consumer thread. Arrow keys move the selection; Escape and focus
 * loss hide the list. Enter passes the selected item to the callback registered with
 * addOnToolTipItemSelected. Its constructor chooses client or server mode once.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.manager.StockAnagManager;
import it.milevo.app.redux.awt.ListTooltip;
import it.milevo.app.redux.awt.OnToolTipItemSelected;
import it.milevo.app.redux.misc.ClientLuceneSearcher;
import it.milevo.app.redux.util.LastRequestConsumer;
import it.milevo.app.redux.util.LuceneSearchWorker;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.JTextComponent;

public class SuggestionsManager {

  private Application application;
  private JInternalFrame componentOwner;
  private JTextComponent component;
  private ListTooltip listTooltip;
  /**
   * Nothing here reassigns it after initialisation, so the mode depends on whether
   * StockAnagManager.LUCENE_CLIENT_SEARCH equals 0.
   */
  private int luceneSearchLevel = 0;
  private boolean isClient;
  private boolean isServer = true;
  private ClientLuceneSearcher clientSearcher;
  private LastRequestConsumer consumer;
  private Thread consumerThread;
  private String searchTarget;
  private OnToolTipItemSelected onToolTipItemSelected;
  /**
   * Milliseconds to wait after the last caret change before searching.
   */
  private int callDelay = 650;
  private Timer timer;
  private TimerTask timerTask;
  
  /**
   * Registers the three default listeners; the useDefault methods can detach or reattach each one.
   */
  public SuggestionsManager(Application application, JInternalFrame ownerComponent, JTextComponent component) {
    this.application = application;
    this.componentOwner = ownerComponent;
    this.component = component;
    this.component.addKeyListener(keyListener);
    this.component.addFocusListener(focusListener);
    this.component.addCaretListener(caretListener);
    
    searchTarget = "instrumentid";
      
    createListToolTip(application.getExternalFrame(), component);
    if (luceneSearchLevel == StockAnagManager.LUCENE_CLIENT_SEARCH) {
      isClient = true;
      isServer = false;
      createClientSuggestion();
    } else {
      isClient = false;
      isServer = true;
      createServerSuggestion();
    }
  }

  private void createListToolTip(JFrame frame, Component c) {
    listTooltip = new ListTooltip(frame, application, c);
    listTooltip.setInternalFrame(componentOwner);
    listTooltip.setVisibleOnAdd(true);
  }

  public ListTooltip getListToolTip() {
    return listTooltip;
  }

  private void createClientSuggestion() {
    // The client searcher is bound to the "instrumentid" field when created, so setSearchTarget
    // affects only server-mode queries.
    clientSearcher =
        new ClientLuceneSearcher(listTooltip, application.getStockAnagManager().getIndexPath(), "instrumentid",
            application.getUserManager().getLocalMarkets(), application.getUserManager().getBlockedMarkets(),
            application.getUserSetup());
  }

  private void createServerSuggestion() {
    // The consumer thread starts at construction, before any query is queued.
    consumer = new LastRequestConsumer(new LuceneSearchWorker(application, listTooltip));
    consumerThread = new Thread(consumer);
    consumerThread.start();
  }
  
  public void setcallDelay(int callDelay) {
    this.callDelay = callDelay;
  }
  
  public void useDefaultKeyListener(boolean use) {
    if (use) component.addKeyListener(keyListener);
    else component.removeKeyListener(keyListener);
  }
  
  public void useDefaultCaretListener(boolean use) {
    if (use) component.addCaretListener(caretListener);
    else component.removeCaretListener(caretListener);
  }
  
  public void useDefaultFocusListener(boolean use) {
    if (use) component.addFocusListener(focusListener);
    else component.removeFocusListener(focusListener);
  }
  
  /**
   * Called on the timer's thread when the caret listener triggers it. The list is made visible
   * before the query is sent. In server mode a missing consumer is created before the text and
   * current target are queued as a pair.
   */
  public void search(String s){
    listTooltip.setVisible(true);
    listTooltip.updateToolTip(0, 0);
    if (isClient) {
      clientSearcher.optimazeSearch(s);
    } else if (isServer) {
      if (consumer == null) {
        createServerSuggestion();
      } else if (consumerThread == null || !consumerThread.isAlive()) {
        consumerThread.start();
      }
      consumer.add(new String[] { s, searchTarget });
    }
  }
  
  public boolean isClientSearch(){
    return isClient;
  }
  
  public boolean isServerSearch(){
    return isServer;
  }

  public void setSearchTarget(String s) {
  	this.searchTarget = s;
  }

  public String getSearchTarget() {
    return searchTarget;
  }
  
  KeyListener keyListener = new KeyListener(){
    
    public void keyTyped(KeyEvent e) {}
    
    public void keyReleased(KeyEvent e) {}
    
    public void keyPressed(KeyEvent e) {
      if(listTooltip.isVisible()){
        if(e.getKeyCode() == KeyEvent.VK_UP){
          listTooltip.selectionUp();
        }else if(e.getKeyCode() == KeyEvent.VK_DOWN){
          listTooltip.selectionDown();
        }else if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
          hideToolTip();
        }else if(e.getKeyCode() == KeyEvent.VK_ENTER && listTooltip.getSelectedItem() != null){
          // Enter passes the item chosen with the arrows: its text before its first "-", trimmed,
          // together with its datum; "ABC - Name" yields "ABC". addOnToolTipItemSelected must have
          // been called first.
          onToolTipItemSelected.addItem(listTooltip.getSelectedItem().split("-")[0].trim(), 
              listTooltip.getSelectedDatum());
        }
      }
    }
  };
  
  /**
   * Hides the list only when the user setup has Lucene search selected; otherwise the list stays
   * visible.
   */
  public void hideToolTip(){
    if(listTooltip.isVisible()) {
      if(application.getUserSetup().isLuceneSearchIsSelected())
        listTooltip.setVisible(false);
    }
  }
  
  /**
   * The wrapper reads the field at call time, so selections made in the list and those made with
   * Enter both reach whichever callback was set most recently.
   */
  public void addOnToolTipItemSelected(final OnToolTipItemSelected onTip){
    this.onToolTipItemSelected = onTip;
    listTooltip.addOnToolTipItemSelected(new OnToolTipItemSelected(){
      public void addItem(String name, String id) {
        onToolTipItemSelected.addItem(name, id);
      }
    });
  }

  FocusListener focusListener = new FocusListener(){
    public void focusLost(FocusEvent e) {
      hideToolTip();
    }
    public void focusGained(FocusEvent e) {}
  };
  
  /**
   * Cancelling the pending timer on every caret move means only the last text is searched: typing
   * "AB" quickly runs one search for "AB", 650 ms after the B.
   */
  CaretListener caretListener = new CaretListener(){
    public void caretUpdate(CaretEvent e) {      
      final String text = component.getText().trim();
      
      if(timer != null){
        timer.cancel();
        timer.purge();
        timer = null;
      }
      if(timerTask != null){
        timerTask.cancel();
        timerTask =null;
      }
      
      // Text made only of semicolons, tabs, newlines and spaces, or empty after trimming, hides
      // the list instead of searching.
      if(text.matches("[;\t\n ]*")){
        hideToolTip();
      }else{
        timerTask = new TimerTask() {
          public void run() {
            search(text);
          }
        };
        // Each caret change gets a new Timer, because the previous one was cancelled and a
        // cancelled Timer cannot schedule again.
        timer = new Timer();
        timer.schedule(timerTask, callDelay);
      }
    }
  };
}
