/*
 * Serves ranking lists kept in the RANKING data table. Reads, subscriptions and unsubscriptions
 * all build the same three-part filter key, in the order group id, ranking type, field id, so a
 * listener subscribed with one triple has to be removed with the identical triple. The list of
 * ranking groups comes from the RankingAgent and is then kept. The ranking depth is read from the
 * table metadata.
 */
package it.milevo.app.redux.application.city;

import it.milevo.app.redux.application.agents.RankingAgent;
import it.milevo.app.redux.data.DataFormatI;
import it.milevo.app.redux.data.DataI;
import it.milevo.util.IWException;
import it.milevo.util.datastore.DataTable;
import it.milevo.util.datastore.DataTableListener;
import it.milevo.util.logging.LoggingService;

public class RankingHome extends HomesFoundations
{
	private static String RANKING_TABLE_NAME = "RANKING";
	public static final String RANKING_WORST_FLAG = "W";
	public static final String RANKING_BEST_FLAG = "B";

	public static final String RANKING_TYPE_VOLUME = "1";
	public static final String RANKING_TYPE_PERC_VAR = "2";
	public static final String RANKING_TYPE_COUNTERVALUE = "3";

	private DataTable rankingDataTable;

	String [][] rankingGroupsList;

	public RankingHome(CityHall  cityHall)
	{
		super(cityHall);
	}
	/**
	 * Kept after the first non-null answer from the agent; a null answer is not kept, so the next
	 * call asks the agent again.
	 */
	public String [][] getRankingGroupsList() throws IWException
	{
		if (rankingGroupsList != null)
			return rankingGroupsList;
		else
		return rankingGroupsList = getRankingAgent().getRankingGroupsList();
	}
	public void subscribeRanking(String rankingGroupId, String rankingType, String rankingFieldId, DataTableListener dl) throws IWException
	{
		Object [] objFilter = ((Object [])(new Object []{rankingGroupId, rankingType, rankingFieldId}));
		getRankingDataTable().subscribeFilter(objFilter, dl);
	}
	public void unsubscribeRanking (String rankingGroupId, String rankingType, String rankingFieldId, DataTableListener dl) throws IWException
	{
		Object [] objFilter = ((Object [])(new Object []{rankingGroupId, rankingType, rankingFieldId}));
		getRankingDataTable().unsubscribeFilter(objFilter, dl);
	}
	public Object [][] retreiveRanking(String rankingGroupId, String rankingType, String rankingFieldId) throws IWException
	{
		Object [] objFilter = ((Object [])(new Object []{rankingGroupId, rankingType, rankingFieldId}));
		return getRankingDataTable().filter(objFilter);
	}
	/**
	 * Uses the same filter as the array form, then converts the rows through the ranking table's
	 * layout into DataI objects.
	 */
	public DataI [] retreiveRanking(String rankingGroupId, String rankingType, String rankingFieldId, DataFormatI dataFormat) throws IWException
	{
		DataI [] dataArr = null;
		Object [][] res = retreiveRanking(rankingGroupId, rankingType, rankingFieldId);
		dataArr = convertToDataIArray(dataFormat, getRankingDataTable(), res);
		return dataArr;
	}
	// Reads the RANKING_DEPTH attribute of the table metadata; -1 if missing or invalid
	public int getRankingDepth()
	{
		Object rd;
		try
		{
			rd = getRankingDataTable().getTableMetaData().getAttribute("RANKING_DEPTH");
		}
		catch (IWException iwe)
		{
			if (LoggingService.getDefaultLogger().isLoggingError())
				LoggingService.getDefaultLogger().logError(this, iwe);
			return -1;
		}
		if (rd == null)
			return -1;
		// An Integer attribute is returned directly; anything else is parsed from its text, so the
		// string "10" gives 10, while "ten" is logged and gives -1.
		if (rd instanceof Integer)
			return ((Integer)rd).intValue();
		try
		{
			return Integer.parseInt(rd.toString());
		}
		catch (Exception e)
		{
			if (LoggingService.getDefaultLogger().isLoggingError())
				LoggingService.getDefaultLogger().logError(this, e);
			return -1;
		}
	}
	/**
	 * Loaded lazily from the city hall's data store; a null result is not kept, so the next call
	 * tries the store again.
	 */
	public DataTable getRankingDataTable() throws IWException
	{
		if (rankingDataTable == null)
		{
			rankingDataTable = cityHall.dataStore.getDataTable(RANKING_TABLE_NAME);
		}
		return rankingDataTable;
	}
	private RankingAgent getRankingAgent()
	{
		return cityHall.agentsCarrier.getAgentsMap().getRankingAgent();
	}
}
