package it.milevo.app.redux.table;

import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.DataTranscriber;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;

/**
 * Listener che tiene aggiornata una tabella infoData con gli update trascritti tramite i DataTranscriber passati come parametro.
 *
 * Il tableData di un tableDataSource collegato a questo listener deve essere inizializzato con 44 dati e deve contenere
 * un unico record->riga.
 *
 */
public abstract class StockPFUpdateListener implements UpdateListener
{
    /** Valore per rappresentare un aggiornamento per variazione di prezzo. */
    public static final int PRICE_CHANGE_TYPE = 1;
    /** Valore per rappresentare un aggiornamento per variazione di portfoglio. */
    public static final int PF_CHANGE_TYPE = 2;
    /** DataTranscriber di subscription stock. */
    private DataTranscriber stockToStockPFTR;
    /** DataTranscriber di subscription portfolio. */
    private DataTranscriber portfolioToStockPFTR;

    /** Flag intero indicante l'ultimo tipo di aggiornamento effettuato dall'ultimo update eseguito dal listener. */
    protected int lastChangeType = -1;
    /**
     * TableDataI collegato al TableDataSource contenente i dati in tempo reale della riga selezionata.<br>
     * Deve contenere un unico record di 44 dati.
     */
    protected UpdatableTableData stockPFInfoData;

    /**
     * Costruttore del StockPFUpdateListener.
     *
     * @param stockToStockPF DataTranscriber<br>
     *          DataTranscriber da applicare agli aggiornamenti di sottoscrizione stock.
     * @param portfolioToStockPF DataTranscriber<br>
     *          DataTranscriber da applicare agli aggiornamenti di sottoscrizione portfolio.
     */
    public StockPFUpdateListener(DataTranscriber stockToStockPF, DataTranscriber portfolioToStockPF)
    {
        stockToStockPFTR = stockToStockPF;
        portfolioToStockPFTR = portfolioToStockPF;
    }

    /**
     * Se data e' null inizializza il tableData collegato, altrimenti applica l'update di ogni riga.
     *
     * @param data TableDataI<br>
     *          TableDataI da analizzare.
     *
     * @return boolean
     *
     * @see it.milevo.app.redux.table.UpdateListener#update(it.milevo.app.redux.data.TableDataI)
     */
    @Override
    public boolean update(TableDataI data)
    {
        if (data == null)
        {
            // A null argument resets the listener. The data source gets a fresh table, and
            // stockPFInfoData refers to the same object.
            stockPFInfoData = new UpdatableTableData(17, new ArrayData[] { new ArrayData(17, new Object[44]) });
            getTableDataSource().setData(stockPFInfoData);
        }
        else
        {
            DataI rowData;
            for (int i = 0; (data != null) && (i < data.getRowCount()); i++)
            {
                rowData = data.getRowData(i);
                // keyIndex is ignored by update(DataI, int), so -1 is passed.
                update(rowData, -1);
            }
        }
        return true;
    }

    /**
     * Metodo di insert di riga non considerato in questo update.
     *
     * @param data DataI
     *          l'oggetto DataI relativo alla riga inserita
     *
     * @see it.milevo.app.redux.table.UpdateListener#insertRow(it.milevo.app.redux.data.DataI)
     */
    @Override
    public void insertRow(DataI data)
    {
        // Discardo l'aggiornamento di evento di inserimento riga.
    }

    /**
     * Verifica che si sia un listener valido.
     *
     * @return boolean
     *
     * @see it.milevo.app.redux.table.UpdateListener#isValidListener()
     */
    @Override
    public boolean isValidListener()
    {
        return true;
    }

    /**
     * Aggiorna analizza e aggiorna il tableDataSource.
     *
     * @param dataUpdate DataI<br>
     * Dato da verificare per l'aggiornamento.
     * @param keyIndex int<br>
     * Identificativo/chiave dell'update, non utilizzato.
     *
     * @return int
     * @see it.milevo.app.redux.table.UpdateListener#update(it.milevo.app.redux.data.DataI, int)
     */
    @Override
    public int update(DataI dataUpdate, int keyIndex)
    {
        // Format 5 goes through the stock transcriber and format 9 through the portfolio one. Null
        // and any other format are ignored.
        if ((dataUpdate != null) && dataUpdate.getDataFormatId() == 5)
        {
            ArrayData stockPFData = new ArrayData(17, new Object[44]);
            stockToStockPFTR.trascribeData(dataUpdate, stockPFData);
            getTableDataSource().update(stockPFData, 2);
            // se il campo 22 e' valorizzato notifico la variazione di prezzo
            if (dataUpdate.getFieldValue(22) != null)
            {
                lastChangeType = PRICE_CHANGE_TYPE;
                notifyChange();
            }
        }
        else if ((dataUpdate != null) && dataUpdate.getDataFormatId() == 9)
        {
            String instrument = (String)dataUpdate.getFieldValue(2);
            String pfAccont = (String)dataUpdate.getFieldValue(1);
            String account = getAccount();

            // Only the row for getStockInstrumentId() and getAccount() is taken. A null instrument
            // or account field, or a null account, drops the update.
            if (instrument != null && pfAccont != null && instrument.equals(getStockInstrumentId()) && pfAccont.equals(account))
            {
                ArrayData stockPFData = new ArrayData(17, new Object[44]);
                portfolioToStockPFTR.trascribeData(dataUpdate, stockPFData);

                int row = getTableDataSource().update(stockPFData, 0);

                // A negative result from the data source triggers a full reload from
                // getAllPortafoglioData() instead of a notification. lastChangeType is left
                // unchanged.
                if (row < 0)
                {
                    initPortfoglio();
                }
                else
                {
                    lastChangeType = PF_CHANGE_TYPE;
                    notifyChange();
                }
            }
        }

        // Always 0, whatever was applied.
        return 0;
    }

