/*
 * Shows an alarm message window for one personal alarm, with an OK button and a Remove button, and
 * can play that alarm's sound when it opens. The alarm is looked up by its key through the advise
 * object. That object supplies the sound and loop setting, and it also deletes the alarm. The clip
 * started by playSound is kept in allarmAC so that OK, Remove and stopSound can stop it later.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.application.config.ClockAllarmsOptionsWindow;
import it.milevo.app.redux.application.manager.ClockManager;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.ui.RoundButtonUI;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JInternalFrame;

public class AllarmsClockOptionsMessageWindow extends OptionsMessageWindow
{

  /**
   * Source of the personal alarm data for a key, and the target of the delete call made by the
   * Remove button.
   */
  protected ClockManager.AdviseWhenPersonalAllarmsChange advise;
  protected String keySound;
  /**
   * Clip last created by playSound; stopSound and both button handlers stop this clip.
   */
  protected AudioClip allarmAC;
  protected ClockManager clockManager;

  public AllarmsClockOptionsMessageWindow(Application application, String text, String title, JInternalFrame nextFocusWindow, boolean moveToFront, String type, ClockManager.AdviseWhenPersonalAllarmsChange advise, String keySound, ClockManager clockManager, boolean hasSound)
  {
    super(application, text, title, nextFocusWindow, moveToFront, type);
    this.advise = advise;
    this.clockManager = clockManager;
    // okBtn comes from the superclass; here OK only stops the sound.
    okBtn.addActionListener(new OkAllarm());

    JButton removeBtn = GraphicUtil.createGradientTextButton(application.getDefaultFont(),application.getResourceString("REMOVE_LABEL"),application.getConfBackgroundColor());
    removeBtn.setPreferredSize(new Dimension(73+application.getFontSize().intValue(),18));
    // Remove has two listeners: one closes the window, the other deletes the alarm for keySound
    // and refreshes the alarms list.
    removeBtn.addActionListener(new ActionListener(){
                                                        public void actionPerformed(ActionEvent e){
                                                                dispose();
                                                              }
                                                      });
    removeBtn.addActionListener(new DeleteAllarm(keySound));
    removeBtn.setBackground(Color.decode("0x969696"));
    RoundButtonUI ui = (RoundButtonUI)RoundButtonUI.createUI(removeBtn);
    ui.setOutBorderColor(bg1);
    ui.setMidleColor(Color.white);
    removeBtn.setUI(ui);
    panel.add(removeBtn);

    // The sound plays only when there is a key and the caller asked for sound.
    if (keySound != null && hasSound)
               playSound(keySound);

  }

  /**
   * Gets the sound from the user setup as a URL when one is mapped for the alarm's sound value.
   * Otherwise it treats that value as a resource name and resolves it through
   * application.getResource. The clip then plays once, or loops until stopped when the alarm's
   * loop flag is set. Any exception is printed and swallowed, so the window still opens without
   * sound.
   */
  public void playSound(String key)
  {

    try
         {
             UserSetup userSetup = application.getUserSetup();
             // Cleared first so stopSound has nothing to stop if loading fails before a new clip
             // is made.
             allarmAC = null;
             String allarmWavName = null;
             Object soundSource;
             boolean isUrl;

             if ( userSetup.getPersonalSelectedSoundUrl (advise.getPersonalAllarm(key).getSound()) != null)
             {
               soundSource = userSetup.getPersonalSelectedSoundUrl (advise.getPersonalAllarm(key).getSound());
               isUrl = true;
             }
             else
             {
               soundSource = advise.getPersonalAllarm(key).getSound();
               isUrl = false;
             }

             if (allarmWavName == null || !allarmWavName.equals (soundSource))
             {

               URL url;
               if (isUrl)
               {
                 url = (URL) soundSource;
               }
               else
               {
                 url = application.getResource((String) soundSource);
               }

               allarmAC = Applet.newAudioClip(url);
               allarmWavName = soundSource.toString();
             }

             if (allarmAC != null)
             {
                  if (!advise.getPersonalAllarm(key).isLoop())
                  {
                  allarmAC.play();
                  }
                  else
                  {
                  allarmAC.loop();
                  }
             }
         }
         catch (Exception ex)
         {
         ex.printStackTrace();
         }

   }

   public void stopSound()
   {
     if(allarmAC != null)
       allarmAC.stop();
   }

  public class OkAllarm implements ActionListener
  {
    public void actionPerformed(ActionEvent e) {
      stopSound();
    }
  }

  public class DeleteAllarm implements ActionListener
  {
    String key;

    public DeleteAllarm(String key) {
      this.key = key;
    }

    /**
     * Deletes before refreshing, so the refreshed list no longer holds the key. The refresh is
     * skipped when no clock manager or no alarms window exists.
     */
    public void actionPerformed(ActionEvent e)
    {
      advise.delete(key);
      stopSound();
      if ( clockManager != null )
      {
         ClockAllarmsOptionsWindow clockAllarmsOptionsWindow = clockManager.getClockAllarmsWindow();
         if ( clockAllarmsOptionsWindow != null )
         {
           clockAllarmsOptionsWindow.refreshList();
         }
      }
    }
  }

}
