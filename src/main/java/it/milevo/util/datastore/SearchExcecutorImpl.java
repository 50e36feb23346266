/*
 * Runs column-match searches over a live cache and a time cache. Only the name
 * SEARCH_INTO_TIME_CAHCE_BY_COLUMNS is handled, and other names return null. Each array parameter
 * {columnName, value} becomes a mask entry (column index, value). A row matches if any mask
 * entry's column equals its value. Live rows are scanned first, and time-cache rows whose keys
 * were already matched live are skipped.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

public class SearchExcecutorImpl implements SearchExcecutor {

	  public static String SEARCH_INTO_TIME_CAHCE_BY_COLUMNS = "SEARCH_INTO_TIME_CAHCE_BY_COLUMNS";

	  public Object[][] search (String searchName,
			  					Object[] searchParams,
			  					Dictionary liveCache,
			  					Dictionary timeCache,
			  					TableMetaData tableMetaData)
	  {
		  Object[][] result=null;
		  if (LoggingService.getDefaultLogger().isLoggingDebug())
			  LoggingService.getDefaultLogger().logDebug(this,
				  " search searchName = "+searchName+" searchParams = "+DataTools.arrayToString(searchParams));
		  if (handleSearchType(searchName))
		  {
			  Object[][] mask=null;
			  // Example: params {{"price", 10}, "x"} give mask[0] = (index of "price", 10), while
			  // mask[1] stays {null, null}, which the comparison then ignores.
			  mask = new Object[searchParams.length][2];
			  for(int i=0;i<searchParams.length;i++)
			  {
				  if(searchParams[i].getClass().isArray())
				  {
					  Object[]array=(Object[])searchParams[i];
					  int index=tableMetaData.getColumnIndex(array[0].toString());
					  mask[i][0]=new Integer(index);
					  mask[i][1]=array[1];
				  }
			  }

			  if (LoggingService.getDefaultLogger().isLoggingDebug())
				  LoggingService.getDefaultLogger().logDebug(this," search keysMask = "+mask);
			  Object[] values=null;
			  Vector vect= new Vector();
			  InternalDataRow iRow=null;
			  Vector keysFound= new Vector();
			  Enumeration e=null;
			  if (liveCache!=null)
			  {
				  for (e = liveCache.keys (); e.hasMoreElements (); )
				  {
					  Object k=e.nextElement ();
					  iRow=(InternalDataRow) liveCache.get(k);
					  values=iRow.getRowValues();
					  if (compareMaskToValues(mask,values))
					  {
						   vect.add(values);
						   keysFound.add(k);
					  }
				  }
			  }
			  if (timeCache!=null)
			  {
				  // rows already found in the live cache are skipped
				  for (e=timeCache.keys (); e.hasMoreElements (); )
				  {
					  Object k=e.nextElement ();
					  // keysFound only holds live keys that matched, so a time-cache row whose
					  // live twin did not match is still tested.
					  if(!keysFound.contains(k))
					  {

						  iRow=(InternalDataRow) timeCache.get(k);
						  if (iRow!=null)
						  {
							  values=iRow.getRowValues();
							  if (values!=null)
							  {
								  if (compareMaskToValues(mask,values))
								  {
									   vect.add(values);
								  }
							  }
						  }
					  }
				  }
			  }

				// For a handled name with no matches, the result is an empty array, not null.
				result =new Object[vect.size()][];
				for(int i=0;i<vect.size();i++)
				{
					result[i]=(Object[])vect.elementAt(i);
				}
				if (LoggingService.getDefaultLogger().isLoggingDebug())
					LoggingService.getDefaultLogger()
					.logDebug(this," search found "+result.length+" keys =  "+DataTools.arrayToString(result));
		  }
		  return result;
	  }




	  public boolean handleSearchType(String searchType)
	  {
		  if (LoggingService.getDefaultLogger().isLoggingDebug())
			  LoggingService.getDefaultLogger().logDebug(this,
				  " handleSearchType searchType = "+searchType+" ishandled =  "+(searchType!=null && searchType.equals(SEARCH_INTO_TIME_CAHCE_BY_COLUMNS)));
		  return (searchType!=null && searchType.equals(SEARCH_INTO_TIME_CAHCE_BY_COLUMNS));
	  }

	  private boolean compareMaskToValues(Object[][] mask,Object[] values)
	  {
		  boolean equal=false;
		  int i=0;
		  int index=0;

		  // The loop stops at the first matching entry, so the entries combine as OR: with mask
		  // (2,"A"),(5,"B") and values[2]="Z", values[5]="B", the row matches.
		  while(!equal && i<mask.length)
		  {
			  // An entry without an index is mapped to values.length, which the range check below
			  // then rejects.
			  index=(mask[i][0]!=null)?((Integer)(mask[i][0])).intValue():values.length;

			  // Null cells and indexes past the end of the row never match.
			  if (index<values.length &&  values[index]!=null)
			  {
				  equal=values[index].equals(mask[i][1]);
			  }
			  i++;
		  }

		  return equal;
	  }
}
