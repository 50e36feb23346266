/*
 * Maps one row of the V_STOCK_INFO table to a JPA entity keyed by instrumentId, holding
 * descriptive strings for an instrument plus a closing price. The named queries on the class each
 * filter on one column through the single parameter param0, and findAll returns every row.
 * Equality and hashing cover all twelve columns, not just the key. Two copies of the same row
 * therefore compare unequal once any column differs, for example after a setter changes name on
 * one of them.
 */
package it.milevo.model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Query names and filtered columns differ: byRic filters on symbol and bySymbol on uppShortName.
 * byCodeRtk and byIsinCode can return several rows, sorted by uppShortName (and then name for the
 * isincode lookup). searchBySymbol is a case-insensitive prefix match: param0 "ab" becomes
 * UPPER('ab%'), which matches an uppShortName of "ABX1" but not "XAB". A '%' or '_' inside param0
 * acts as a LIKE wildcard.
 */
@NamedQueries({@NamedQuery(name="VStockInfo.byInstrumentId", query="from VStockInfo v where v.instrumentId = :param0"),
			   @NamedQuery(name="VStockInfo.bySymbol", query="from VStockInfo v where v.uppShortName = :param0"),		   
			   @NamedQuery(name="VStockInfo.byRic", query="from VStockInfo v where v.symbol = :param0"),
			   @NamedQuery(name="VStockInfo.byCodeRtk", query="from VStockInfo v where v.codRtk = :param0 order by v.uppShortName"),
			   @NamedQuery(name="VStockInfo.byIsinCode", query="from VStockInfo v where v.isincode = :param0 order by v.uppShortName,v.name"),
               @NamedQuery(name="VStockInfo.searchBySymbol", query="from VStockInfo v where UPPER(v.uppShortName) like UPPER(CONCAT(:param0,'%')) order by v.uppShortName,v.name"),
		        @NamedQuery(name="VStockInfo.findAll", query="from VStockInfo")})
@Entity
@Table(name = "V_STOCK_INFO")
public class VStockInfo {

    // Primary key; equals and hashCode call methods on it without a null check, so it must be set
    // before an instance is compared or placed in a hash-based collection.
    @Id
    @Column(name = "INSTRUMENT_ID", nullable = false)
    private Long instrumentId;

    // The length values in these mappings are declared for the column only; the setters do not
    // check them.
    @Column(name = "SYMBOL",length=15)
    private String symbol;

    @Column(name = "UPP_SHORTNAME",length=15)
    private String uppShortName;

    @Column(name = "NAME", length=50)
    private String name;

    // BigDecimal.equals is scale-sensitive, so a price loaded as 10.5 and one set as 10.50 make
    // two otherwise identical instances unequal.
    @Column(name = "CLOSE_PRICE")
    private BigDecimal closePrice;

    @Column(name = "ALPHACODE",length=32)
    private String alphacode;

    @Column(name = "MARKET_ID",length=3)
    private String marketId;

    @Column(name = "ISINCODE",length=12)
    private String isincode;

    @Column(name = "STOCK_TYPE",length=2)
    private String stockType;

    @Column(name = "STOCK_SUBTYPE",length=2)
    private String stockSubtype;

    @Column(name = "OUT_OF_MARKET",length=1)
    private String outOfMarket;

    @Column(name = "COD_RTK",length=40)
    private String codRtk;

    // JPA uses this no-argument constructor to create instances when it loads rows.
    public VStockInfo() {
    }

    // Stores every argument in the matching field, in field declaration order, with no validation
    // or null checks.
    public VStockInfo(Long instrumentId, String symbol, String uppShortName, String name, BigDecimal closePrice,
                      String alphacode, String marketId, String isincode, String stockType, String stockSubtype,
                      String outOfMarket, String codRtk) {
        this.instrumentId = instrumentId;
        this.symbol = symbol;
        this.uppShortName = uppShortName;
        this.name = name;
        this.closePrice = closePrice;
        this.alphacode = alphacode;
        this.marketId = marketId;
        this.isincode = isincode;
        this.stockType = stockType;
        this.stockSubtype = stockSubtype;
        this.outOfMarket = outOfMarket;
        this.codRtk = codRtk;
    }

