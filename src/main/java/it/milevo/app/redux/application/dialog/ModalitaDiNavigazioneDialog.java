/*
 * Lets the user pick between a default navigation mode and acting for a delegator chosen from a
 * table, then exposes that choice through getters. The constructor reads colours, font and
 * UserManager from Application, fetches the delegation records, turns them into table rows with
 * convertDictionaryToArray, and wires the radio buttons, the table and the checkbox editor. All
 * these listeners share one state: usernameDelegante and ccDelegante are filled when a row is
 * clicked or checked, and cleared when Default is chosen. The dialog is modal, so setVisible(true)
 * blocks the caller until Conferma hides it; the caller then reads the getters, where null means
 * default mode.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.manager.UserManager;
import it.milevo.util.logging.LoggingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Dictionary;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ModalitaDiNavigazioneDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	protected Application application;
	private Color bgColor;
	private Color fgColor;
	private Font ftFont;
	private JTable table;
	protected UserManager userManager;
    
	/**
	 * Set from rbDefault after every radio button action; only the radio listener reads it.
	 */
	private boolean isDefaultSelected = false; // Flag per gestire la selezione del default
	/**
	 * Stays true when the fetch returns null, returns an empty array or throws, so the caller can
	 * tell "nothing to choose" apart from a real list.
	 */
	private boolean isEmptyTable = true;
	JRadioButton rbDefault = null;
	JRadioButton rbDelegate = null;
	/**
	 * Both values stay null until a delegator row is picked, and go back to null when Default is
	 * chosen again; null is the caller's sign for default mode.
	 */
	private String usernameDelegante;
	private String ccDelegante;
	private JCheckBox check;
	private JButton btnConferma;

	/**
	 * Builds no components and leaves application null; only the plain getters and setters work on
	 * an instance made this way.
	 */
	public ModalitaDiNavigazioneDialog() {
	}


	public ModalitaDiNavigazioneDialog(Application appl,String title, Frame source){

		    super(source,title,true);
		    application = appl;
			bgColor = application.getInitDeskColor();
			fgColor = application.getInitFgColor();
			ftFont = application.getDefaultFont();
			userManager =application.getUserManager();

			setLayout(new BorderLayout());

			JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			mainPanel.setBackground(bgColor);

			JLabel label = new JLabel(application.getResourceString("modalitaDiNavigazioneScegliLabel")); // Testo della label
			label.setFont(new Font("Arial", Font.BOLD, 16)); // Imposta il font desiderato
		    label.setForeground(fgColor); // Colore del testo
		    mainPanel.add(label);

		    mainPanel.add(Box.createVerticalStrut(10));


	        // Aggiungiamo i radio button per "Default" e "Delegato"
			rbDefault = new JRadioButton(application.getResourceString("modalitaDiNavigazioneDefault"));
			rbDelegate = new JRadioButton(application.getResourceString("modalitaDiNavigazioneDelegante"));
	        rbDefault.setSelected(true);

	        rbDefault.setBackground(bgColor);
	        rbDefault.setForeground(fgColor); // Cambia il colore del testo del RadioButton

	        rbDelegate.setBackground(bgColor);
	        rbDelegate.setForeground(fgColor); // Cambia il colore del RadioButton Delegate

	        ButtonGroup group = new ButtonGroup();
	        group.add(rbDefault);
	        group.add(rbDelegate);

	        mainPanel.add(rbDefault);
	        mainPanel.add(rbDelegate);

	        mainPanel.add(Box.createVerticalStrut(10));


	        // Header order must match the key order in chiavi one for one, because
	        // convertDictionaryToArray fills column j from key j.
	        String[] columnNames = {
	        		
	        		
	        		
	        		application.getResourceString("modalitaDiNavigazioneColumnNdg1"),
	        		application.getResourceString("modalitaDiNavigazioneColumnConto"),
	        		application.getResourceString("modalitaDiNavigazioneColumnNdg2"),
	        		application.getResourceString("modalitaDiNavigazioneColumnNome"),
	        		application.getResourceString("modalitaDiNavigazioneColumnCognome"),
	        		application.getResourceString("modalitaDiNavigazioneColumnSelect"),
	        		application.getResourceString("modalitaDiNavigazioneColumnUsername")};

	        Dictionary<String, Object>[] data = null;
	        // Index 5 ("bloccoDelega") feeds the checkbox column and index 6 ("username") feeds
	        // the column hidden from view below.
	        String[] chiavi = { "ndgDelegato", "ccDelegante", "ndgDelegante", "nomeDelegante", "cognomeDelegante","bloccoDelega","username"};
		 	try {
		 		data = userManager.getDelegatiByIdUser();
		 		
		 		if (data == null || data.length == 0) {
		 			isEmptyTable = true;
		 		}else{
		 			isEmptyTable = false;
		 		}
		 		
			} catch (Exception e) {
				 LoggingService.getDefaultLogger().logError(this, e);
				 isEmptyTable = true;
				
			}

	        // Convert the retrieved data to Object[][] format for the table
	       Object[][] tableData = convertDictionaryToArray(data,chiavi);


	        // With no data the model still gets all seven columns but zero rows, so the column
	        // lookups and the removal of column 6 below keep working.
	        table = new JTable(new DefaultTableModel(tableData, columnNames));

			// getColumn looks up by header identifier, so the resource string for the select
			// column must be exactly "Seleziona", or this throws IllegalArgumentException.
			table.getColumn("Seleziona").setCellRenderer(new CheckBoxRenderer());
			table.getColumn("Seleziona").setCellEditor(new CheckBoxEditor());

			table.setBackground(fgColor); // Cambia il background
			table.setForeground(bgColor);
			table.setFont(ftFont);


	        // La colonna username resta nel modello ma non viene mostrata
	        table.removeColumn(table.getColumnModel().getColumn(6));


	        // A click anywhere on a row, in any column, checks the editor checkbox, switches to
	        // Delegate mode and stores that row's delegator; a click below the last row gives -1
	        // and changes nothing.
	        table.addMouseListener(new MouseAdapter() {
	            @Override
	            public void mouseClicked(MouseEvent evt) {

	                int row = table.rowAtPoint(evt.getPoint());
	                table.getColumnModel().getColumnIndex("Seleziona");
	                if ( row >= 0) {

						check.setSelected(true);
						rbDelegate.setSelected(true);

						// Index 6 is a model index, because username is removed from the view; the
						// account is read through the view, where index 1 is still the account
						// column since only the last column was removed.
						usernameDelegante=(String) table.getModel().getValueAt(row,6);
						ccDelegante=(String) table.getValueAt(row,1);
						btnConferma.setEnabled(true);
                    }

	            }
	        });

	        JScrollPane scrollPane = new JScrollPane(table);
	        scrollPane.setVisible(true);

	       // Disable the scroll pane by default (since the default radio button is selected)
	        scrollPane.setEnabled(false);
	        mainPanel.add(scrollPane);

	        mainPanel.add(Box.createVerticalStrut(10));

	        // Aggiungiamo i bottoni CONFERMA e ANNULLA
	        btnConferma= new JButton("Conferma");
	        JButton btnAnnulla = new JButton("Annulla");
	        btnConferma.setEnabled(true);

	        // Aggiungiamo ActionListener per disabilitare il JScrollPane quando "Default" è selezionato
	        ActionListener radioButtonListener = e -> {

	            // Choosing Default wipes the stored delegator and the table selection; choosing
	            // Delegate keeps whatever row was picked before.
	            isDefaultSelected = rbDefault.isSelected();
	            if (isDefaultSelected) {
	            	check.setSelected(false);
            		table.clearSelection();
            		usernameDelegante=null;
            		ccDelegante=null;
            		btnConferma.setEnabled(true);

	            }
	            scrollPane.setEnabled(!isDefaultSelected);  // Disabilita il JScrollPane se è selezionato il default

	            mainPanel.revalidate();
	            mainPanel.repaint();
	        };

	        rbDefault.addActionListener(radioButtonListener);
	        rbDelegate.addActionListener(radioButtonListener);


	        // Only hides the modal dialog, which returns control to the code that showed it; no
	        // check is made that a row was picked in Delegate mode.
	        btnConferma.addActionListener(e -> {
				 //Logica per confermare la selezione
			
				 setVisible(false);
				        
				  

	        });

	        // Ends the whole JVM, not just this dialog, so the caller never regains control.
	        btnAnnulla.addActionListener(e -> {

	            System.exit(0);  // Termina l'applicazione
	        });

	        JPanel buttonPanel = new JPanel();
	        buttonPanel.setBackground(bgColor);
	        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
	        buttonPanel.add(Box.createHorizontalGlue());
	        buttonPanel.add(btnConferma);
	        buttonPanel.add(Box.createHorizontalStrut(10));
	        buttonPanel.add(btnAnnulla);
	        buttonPanel.add(Box.createHorizontalGlue());
	        
	       
	        	// Layout principale con il pannello e i bottoni
	        	add(mainPanel, BorderLayout.CENTER);
	        	add(buttonPanel, BorderLayout.SOUTH);
	        	

	        // Imposta dimensioni e posizione del dialogo
	        setSize(  new  Dimension((770+(this.application.getFontSize()-11)*70),700));
	        setLocation(600, 250);
		   	// This call sets the final position, relative to the owner frame, replacing the fixed
		   	// location set just above.
		   	setLocationRelativeTo(source);

	   
	}
		
	/**
	 * Builds one row per dictionary and one cell per key, in key order; a missing key becomes an
	 * empty string, so the table never shows null. Example: a record with only ndgDelegato set
	 * gives a row with that value followed by six empty strings. Each element of data must be
	 * non-null.
	 */
	public static Object[][] convertDictionaryToArray(Dictionary<String, Object>[] data, String[] columnNames) {
		 
		 if (data == null || data.length == 0) {
		        return new Object[0][0]; // Ritorna una matrice vuota se data è null o vuota
		    }

		    // Inizializza la matrice bidimensionale con il numero di righe e colonne
		    Object[][] result = new Object[data.length][columnNames.length];

		    // Iteriamo attraverso ogni Dictionary nell'array
		    for (int i = 0; i < data.length; i++) {
		        Dictionary<String, Object> row = data[i];

		        // Iteriamo attraverso ogni colonna (chiave) nell'array di chiavi
		        for (int j = 0; j < columnNames.length; j++) {
		            Object value = row.get(columnNames[j]);
		            result[i][j] = value != null ? value : ""; // Se il valore è null, lo impostiamo come stringa vuota
		        }
		    }

		    return result;
		
	}
	    
	/**
	 * Draws the checkbox column; the tick shows whether the row is selected, not the value stored
	 * in the cell.
	 */
	class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
	
		private static final long serialVersionUID = 1L;
		private int currentRow;

	    public CheckBoxRenderer() {
	        super();
	        setHorizontalAlignment(JCheckBox.CENTER);

	    }

	    @Override
	    public Component getTableCellRendererComponent(JTable table, Object value,
	            boolean isSelected, boolean hasFocus, int row, int column) {
	    	setSelected(isSelected);
	        setHorizontalAlignment(JCheckBox.CENTER);
	    	// Selected rows use the table's selection colour; other rows use fgColor, the same
	    	// inverted colours the table itself uses.
	    	setBackground(isSelected ? table.getSelectionBackground() : fgColor); // Sfondo della riga

	        setForeground(bgColor); // Imposta il colore del testo
	        addActionListener(e -> {
				rbDelegate.setSelected(true);
				usernameDelegante=(String) table.getModel().getValueAt(table.getSelectedRow(),6);
				ccDelegante=(String) table.getValueAt(currentRow,1);
				btnConferma.setEnabled(true);

		    });
	        return this;
	    }
	}

	/**
	 * Edits the checkbox column with the single shared check component; currentRow remembers which
	 * row is being edited.
	 */
	class CheckBoxEditor extends AbstractCellEditor implements TableCellEditor {
	
		private static final long serialVersionUID = 1L;

		private int currentRow;

	    public CheckBoxEditor() {
	        // Sets the outer dialog's check field, which the row-click and Default listeners also
	        // use.
	        check = new JCheckBox("");
	        check.setHorizontalAlignment(JCheckBox.CENTER);

	        check.addActionListener(e -> {
	            check.setHorizontalAlignment(JCheckBox.CENTER);
	            rbDelegate.setSelected(true);
	            // The username comes from the table's selected row and the account from the row
	            // being edited; a click on a row normally sets both to that row.
	            usernameDelegante=(String) table.getModel().getValueAt(table.getSelectedRow(),6);
	            ccDelegante=(String) table.getValueAt(currentRow,1);
				btnConferma.setEnabled(true);

	            // Ends editing right after the click, so the table stores the editor value at
	            // once.
	            fireEditingStopped();
	        });
	    }

	    @Override
	    public Object getCellEditorValue() {
	        // JTable writes this value into the model when editing stops, so the edited checkbox
	        // cell is set to null.
	        return null;
	    }

	    @Override
	    public Component getTableCellEditorComponent(JTable table, Object value,
	            boolean isSelected, int row, int column) {
	        // Remembered so the action listener on check knows which row's account to read.
	        currentRow = row;
	        return check;
	    }
	}


	/**
	 * Shows the given account number in a message box owned by this dialog.
	 */
	public void funzioneSelezione(String ccDelegante ){
    	  // Logica da eseguire quando viene selezionato il conto
    	  JOptionPane.showMessageDialog(this, "Conto selezionato: " + ccDelegante);
	}


	/**
	 * Null when Default was confirmed or no row was picked; otherwise the hidden username of the
	 * chosen row.
	 */
	public String getUsernameDelegante() {
		return usernameDelegante;
	}

	public void setUsernameDelegante(String usernameDelegante) {
		this.usernameDelegante = usernameDelegante;
	}

	
	/**
	 * Account number of the chosen row, read from the visible table column at index 1.
	 */
	public String getCcDelegante() {
		return ccDelegante;
	}

	public void setCcDelegante(String ccDelegante) {
		this.ccDelegante = ccDelegante;
	}

	
	/**
	 * Meaningful only after the full constructor has run; true also when fetching the delegations
	 * failed.
	 */
	public boolean isEmptyTable() {
		return isEmptyTable;
	}




}
