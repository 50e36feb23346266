/*
 * Builds a report window inside the application desktop: the user picks a dossier and ticks report
 * sections, and on OK a query string is built, encrypted with Blowfish, turned into a base-32
 * token and opened as a URL in a browser. The constructor reads colours and font from the
 * Application, then createMainPanel fills the combo through retrievePortfolioAccounts or
 * retrieveOrdersAccounts and adds the check boxes, and createButtonPanel wires the buttons.
 * origin, dossierC and checkBox are shared state: ObtainReportAction reads them later. The combo's
 * selected index must still line up with the account arrays that the action fetches again from the
 * managers.
 */
package it.milevo.app.redux.application.config;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.InternalWindow;
import it.milevo.app.redux.application.action.ActionTemplate;
import it.milevo.app.redux.application.bean.BookTableGraphic;
import it.milevo.app.redux.application.bean.DatiMacroTableGraphic;
import it.milevo.app.redux.application.bean.PFTableGraphic;
import it.milevo.app.redux.application.bean.TableGraphics;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.RoundComboBox;
import it.milevo.app.redux.awt.RoundInternalFrameBorder;
import it.milevo.app.redux.awt.ui.QtInternalFrameUI;
import it.milevo.app.redux.table.tableformat.TableFormat;
import it.milevo.util.IWException;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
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
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;


/**
 * Classe che gestisce la maschera per la stampa dei resoconti testuali.
 */

