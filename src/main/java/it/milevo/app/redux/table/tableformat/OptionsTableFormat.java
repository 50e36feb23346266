package it.milevo.app.redux.table.tableformat;

import java.util.Vector;

public class OptionsTableFormat extends TableFormat {

  /**
   * QuoteRequest name
   */
	public static final String QUOTE_REQUEST_NAME = "quoteRequest";

  /**
   * Call name
   */
	public static final String CALL_NAME = "Call";

  /**
   * Bid quantity name 1
   */
	public static final String BID_QTY1_NAME = "bidQuantity1";

  /**
   * Bid price 1 name
   */
	public static final String BID_PRICE1_NAME = "bidPrice1";

  /**
   * Ask price 1 name
   */
	public static final String ASK_PRICE1_NAME = "askPrice1";

  /**
   * Ask quantity 1 name
   */
	public static final String ASK_QTY1_NAME = "askQuantity1";

  /**
   * Last price 1 name
   */
	public static final String LAST_PRICE1_NAME = "lastPrice1";

  /**
   * Last trade time 1
   */
	public static final String LAST_TRADE_TIME1 = "lastTradeDateTime1";

  /**
   * Strike price name
   */
	public static final String STRIKE_PRICE_NAME = "strikePrice";


  /**
   * Last trade time 2
   */
	public static final String LAST_TRADE_TIME2 = "lastTradeDateTime2";

  /**
   * Last price 2 name
   */
	public static final String LAST_PRICE2_NAME = "lastPrice2";

  /**
   * Ask quantity 2 name
   */
	public static final String ASK_QTY2_NAME = "askQuantity2";

  /**
   * Ask price 2 name
   */
  public static final String ASK_PRICE2_NAME = "askPrice2";

  /**
   * Bid price 2 name
   */
  public static final String BID_PRICE2_NAME = "bidPrice2";

  /**
   * Bid quantity 2 name
   */
  public static final String BID_QTY2_NAME = "bidQuantity2";

  /**
   * Put name
   */
  public static final String PUT_NAME = "Put";


  /**
   * Merges the TableFormat on server side with that one coming from client
   *
	 * @param clientTF Table format from client
   */
	@Override
	public synchronized void merge(ClientTableFormat clientTF){
		Vector clientColumnsName = clientTF.getVisibleColumns();
		Vector clientColumnsWitdh = clientTF.getVisibleColumnsWitdh();

		if (clientColumnsName != null && clientColumnsName.size() != 0){
			columnsName = new Vector<String>();
			columnsName.add(QUOTE_REQUEST_NAME);
		} else {
			return;
		}

		int i = 0;
		// The client list is read as two halves around the strike column. This pass takes the
		// first half, skips quoteRequest, and stops at strikePrice or a null name. Example:
		// [quoteRequest, bidPrice1, strikePrice, bidPrice2, quoteRequest] has size 5, so i runs 0
		// to 1 and stops at 2.
		for (i = 0; clientColumnsName != null && i < clientColumnsName.size()/2; i++){
			String name = (String)clientColumnsName.get(i);
			if (name == null || name.equals(STRIKE_PRICE_NAME)){
				break;
			}
			// As in the base merge, names not present in columns are dropped.
			if (!name.equals(QUOTE_REQUEST_NAME) && columns.containsKey(name)){
				columnsName.add(name);
			  // The width is read at the same index as the name, so the widths vector must be at
			  // least as long.
			  Integer width = (Integer)clientColumnsWitdh.get(i);
		      int w = width != null ? width.intValue() : - 1;
		      if (w > 0){
		    columns.get(name).setColumnWidth(1, w);
		      }

			}
		}

		columnsName.add(STRIKE_PRICE_NAME);
		// The increment skips the entry at the stop index, normally strikePrice, which was already
		// added above. In the example i resumes at 3.
		for (i++; clientColumnsName != null && i < clientColumnsName.size(); i++){
			String name = (String)clientColumnsName.get(i);
			if (name == null || name.equals(QUOTE_REQUEST_NAME)){
				break;
			}
			if (columns.containsKey(name)){
			columnsName.add(name);
		    Integer width = (Integer)clientColumnsWitdh.get(i);
		    int w = width != null ? width.intValue() : - 1;
		      if (w > 0){
		    columns.get(name).setColumnWidth(1, w);
		      }
			}

		}
		columnsName.add(QUOTE_REQUEST_NAME);
	}


/**
 * Merges the TableFormat on server side with that one coming from client for Options
 * @param clientColumnsName vector of names of columns
 * @param flagSort boolean
 */

	public void mergeConfigurations(Vector clientColumnsName, boolean flagSort) {
		if (clientColumnsName != null && clientColumnsName.size() != 0) {
			columnsName = new Vector<String>();
			columnsName.add(QUOTE_REQUEST_NAME);
		} else {
			return;
		}
		for (int i = 0; clientColumnsName != null && i < clientColumnsName.size(); i++) {
			String name = (String) clientColumnsName.get(i);
			if (!name.equals(QUOTE_REQUEST_NAME) && !name.equals(STRIKE_PRICE_NAME)) {
				if (name.equals(CALL_NAME)){
					columnsName.add(name);
				} else {
					columnsName.add(name + "1");
				}
			}
		}
		columnsName.add(STRIKE_PRICE_NAME);
		// The second side repeats the first in reverse order with suffix 2, and Call becomes Put.
		// Example: [Call, bidPrice, askPrice] gives quoteRequest, Call, bidPrice1, askPrice1,
		// strikePrice, askPrice2, bidPrice2, Put.
		for (int i = clientColumnsName != null ? clientColumnsName.size() - 1 : -1; clientColumnsName != null && i >= 0; i--) {
			String name = (String) clientColumnsName.get(i);
			if (!name.equals(QUOTE_REQUEST_NAME) && !name.equals(STRIKE_PRICE_NAME)) {
				if (name.equals(CALL_NAME)){
					columnsName.add(PUT_NAME);
				} else {
					columnsName.add(name + "2");
				}

			}
		}
		// Runs before the closing quoteRequest is added. With flagSort false, askPrice2 and
		// bidPrice2 in the example trade places.
		if (!flagSort) {
			sortTf();
		}
		columnsName.add(QUOTE_REQUEST_NAME);
	}

	/**
	 * Swaps the bid and ask columns of the second side of the table format
	 */
	private void sortTf() {
		// A pair is swapped only when both of its names are present.
		if (columnsName.contains(BID_QTY2_NAME) && columnsName.contains(ASK_QTY2_NAME)) {
			int indexBid = columnsName.indexOf(BID_QTY2_NAME);
			int indexAsk = columnsName.indexOf(ASK_QTY2_NAME);
			columnsName.set(indexAsk, BID_QTY2_NAME);
			columnsName.set(indexBid, ASK_QTY2_NAME);
		}
		if (columnsName.contains(BID_PRICE2_NAME) && columnsName.contains(ASK_PRICE2_NAME)) {
			int indexBid = columnsName.indexOf(BID_PRICE2_NAME);
			int indexAsk = columnsName.indexOf(ASK_PRICE2_NAME);
			columnsName.set(indexAsk, BID_PRICE2_NAME);
			columnsName.set(indexBid, ASK_PRICE2_NAME);
		}
	}
}
