// Stand-in for the bank's Oracle database: the row beans of the relational views of StockAnagAgent and
// RankingAgent (atg.rview stand-in, beanClass=bankdb.MarketViews$<Name>). Property names are the ones the agents
// and the homes read from each row (RelationalViewUtil names them after the getters); all values are Strings.
package bankdb;

public final class MarketViews {

	private MarketViews() {
	}

	/** V_STOCK_INFO: the instrument id, symbol, RIC and RTK code (stockAnagRelationalViewName, instrumentIdRelationalViewName). */
	public static class StockInfo {
		private String instrumentId, symbol, ric, codRtk;

		public String getInstrumentId() { return instrumentId; }
		public void setInstrumentId(String p) { instrumentId = p; }

		public String getSymbol() { return symbol; }
		public void setSymbol(String p) { symbol = p; }

		public String getRic() { return ric; }
		public void setRic(String p) { ric = p; }

		public String getCodRtk() { return codRtk; }
		public void setCodRtk(String p) { codRtk = p; }
	}

	/** the id/description lists (issuers, underlyings, places, instrument types, ranking groups). */
	public static class IdDescription {
		private String id, description;

		public String getId() { return id; }
		public void setId(String p) { id = p; }

		public String getDescription() { return description; }
		public void setDescription(String p) { description = p; }
	}

	/** MarketsRVW. */
	public static class Market {
		private String id, description, flag;

		public String getId() { return id; }
		public void setId(String p) { id = p; }

		public String getDescription() { return description; }
		public void setDescription(String p) { description = p; }

		public String getFlag() { return flag; }
		public void setFlag(String p) { flag = p; }
	}

	/** OptUnderlyingsRVW. */
	public static class OptUnderlying {
		private String id, description, market;

		public String getId() { return id; }
		public void setId(String p) { id = p; }

		public String getDescription() { return description; }
		public void setDescription(String p) { description = p; }

		public String getMarket() { return market; }
		public void setMarket(String p) { market = p; }
	}

	/** the market lists of one column (MarketsDelayRVW, MarketsScalperRVW, MarketsSCashRVW, MarketsSFutureRVW). */
	public static class IdMarket {
		private String id_market;

		public String getId_market() { return id_market; }
		public void setId_market(String p) { id_market = p; }
	}

	/** V_MARKETS_GMT (marketsGmtWName). */
	public static class MarketsGmt {
		private String marketId, deltaGmt;

		public String getMarketId() { return marketId; }
		public void setMarketId(String p) { marketId = p; }

		public String getDeltaGmt() { return deltaGmt; }
		public void setDeltaGmt(String p) { deltaGmt = p; }
	}

	/** V_MARKETS_TIMES (marketsTimeRWName). */
	public static class MarketsTimes {
		private String marketId, segmentId, openTime, closeTime, openTimeIta, closeTimeIta, deltaGmt;

		public String getMarketId() { return marketId; }
		public void setMarketId(String p) { marketId = p; }

		public String getSegmentId() { return segmentId; }
		public void setSegmentId(String p) { segmentId = p; }

		public String getOpenTime() { return openTime; }
		public void setOpenTime(String p) { openTime = p; }

		public String getCloseTime() { return closeTime; }
		public void setCloseTime(String p) { closeTime = p; }

		public String getOpenTimeIta() { return openTimeIta; }
		public void setOpenTimeIta(String p) { openTimeIta = p; }

		public String getCloseTimeIta() { return closeTimeIta; }
		public void setCloseTimeIta(String p) { closeTimeIta = p; }

		public String getDeltaGmt() { return deltaGmt; }
		public void setDeltaGmt(String p) { deltaGmt = p; }
	}

	/** V_TICK_DECODE and V_TICK_DECODE_MIFID (decodeTickRWName, decodeTickMifidRWName). */
	public static class DecodeTick {
		private String id_market, stock_type, prc_min, prc_max, tick, priceformatcode;

		public String getId_market() { return id_market; }
		public void setId_market(String p) { id_market = p; }

