/*
 * An immutable price rule read from a Dictionary: minimum and maximum price, tick size, optional
 * start and end times in HHMM form, and a lookup key. The key is the price format code when it is
 * present, otherwise the market id followed by the stock type. Missing numbers become zero and
 * missing times become -1.
 */
package it.milevo.app.redux.application.bean;

import java.math.BigDecimal;
import java.util.Dictionary;

public class DecodeTickInfo{
	
	/**
	 * These key constants are package-private, so only code in this package can refer to them by
	 * name.
	 */
	static final String ID_MARKET_KEY = "id_market";
	
	static final String STOCK_TYPE_KEY = "stock_type";
	
	static final String PRC_MIN_KEY = "prc_min";
	
	static final String PRC_MAX_KEY = "prc_max";
	
	static final String TICK_KEY = "tick";
	
	static final String ORA_INIZIO_TAH_KEY = "ora_inizio_tah";
	
	static final String ORA_FINE_TAH_KEY = "ora_fine_tah";
	
	static final String PRICE_FORMAT_CODE_KEY = "priceformatcode";
	
	
	
	private final String priceformatCode;
	private final String marketId;
	private final String stockType;
	private final String key;
	private final Number minPrice;
	private final Number maxPrice;
	private final BigDecimal tick;
	private final int thaInitHour;
	private final int thaInitMin;
	private final int thaEndHour;
	private final int thaEndMin;
	private final boolean useDynamicTick;
	
	
	public DecodeTickInfo(Dictionary<String, Object> d){
		this.priceformatCode = (String)d.get(PRICE_FORMAT_CODE_KEY);
		this.marketId = (String)d.get(ID_MARKET_KEY);
		this.stockType = (String)d.get(STOCK_TYPE_KEY);
		// Each bound goes through toString and Double.parseDouble and is stored as a boxed Double
		// behind Number. A missing key gives 0.0, and non-numeric text throws
		// NumberFormatException.
		this.minPrice = Double.parseDouble(d.get(PRC_MIN_KEY) == null ? "0" : d.get(PRC_MIN_KEY).toString());
		this.maxPrice = Double.parseDouble(d.get(PRC_MAX_KEY) == null ? "0" : d.get(PRC_MAX_KEY).toString());
		this.tick = new BigDecimal(d.get(TICK_KEY) == null ? "0" : d.get(TICK_KEY).toString());
		// For example, a tick of "0.005" sets the flag to true, while a missing, zero or negative
		// tick sets it to false.
		this.useDynamicTick = this.tick.doubleValue() > 0;
		
		// For example, with no price format code, market "MTA" and stock type "AZ", the key is
		// "MTAAZ". If both parts are missing, string concatenation gives "nullnull".
		if(this.priceformatCode !=null){
			this.key =  this.priceformatCode;
		}else{
			this.key =  this.marketId + this.stockType;
		}
		
				
		// The time must have at least four characters, as HHMM: "0930" gives hour 9 and minute 30,
		// and characters after the fourth are ignored. A shorter string throws
		// StringIndexOutOfBoundsException. Hours and minutes are not range-checked, and a missing
		// time sets both to -1.
		String thaInit = (String)d.get(ORA_INIZIO_TAH_KEY);
		if(thaInit!=null){
			String h = thaInit.substring(0, 2);
			String m = thaInit.substring(2, 4);
			this.thaInitHour=Integer.parseInt(h);
			this.thaInitMin=Integer.parseInt(m);
		}else{
			this.thaInitHour=-1;
			this.thaInitMin=-1;	
		}
		
				
		// Parsed exactly like the start time above: the first two digits are the hour, the next
		// two the minutes, and a missing value gives -1 for both.
		String thaEnd = (String)d.get(ORA_FINE_TAH_KEY);
		if(thaEnd!=null){
			String h = thaEnd.substring(0, 2);
			String m = thaEnd.substring(2, 4);
			this.thaEndHour=Integer.parseInt(h);
			this.thaEndMin=Integer.parseInt(m);
		}else{
			this.thaEndHour=-1;
			this.thaEndMin=-1;
		}
		
		
	}

	public String getMarketId() {
		return marketId;
	}

	public String getStockType() {
		return stockType;
	}


	public Number getMinPrice() {
		return minPrice;
	}


	public Number getMaxPrice() {
		return maxPrice;
	}


	public BigDecimal getTick() {
		return tick;
	}



	public int getThaInitHour() {
		return thaInitHour;
	}



	public int getThaInitMin() {
		return thaInitMin;
	}



	public int getThaEndHour() {
		return thaEndHour;
	}



	public int getThaEndMin() {
		return thaEndMin;
	}




	public String getPriceformatCode() {
		return priceformatCode;
	}




	public String getKey() {
		return key;
	}

	/**
	 * Fields are joined with " - ". Times print without zero padding, so 0905 shows as 9:5, and
	 * missing times show as -1:-1.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("priceformatCode" + " = "+ this.priceformatCode + " - ");
        sb.append("marketId" + " = "+ this.marketId + " - ");
        sb.append("stockType" + " = "+ this.stockType + " - ");
        sb.append("minPrice" + " = "+ this.minPrice + " - ");
        sb.append("maxPrice" + " = "+ this.maxPrice + " - ");
        sb.append("tick" + " = "+ this.tick + " - ");
        sb.append("thaInit" + " = "+ this.thaInitHour + ":" + this.thaInitMin + " - ");
        sb.append("thaEnd" + " = "+ this.thaEndHour + ":" + this.thaEndMin);
		return sb.toString();
	}

	public boolean isUseDynamicTick() {
		return useDynamicTick;
	}
	
	
	


}
