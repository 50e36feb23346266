package it.milevo.app.redux.application;

import it.milevo.app.redux.awt.ui.QtInternalFrameUIKid;
import it.milevo.app.redux.awt.ui.RoundInternalFrameTitlePaneKid;
import it.milevo.app.redux.db.FideuramUtil;
import it.milevo.util.JNLPUtil;
import it.milevo.util.bro.BrowserLauncher;
import it.milevo.util.logging.LoggingService;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.InternalFrameUI;

/**
 * Drives the KID button: when keyShort is set, a release shows a Short/Long popup; otherwise it
 * derives the call parameters from keyLong and opens the PDF straight away.
 */
public class KidUtility {

	private Application application 				= null;
	private JPopupMenu popupMenu 					= null;
	private ActionListener pdfActionListener 		= null;
	private JButton  kidButt						= null;
	private String keyLong							= null;
	private String keyShort							= null;
	private String codTitolo						= null;
	private String codTab							= null;
	private String codTipo							= null;
	private String flagDerivato						= null;
	private String flagPriips						= null;
	private String tipologia						= null;
	private String isinCode							= null;
	
	/** carattere di separazione tra IS e FLAG_priips e tipologia */
	private static final String UNDERSCORE			= "_";
	private static final String EMPTY				= "";
	private static final String CANCELLETTO			= "#";
	
	/**
	 * Default constructor
	 */
	public KidUtility() {
	}
	