    /**
     * Metodo di notifica del cambiamento tabella.
     *
     */
    public void notifyChange()
    {
        // Corpo vuoto: le sottoclassi possono ridefinirlo per essere notificate degli aggiornamenti.
    }

    /**
     * Da implementare per identificare il tableDataSource collegato.
     *
     * @return TableDataSource
     */
    abstract public TableDataSource getTableDataSource();

    /**
     * Ritorna il TableDataI contenente i dati dei portafogli completi.
     *
     * @return TableDataI
     */
    abstract public TableDataI getAllPortafoglioData();

    /**
     * Ritorna l'instrument id sul quale si vuole iscriversi.
     *
     * @return String
     */
    abstract public String getStockInstrumentId();

    /**
     * Ritorna il conto.
     * Utilizzato nel portafoglio quando è necessario oltre all'isin identificare il conto.
     *
     * @return String
     */
    abstract public String getAccount();

    /**
     * Inizializza internamente i dati di portafoglio.
     */
    public void initPortfoglio()
    {
        // With no account nothing is touched, not even the fields cleared below.
        String account = getAccount();
        if(account != null)
        {
            TableDataI portafoglioData = getAllPortafoglioData();
    
            DataI rowData = null;
            boolean found = false;
    
            // The loop stops at the first match. When nothing matches, rowData still holds the
            // last row examined, so only found guards the reads below.
            for (int i = 0; (portafoglioData != null) && !found && i < portafoglioData.getRowCount(); i++)
            {
                rowData = portafoglioData.getRowData(i);
                String instrument = (String)rowData.getFieldValue(2);
                String pfAccont = (String)rowData.getFieldValue(1);
    
                if (instrument != null && pfAccont != null && instrument.equals(getStockInstrumentId()) && pfAccont.equals(account))
                {
                    found = true;
                }
            }
            Object position = null;
            Object pfAccount = null;
            Object pfQta = null;
            Object pmc = null;
            Object coef = null;
            Object pl = null;
            Object intraPl = null;
    
            // Without a match every target field stays null, which clears a previous position from
            // row 0.
            if (found)
            {
                position = rowData.getFieldValue(0);
                pfAccount = rowData.getFieldValue(1);
                pfQta = rowData.getFieldValue(3);
                pmc = rowData.getFieldValue(4);
                coef = rowData.getFieldValue(14);
                pl = rowData.getFieldValue(20);
                intraPl = rowData.getFieldValue(24);
            }
    
            TableDataSource tds = getTableDataSource();
    
            // Portfolio fields map into the single row 0 as 0→0, 1→1, 3→31, 4→32, 14→33, 20→34 and
            // 24→35.
            tds.getDataSource().setRowDataField(0, 0, position);
            tds.getDataSource().setRowDataField(0, 1, pfAccount);
            tds.getDataSource().setRowDataField(0, 31, pfQta);
            tds.getDataSource().setRowDataField(0, 32, pmc);
            tds.getDataSource().setRowDataField(0, 33, coef);
            tds.getDataSource().setRowDataField(0, 34, pl);
            tds.getDataSource().setRowDataField(0, 35, intraPl);
    
            // A single change event follows all seven writes, so listeners see the row only in its
            // final state.
            tds.fireTableDataChanged();
        }
    }

    /**
     * Ritorna l'ultimo tipo di aggiornamento effettuato.
     *
     * @return int
     */
    public int getLastChangeType()
    {
        return lastChangeType;
    }

    /**
     * Setta l'ultimo tipo di aggiornamento effettuato.
     *
     * @param lastChangeType int
     */
    public void setLastChangeType(int lastChangeType)
    {
        this.lastChangeType = lastChangeType;
    }
}