public class ReportWindow extends JInternalFrame implements
		AbstractConfigurationWindow {
	// Elementi di configurazione dell'applicazione
	protected Application appl;
	protected Color bgColor;
	protected Color fgColor;
	protected Font font;
	protected JPanel mainPanel;
	/**
	 * Either PORTFOLIO or any other value, which is treated as the orders report; it is compared
	 * with equals, so it must not be null.
	 */
	protected String origin;
	// Combo box contenente l'elenco dei dossier
	protected JComboBox dossierC;
	// Check box delle macro sezioni disponibili tramite la stampa dei
	// resoconti
	protected JCheckBox[] checkBox;

	// Costanti per identificare il formato del resoconto
	public final static String PDF_FORMAT = "PDF";
	public final static String HTML_FORMAT = "HTML";
	// Costanti per discriminare il tipo di resoconto padre
	public final static String PORTFOLIO = "Portfolio";
	public final static String ORDERS = "Orders";
	// Costanti che definiscono i tipi di report esportabili
	public final static int PORTFOLIO_REPORT_TYPE = 0;
	/**
	 * Sent as REPORT_TYPE for every origin other than PORTFOLIO.
	 */
	public final static int ORDER_REPORT_TYPE = 1;
	public final static int ORDERHISTORY_REPORT_TYPE = 2;

	// Tag dei parametri che intervengono alla configurazione iniziale
	public final static String REPORT_TYPE = "REPORT_TYPE";
	public final static String REPORT_FILE_NAME = "REPORT_FILE_NAME";
	public final static String FILE_FORMAT = "FILE_FORMAT";
	// Costanti per identificare il tipo di file da scaricare
	public final static String PDF_TYPE = "pdf";
	public final static String HTML_TYPE = "html";
	public final static String XLS_TYPE = "xls";
	// Codice di esecuzione correttamente dell'azione richiesta
	private final static String EXECUTED = "10000";

	// Costanti fisse per tutti i resoconti
	public final static String DOSSIER_PARAM = "Dossier";

	// Costanti Resoconto di portafoglio
	public static final String SHOW_PORTFOLIO = "ShowPortfolio";
	public static final String ID_USER = "IdUser";
	public static final String SHOW_CHANGE_PARAM = "ShowChange";
	public static final String SHOW_ASSET_INSTRUMENT_PARAM = "ShowAssetInstrument";
	public static final String SHOW_ASSET_MARKET_PARAM = "ShowAssetMarket";
	public static final String SHOW_ASSET_TYPE_PARAM = "ShowAssetType";
	public static final String SHOW_ASSET_PL_PARAM = "ShowAssetPL";
	public static final String SHOW_ASSET_PL_PERC_PARAM = "ShowAssetPLPerc";

	// Costanti Resoconto dello storico degli ordini
	public final static String SHOW_ORDERS_PARAM = "ShowOrders";
	public final static String SHOW_ORDERS_PER_MARKET_PARAM = "ShowOrdersPerMarket";
	public final static String SHOW_ORDERS_PER_INSTRUMENT_TYPE_PARAM = "ShowOrdersPerInstrumentType";
	public final static String SHORT_NAME_PARAM = "ShortName";
	public final static String ID_ORDER_PARAM = "IdOrder";
	public final static String TO_RANGE_PARAM = "ToRange";
	public final static String FROM_RANGE_PARAM = "FromRange";
	public final static String ORDER_STATE_PARAM = "OrderState";

	// Linguaggio del resoconto richiesto
	public final static String LANGUAGE = "Language";

	/**
	 * origin selects the title, the size, the combo's source, the number of check boxes, the
	 * target page and the encryption key.
	 */
	public ReportWindow(Application appl, String origin) {
		this.appl = appl;
		bgColor = appl.getConfBackgroundColor();
		fgColor = appl.getConfForegroundColor();
		font = appl.getDefaultFont();
		this.origin = origin;

		// PALETTE_LAYER keeps this frame above frames on the default layer of the desktop.
		setLayer(JLayeredPane.PALETTE_LAYER);
		setBackground(bgColor);
		setForeground(fgColor);
		setFrameIcon((appl.getImage("smallicon")));
		// The portfolio form is taller (340 against 230) because it holds seven check boxes
		// instead of three.
		if (origin.equals(PORTFOLIO)) {
			setTitle(appl.getResourceString("reportPortfolio"));
			setPreferredSize(new Dimension(350, 340));
		} else {
			setTitle(appl.getResourceString("reportOrders"));
			setPreferredSize(new Dimension(350, 230));
		}
		setClosable(true);
		setIconifiable(true);
		setResizable(true);
		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			// Before closing, a window that is still iconified is taken off the application's list
			// of iconified windows, so that list keeps no stale entry; close() then also
			// unregisters it from the windows manager.
			public void internalFrameClosed(InternalFrameEvent e) {
				if (isIcon)
					appl.removeIconifiedWindow(ReportWindow.this);
				ReportWindow.this.close();
			}

			// On restore from an icon, the window leaves the iconified list and is shown again.
			public void internalFrameDeiconified(InternalFrameEvent e) {
				appl.removeIconifiedWindow(ReportWindow.this);
				ReportWindow.this.show();
			}
		});

		// The content is built before show(), so the frame appears already filled.
		createMainPanel();
		show();
		setBorder(new RoundInternalFrameBorder(Color.white, 1));
		// The frame's own background becomes fully transparent (alpha 0), so only the inner panels
		// paint bgColor inside the rounded border.
		setBackground(new Color(0, 0, 0, 0));
	}

	// Costruzione del pannello principale della finestra di stampa del
	// resoconto
	public void createMainPanel() {
		mainPanel = new JPanel(new BorderLayout());
		getContentPane().add(mainPanel);
		JPanel checksPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 1, 0, 1);
		checksPanel.setBackground(bgColor);
		checksPanel.setForeground(fgColor);
		checksPanel.setLayout(gbl);

		JLabel header = new JLabel(appl.getResourceString("report_main_message"));
		// The header spans two columns on row 0; the dossier row sits at row 2 and the check boxes
		// start at row 3.
		GraphicUtil.gblAdd(checksPanel, header, gbc, 0, 0, 2, 1);

		JLabel dossierL = new JLabel(DOSSIER_PARAM);
		if (origin.equals(PORTFOLIO))
			dossierC = retrievePortfolioAccounts();
		else
			dossierC = retrieveOrdersAccounts();
		dossierC.setPreferredSize(new Dimension(120, 17));
		GraphicUtil.gblAdd(checksPanel, dossierL, gbc, 0, 2, 1, 1);
		GraphicUtil.gblAdd(checksPanel, dossierC, gbc, 1, 2, 1, 1);
		// Tighter vertical insets and a WEST anchor apply only to the check boxes added after this
		// point.
		gbc.insets = new Insets(0, 1, 0, 1);
		gbc.anchor = GridBagConstraints.WEST;
		if (origin.equals(PORTFOLIO)) {
			checkBox = new JCheckBox[7];
			for (int i = 0; i < checkBox.length; i++) {
				// Labels come from resource keys numbered from 1, for example i = 0 gives
				// "reportPortfolio1"; every box starts selected. Array position i is the same
				// index ObtainReportAction uses to pick the query parameter.
				checkBox[i] = new JCheckBox(appl
						.getResourceString("reportPortfolio" + (i + 1)), true);
				GraphicUtil.gblAdd(checksPanel, checkBox[i], gbc, 0, i + 3, 2,
						1);
			}
		} else {
			checkBox = new JCheckBox[3];
			for (int i = 0; i < checkBox.length; i++) {
				checkBox[i] = new JCheckBox(appl
						.getResourceString("reportOrders" + (i + 1)), true);
				GraphicUtil.gblAdd(checksPanel, checkBox[i], gbc, 0, i + 3, 2,
						1);
			}
		}
		mainPanel.add("Center", checksPanel);
		mainPanel.add("South", createButtonPanel());
	}

	// Recupero l'elenco dei dossier in essere sull'utente loggato
	public JComboBox retrieveOrdersAccounts() {
		// Each row holds the account code in column 0 and the alias in column 1; only aliases are
		// shown, and the action later reads column 0 of the same row index. An empty result gives
		// an empty combo.
		String[][] accounts = appl.getUserManager().getTradeAccount();
		String[] alias = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++)
			alias[i] = accounts[i][1];
		JComboBox accountsCombo = new RoundComboBox(alias, bgColor);
		accountsCombo.setFont(font);
		accountsCombo.setBorder(BorderFactory.createEmptyBorder());
		accountsCombo.setPreferredSize(new Dimension(accountsCombo
				.getPreferredSize().width, 17));
		return accountsCombo;
	}

	// Recupero l'elenco dei dossier in essere sull'utente loggato
	public JComboBox retrievePortfolioAccounts() {
		// Descriptions are shown here, while ObtainReportAction takes the code at the same index
		// from getPortfolioCods, so both arrays must have the same order.
		String[] accounts = appl.getPortafoglioManager().getPortfolioDesc();
		JComboBox accountsCombo = new RoundComboBox(accounts, bgColor);
		accountsCombo.setFont(font);
		accountsCombo.setBorder(BorderFactory.createEmptyBorder());
		accountsCombo.setPreferredSize(new Dimension(accountsCombo
				.getPreferredSize().width, 17));
		return accountsCombo;
	}

	// Ridefinizione del UI
	public void setUI(InternalFrameUI ui) {
		// Any UI other than QtInternalFrameUI, such as one set by a look-and-feel update, is
		// replaced, so the custom frame UI is always kept.
		if (ui instanceof QtInternalFrameUI)
			super.setUI(ui);
		else
			super.setUI(new QtInternalFrameUI(this));
	}

	// Creazione del pannello dei tasti operativi della finestra di stampa del
	// resoconto
	public JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		JButton btnCancel = GraphicUtil.createGradientTextButton(font, appl
				.getResourceString("CANCEL_BTN_LABEL"), bgColor);
		// Width grows with the font size: a font size of 12 gives 73 + 12 = 85 pixels.
		btnCancel.setPreferredSize(new Dimension(73 + appl.getFontSize()
				.intValue(), 18));
		JButton btnOk = GraphicUtil.createGradientTextButton(font, appl
				.getResourceString("OK_BTN_LABEL"), bgColor);
		btnOk.setPreferredSize(new Dimension(73 + appl.getFontSize().intValue(), 18));
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);
		buttonPanel.setBackground(bgColor);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportWindow.this.close();
			}
		});
		// OK has two listeners, one for the report and one for closing. Swing promises no order
		// between them; the report action reads only the combo and the check boxes, which keep
		// their state after the frame is closed.
		btnOk.addActionListener(new ObtainReportAction(this.getName(), appl));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportWindow.this.close();
			}
		});
		ImageIcon image = appl.getImage("horizontalLine");
		buttonPanel.setBorder(BorderFactory.createMatteBorder(2, 0, 0, 0,
				image));
		return buttonPanel;
	}

	// Azione di generazione resoconto
	public class ObtainReportAction extends ActionTemplate {
		public ObtainReportAction(String name, Application appl) {
			super(name, appl);
		}

		public void actionPerformed(ActionEvent e) {
			// Recupero preventivamente le informazioni sull'utente loggato
			int externalId = new Integer(appl.getUserManager()
					.getExternalId()).intValue();
			String accountCode;
			// The selected index points into arrays fetched again now, so the combo must have a
			// selection and the manager must return the same order as when the combo was filled.
			if (origin.equals(PORTFOLIO))
				accountCode = appl.getPortafoglioManager().getPortfolioCods()[dossierC.getSelectedIndex()];
			else
				accountCode = appl.getUserManager().getTradeAccount()[dossierC.getSelectedIndex()][0];
			String args = null;
			String jhtml = null;
			// Predispongo la stringa del link
			if (origin.equals(PORTFOLIO)) {
				// Example result:
				// REPORT_TYPE=0&ID=42&Dossier=D1&FILE_FORMAT=pdf&Language=it&ShowPortfolio=true&...
				// with one true/false flag per check box in array order. Values are not
				// URL-encoded here, because the whole string is encrypted and re-encoded below.
				args = REPORT_TYPE + "=" + PORTFOLIO_REPORT_TYPE + "&ID="
						+ externalId + "&" + DOSSIER_PARAM
						+ "=" + accountCode + "&" + FILE_FORMAT + "=" + PDF_TYPE
						+ "&" + LANGUAGE + "=" + appl.getLanguage()
						+ "&" + SHOW_PORTFOLIO + "=" + checkBox[0].isSelected()
						+ "&" + SHOW_CHANGE_PARAM + "=" + checkBox[1].isSelected()
						+ "&" + SHOW_ASSET_INSTRUMENT_PARAM + "=" + checkBox[2].isSelected()
						+ "&" + SHOW_ASSET_MARKET_PARAM + "=" + checkBox[3].isSelected()
						+ "&" + SHOW_ASSET_TYPE_PARAM + "=" + checkBox[4].isSelected()
						+ "&" + SHOW_ASSET_PL_PARAM + "=" + checkBox[5].isSelected()
						+ "&" + SHOW_ASSET_PL_PERC_PARAM + "=" + checkBox[6].isSelected();
				jhtml = "portfolioReport.jhtml";
			} else {
				args = REPORT_TYPE + "=" + ORDER_REPORT_TYPE + "&ID="
						+ externalId + "&" + DOSSIER_PARAM + "="
						+ accountCode + "&" + FILE_FORMAT + "=" + PDF_TYPE + "&" + LANGUAGE
						+ "=" + appl.getLanguage() + "&" + SHOW_ORDERS_PARAM + "="
						+ checkBox[0].isSelected() + "&" + 
						SHOW_ORDERS_PER_MARKET_PARAM + "=" + checkBox[1].isSelected() + "&" + 
						SHOW_ORDERS_PER_INSTRUMENT_TYPE_PARAM + "=" + checkBox[2].isSelected();
				jhtml = "ordersReport.jhtml";
			}
			
			String argumentsToSend = null;
			// Provvedovo alla criptazione dei dati senistibili
			try {
				String key;
				// Each report type uses its own key, held as a base-32 string by the user manager.
				if (origin.equals(PORTFOLIO))
					key = appl.getUserManager().getPortfolioKey();
				else
					key = appl.getUserManager().getOrdersKey();
				
				// toByteArray gives big-endian two's-complement bytes and may add a leading zero
				// byte, for example the value 255 becomes {0x00, 0xFF}; those bytes are used
				// directly as the Blowfish key.
				BigInteger bi=new BigInteger(key,32);
				byte[] b=bi.toByteArray();
				SecretKey sks = new SecretKeySpec(b, "Blowfish");
				SymmetricCryptography encrypter = new SymmetricCryptography(sks, sks.getAlgorithm());
				// encrypt returns multi-line MIME Base64, or null when the cipher fails.
				argumentsToSend = encrypter.encrypt(args);
			} catch (IWException e1) {
				e1.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// The Base64 text is read as one positive big-endian integer and written in base 32
			// (digits 0-9, a-v), giving a token with no '+', '/', '=' or newline. Example: "AB" is
			// 0x4142 = 16706 = 16*1024 + 10*32 + 2, so it becomes "ga2".
			byte[] argumentsToSendBytes = argumentsToSend.getBytes();
			BigInteger argumentsToSendBi=new BigInteger(argumentsToSendBytes);
			String arguments = argumentsToSendBi.toString(32);
			
			// Host, home and page name are joined as they are, with no separators added, so the
			// properties must already carry the slashes the URL needs.
			String host = (String) System.getProperties().get("redux.host");
			String home = (String) System.getProperties().get("redux.home");
			
			String helpUrl = host+home+jhtml+"?REPORT="+arguments;
			
			LoggingService.getDefaultLogger().logDebug(this, "HELP url : " + helpUrl);
			
			try {
				// Java Web Start is tried first; only when showURL returns false does
				// BrowserLauncher open the URL. Any failure shows the full URL in a dialog and is
				// logged.
				if (!JNLPUtil.showURL(helpUrl)) {
					try {
						BrowserLauncher.openURL(helpUrl);
					} catch (Exception ioe) {
						application
						.showMessageDialog("Impossibile avviare il browser: \n"
								+ helpUrl,
						"Errore!");
						LoggingService.getDefaultLogger().logError(this, ioe);
					}
				}
			} catch (MalformedURLException me) {
				application.showMessageDialog("Impossibile avviare il browser: \n"
						+ helpUrl, "Errore!");
				LoggingService.getDefaultLogger().logError(this, me);
			}
		}
	}

	// Implementazioni prescritte dall'interfaccia

	public boolean checkInitialization(String name) {
		// Always false.
		return false;
	}

	/**
	 * setClosed and the windows manager's close run in one try, so if setClosed throws, the
	 * manager is not told; the exception is only printed.
	 */
	public void close() {
		try {
			setClosed(true);
			appl.getWindowsManager().close(this);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The remaining interface methods do nothing or return null, since this window has no table
	 * format, colours or preview.
	 */
	public void configureTableFormat(String name, TableFormat format) {
	}

	public void confirm() {
	}

	public Application getApplication() {
		return null;
	}

	public Hashtable getOrderStatusColor() {
		return null;
	}

	public InternalWindow getPreview() {
		return null;
	}

	public String[] getQTColors() {
		return null;
	}

	public void reloadAllGraphic(TableGraphics tableGraphics,
			BookTableGraphic bookTableGraphic,
			PFTableGraphic pfTableGraphic, DatiMacroTableGraphic datiMacroTableGraphic) {
	}

	public void reloadGraphic(String section, String name) {
	}

	public void setOrderStatusColor(Hashtable orderStatusColor) {
	}
   
	/**
	 * Holds one cipher for each direction, both set up once in the constructor with the same key
	 * and algorithm name. Any setup exception is only printed, so a cipher may stay null or
	 * uninitialised.
	 */
	public class SymmetricCryptography {
		   Cipher ecipher;
		   Cipher dcipher;

		   SymmetricCryptography(SecretKey key, String algorithm){
		      try {
		         // Only the algorithm name is given, so the provider's default mode and padding
		         // for Blowfish are used.
		         ecipher = Cipher.getInstance(algorithm);
		         dcipher = Cipher.getInstance(algorithm);
		         ecipher.init(Cipher.ENCRYPT_MODE, key);
		         dcipher.init(Cipher.DECRYPT_MODE, key);

		      } catch (NoSuchPaddingException e) {
		         e.printStackTrace();
		      } catch (NoSuchAlgorithmException e) {
		         e.printStackTrace();
		      } catch (InvalidKeyException e) {
		         e.printStackTrace();
		      }
		   }

		   /**
		    * Text is encrypted as UTF-8 and written as MIME Base64 in lines of at most 76
		    * characters joined by '\n', with no separator after the last line. For example, 60
		    * bytes of ciphertext give 80 characters: 76, then '\n', then 4.
		    */
		   public String encrypt(String text){
		      try {
		         byte[] utf8 = text.getBytes("UTF8");
		         byte[] enc;
		         enc = ecipher.doFinal(utf8);
		         return java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(enc);

		      } catch (BadPaddingException e) {
		         return null;
		      } catch (IllegalBlockSizeException e) {
		         return null;
		      } catch (UnsupportedEncodingException e) {
		         return null;
		      } 
		   }

		   /**
		    * The MIME decoder ignores the line separators that encrypt adds. Any cipher or
		    * encoding failure returns null instead of text.
		    */
		   public String decrypt(String text){
		      try {
		         byte[] dec=java.util.Base64.getMimeDecoder().decode(text);
		         byte[] utf8 = dcipher.doFinal(dec);  
		         return new String(utf8, "UTF8");

		      } catch (BadPaddingException e) {
		      } catch (IllegalBlockSizeException e) {
		      } catch (UnsupportedEncodingException e) {
		      } catch (java.io.IOException e) {
		      }
		      return null;
		   }
	}
}
