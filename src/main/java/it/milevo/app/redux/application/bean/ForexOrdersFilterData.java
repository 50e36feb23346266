package it.milevo.app.redux.application.bean;

import java.util.Date;

/**
 * Filter criteria for forex order queries. Every field may be null, and no field is checked here.
 */
public class ForexOrdersFilterData {

    /**
     * Five-character flag strings with one position per status. ALL sets the first four positions,
     * and LIVE only the fourth. These fields are public static and not final, so reassigning one
     * changes it for every user.
     */
    public static String LIVE_FILTER_SEQUENCE = "00010";
    public static String ALL_FILTER_SEQUENCE = "11110";
    public static String EXE_FILTER_SEQUENCE = "10000";
    public static String RJB_FILTER_SEQUENCE = "01000";
    public static String NEX_FILTER_SEQUENCE = "00100";

    protected String symbol;
    protected Number idOrder;
    protected String statusFilterSequence;
    protected Date fromDate;
    protected Date toDate;
    protected String forexAccount;


    /**
     * Nota: la data finale precede la data iniziale tra i parametri.
     */
    public ForexOrdersFilterData(String symbol, Number idOrder, String statusSequence,
                                 Date to, Date from,String account) {
      this.symbol = symbol;
      this.idOrder = idOrder;
      this.statusFilterSequence = statusSequence;
      // The constructor takes "to" before "from", so callers must pass the end date first.
      this.fromDate = from;
      this.toDate = to;
      this.forexAccount = account;
    }


    /**
     * @return Returns the forexAccount.
     */
    public String getForexAccount() {
      return forexAccount;
    }
    /**
     * @param forexAccount The forexAccount to set.
     */
    public void setForexAccount(String forexAccount) {
      this.forexAccount = forexAccount;
    }
    /**
     * @return Returns the fromDate.
     */
    public Date getFromDate() {
      return fromDate;
    }
    /**
     * @param fromDate The fromDate to set.
     */
    public void setFromDate(Date fromDate) {
      this.fromDate = fromDate;
    }
    /**
     * @return Returns the idOrder.
     */
    public Number getIdOrder() {
      return idOrder;
    }
    /**
     * @param idOrder The idOrder to set.
     */
    public void setIdOrder(Number idOrder) {
      this.idOrder = idOrder;
    }
    /**
     * @return Returns the statusFilterSequence.
     */
    public String getStatusFilterSequence() {
      return statusFilterSequence;
    }
    /**
     * @param statusFilterSequence The statusFilterSequence to set.
     */
    public void setStatusFilterSequence(String statusFilterSequence) {
      this.statusFilterSequence = statusFilterSequence;
    }
    /**
     * @return Returns the symbol.
     */
    public String getSymbol() {
      return symbol;
    }
    /**
     * @param symbol The symbol to set.
     */
    public void setSymbol(String symbol) {
      this.symbol = symbol;
    }
    /**
     * @return Returns the toDate.
     */
    public Date getToDate() {
      return toDate;
    }
    /**
     * @param toDate The toDate to set.
     */
    public void setToDate(Date toDate) {
      this.toDate = toDate;
    }
}
