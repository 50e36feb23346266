/*
 * Extends TsCalcHome to read condition results and reload pending alarms. The constructor sets the
 * pool count and this instance's zero-based pool index from the system properties "poolCount" and
 * "poolZeroBasedIndex". Integer.parseInt throws if either property is missing or not a number.
 * getAdHocResult scans the text form of a condition-group state for the value of the "adHocResult"
 * property. reloadPendingAllarms fetches pending alarm rows from tsCalcAgent, keeps the orders
 * that belong to this pool, and registers each one with tsCalcManager as a monitor.
 */
package it.milevo.app.tradingsystem.server.city;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Date;
import java.util.Dictionary;

public class AlCalcHome extends TsCalcHome{

	public AlCalcHome(){
		super();
		setPoolCount(Integer.parseInt(System.getProperty("poolCount")));
		setPoolZeroBasedIndex(Integer.parseInt(System.getProperty("poolZeroBasedIndex")));
	}


	/**
	 * Estrae il valore della property "adHocResult" dallo stato delle condizioni.
	 * Ritorna "#ERROR#" in caso di errore.
	 */
	@Override
	public String getAdHocResult(String refId, String monitorType,Object tsCalcGroupOfConditionsState) {
		try {
			// Any Throwable from the parser is logged and becomes "#ERROR#". A null result
			// therefore always means that no value was found, never that parsing failed.
			return getAdHocResult_0(refId, monitorType, tsCalcGroupOfConditionsState);
		} catch (Throwable t) {
			LoggingService.getDefaultLogger().logError(this, t);
			return "#ERROR#";    
		}
	}

	/**
	 * Works on plain string positions, not an XML parser. Only monitor type "1" is parsed; every
	 * other type returns null.
	 */
	public String getAdHocResult_0(String refId, String monitorType,Object tsCalcGroupOfConditionsState) {

		if (tsCalcGroupOfConditionsState != null){
			if ((monitorType == "1") || (monitorType != null && monitorType.equals("1"))){
				String reducedTsCalcGroupOfConditionsState = tsCalcGroupOfConditionsState.toString();
				int pos = reducedTsCalcGroupOfConditionsState.indexOf("\"adHocResult\"");  


				// In main's sample, pos lands on "adHocResult" inside the property tag. The next
				// ">" is the "/>" that closes that same tag, and " value=" comes before it, so the
				// match is kept.
				if (pos > 0){

					// il valore deve stare nello stesso tag della property
					int posC = reducedTsCalcGroupOfConditionsState.indexOf(">", pos);
					int posV = reducedTsCalcGroupOfConditionsState.indexOf(" value=", pos);
					if (posV < 0)posV = reducedTsCalcGroupOfConditionsState.indexOf(" value ", pos);
					pos = posV;
					// If the first " value=" or " value " comes after the tag's closing ">", it
					// belongs to a later tag, so the lookup fails.
					if (posC > 0 && pos > posC)pos = -1;


				}


				int pos1;
				// Takes the text between the first quote after " value" and the next quote. For
				// the sample this gives
				// "[instId:24157][date:1112944237000][price:7.42][vol:1400]", because the space
				// after "value=" is skipped.
				if ((pos > 0) &&
						(pos = reducedTsCalcGroupOfConditionsState.indexOf("\"",pos)) > 0 &&
						(pos1 = reducedTsCalcGroupOfConditionsState.indexOf("\"",pos+1)) > 0){
					return reducedTsCalcGroupOfConditionsState.substring(pos + 1, pos1);
				}
			}            
		}    
		return null;
	}


	/**
	 * When onReloadPendingKillAllOwnedMonitors is set, owned monitors are killed before the
	 * pending rows are read again. Each row then goes to addOrReplaceTsCalcMonitor. A failure on
	 * one row is logged and the loop moves on to the next row.
	 */
	@Override
	public void reloadPendingAllarms()throws IWException{
		if (onReloadPendingKillAllOwnedMonitors)killAllOwnedMonitors();
		Dictionary[] allarms = tsCalcAgent.retreivePendingAllarms();
		// In one-event-only mode each reloaded monitor gets a max count of 1. Otherwise it gets
		// -1.
		int maxCount = isOneEventOnly()?1:-1;
		if (allarms == null || allarms.length == 0){
		}
		else{

			internalLogInfo("Starting initialization of [" + allarms.length + "] pending conditions");
			for (int i = 0; i < allarms.length; i++){
				String orderId =   null;

				try {


					Object dummy = allarms[i].get("ID_ORDER");
					if (dummy == null){
						internalLogError("Invalid Order Id [NULL]");
						continue;
					}
					else{
						orderId = dummy.toString();
						// con piu' pool, ciascuno carica solo i propri ordini
						if (getPoolCount() > 1 && getPoolZeroBasedIndex() >= 0){
							try{
								int number = Integer.parseInt(orderId);
								// Example: poolCount 3 and index 1. Order 7 gives 7 % 3 = 1 and is
								// loaded; order 8 gives 2 and is skipped.
								if ((number %  getPoolCount()) != getPoolZeroBasedIndex()){
									if (isLoggingDebug())internalLogDebug("RefId not valid for this pool: " + orderId);
									continue;
								}
							} catch (Exception tips){
								// A non-numeric order id is only warned about and still loaded, so
								// every pool loads it.
								internalLogWarning("RefIf is not a valid number: " + orderId);
							}
						}
					}
					dummy = allarms[i].get("VSO");
					Date vso = this.getDateFromDummy(dummy);
					dummy = allarms[i].get("VDO");
					Date vdo = this.getDateFromDummy(dummy);    //startingpoint

					// le due stringozze particolari
					String info = unzipIfNecessary((String)allarms[i].get("INFO"));
					// The casts throw ClassCastException if INFO or RESULT is not a String. The
					// generic catch logs it and skips that row.
					String result    = unzipIfNecessary((String)allarms[i].get("RESULT"));

					// VDO goes in the starting-point position, ahead of VSO.
					tsCalcManager.addOrReplaceTsCalcMonitor(
							this,
							orderId,
							"ENQ COND [2]",
							null,    // NoDescription
							info,
							result,
							vdo,
							vso,
							maxCount);
				}catch (IWException iwe){
					internalLogError("ByPassing Allarm: " + orderId);
				} catch (Exception e) {
					internalLogError(e);
				}
			}
			internalLogInfo("[" + allarms.length + "] pending conditions initialized");
		}
	}


	/**
	 * Runs the extraction on a sample state and prints the extracted value.
	 */
	public static void main(String[] args){
		AlCalcHome ach = new AlCalcHome();
		String  id = "aaa";
		String monitorType = "1";
		String result = "<xml><ConditionGroupState value=\"true\" type=\"AND\" trueOnceTrueAlways=\"false\"><ConditionState value=\"true\" class=\"it.milevo.app.tradingsystem.conditions.FixedStopCondition\" trueOnceTrueAlways=\"true\"><property name=\"adHocResult\" value= \"[instId:24157][date:1112944237000][price:7.42][vol:1400]\"/></ConditionState><ConditionState value=\"true\" class=\"it.milevo.app.tradingsystem.conditions.DynamicStopCondition\" trueOnceTrueAlways=\"true\"><property name=\"lastTrueInfos\" value=\"[instId:24157][date:1112945146000][price:7.43][vol:30000]\"/><field name=\"maxMinVolume\" value=\"5000\"/><field name=\"maxMinPrice\" value=\"7.44\"/><field name=\"maxMinTime\" value=\"1112945051000\"/></ConditionState></ConditionGroupState></xml>";
		System.out.println(ach.getAdHocResult(id, monitorType, result));

	}

}