	/**
	 * The UI must be a QtInternalFrameUIKid whose north pane is a RoundInternalFrameTitlePaneKid
	 * with a JButton at index 1, otherwise a ClassCastException is thrown.
	 */
	public KidUtility(InternalFrameUI internalFrameUI, Application application) {
		// il bottone kid e' il secondo componente della barra del titolo
		QtInternalFrameUIKid qtIFrameUI = (QtInternalFrameUIKid) internalFrameUI;
		RoundInternalFrameTitlePaneKid northPane = (RoundInternalFrameTitlePaneKid) qtIFrameUI.getNorthPane();
		kidButt = (JButton) northPane.getComponent(1);	
		this.application = application;
		kidButt.setIcon(application.getImage("kidIcon"));
		createPopupMenu();
		kidButt.addMouseListener(new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent e) {
					//Se la key short è valorizzata mostro il popup menu di short e long,
					//altrimenti calcolo il link e lancio la chiamata
					if(keyShort != null){
						// Clearing the button first keeps at most one popup child on it across
						// repeated releases.
						kidButt.removeAll();
						kidButt.add(popupMenu);
						popupMenu.show(e.getComponent(), e.getX(), e.getY());
					} else {
						kidButt.removeAll();
						// This must run before openPdf, because it fills isinCode, codTitolo,
						// flagPriips and tipologia from keyLong. keyLong and flagDerivato must be
						// non-null by then.
						settaParametriChiamata();
						openPdf(isinCode, codTitolo, codTab, flagDerivato, flagPriips, tipologia);
					}
				}
				
				@Override
				public void mousePressed(MouseEvent arg0) {
				}
				
				@Override
				public void mouseExited(MouseEvent arg0) {
				}
				
				@Override
				public void mouseEntered(MouseEvent arg0) {
				}
				
				@Override
				public void mouseClicked(MouseEvent arg0) {
				}
			});
	}

	public KidUtility(Application application, JButton kidButton) {
		kidButt = kidButton;
		this.application = application;
		kidButt.setIcon(application.getImage("kidIcon"));
		createPopupMenu();
		kidButt.addMouseListener(new MouseListener() {
			@Override
			public void mouseReleased(MouseEvent e) {
				//Se la key short è valorizzata mostro il popup menu di short e long,
				//altrimenti calcolo il link e lancio la chiamata
				if(keyShort != null){
					kidButt.removeAll();
					kidButt.add(popupMenu);
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				} else {
					kidButt.removeAll();
					settaParametriChiamata();
					openPdf(isinCode, codTitolo, codTab, flagDerivato, flagPriips, tipologia);
				}
			}
			
			@Override
			public void mousePressed(MouseEvent arg0) {
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			}
		});
	}
	
	private void createPopupMenu() {
		popupMenu = new JPopupMenu();
		JMenuItem mIShort = new JMenuItem("Short");
		mIShort.setFont(application.getDefaultFont());
		mIShort.setIcon(application.getImage("pdfSmall"));
		mIShort.addActionListener(createPdfActionListener("SHORT"));

		JMenuItem mILong = new JMenuItem("Long");
		mILong.setFont(application.getDefaultFont());
		mILong.setIcon(application.getImage("pdfSmall"));
		mILong.addActionListener(createPdfActionListener("LONG"));
		
		popupMenu.add(mIShort);
		popupMenu.add(mILong);
	}
	
	/**
	 * The listener is also kept in pdfActionListener. createPopupMenu builds SHORT then LONG, so
	 * the field ends up holding the LONG one.
	 */
	private ActionListener createPdfActionListener(final String type) {
		pdfActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(type.equals("SHORT")){
					// Short uses keyShort directly as the ISIN, with fixed COD_TAB_E and FLAG_S
					// for both flags, and never parses keyLong.
					openPdf(keyShort, codTitolo, FideuramUtil.COD_TAB_E, FideuramUtil.FLAG_S, FideuramUtil.FLAG_S, tipologia);
				} else {
					settaParametriChiamata();
					openPdf(isinCode, codTitolo, codTab, flagDerivato, flagPriips, tipologia);
				}
			}
		};
		return pdfActionListener;
	}
	
	/**
	 * Null or empty parameters are left out. For example, isin "X1", codTab "E" and nothing else
	 * gives host+home+"kid.jhtml?ISIN=X1&COD_TAB=E". The redux.host property must be set, or
	 * indexOf throws.
	 */
	private void openPdf(String isin, String codTitolo, String codTab, String flagDerivato, String flagPriips , String tipologia) {
		String reduxHost = System.getProperty("redux.host");  
		String home = (String) System.getProperties().get("redux.home");
		
		// indexOf > 0 means a host that starts with QTR_WLSSVR still gets kid.jhtml.
		String jhtml = (reduxHost.indexOf("QTR_WLSSVR")>0)?"kid.jsp":"kid.jhtml"; //sul server QTR_WLSSVR si punta alla pagina kid.jsp
		String stringaAggiuntiva = EMPTY;
		if(FideuramUtil.isStringNotNullEmpty(codTitolo)){
			stringaAggiuntiva += "&COD_TITOLO=" + codTitolo;
		}
		if(FideuramUtil.isStringNotNullEmpty(codTab)){
			stringaAggiuntiva += "&COD_TAB=" + codTab ;
		}
		if(FideuramUtil.isStringNotNullEmpty(flagPriips)){
			stringaAggiuntiva += "&FLG_PRIIPS=" + flagPriips;
		}
		if(FideuramUtil.isStringNotNullEmpty(flagDerivato)){
			stringaAggiuntiva += "&FLG_DER=" + flagDerivato;
		}
		if(FideuramUtil.isStringNotNullEmpty(tipologia)){
			stringaAggiuntiva += "&TIPOLOGIA=" + tipologia;
		}
		
		String pdfUrl = reduxHost + home + jhtml + "?ISIN=" + isin + stringaAggiuntiva;
		try {
			
			LoggingService.getDefaultLogger().logInfo(this, "Apertura pdf dal link:" + pdfUrl);
			
			// A false result falls back to BrowserLauncher. Any failure there shows a dialog and
			// is logged instead of propagating.
			if(!JNLPUtil.showURL(pdfUrl))
			{
				// se la showURL non ha funzionato si tenta con il browser launcher
				try {
					BrowserLauncher.openURL(pdfUrl);
				} catch (Exception ioe) {
					application.showMessageDialog("Impossibile avviare il browser: \n"+pdfUrl, "Errore!");
					LoggingService.getDefaultLogger().logError(this, ioe);
				}
			} 
			
		} catch (MalformedURLException me) {
			application.showMessageDialog("Impossibile avviare il browser: \n"+pdfUrl, "Errore!");
			LoggingService.getDefaultLogger().logError(this, me);
		}
	}


	/**
	 * @return the popupMenu
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * @param popupMenu the popupMenu to set
	 */
	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	/**
	 * @return the pdfActionListener
	 */
	public ActionListener getPdfActionListener() {
		return pdfActionListener;
	}

	/**
	 * @param pdfActionListener the pdfActionListener to set
	 */
	public void setPdfActionListener(ActionListener pdfActionListener) {
		this.pdfActionListener = pdfActionListener;
	}

	/**
	 * @return the kidButt
	 */
	public JButton getKidButt() {
		return kidButt;
	}

	/**
	 * @param kidButt the kidButt to set
	 */
	public void setKidButt(JButton kidButt) {
		this.kidButt = kidButt;
	}

	/**
	 * @return the keyLong
	 */
	public String getKeyLong() {
		return keyLong;
	}

	/**
	 * @param keyLong the keyLong to set
	 */
	public void setKeyLong(String keyLong) {
		this.keyLong = keyLong;
	}

	/**
	 * @return the keyShort
	 */
	public String getKeyShort() {
		return keyShort;
	}

	/**
	 * @param keyShort the keyShort to set
	 */
	public void setKeyShort(String keyShort) {
		this.keyShort = keyShort;
	}

	/**
	 * @return the codTitolo
	 */
	public String getCodTitolo() {
		return codTitolo;
	}

	/**
	 * 
	 * @return a String
	 */
	public String getCodTab() {
		return codTab;
	}
	
	/**
	 * 
	 * @return a String
	 */
	public String getCodTipo() {
		return codTipo;
	}

	/**
	 * @param codTitolo the codTitolo to set
	 */
	public void setCodTitolo(String codTitolo) {
		this.codTitolo = codTitolo;
	}

	/**
	 * 
	 * @param codTab
	 */
	public void setCodTab(String codTab) {
		this.codTab = codTab;
	}
	
	/**
	 * 
	 * @param codTipo
	 */
	public void setCodTipo(String codTipo) {
		this.codTipo = codTipo;
	}

	/**
	 * @return the flagDerivato
	 */
	public String getFlagDerivato() {
		return flagDerivato;
	}

	/**
	 * 
	 * @return a String
	 */
	public String getFlagPriips() {
		return flagPriips;
	}

	/**
	 * @param flagDerivato the flagDerivato to set
	 */
	public void setFlagDerivato(String flagDerivato) {
		this.flagDerivato = flagDerivato;
	}

	/**
	 * 
	 * @param flagPriips
	 */
	public void setFlagPriips(String flagPriips) {
		this.flagPriips = flagPriips;
	}

	/**
	 * A trimmed "F" gives "S", any other non-empty value gives "N", and null or empty gives "". An
	 * empty result sends settaParametriChiamata down the plain ISIN branch.
	 */
	public void settingFlagDerivato(String flag){
		String flagDerivato = EMPTY;
		if(FideuramUtil.isStringNotNullEmpty(flag)){
			if(flag.trim().equals("F")){
				flagDerivato = "S";
			} else {
				flagDerivato = "N";
			}
		}
		this.flagDerivato = flagDerivato;
	}
	
	/**
	 * Returns "" for null or empty input and a trimmed copy otherwise, so callers never receive
	 * null.
	 */
	public static String toEmpty(String input){
		if(FideuramUtil.isStringNotNullEmpty(input)){
			return input.trim();
		} else {
			return EMPTY;
		}
	}
	
	/**
	 * Ricava dalla keyLong i parametri della chiamata.
	 */
	private void settaParametriChiamata() {
		// The comparison ignores case and surrounding spaces. A null flagDerivato throws
		// NullPointerException.
		if(flagDerivato.trim().equalsIgnoreCase(FideuramUtil.FLAG_N)){
			//se il flag derivato è a "N" la chiave è IS_FLAGPRIIPS_TIPOLOGIA,
			//oppure CODTITOLO#TIPOLOGIA#FLAGPRIIPS#IS, oppure il solo codTitolo
			if(keyLong.contains(UNDERSCORE)){
				String[] parametri = keyLong.split(UNDERSCORE);
				isinCode = parametri[0];
				flagPriips = parametri[1];
				tipologia = parametri[2];
			} else if(keyLong.contains(CANCELLETTO)) {
				// Needs four tokens. String.split drops trailing empty tokens, so a key like
				// "C#T##" throws here.
				String[] parametri = keyLong.split(CANCELLETTO);
				codTitolo = parametri[0];
				tipologia = parametri[1];
				flagPriips = parametri[2];
				isinCode = parametri[3];
			} else {
				// Only codTitolo comes from the key on this path. isinCode keeps the value set by
				// setIsinCode; flagPriips and tipologia are cleared.
				codTitolo = keyLong.trim();
				flagPriips = EMPTY;
				tipologia = EMPTY;
			}
		} else {
			//altrimenti la chiave contiene l'IS
			isinCode = keyLong.trim();
		}
	}

	/**
	 * @return the isinCode
	 */
	public String getIsinCode() {
		return isinCode;
	}

	/**
	 * @param isinCode the isinCode to set
	 */
	public void setIsinCode(String isinCode) {
		this.isinCode = isinCode;
	}

	
}
