package it.milevo.app.redux.awt.tree;

import javax.swing.tree.TreeModel;

/**
 *
 * Interfaccia per la gestione del modello della treeTable
 *
 */

public interface TreeTableModel extends TreeModel {

    /**
     * Numero di colonne del modello
     */
    public int getColumnCount();

    /**
     * Nome della colonna per l'index passato
     * @param column index colonna
     */
    public String getColumnName(int column);

    /**
     * Classe della colonna per l'index passato
     * @param column index colonna
     */
    public Class getColumnClass(int column);

    /**
     * Valore della colonna per l'index passato
     * @param node oggetto di riga
     * @param column index colonna
     */
    public Object getValueAt(Object node, int column);


    /**
     * is cell editable
     * @param node oggetto di riga
     * @param column index colonna
     */
    public boolean isCellEditable(Object node, int column);

    /**
     * setta il valore della cella
     * @param aValue oggetto valore
     * @param node oggetto di riga
     * @param column index colonna
     */
    public void setValueAt(Object aValue, Object node, int column);

}
