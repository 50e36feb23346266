/*
 * Listens on one channel of the control center's communication hub, and for each Message that
 * arrives there it splits the subject into two-element rows and passes them to
 * stockAnagHome.removeByColumns. startService registers the listener and stopService removes it,
 * using the same channel number for both.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.city.StockAnagHome;
import it.milevo.app.redux.sharedobjects.Message;
import it.milevo.util.SpecializedListener;
import it.milevo.util.SpecializedPublisher;
import it.milevo.util.logging.LoggingService;

import java.util.StringTokenizer;

public class AlertMessageService implements SpecializedListener {

    ReduxControlCenter iwCountry;

    StockAnagHome stockAnagHome;

    /**
     * One channel number is used to register, to unregister and to filter in update, so changing
     * it here moves all three together.
     */
    private int alertMsgChannel = 50;

    public AlertMessageService(
        ReduxControlCenter iwCountry,
        StockAnagHome stockAnagHome) {
        this.iwCountry = iwCountry;
        this.stockAnagHome = stockAnagHome;
    }

    public void startService() {

        iwCountry.getWideCommm().addListener(this, alertMsgChannel);
    }

    public void stopService() {

        iwCountry.getWideCommm().removeListener(this, alertMsgChannel);
    }

    public void update(SpecializedPublisher publisher, Object arg, int channel) {

        LoggingService.getDefaultLogger().logDebug(this, "==>" + arg);
        if (arg == null) {
            return;
        }

        // Payloads on other channels and payloads that are not Messages are only logged and then
        // ignored.
        if (channel == alertMsgChannel && arg instanceof Message) {
            Message message = (Message)arg;

            System.out.println("Recived message ---> " + ((Message)arg).getSubject());
            LoggingService.getDefaultLogger().logDebug(this, "Recived message " + ((Message)arg).getSubject() +
                                                       " on channel = " + alertMsgChannel);

            Object[][] mask = getMask(((Message)arg).getSubject());

            stockAnagHome.removeByColumns(mask);
        }
    }


    /**
     * Splits a pipe-separated subject into rows of two tokens. For example,
     * 104|OCC|122|154|0|FIA.MI has 6 tokens and gives the rows {104,OCC}, {122,154} and
     * {0,FIA.MI}. With an odd count the last token is dropped, so 5 tokens give 2 rows. A null or
     * empty subject returns null, and a subject of only pipes returns an empty array.
     */
    private static Object[][] getMask(String clientMask) {

        Object[][] mask = null;
        if (clientMask != null && clientMask.length() > 0) {
            StringTokenizer st = new StringTokenizer(clientMask, "|");
            int count = st.countTokens();
            mask = new Object[count / 2][2];

            for (int i = 0; i < mask.length; i++) {

                if (st.hasMoreTokens()) {
                    mask[i][0] = st.nextToken();
                }
                if (st.hasMoreTokens()) {
                    mask[i][1] = st.nextToken();
                }
            }
        }
        return mask;
    }

    /**
     * Runs getMask on a sample subject.
     */
    public static void main(String[] args) {
        String str = "104|OCC|122|154|0|FIA.MI";
        Object[][] mask = getMask(str);
    }
}
