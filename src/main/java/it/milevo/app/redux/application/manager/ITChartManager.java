/*
 * Connects the application to the ITCharts charting API. The constructor sets the TextsManager
 * locale from the redux.language system property (Italian when the property is missing or "IT",
 * English otherwise). It then computes the local UTC offset in whole hours and calls start. start
 * fetches a key for the user's external id and builds an ITChartsAPI, passing this object as both
 * its application and its message callback. The rest of the class answers that API: it supplies
 * the options menu, keeps the list of chart panels it is given and shows its messages through the
 * application.
 */
package it.milevo.app.redux.application.manager;

import APIOutSourcedDemo.ChartPanel;
import APIOutSourcedDemo.ITChartsAPI;

import General.ApplicationInterface;
import General.MessageInterface;
import General.TextsManager;

import it.milevo.app.redux.application.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

public class ITChartManager implements ApplicationInterface, MessageInterface {
    ITChartsAPI itchartsAPI;
    String templatesdata;
    ArrayList allChartPanels;
    String previousmodeldata;
    Application application;

    protected int timeZoneOffset;

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public ITChartManager(Application appl) {
        application = appl;
        try {
            String language = (String) System.getProperties().get("redux.language");

            if (language == null) {
                language = "IT";
            }

            if (language.equals("IT")) {
                TextsManager.init(Locale.ITALIAN);
            } else {
                TextsManager.init(Locale.ENGLISH);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        templatesdata = new String();
        allChartPanels = new ArrayList();

        application = appl;

        String timeZone = TimeZone.getDefault().getID();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        int milli = c.get(Calendar.DST_OFFSET) + c.get(Calendar.ZONE_OFFSET);
        // DST and zone offsets are summed and then divided with integer truncation toward zero, so
        // an offset of 5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
        timeZoneOffset = milli / (60 * 60 * 1000);

        start(null);
    }

    public void start(String[] args) {
        try {
            String user = application.getUserManager().getExternalId();
            String key = ITChartsAPI.getKey(user, null, "en");
            // Only whether a key came back is logged; the key itself is masked.
            System.out.println("---->ITChartsAPI.getKey(" + user + ",null,\"en\")=" + (key == null ? "null" : "****"));
            if (key == null) {
                // here you can do some error handling
                JOptionPane.showMessageDialog(null, "Key can not be retrieved", "Error", JOptionPane.ERROR_MESSAGE);
            } else {
                itchartsAPI = new ITChartsAPI(this, key, null, this);
                // When initialization fails, the API is terminated but the itchartsAPI field still
                // refers to it.
                if (!itchartsAPI.isInitialized()) {
                    // here you can do some error handling
                    JOptionPane.showMessageDialog(null, "Error in the initialization", "Error", JOptionPane.ERROR_MESSAGE);
                    itchartsAPI.terminate();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no API was created or when reading its menu throws.
     */
    public JMenu getOptionMenu() {
        try {
            JMenu optionsMenu = null;

            if (itchartsAPI != null) {
                optionsMenu = itchartsAPI.getOptionsMenu();
            }

            return optionsMenu;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public void terminate(boolean sessionhasexpired) {
        try {
            // Terminates the API only for an expired session; otherwise this call does nothing.
            if (sessionhasexpired) {
                itchartsAPI.terminate();
                // here you can terminate all you connection to chart data
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void saveTemplates(String templatesdata) {
        // method to persist ITCharts templates
    }

    public String loadAllData() {
        // method called by ITCharts to retrieve persistent templates
        return null;
    }

    public String loadTemplates() {
        return null;
    }

    /**
     * Panels accumulate in allChartPanels, which getAllChartPanels returns directly rather than as
     * a copy.
     */
    public void addNewChart(ChartPanel chartPanel) {
        allChartPanels.add(chartPanel);
    }

    /**
     * method used by the API to show an error message
     */
    public boolean showMessage(String text, String title, boolean sendmail, int level, Throwable t) {
        // Only the text and title are used; the title gets the "GTPro: " prefix, while sendmail,
        // level and t are ignored and false is always returned.
        String titleGTPro = "GTPro: " + title;
        application.showMessageDialog(text, titleGTPro);
        return false;
    }

    public ArrayList getAllChartPanels() {
        return allChartPanels;
    }

    public String getPreviousmodeldata() {
        return previousmodeldata;
    }

    public void setPreviousmodeldata(String previousmodeldata) {
        this.previousmodeldata = previousmodeldata;
    }

    public ITChartsAPI getItchartsAPI() {
        return itchartsAPI;
    }

}