    public Long getInstrumentId() {
        return instrumentId;
    }

    public void setInstrumentId(Long instrumentId) {
        this.instrumentId = instrumentId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getUppShortName() {
        return uppShortName;
    }

    public void setUppShortName(String uppShortName) {
        this.uppShortName = uppShortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(BigDecimal closePrice) {
        this.closePrice = closePrice;
    }

    public String getAlphacode() {
        return alphacode;
    }

    public void setAlphacode(String alphacode) {
        this.alphacode = alphacode;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public String getIsincode() {
        return isincode;
    }

    public void setIsincode(String isincode) {
        this.isincode = isincode;
    }

    public String getStockType() {
        return stockType;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public String getStockSubtype() {
        return stockSubtype;
    }

    public void setStockSubtype(String stockSubtype) {
        this.stockSubtype = stockSubtype;
    }

    public String getOutOfMarket() {
        return outOfMarket;
    }

    public void setOutOfMarket(String outOfMarket) {
        this.outOfMarket = outOfMarket;
    }

    public String getCodRtk() {
        return codRtk;
    }

    public void setCodRtk(String codRtk) {
        this.codRtk = codRtk;
    }

    // Checks the key first, then each remaining column in declaration order, returning at the
    // first mismatch; a null field matches only a null field.
    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        if( !(o instanceof VStockInfo) ) return false;

        VStockInfo that = (VStockInfo)o;

        if(!instrumentId.equals(that.instrumentId)) return false;
        if(symbol !=null ? !symbol.equals(that.symbol) : that.symbol != null) return false;
        if(uppShortName !=null ? !uppShortName.equals(that.uppShortName) : that.uppShortName != null) return false;
        if(name !=null ? !name.equals(that.name) : that.name != null) return false;
        if(closePrice !=null ? !closePrice.equals(that.closePrice) : that.closePrice != null) return false;
        if(alphacode !=null ? !alphacode.equals(that.alphacode) : that.alphacode != null) return false;
        if(marketId !=null ? !marketId.equals(that.marketId) : that.marketId != null) return false;
        if(isincode !=null ? !isincode.equals(that.isincode) : that.isincode != null) return false;
        if(stockType !=null ? !stockType.equals(that.stockType) : that.stockType != null) return false;
        if(stockSubtype !=null ? !stockSubtype.equals(that.stockSubtype) : that.stockSubtype != null) return false;
        if(outOfMarket !=null ? !outOfMarket.equals(that.outOfMarket) : that.outOfMarket != null) return false;
        if(codRtk !=null ? !codRtk.equals(that.codRtk) : that.codRtk != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, in the same order, with multiplier 31 and 0 for
        // null, so equal instances hash alike. Example: instrumentId 5 (Long hash 5) with a null
        // symbol gives 5*31 + 0 = 155 after the second step. Later steps overflow int and wrap
        // around.
        int result = instrumentId.hashCode();
        result = 31*result + (symbol !=null ? symbol.hashCode() : 0);
        result = 31*result + (uppShortName !=null ? uppShortName.hashCode() : 0);
        result = 31*result + (name !=null ? name.hashCode() : 0);
        result = 31*result + (closePrice !=null ? closePrice.hashCode() : 0);
        result = 31*result + (alphacode !=null ? alphacode.hashCode() : 0);
        result = 31*result + (marketId !=null ? marketId.hashCode() : 0);
        result = 31*result + (isincode !=null ? isincode.hashCode() : 0);
        result = 31*result + (stockType !=null ? stockType.hashCode() : 0);
        result = 31*result + (stockSubtype !=null ? stockSubtype.hashCode() : 0);
        result = 31*result + (outOfMarket !=null ? outOfMarket.hashCode() : 0);
        result = 31*result + (codRtk !=null ? codRtk.hashCode() : 0);
        return result;
    }
}