		public String getStock_type() { return stock_type; }
		public void setStock_type(String p) { stock_type = p; }

		public String getPrc_min() { return prc_min; }
		public void setPrc_min(String p) { prc_min = p; }

		public String getPrc_max() { return prc_max; }
		public void setPrc_max(String p) { prc_max = p; }

		public String getTick() { return tick; }
		public void setTick(String p) { tick = p; }

		public String getPriceformatcode() { return priceformatcode; }
		public void setPriceformatcode(String p) { priceformatcode = p; }
	}

	/** TB_ECCEZIONE_TICK (exceptionTickRWName). */
	public static class TickException {
		private String id_market, stock_type, desc_segmento, stock_type_exc;

		public String getId_market() { return id_market; }
		public void setId_market(String p) { id_market = p; }

		public String getStock_type() { return stock_type; }
		public void setStock_type(String p) { stock_type = p; }

		public String getDesc_segmento() { return desc_segmento; }
		public void setDesc_segmento(String p) { desc_segmento = p; }

		public String getStock_type_exc() { return stock_type_exc; }
		public void setStock_type_exc(String p) { stock_type_exc = p; }
	}

	/** MarginiPanieriRVW. */
	public static class MarginiPanieri {
		private String leva, margine;

		public String getLeva() { return leva; }
		public void setLeva(String p) { leva = p; }

		public String getMargine() { return margine; }
		public void setMargine(String p) { margine = p; }
	}

	/** V_DECODE_BEST_WORST, the statistics tree (decodeBestWorstRWName). */
	public static class DecodeBestWorst {
		private String statisticId, indexRef, relatedId, keyNode, node, keySubnode, subnode, keyLeaf, leaf, filter, flagBestWorst, categoryParent, marketId;

		public String getStatisticId() { return statisticId; }
		public void setStatisticId(String p) { statisticId = p; }

		public String getIndexRef() { return indexRef; }
		public void setIndexRef(String p) { indexRef = p; }

		public String getRelatedId() { return relatedId; }
		public void setRelatedId(String p) { relatedId = p; }

		public String getKeyNode() { return keyNode; }
		public void setKeyNode(String p) { keyNode = p; }

		public String getNode() { return node; }
		public void setNode(String p) { node = p; }

		public String getKeySubnode() { return keySubnode; }
		public void setKeySubnode(String p) { keySubnode = p; }

		public String getSubnode() { return subnode; }
		public void setSubnode(String p) { subnode = p; }

		public String getKeyLeaf() { return keyLeaf; }
		public void setKeyLeaf(String p) { keyLeaf = p; }

		public String getLeaf() { return leaf; }
		public void setLeaf(String p) { leaf = p; }

		public String getFilter() { return filter; }
		public void setFilter(String p) { filter = p; }

		public String getFlagBestWorst() { return flagBestWorst; }
		public void setFlagBestWorst(String p) { flagBestWorst = p; }

		public String getCategoryParent() { return categoryParent; }
		public void setCategoryParent(String p) { categoryParent = p; }

		public String getMarketId() { return marketId; }
		public void setMarketId(String p) { marketId = p; }
	}

	/** V_SEGMENT_SECTOR_PHASE, the market phases (segmentSectorPhaseName). */
	public static class SegmentSectorPhase {
		private String segment, sector, phase, phaseDescr, startTime, endTime;

		public String getSegment() { return segment; }
		public void setSegment(String p) { segment = p; }

		public String getSector() { return sector; }
		public void setSector(String p) { sector = p; }

		public String getPhase() { return phase; }
		public void setPhase(String p) { phase = p; }

		public String getPhaseDescr() { return phaseDescr; }
		public void setPhaseDescr(String p) { phaseDescr = p; }

		public String getStartTime() { return startTime; }
		public void setStartTime(String p) { startTime = p; }

		public String getEndTime() { return endTime; }
		public void setEndTime(String p) { endTime = p; }
	}
}
