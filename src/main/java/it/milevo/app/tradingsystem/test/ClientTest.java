/*
 * Runs a manual end-to-end check of the trading-system monitor against a remote server. It opens
 * an HTTP session, builds a dynamo proxy and a WideComm channel on one IWCommManager, wraps both
 * in a network data store client, and hands that store to a TsCalcManager under the key DATASTORE.
 * A condition tree written in XML is parsed once only to print it, then passed as raw text to
 * addTsCalcMonitor along with a listener that only prints. The main thread then sleeps while
 * background work runs.
 */
package it.milevo.app.tradingsystem.test;

import it.milevo.app.tradingsystem.TsCalcListener;
import it.milevo.app.tradingsystem.TsCalcManager;
import it.milevo.app.tradingsystem.TsCalcMonitorInfo;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.net.IWCommManager;
import it.milevo.net.IWSession;
import it.milevo.app.redux.awt.CommComponent;
import it.milevo.net.app.IWDynamoManagedProxy;
import it.milevo.net.app.IWDynamoProxy;
import it.milevo.net.widecomm.WideComm;
import it.milevo.net.widecomm.WideCommManagedHttpURLClient;
import it.milevo.util.datastore.DataStore;
import it.milevo.util.datastore.impl.IWDataStoreNetClient;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.net.URL;

public class ClientTest {
    public static void main(String[] args) throws Exception {
        // Thirty seconds in milliseconds; the l suffix makes the product a long.
        long clientKeepAliveInterval=30*1000l;

        URL transactPingURL=new URL("http://dev.example:18548/");
        String sessionIdName="JSESSIONID";

        String remoteSeverBeanPath="/it/milevo/app/redux/datastore/IWDataStoreNetServer";
        String iwDynamoServletURL = "http://dev.example:18548/IWDynamoReduxServlet.dyn";
        URL wideCommServletURL = new URL("http://dev.example:18548/WideCommReduxServlet.dyn");
        IWCommManager commMan;

        // The interval is the fixed value 30000, so this branch is taken and the manager is built
        // with 30000 and 10.
        if (clientKeepAliveInterval > 0)
            commMan = new IWCommManager(30000, 10);
        else {
            commMan = new IWCommManager();
        }
        // The session is prepared with the ping URL and the JSESSIONID cookie name, and started
        // before the proxy and the WideComm client are built on the same commMan.
        IWSession sess = commMan.prepareSession(transactPingURL, sessionIdName, false);
        sess.startSession();
        IWDynamoProxy iwDynamoProxy = new IWDynamoManagedProxy(commMan, iwDynamoServletURL);
        WideComm wideComm = new WideCommManagedHttpURLClient(commMan, wideCommServletURL, null, null, 5000l, 40, 6000);
        // A plain AWT frame hosts the CommComponent; pack sizes the frame to the component before
        // show.
        Frame bau = new Frame();
        bau.setLayout(new BorderLayout());
        CommComponent cm = new CommComponent(iwDynamoProxy, wideComm);
        bau.add(cm);
        bau.pack();
        bau.show();
        // The component and the WideComm reader are both started before the data store client is
        // created on top of them.
        cm.start();
        wideComm.startReading();

        // The data store client reaches the server bean at remoteSeverBeanPath through the dynamo
        // proxy and the WideComm channel.
        DataStore ds = new IWDataStoreNetClient(iwDynamoProxy, wideComm, remoteSeverBeanPath);

        LoggingService.getDefaultLogger().setLoggingDebug(true);

        TsCalcManager manager = new TsCalcManager();
        // Registered on the manager under the key DATASTORE.
        manager.addExternalService("DATASTORE", ds);

        // The listener prints a fixed marker on each event and on dying, ignoring its arguments,
        // and isStillAlive returns true unconditionally.
        TsCalcListener tsCalcListener = new TsCalcListener() {
            public void event(byte eventType, TsCalcManager tsCalcManager, TsCalcMonitorInfo info, Object result) {
                System.out.println("Event==>");
            }
            public void dying(TsCalcManager tsCalcManager, TsCalcMonitorInfo info) {
                System.out.println("dying==>");
            }

            public boolean isStillAlive() {
                return true;
            }
        };

        // Root OR group over two AND groups; the first AND also nests another AND group. Every
        // Condition sets trueOnceTrueAlways. The attribute entities &lt;= and &gt; decode to <=
        // and > by XML rules.
        String dudette = "<xml>" +
                "<ConditionGroup type=\"OR\">" +
                "<property name=\"instrumentIds\" value=\"331,331\" isArray=\"true\" />" +
                "<attribute name=\"handler\" value=\"it.milevo.app.tradingsystem.test.TsTestListener\"  />" +
                "<attribute name=\"handlera\" value=\"baubaua\"  />" +
                "<ConditionGroup type=\"AND\" trueOnceTrueAlways=\"true\">" +
                "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">" +
                "<property name=\"fixedPriceLevel\" value=\"21.91\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
                "<property name=\"type\" value=\"&lt;=\" />" +
                "</Condition>" +
                "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">" +
                "<property name=\"fixedPriceLevel\" value=\"21.90\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
                "<property name=\"type\" value=\"&gt;\" />" +
                "<property name=\"instrumentIds\" value=\"331\" isArray=\"true\" />" +
                "</Condition>" +
                "<ConditionGroup type=\"AND\">" +
                "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">" +
                "<property name=\"fixedPriceLevel\" value=\"21.95\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
                "<property name=\"type\" value=\"&lt;=\" />" +
                "<property name=\"instrumentIds\" value=\"331\" isArray=\"true\" />" +
                "</Condition>" +
                "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">" +
                "<property name=\"fixedPriceLevel\" value=\"21.92\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
                "<property name=\"type\" value=\"&gt;=\" />" +
                "</Condition>" +
                "</ConditionGroup>" +
                "</ConditionGroup>" +
                "<ConditionGroup type=\"AND\">" +
                "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">" +
                "<property name=\"fixedPriceLevel\" value=\"22.1\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
                "<property name=\"type\" value=\"&lt;=\" />" +
                "<property name=\"instrumentIds\" value=\"331\" isArray=\"true\" />" +
                "</Condition>" +
                "<Condition class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\">" +
                "<property name=\"fixedPriceLevel\" value=\"22.0\" ObjectType=\"java.lang.Double\" isPrimitive=\"true\"/>" +
                "<property name=\"type\" value=\"&gt;=\" />" +
                "</Condition>" +
                "</ConditionGroup>" +
                "</ConditionGroup>" +
                "</xml>";

        // Parses the same XML into its root group only to print a dump, with a tab and a newline
        // passed as the two format strings.
        ConditionGroup group = XmlConditionsTools.getRootConditionGroup(dudette);
        System.out.println(XmlConditionsTools.getXmlInfos(group, "\t", "\n"));

        // The monitor receives the raw XML string, not the parsed group, along with the listener,
        // the string bau and the number 1.
        manager.addTsCalcMonitor(tsCalcListener, null, "bau", null, dudette, null, null, 1);

        // sleep is static, so this pauses the main thread for 60*60*1000 = 3,600,000 ms, one hour,
        // while the monitor works in the background.
        Thread.currentThread().sleep(60*60*1000);
    }

    /**
     * Debug-logging helpers that tag each message or Throwable with the ClientTest class on the
     * default logger.
     */
    private static void logDebug(String msg) {
        LoggingService.getDefaultLogger().logDebug(ClientTest.class, msg);
    }

    /**
     * Throwable overload of the same helper.
     */
    private static void logDebug(Throwable throwable) {
        LoggingService.getDefaultLogger().logDebug(ClientTest.class, throwable);
    }
}
