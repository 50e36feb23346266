/*
 * Hosts a TuningAnalyserComponent either as a browser applet or, through main, inside a standalone
 * Frame. init reads three settings (server home, session id name, servlet path), builds a network
 * info gatherer from them, and gives the component that gatherer plus a dictionary mapping column
 * keys to the field names of the stored statistic rows. Only then is the component initialised and
 * placed in the centre. In standalone mode the settings come from system properties, which main
 * fills with defaults before calling init.
 */
package it.milevo.util.tuning.tuninganalyser;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.util.Dictionary;
import java.util.Hashtable;

public class TuningAnalyserApplet extends Applet {	
	
	/** TuningAnalyzer gui */
	TuningAnalyserComponent tuningAnalyserComponent;
	/** Flag indicating if applet is running in standalone mode */
	boolean standAlone = false;
	
	/**Constructor*/
	public TuningAnalyserApplet() {
	}

	/**Constructor for the application*/
	public TuningAnalyserApplet(boolean standAlone) {
		this.standAlone = standAlone;
		
	}
	
	public String getParameter(String key, String def) {
		// In standalone mode the value comes from a system property. As an applet it comes from
		// the applet parameter, and the default is used when that parameter is missing.
		return (isStandalone() ? System.getProperty(key, def) :
			(super.getParameter(key) != null) ? super.getParameter(key) : def);
	}

	public boolean isStandalone() {
		return standAlone;
	}

	/**Applet Initialization*/
	public void init() {
		
		
//		 Read parameters.
		String dynamoHome = getParameter("TUNINGANALYSER.DYNAMO_HOME",null);
		String sessionIdName  = getParameter("TUNINGANALYSER.SESSION_ID_NAME",null);
		String servletPath = getParameter("TUNINGANALYSER.SERVLET_PATH",null);
//		 Create info gatherer.
		TuningAnalyserInfoGathererNet net = new TuningAnalyserInfoGathererNet(dynamoHome,sessionIdName,servletPath);
//		 Create component.
//		 Set gatherer.
		tuningAnalyserComponent = new TuningAnalyserComponent();
		tuningAnalyserComponent.setTuningAnalyserInfoGatherer(net);
		// The values match the row field names written by DynamoTunerLogger. Event id, server name
		// and port get no entry here.
		Dictionary resolver = new Hashtable();
		resolver.put("SAMPLING_TIME","samplingTime");
		resolver.put("MAX_TIME","maxTime");
		resolver.put("MIN_TIME","minTime");
		resolver.put("AVG_TIME","avgTime");
		resolver.put("COUNT","count");
		resolver.put("MAX_IN_INFOS","maxInInfos");
		resolver.put("MAX_OUT_INFOS","maxOutInfos");
		tuningAnalyserComponent.setDictResolver(resolver);
		// Initialisation runs only after both the gatherer and the resolver have been set.
		tuningAnalyserComponent.init();
//		 Set layout.
		setLayout(new BorderLayout());
//		 Add gui.
		add(tuningAnalyserComponent,BorderLayout.CENTER);
//		 Layout
		doLayout();
	}

	/**Paint the applet*/
	public void paint(Graphics g) {
		super.paint(g);
	}
		
	// Main method
	public static void main(String[] args) {
		// Valori belli
		// (a -D setting of the same name points them elsewhere)
		String dynamoHome = System.getProperty("TUNINGANALYSER.DYNAMO_HOME", "http://dev.example:8848");
		String sessionIdName = System.getProperty("TUNINGANALYSER.SESSION_ID_NAME", "JSESSIONID");
		String servletPath = System.getProperty("TUNINGANALYSER.SERVLET_PATH", "/IWDynamoReduxServlet.dyn");
		
		
		// The resolved values are written back because standalone getParameter reads system
		// properties with a null default in init. Without this, a missing -D setting would reach
		// the gatherer as null.
		System.getProperties().put("TUNINGANALYSER.DYNAMO_HOME",dynamoHome);
		System.getProperties().put("TUNINGANALYSER.SESSION_ID_NAME",sessionIdName);
		System.getProperties().put("TUNINGANALYSER.SERVLET_PATH",servletPath);
	
		// The true argument selects standalone mode, so parameters are read from system
		// properties.
		TuningAnalyserApplet tuningApplet = new TuningAnalyserApplet(true);
		tuningApplet.init();
		// No browser drives the applet lifecycle here, so init and start are called directly
		// before the frame is shown.
		tuningApplet.start();
		Frame frame = new Frame("Bongolito");
		frame.setLayout(new BorderLayout());
		frame.add(tuningApplet,BorderLayout.CENTER);
		frame.pack();
		frame.show();
	}

}
