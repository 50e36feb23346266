/*
 * A Swing panel that edits HTTP and HTTPS proxy settings and a remote service address, and pushes
 * the stored settings into JVM system properties. The constructor builds and lays out the widgets,
 * then load() reads a ConnectionSettings from the application's temporary configuration data
 * loader and reset() copies it into the widgets. refreshUIAccess() enables or greys out fields
 * from the two checkboxes, and both checkbox listeners call it. saveIfChanged() validates the
 * fields, compares them with the stored settings and writes only on a difference.
 * doConnectionSettings() applies the stored object, not the field text, so the connectionSettings
 * field must be loaded before any save, reset or apply.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.bean.ConnectionSettings;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundTextField;
import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class ConnectionSettingsPanel extends JPanel {

	/**
	 * Supplies the resource strings, the configuration data loader and, through the short
	 * constructor, the colours and font.
	 */
	Application application;

	/**
	 * bgColor1 paints labels, checkboxes and sub-panels; bgColor2 paints only text fields.
	 */
	protected Color bgColor1;
	protected Color bgColor2;
	protected Color fgColor;
	/**
	 * bold is derived from df in the constructor and stays null when df is null.
	 */
	protected Font df;
	protected Font bold;
	
	JCheckBox enableHttpProxyCheck;
	JCheckBox useSameSettingsForHttpsProxyCheck;
	
	JLabel httpProxyAddressLabel;
	JLabel httpProxyPortLabel;
	JLabel httpsProxyAddressLabel;
	JLabel httpsProxyPortLabel;
	
	RoundTextField httpProxyAddressText;
	RoundTextField httpProxyPortText;
	RoundTextField httpsProxyAddressText;
	RoundTextField httpsProxyPortText;
	
	RoundTextField serviceAddressText;
	
	/**
	 * The stored settings that the widgets are compared against; saveIfChanged updates this same
	 * object in place before writing it.
	 */
	ConnectionSettings connectionSettings;
	
	/**
	 * Cache for getPreferredSize, filled on its first call.
	 */
	Dimension preferredSize;

	/**
	 * Takes every font and colour from the application; the plain background colour becomes this
	 * panel's own background.
	 */
	public ConnectionSettingsPanel(Application appl, JFrame frame) {
		this(appl, frame, appl.getDefaultFont(), appl.getBackgroundColor(), appl.getBackground1Color(), appl.getBackground2Color(), appl.getForegroundColor());
	}

	public ConnectionSettingsPanel(Application appl, JFrame frame, Font defaultFont, Color backgroundColor, Color background1Color, Color background2Color, Color foregroundColor) {
		application = appl;
		setBackground(backgroundColor);
		bgColor1 = background1Color;
		bgColor2 = background2Color;
		df = defaultFont;
		// Keeps df's family and size but forces bold, for checkbox and label captions.
		if (df!=null) bold = new Font(df.getName(), Font.BOLD, df.getSize());
		fgColor = foregroundColor;
		setLayout(new BorderLayout(0, 0));
		initConnectionSettingsPanel();
		doLayout();
	}

	/**
	 * Styles one component with the panel's colours and fonts and returns the same instance so
	 * callers can cast it back. Any JTextField passed in must be a RoundTextField, because the
	 * cast below assumes it; other components get the foreground colour instead.
	 */
	JComponent componentInit(JComponent cmp, boolean useBoldFont) {
		cmp.setBackground(bgColor1);
		cmp.setFont(useBoldFont?bold:df);
		cmp.setOpaque(true);
		if (cmp instanceof JTextField) {
			cmp.setBackground(bgColor2);
			((RoundTextField)cmp).setRoundRight(true);
		}
		else cmp.setForeground(fgColor);
		
		return cmp;
	}

	/**
	 * Wraps an optional label and a component in one GridBagLayout row. Because gridx is left
	 * RELATIVE, the label and field sit side by side, and weightx 1 with horizontal fill lets both
	 * stretch. The preferred widths are fixed at 100 for the label and 70 for the field, and only
	 * their heights come from the component.
	 */
	JPanel componentInit(JComponent label, JComponent cmp, boolean useBoldFont, int labelWidth, int cmpWidth, Insets insets) {
		if (label!=null) label = componentInit(label, useBoldFont);
		cmp = componentInit(cmp, false);
		JPanel panel = GraphicUtil.createPanelWithInsets(insets);
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(new GridBagLayout());
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		panel.setOpaque(true);
		panel.setBackground(bgColor1);
		if (label!=null) panel.add(label, gbc);
		gbc.weightx = 1;
		panel.add(cmp, gbc);
		if (label!=null) label.setPreferredSize(new Dimension(100, (int)label.getPreferredSize().getHeight()));
		cmp.setPreferredSize(new Dimension(70, (int)cmp.getPreferredSize().getHeight()));
		return panel;
	}
	
	/**
	 * The first group depends only on the proxy checkbox, and the HTTPS group also needs "same
	 * settings" cleared. For example, with the proxy on and "same settings" ticked, the HTTP
	 * fields turn black, their labels take fgColor, and the four HTTPS widgets turn gray.
	 */
	public void refreshUIAccess() {
		JComponent[] cmpToEnable1 = {useSameSettingsForHttpsProxyCheck, 
																	httpProxyAddressLabel, 
																	httpProxyPortLabel, 
																	httpProxyAddressText, 
																	httpProxyPortText};
		JComponent[] cmpToEnable2 = {httpsProxyAddressLabel, 
																	httpsProxyPortLabel, 
																	httpsProxyAddressText, 
																	httpsProxyPortText};
		
		for (int i=0; i<cmpToEnable1.length; i++) {
			cmpToEnable1[i].setEnabled(enableHttpProxyCheck.isSelected());
			if (cmpToEnable1[i] instanceof JTextField) cmpToEnable1[i].setForeground(enableHttpProxyCheck.isSelected()?Color.black:Color.gray);
			else cmpToEnable1[i].setForeground(enableHttpProxyCheck.isSelected()?fgColor:Color.gray);
		}
		for (int i=0; i<cmpToEnable2.length; i++) {
			cmpToEnable2[i].setEnabled(enableHttpProxyCheck.isSelected() && !useSameSettingsForHttpsProxyCheck.isSelected());
			if (cmpToEnable2[i] instanceof JTextField) cmpToEnable2[i].setForeground((enableHttpProxyCheck.isSelected() && !useSameSettingsForHttpsProxyCheck.isSelected())?Color.black:Color.gray);
			else cmpToEnable2[i].setForeground((enableHttpProxyCheck.isSelected() && !useSameSettingsForHttpsProxyCheck.isSelected())?fgColor:Color.gray);
		}
	}

	/**
	 * Builds both bordered sections, then loads the values. load() must come before
	 * refreshUIAccess(): setSelected on a checkbox fires no ActionEvent, so nothing else would
	 * grey out the fields after the states are set.
	 */
	protected void initConnectionSettingsPanel() {
		int labelWidth = 200;
		int cmpWidth = 200;
		Insets insets = new Insets(0, 10, 5, 0);
		
		enableHttpProxyCheck = new JCheckBox(application.getResourceString("PROXY_HTTP_ENABLED_CHECK"));
		componentInit(enableHttpProxyCheck, true);
		// Toggling the proxy checkbox re-evaluates both groups, since the HTTPS group also depends
		// on it.
		enableHttpProxyCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshUIAccess();
			}
		});
		
		useSameSettingsForHttpsProxyCheck = new JCheckBox(application.getResourceString("PROXY_HTTPS_USE_SAME_SETTINGS_LABEL"));
		componentInit(useSameSettingsForHttpsProxyCheck, false);
		// The label is null, so the row holds only the checkbox.
		JPanel useSameSettingsForHttpsProxyPanel = componentInit(null, useSameSettingsForHttpsProxyCheck, true, 0, 400, insets);
		useSameSettingsForHttpsProxyCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshUIAccess();
			}
		});

		httpProxyAddressLabel = new JLabel(application.getResourceString("PROXY_HTTP_ADDRESS_LABEL"));
		httpProxyAddressText = new RoundTextField(bgColor1);
		JPanel httpProxyAddressPanel = componentInit(httpProxyAddressLabel, httpProxyAddressText, false, labelWidth, cmpWidth, insets);
		
		httpProxyPortLabel = new JLabel(application.getResourceString("PROXY_HTTP_PORT_LABEL"));
		httpProxyPortText = new RoundTextField(bgColor1);
		JPanel httpProxyPortPanel = componentInit(httpProxyPortLabel, httpProxyPortText, false, labelWidth, cmpWidth, insets);

		httpsProxyAddressLabel = new JLabel(application.getResourceString("PROXY_HTTPS_ADDRESS_LABEL"));
		httpsProxyAddressText = new RoundTextField(bgColor1);
		JPanel httpsProxyAddressPanel = componentInit(httpsProxyAddressLabel, httpsProxyAddressText, false, labelWidth, cmpWidth, insets);
		
		httpsProxyPortLabel = new JLabel(application.getResourceString("PROXY_HTTPS_PORT_LABEL"));
		httpsProxyPortText = new RoundTextField(bgColor1);
		JPanel httpsProxyPortPanel = componentInit(httpsProxyPortLabel, httpsProxyPortText, false, labelWidth, cmpWidth, insets);
		
		JPanel proxySettingsPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 0, 10, 0));
		proxySettingsPanel.setBackground(bgColor1);
		proxySettingsPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(GraphicUtil.getLightColor(getBackground(), 60), 1),
				new LineBorder(GraphicUtil.getLightColor(getBackground(), 70), 1)));
		
		GridBagLayout gbl = new GridBagLayout();		
		GridBagConstraints gbc = new GridBagConstraints();
		proxySettingsPanel.setLayout(gbl);

		
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 3, 0, 10);
		gbc.weightx = 1;
		// Each gridy is set after an add, so it applies to the next component. The first add uses
		// RELATIVE and lands on row 0, then rows 1 to 5 follow in order.
		int y = 1;

		gbc.weightx = 1;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		proxySettingsPanel.add(enableHttpProxyCheck, gbc);
		gbc.gridy = y++;

		gbc.gridwidth = 1;
		proxySettingsPanel.add(httpProxyAddressPanel, gbc);
		gbc.gridy = y++;

		proxySettingsPanel.add(httpProxyPortPanel, gbc);
		gbc.gridy = y++;

		// The "same settings" row spans two columns like the top checkbox; gridwidth then goes
		// back to 1 for the HTTPS rows.
		gbc.gridwidth = 2;
		proxySettingsPanel.add(useSameSettingsForHttpsProxyPanel, gbc);
		gbc.gridwidth = 1;
		gbc.gridy = y++;
		
		proxySettingsPanel.add(httpsProxyAddressPanel, gbc);
		gbc.gridy = y++;

		proxySettingsPanel.add(httpsProxyPortPanel, gbc);
		gbc.gridy = y++;


		JPanel serviceSettingsPanel = GraphicUtil.createPanelWithInsets(new Insets(10, 10, 10, 10));
		serviceSettingsPanel.setBackground(bgColor1);
		serviceSettingsPanel.setBorder(BorderFactory.createCompoundBorder(new LineBorder(GraphicUtil.getLightColor(getBackground(), 60), 1),
				new LineBorder(GraphicUtil.getLightColor(getBackground(), 70), 1)));
		serviceSettingsPanel.setLayout(gbl);
		
		JLabel serviceAddressLabel = new JLabel(application.getResourceString("SERVICE_ADDRESS_LABEL"));
		serviceAddressText = new RoundTextField(bgColor1);		
		// componentInit returns its argument, so these casts always succeed. Its bold flag makes
		// the service caption bold.
		serviceAddressLabel = (JLabel) componentInit(serviceAddressLabel, true);
		serviceAddressText = (RoundTextField) componentInit(serviceAddressText, false);

		// gbc still carries the horizontal fill and anchor from the proxy section. Rows 1 and 2
		// stack the caption above the text field.
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		gbc.insets = new Insets(0, 0, 3, 0);
		serviceSettingsPanel.add(serviceAddressLabel, gbc);
		gbc.gridy = 2;
		serviceSettingsPanel.add(serviceAddressText, gbc);

		
		JPanel panel1 = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 0, 0));
		panel1.setLayout(new BorderLayout(0, 0));
		panel1.setBackground(getBackground());
		panel1.add("North", proxySettingsPanel);
		add("North", panel1);
		
		// The service section is added only when the system property is set. The hidden field is
		// still filled by load() and still checked by validateFields().
		if(isRemoteServiceAddressVisible()) {
			JPanel panel2 = GraphicUtil.createPanelWithInsets(new Insets(5, 0, 0, 0));
			panel2.setLayout(new BorderLayout(0, 0));
			panel2.setBackground(getBackground());
			panel2.add("North", serviceSettingsPanel);
			add("Center", panel2);
		}

		load();
		refreshUIAccess();
		doLayout();
	}

	@Override
	public Dimension getPreferredSize() {
		// The width is fixed at 355. The height is taken from the layout at the first call and
		// then cached, so later content changes do not alter it.
		if (preferredSize == null) preferredSize = new Dimension(355, (int) super.getPreferredSize().getHeight());
		return preferredSize;
	}

	/**
	 * Replaces the stored settings with a fresh read and discards any unsaved edits in the
	 * widgets.
	 */
	public void load() {
		connectionSettings = application.getTemporaryConfigurationDataloader().loadConnectionSettings();
		reset();
	}

	/**
	 * Returns true only if something differed and was written. Fields that are disabled are first
	 * restored from the stored values, so they cannot count as changes. Validation errors stop the
	 * method before anything is written. Proxy text is compared trimmed and case-insensitively,
	 * and ports as decimal strings. For example, "08080" differs from stored 8080, so it is saved
	 * and parsed back to 8080. The service address comparison is case-sensitive.
	 */
	public boolean saveIfChanged() throws IWException {
		// With the proxy off, all four proxy fields go back to their stored values, so only the
		// checkboxes and the service address can differ.
		if (!enableHttpProxyCheck.isSelected()) resetProxy();
		else if (useSameSettingsForHttpsProxyCheck.isSelected()) {
			httpsProxyAddressText.setText(connectionSettings.getHttpsProxyAddress());
			httpsProxyPortText.setText(connectionSettings.getHttpsProxyPort() + "");
		}
		//Throws exception on fail ...
		validateFields();

		boolean needsToBeSaved = 
		enableHttpProxyCheck.isSelected() != connectionSettings.isHttpProxyEnabled() || 
		useSameSettingsForHttpsProxyCheck.isSelected() != connectionSettings.isHttpsProxyUseSameSettings() || 
		!httpProxyAddressText.getText().trim().equalsIgnoreCase(connectionSettings.getHttpProxyAddress()) || 
		!httpProxyPortText.getText().trim().equalsIgnoreCase(connectionSettings.getHttpProxyPort()+"") || 
		!httpsProxyAddressText.getText().trim().equalsIgnoreCase(connectionSettings.getHttpsProxyAddress()) || 
		!httpsProxyPortText.getText().trim().equalsIgnoreCase(connectionSettings.getHttpsProxyPort()+"") ||		
		!serviceAddressText.getText().trim().equals(connectionSettings.getServiceAddress());
		
		if(LoggingService.getDefaultLogger().isLoggingDebug()) {
			LoggingService.getDefaultLogger().logDebug(this, "["+enableHttpProxyCheck.isSelected()+"---"+connectionSettings.isHttpProxyEnabled()+"]\n[" +
			useSameSettingsForHttpsProxyCheck.isSelected()+"---"+connectionSettings.isHttpsProxyUseSameSettings()+ "]\n[" +
			httpProxyAddressText.getText().trim()+"---"+connectionSettings.getHttpProxyAddress()+ "]\n[" +
			httpProxyPortText.getText().trim()+"---"+connectionSettings.getHttpProxyPort()+ "]\n[" +
			httpsProxyAddressText.getText().trim()+"---"+connectionSettings.getHttpsProxyAddress()+ "]\n[" +
			httpsProxyPortText.getText().trim()+"---"+connectionSettings.getHttpsProxyPort()+ "]\n[" +		
			serviceAddressText.getText().trim()+"---"+connectionSettings.getServiceAddress()+ "]");
		}
		
		// Every field is copied back, not just the changed ones, and then the whole object is
		// written. The JVM properties change only when doConnectionSettings is called.
		if (needsToBeSaved) {
			connectionSettings.setHttpProxyEnabled(enableHttpProxyCheck.isSelected());
			connectionSettings.setHttpsProxyUseSameSettings(useSameSettingsForHttpsProxyCheck.isSelected());
			connectionSettings.setHttpProxyAddress(httpProxyAddressText.getText().trim());
			// The port text here is either restored from an int or has passed checkProxy, so this
			// parse does not fail on the paths above.
			connectionSettings.setHttpProxyPort(Integer.parseInt(httpProxyPortText.getText().trim()));
			connectionSettings.setHttpsProxyAddress(httpsProxyAddressText.getText().trim());
			connectionSettings.setHttpsProxyPort(Integer.parseInt(httpsProxyPortText.getText().trim()));
			connectionSettings.setServiceAddress(serviceAddressText.getText().trim());
			application.getTemporaryConfigurationDataloader().writeConnectionSettings(connectionSettings);			
			LoggingService.getDefaultLogger().logInfo(this, "New connection settings saved ...");
		}

		return needsToBeSaved;
	}
	
	/**
	 * If anything goes wrong an IWException is thrown with the code that identify
	 * the kind of validation error
	 * Otherwise the method returns true
	 */
	public boolean validateFields() throws IWException {
		// The text is not trimmed here, although saveIfChanged trims it before comparing and
		// storing. The scheme prefix check is case-sensitive, and a failure gives code 888405.
		String serviceAddress = serviceAddressText.getText();
		if (!serviceAddress.startsWith("http://") && !serviceAddress.startsWith("https://"))
			throw new IWException("Bad remote service url", 888405);
		if (!serviceAddress.endsWith("/") && !serviceAddress.endsWith(ConnectionSettings.DEFAULT_CONF_RELATIVE_PATH))
			throw new IWException("Bad remote service url", 888405);

		// The early returns skip proxy checks when the proxy is off, and skip HTTPS checks when it
		// reuses the HTTP settings.
		if (!enableHttpProxyCheck.isSelected()) return true;
		checkProxy(httpProxyAddressText.getText(), httpProxyPortText.getText(), false);
		if (useSameSettingsForHttpsProxyCheck.isSelected()) return true;
		checkProxy(httpsProxyAddressText.getText(), httpsProxyPortText.getText(), true);
		
		
		return true;
	}
	
	
	protected boolean checkProxy(String proxy, String proxyPortText, boolean isHttps) throws IWException {
		proxy = proxy.trim().toLowerCase();
		// the proxy address must be a plain host, without a scheme
		if (proxy.startsWith("http://") || proxy.startsWith("https://")) 
				throw new IWException("Bad proxy", isHttps?888403:888401);
		
		try {
			// The port is parsed untrimmed, so "8080 " or an empty field throws
			// NumberFormatException and is reported as a bad port. There is no upper bound, only
			// the requirement that the port be greater than zero.
			int proxyPort = Integer.parseInt(proxyPortText);
			if (proxyPort <=0) 
					throw new IWException("Bad proxy port", isHttps?888404:888402);
		}
		catch (NumberFormatException e) {
				throw new IWException("Bad proxy port", isHttps?888404:888402);
			
		}
		return true;
	}

	/**
	 * Ports are written back as decimal text so that saveIfChanged can compare them as strings.
	 */
	public void resetProxy() {
		httpProxyAddressText.setText(connectionSettings.getHttpProxyAddress());
		httpProxyPortText.setText(connectionSettings.getHttpProxyPort() + "");
		httpsProxyAddressText.setText(connectionSettings.getHttpsProxyAddress());
		httpsProxyPortText.setText(connectionSettings.getHttpsProxyPort() + "");
	}

	/**
	 * setSelected fires no action listener, so callers must run refreshUIAccess afterwards to
	 * update enablement.
	 */
	public void reset() {
		resetProxy();
		enableHttpProxyCheck.setSelected(connectionSettings.isHttpProxyEnabled());
		useSameSettingsForHttpsProxyCheck.setSelected(connectionSettings.isHttpsProxyUseSameSettings());
		serviceAddressText.setText(connectionSettings.getServiceAddress());
	}
	
	/**
	 * Only "true" in any letter case enables the section; a missing property gives null, which
	 * equalsIgnoreCase treats as not equal.
	 */
	public boolean isRemoteServiceAddressVisible() {
		String value = System.getProperty("redux.showRemoteServiceAddress");
		if("true".equalsIgnoreCase(value))
			return true;
		return false;
	}
	
	// this method will apply connection settings to the JVM
	public void doConnectionSettings() {

		// These are the JDK's standard networking proxy properties. With "same settings" on, the
		// HTTP host and port are copied into the HTTPS properties, whatever the stored HTTPS
		// values are.
		if (connectionSettings != null) {
			if (connectionSettings.isHttpProxyEnabled()) {
				System.setProperty("http.proxyHost", connectionSettings.getHttpProxyAddress());
				System.setProperty("http.proxyPort", "" + connectionSettings.getHttpProxyPort());
				if (connectionSettings.isHttpsProxyUseSameSettings()) {
					System.setProperty("https.proxyHost", connectionSettings.getHttpProxyAddress());
					System.setProperty("https.proxyPort", "" + connectionSettings.getHttpProxyPort());
				}
				else {
					System.setProperty("https.proxyHost", connectionSettings.getHttpsProxyAddress());
					System.setProperty("https.proxyPort", "" + connectionSettings.getHttpsProxyPort());
				}
			} else {
				// Disabling the proxy removes all four properties rather than blanking them, so
				// connections fall back to going without a proxy.
				System.getProperties().remove("http.proxyHost");
				System.getProperties().remove("http.proxyPort");
				System.getProperties().remove("https.proxyHost");
				System.getProperties().remove("https.proxyPort");
			}
			// Set on every call whenever settings are loaded, whether or not a proxy is enabled.
			System.setProperty("redux.QTConf", connectionSettings.getFullServiceAddress());		
		}
		else {
			LoggingService.getDefaultLogger().logWarning(this, "Connection Settings not loaded");
		}
	}
	
	/**
	 * A standalone harness that forces the service section visible and builds an Application with
	 * fixed colours and font.
	 */
	public static void main(String[] args) {
		System.setProperty("redux.showRemoteServiceAddress", "true");
		JFrame wnd = new JFrame();
		wnd.addWindowListener(new WindowListener() {
			@Override
			public void windowOpened(WindowEvent e) {
			}
			
			@Override
			public void windowIconified(WindowEvent e) {
			}
			
			@Override
			public void windowDeiconified(WindowEvent e) {
				System.out.println("iconified");
			}
			
			@Override
			public void windowDeactivated(WindowEvent e) {
				System.out.println("deactivated");
			}
			
			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("closing");
				System.exit(0);
			}
			
			@Override
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
			
			@Override
			public void windowActivated(WindowEvent e) {
			}
		});
		// Only the three background colours and the font are overridden; the foreground colour
		// still comes from Application.
		Application app = new Application(wnd) {
			
			@Override
			public Color getBackgroundColor() {
				return Color.gray;
			}
			
			@Override
			public Color getBackground1Color() {
				return Color.blue;
			}
			
			@Override
			public Color getBackground2Color() {
				return Color.lightGray;
			}
			
			@Override
			public Font getDefaultFont() {
				return Font.decode("Arial");
			}
		};
		// The short constructor pulls all styling from the overridden Application above.
		ConnectionSettingsPanel ccsp = new ConnectionSettingsPanel(app, wnd);
		wnd.add(ccsp);
		wnd.pack();		
		System.out.println("Showing ...");
		wnd.setVisible(true);
		System.out.println("Shown ...");
	}
	
}
