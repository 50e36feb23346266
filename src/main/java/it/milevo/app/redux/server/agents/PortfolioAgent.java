/*
 * Runs portfolio queries and simulated-portfolio updates as database stored procedures, and
 * converts their output parameters into Java arrays and dictionaries. Most operations come in two
 * overloads. The typed one checks required arguments and packs them into an Object[] in the
 * procedure's input order. The Object[] one looks up the procedure name in getProcedureMap(),
 * calls executeProcedure, and reads the results by slot position. Three configurable fields are
 * shared across calls: arrayDescriptorString (only getPositionsInfo uses it), maxNumOfARRAYRows
 * (row-count ceiling for the search and rollover results) and girtit_qty_error (the error code
 * that giroTitoli treats as a quantity answer).
 */
package it.milevo.app.redux.server.agents;

import it.milevo.app.redux.server.util.ServerUtil;
import it.milevo.dynamo.service.MilevoLog;
import it.milevo.util.IWException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import oracle.sql.ARRAY;

public class PortfolioAgent extends BaseAgent {
    
    

    //properties of the agent
    private final String SEARCHPORTFOLIOIDPROCEDUREKEY="SEARCHPORTFOLIOID";
    /**
     * Each key is looked up in getProcedureMap(), and the mapped String is the procedure name
     * passed to executeProcedure. Each key must therefore be present in the configured map for its
     * operation to resolve a procedure.
     */
    private final String PORTFOLIOPROCEDUREDKEY="PORTFOLIO";
    private final String DERIVATIVEFIFOKEY="DERIVATIVEFIFO";
    private final String DERIVATIVEDISPOKEY="DERIVATIVEDISPO";
    private final String PORTFOLIOROLLOVERKEY="PORTFOLIOROLLOVER";
    private final String PARAMETRISWAPKEY="PARAMETRISWAP";
    private final String SINGLESIMPORTFOLIOKEY="SINGLESIMPORTFOLIO";
    private final String RETIVESIMPORTFOLIOSKEY="RETIVESIMPORTFOLIOS";
    private final String CREATESIMPORTFOLIOKEY="CREATESIMPORTFOLIO";
    private final String UPDATESIMPORTFOLIOKEY="UPDATESIMPORTFOLIO";
    private final String REMOVEFROMSIMPORTFOLIOKEY="REMOVEFROMSIMPORTFOLIO";
    private final String REMOVESIMPORTFOLIOKEY="REMOVESIMPORTFOLIO";
    private final String GIROTITOLIKEY="GIROTITOLI";
    private final String GIROTITOLISTCKEY="GIROTITOLISTC";
    /**
     * Type descriptor passed to createArrayParameter when getPositionsInfo turns its key values
     * into an Oracle ARRAY. It must be set before that method is called.
     */
    private String arrayDescriptorString;
    /**
     * Error code that giroTitoli compares against the procedure's returned code. On a match, the
     * error description is read as an available quantity instead of raising an exception.
     */
    private long girtit_qty_error=666138;

    
    
    /**
     * Configuration setter with no validation; a descriptor that createArrayParameter cannot use
     * only shows up later, as an IWException from getPositionsInfo.
     */
    public void setArrayDescriptorString(String IN_arrayDescriptorString){
        this.arrayDescriptorString=IN_arrayDescriptorString;
    }

    public String getArrayDescriptorString(){
        return arrayDescriptorString;
    }
   
    
    /**
     * Ceiling on the row count that the search and rollover procedures report in output slot 0.
     * With the default of 32768, a count of 32768 passes and 32769 raises an IWException instead
     * of returning rows.
     */
    private int maxNumOfARRAYRows=32768;
    
    

    /**
     * No validation: a zero or negative limit makes every positive row count exceed it.
     */
    public void setMaxNumOfARRAYRows(int IN_maxNum){
        this.maxNumOfARRAYRows=IN_maxNum;
    }

    public int getMaxNumOfARRAYRows(){
        return maxNumOfARRAYRows;
    }

    
    
    /**
     * Rejects a null customer or portfolio with code 111001 before any database call. It then
     * passes them in that order, which must match the procedure's input order.
     */
    public BigDecimal[] searchPositionsIds(String IN_customerId, String IN_portfolioId) throws IWException
    {
           String idm="PortfolioAgent.searchPositionsIds(String,String) - ";
           
           if (IN_customerId==null){
               throw new IWException(idm+"Param customerId is null",111001);   
           }
           
           if (IN_portfolioId==null){
               throw new IWException(idm+"Param portfolioId is null",111001);   
           }
           
       return this.searchPositionsIds(new String[] {IN_customerId,IN_portfolioId});
       
    }
    

    /**
     * Output slot 0 carries the row count and slot 1 the BigDecimal ids. No catch block surrounds
     * the call, so a ClassCastException from the slot casts reaches the caller unwrapped.
     */
    public BigDecimal[] searchPositionsIds(String[] IN_param) throws IWException
    {
           String idm="PortfolioAgent.searchPositionsIdsId(String[]) - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are "+ServerUtil.parseObject(IN_param));
           }
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(SEARCHPORTFOLIOIDPROCEDUREKEY),IN_param);
  
           // Runs before any output slot is read, so whatever it detects surfaces before the count
           // and id casts below.
           BaseAgent.checkProcedureError(outputParameters, this);

           // The count is checked before the ids are cast, so an oversized result fails with code
           // 111000 without touching slot 1.
           if (((Number)outputParameters[0]).intValue()>maxNumOfARRAYRows){
                   MilevoLog.logError(this,idm+"Number of rows ARRAY is upper than fixed limit");
                             throw new IWException(idm+"Number of rows ARRAY is upper than fixed limit",111000);
           }
           // A zero count yields null rather than an empty array, so callers must null-check.
           if (((Number)outputParameters[0]).intValue()==0){
               return null;
           } 
    
           return (BigDecimal[])outputParameters[1]; 
       
    }

    /**
     * Single-key convenience: wraps the key in a one-element array and returns getPositionsInfo's
     * result unchanged, including null.
     */
    public Object[] getPositionInfo(Number IN_keyValue) throws IWException
    {
           return getPositionsInfo(new Number[] {IN_keyValue});
       
    }

    /**
     * Sends all keys in one call as a single Oracle ARRAY parameter. IWExceptions are rethrown as
     * they are so their codes survive. Any other exception is logged and wrapped with code 111000
     * and the method prefix.
     */
    public Object[] getPositionsInfo(Number[] IN_keyValues) throws IWException
    {
           String idm="PortfolioAgent.getPositionsInfo(Number[]) - ";
                           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+ServerUtil.parseObject(IN_keyValues));
           }
           
           try{
               
               ARRAY arr=super.createArrayParameter(IN_keyValues, this.arrayDescriptorString);
               // A null ARRAY means the values could not be bound with the configured descriptor.
               // The message includes both the descriptor and the values so the failure can be
               // traced.
               if (arr==null){
                   MilevoLog.logError(this,idm+"Impossible to create a valid Array by ArrayDescriptorString "+this.arrayDescriptorString+" - params are "+ServerUtil.parseObject(IN_keyValues));
                   throw new IWException(idm+"Impossible to create a valid Array by ArrayDescriptorString "+this.arrayDescriptorString+" - params are "+ServerUtil.parseObject(IN_keyValues),111000);
               }
               
               Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(PORTFOLIOPROCEDUREDKEY),new Object[] {arr});  
               BaseAgent.checkProcedureError(outputParameters, this);
               // Unlike the search and rollover methods, no row-count limit is applied here; only
               // a null slot 1 short-circuits to null.
               if (outputParameters[1]==null)
                   return null;  
               return (Object[])outputParameters[1]; 
               
           } catch (IWException ex){
               throw(ex);
           } catch (Exception ex){
                MilevoLog.logError(this,ex);
                throw new IWException(idm+ex.getMessage(),111000,ex); 
           }
           
    }

    /**
     * instrument_id is parsed with Long.parseLong before the try block of the Object[] overload,
     * so a non-numeric id such as "12a" throws NumberFormatException straight to the caller. A
     * null id is passed as null. Inputs go in the order position, account, instrument, from, to.
     */
    public Dictionary[] getPositionsRollOver(Number position_id, String account_id, String instrument_id, Date from, Date to) throws IWException
    {
        Number idNum=(instrument_id!=null?new Long(Long.parseLong(instrument_id)):null);
       
        Timestamp tsFrom=super.convertDateToTimestamp(from);
        Timestamp tsTo=super.convertDateToTimestamp(to);
        
        return getPositionsRollOver(new Object[] {position_id, account_id,idNum,tsFrom,tsTo});
    }

    /**
     * Reads the row count from slot 0 and the Dictionary rows from slot 1. The IWException raised
     * for an oversized count is rethrown unchanged by the first catch, so it is not wrapped with
     * code 111000.
     */
    public Dictionary[] getPositionsRollOver(Object[] IN_param) throws IWException
    {
           String idm="PortfolioAgent.getPositionsRollOver(Object[]) - ";
           
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+ServerUtil.parseObject(IN_param));
           }
             
           
           try{

               Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(PORTFOLIOROLLOVERKEY),IN_param);  
               
               BaseAgent.checkProcedureError(outputParameters, this);
               
               if (((Number)outputParameters[0]).intValue()>maxNumOfARRAYRows){
                       MilevoLog.logError(this,"Number of rows ARRAY is upper than fixed limit");
                       throw new IWException("Number of rows ARRAY is upper than fixed limit");
               }
               
               // Both a zero count and a null slot 1 produce null, so callers see one "no rows"
               // value for either case.
               if (((Number)outputParameters[0]).intValue()==0)
                       return null;
                   
               if (outputParameters[1]==null)
                   return null;
               
               Dictionary[] result=(Dictionary[])outputParameters[1];
               
    
               return result;
               
           } catch (IWException ex){
               throw(ex);
           } catch (Exception ex){
                MilevoLog.logError(this,ex);
                throw new IWException(idm+ex.getMessage(),111000,ex); 
           }
    }

    /**
     * All three identifiers are mandatory; each null is logged and rejected with code 111001. They
     * are passed in the order customer, instrument, account.
     */
    public Dictionary[] getDerivativeFifo(String IN_customerId, String IN_instrumentId, String IN_accountId) throws IWException
    {
        String idm="PortfolioAgent.getDerivativeFifo(String,String) - ";
           
        if (isLoggingDebug())
        {
             MilevoLog.logDebug(this,idm+" params are customerId #"+IN_customerId+"# -instrumentId #"+IN_instrumentId+"# -accountId #"+IN_accountId+"#");
        }
        
        if (IN_customerId==null){
            MilevoLog.logError(this,idm+"customerId input values is null");
            throw new IWException(idm+"customerId input values is null",111001);              
        }
        
        if (IN_instrumentId==null){
            MilevoLog.logError(this,idm+"instrumentId input values is null");
            throw new IWException(idm+"instrumentId input values is null",111001);              
        }
        
        if (IN_accountId==null){
            MilevoLog.logError(this,idm+"accountId input values is null");
            throw new IWException(idm+"accountId input values is null",111001);              
        }
        
        return getDerivativeFifo(new Object[] {IN_customerId,IN_instrumentId,IN_accountId});
    }

    /**
     * FIFO rows come back in output slot 0; there is no row-count slot and no limit check for this
     * procedure.
     */
    public Dictionary[] getDerivativeFifo(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.getDerivativeFifo(Object[]) - ";
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(DERIVATIVEFIFOKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
           
           if (outputParameters[0]==null)
               return null;
               
           Dictionary[] result=(Dictionary[])outputParameters[0];
     
           return result;
       
    }

    /**
     * Customer and instrument are mandatory (111001). The instrument must also parse as a Long, so
     * "12a" fails with code 111000 before any database call.
     */
    public Dictionary getDerivativeDispo(String IN_customerId, String IN_instrumentId) throws IWException
    {
           String idm="PortfolioAgent.getDerivativeDispo(String,String) - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are customerId #"+IN_customerId+"# -instrumentId #"+IN_instrumentId+"#");
           }
        
           if (IN_customerId==null){
               MilevoLog.logError(this,idm+"customerId input values is null");
               throw new IWException(idm+"customerId input values is null",111001);              
           }
           
           if (IN_instrumentId==null){
               MilevoLog.logError(this,idm+"instrumentId input values is null");
               throw new IWException(idm+"instrumentId input values is null",111001);              
           }

           Long instrumentId=null;
           
           // validates that the instrument id is numeric
           try{
               // The parsed Long only serves this numeric check; the original string is what gets
               // passed to the procedure.
               instrumentId=new Long(IN_instrumentId);
           }catch(NumberFormatException ex){
               MilevoLog.logError(this,idm+"instrumentId "+IN_instrumentId+" is not a valid number "+ex.getMessage());
               throw new IWException(idm+"instrumentId "+IN_instrumentId+" is not a valid number "+ex.getMessage(),111000);              
           }
           
           return getDerivativeDispo(new Object[] {IN_customerId,IN_instrumentId});
    }

    /**
     * Reads three positional output slots into a Hashtable under fixed names. Hashtable rejects
     * null values, which is why each slot is tested first. The result is never null, but may be
     * empty when all three slots are null.
     */
    public Dictionary getDerivativeDispo(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.getDerivativeDispo(Object[]) - ";

           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(DERIVATIVEDISPOKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
           
           Dictionary result=new Hashtable();
           
           if (outputParameters[0]!=null)
               result.put("OUT_FIXED_MARGIN_PER_LOT",outputParameters[0]);
           
           if (outputParameters[1]!=null)
               result.put("OUT_MAX_LOT_BUY_ORDER",outputParameters[1]);
           
           if (outputParameters[2]!=null)
               result.put("OUT_MAX_LOT_SELL_ORDER",outputParameters[2]);
           
           return result;
       
    }

    /**
     * Takes no inputs; the swap-parameter rows come from output slot 0. Non-IWException failures
     * are wrapped with code 111000.
     */
    public Dictionary[] getParametriSwap() throws IWException
    {
           String idm="PortfolioAgent.getParametriSwap() - ";
           
           try{

               Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(PARAMETRISWAPKEY),new Object[] {});  
               
               BaseAgent.checkProcedureError(outputParameters, this);
               
               if (outputParameters[0]==null)
                   return null;
               
               Dictionary[] result=(Dictionary[])outputParameters[0];
               
    
               return result;
               
           } catch (IWException ex){
               throw(ex);
           } catch (Exception ex){
                MilevoLog.logError(this,ex);
                throw new IWException(idm+ex.getMessage(),111000,ex); 
           }
    }

    /**
     * Only the portfolio id is mandatory; a null instrument id is passed through to the procedure
     * as null.
     */
    public Dictionary[] retrieveSingleSimPortfolio(String IN_instrumentId, String IN_portfolioId) throws IWException
    {
           String idm="PortfolioAgent.retrieveSingleSimPortfolio(String,String) - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are instrument_id #"+IN_instrumentId+"# -portfolio_id #"+IN_portfolioId+"#");
           }
        
           if (IN_portfolioId==null){
               MilevoLog.logError(this,idm+"portfolio_id input values is null");
               throw new IWException(idm+"portfolio_id input values is null",111001);              
           }
           
           
           return retrieveSingleSimPortfolio(new Object[] {IN_instrumentId,IN_portfolioId});
    }

    /**
     * Rows are read from output slot 1; a null slot gives null.
     */
    public Dictionary[] retrieveSingleSimPortfolio(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.retrieveSingleSimPortfolio(Object[]) - ";
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(SINGLESIMPORTFOLIOKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
           
           if (outputParameters[1]==null)
               return null;
               
           Dictionary[] result=(Dictionary[])outputParameters[1];
     
           return result;       
    }

    /**
     * The customer id is the only input and must be non-null (111001).
     */
    public Dictionary[] retrieveSimPortfolies(String IN_custumerId) throws IWException
    {
           String idm="PortfolioAgent.retrieveSimPortfolies(String,String) - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are IN_custumerId #"+IN_custumerId+"#");
           }
        
           if (IN_custumerId==null){
               MilevoLog.logError(this,idm+"IN_custumerId input values is null");
               throw new IWException(idm+"IN_custumerId input values is null",111001);              
           }
                      
           return retrieveSimPortfolies(new Object[] {IN_custumerId});       
    }

    /**
     * Rows come from output slot 0; a null slot gives null.
     */
    public Dictionary[] retrieveSimPortfolies(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.retrieveSimPortfolies(Object[]) - ";
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(RETIVESIMPORTFOLIOSKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
           
           if (outputParameters[0]==null)
               return null;
               
           Dictionary[] result=(Dictionary[])outputParameters[0];
     
           return result;       
    }

    /**
     * Both customer id and portfolio name are required; the procedure is called with them in that
     * order.
     */
    public void createSimPortfolio(String IN_custumerId, String IN_pfName) throws IWException
    {
           String idm="PortfolioAgent.createSimPortfolio(String,String) - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are IN_custumerId #"+IN_custumerId+" IN_pfName = "+IN_pfName+"#");
           }
        
           if (IN_custumerId==null){
               MilevoLog.logError(this,idm+"IN_custumerId input values is null");
               throw new IWException(idm+"IN_custumerId input values is null",111001);              
           }
           if (IN_pfName==null){
               MilevoLog.logError(this,idm+"IN_pfName input values is null");
               throw new IWException(idm+"IN_pfName input values is null",111001);              
           }
           
           createSimPortfolio(new Object[] {IN_custumerId,IN_pfName});       
    }

    /**
     * The creation procedure's outputs are only passed to the error check; nothing is returned to
     * the caller.
     */
    public void createSimPortfolio(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.createSimPortfolio(Object[]) - ";
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(CREATESIMPORTFOLIOKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
               
    }

    /**
     * Only the portfolio id and search value are checked. Search type, quantity, pmc and action
     * type may be null and are passed to the procedure as they are, in this positional order.
     */
    public void updateSimPortfolio(String IN_searchType, String IN_searchValue, Number IN_qty, Number IN_pmc, String IN_portfolioId, String IN_actionType) throws IWException
    {
           String idm="PortfolioAgent.updateSimPortfolio - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are IN_searchType #"+IN_searchType+" IN_qty = "+IN_qty+" IN_pmc = "+IN_pmc+" IN_portfolioId = "+IN_portfolioId+" IN_actionType = "+IN_actionType+"#");
           }
        
           if (IN_portfolioId==null){
               MilevoLog.logError(this,idm+"IN_portfolioId input values is null");
               throw new IWException(idm+"IN_portfolioId input values is null",111001);              
           }
           if (IN_searchValue==null){
               MilevoLog.logError(this,idm+"IN_searchValue input values is null");
               throw new IWException(idm+"IN_searchValue input values is null",111001);              
           }
           
           updateSimPortfolio(new Object[] {IN_searchType, IN_searchValue, IN_qty, IN_pmc, IN_portfolioId, IN_actionType});       
    }

    /**
     * The update procedure's results go only through the error check; no output slot is read.
     */
    public void updateSimPortfolio(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.updateSimPortfolio(Object[]) - ";
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(UPDATESIMPORTFOLIOKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
               
    }

    /**
     * Instrument and portfolio ids are both required and are passed in that order.
     */
    public void removeFromSimPortfolio(String IN_instrumentId, String IN_portfolioId) throws IWException
    {
           String idm="PortfolioAgent.removeFromSimPortfolio - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are IN_instrumentId #"+IN_instrumentId+" IN_portfolioId = "+IN_portfolioId+"#");
           }
        
           if (IN_instrumentId==null){
               MilevoLog.logError(this,idm+"IN_instrumentId input values is null");
               throw new IWException(idm+"IN_instrumentId input values is null",111001);              
           }
           if (IN_portfolioId==null){
               MilevoLog.logError(this,idm+"IN_portfolioId input values is null");
               throw new IWException(idm+"IN_searchValue input values is null",111001);              
           }
                      
           removeFromSimPortfolio(new Object[] {IN_instrumentId,IN_portfolioId});       
    }

    /**
     * Removal outcome is judged only by the error check; nothing is returned.
     */
    public void removeFromSimPortfolio(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.removeFromSimPortfolio(Object[]) - ";
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(REMOVEFROMSIMPORTFOLIOKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
               
    }

    /**
     * The portfolio id is the single required input.
     */
    public void removeSimPortfolio(String IN_portfolioId) throws IWException
    {
           String idm="PortfolioAgent.removeSimPortfolio - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are IN_portfolioId = "+IN_portfolioId+"#");
           }
         
           if (IN_portfolioId==null){
               MilevoLog.logError(this,idm+"IN_portfolioId input values is null");
               throw new IWException(idm+"IN_searchValue input values is null",111001);              
           }
                      
           removeSimPortfolio(new Object[] {IN_portfolioId});       
    }

    /**
     * Outputs feed only the error check; no slot is read.
     */
    public void removeSimPortfolio(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.removeSimPortfolio(Object[]) - ";
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(REMOVESIMPORTFOLIOKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
           
            
    }

    /**
     * Dossier and instrument are required, while customer, quantity and place may be null. A
     * constant "0" is appended as the sixth input. The quantity goes both into the procedure
     * inputs and, separately, to the Object[] overload as the fallback return value.
     */
    public Number giroTitoli(String IN_customerId,  String IN_instrumentId, String IN_dossier,Number IN_quantity, String IN_placeRou) throws IWException
    {
           String idm="PortfolioAgent.giroTitoli - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are IN_customerId #"+IN_customerId+" IN_instrumentId = "+IN_instrumentId+" IN_dossier = "+IN_dossier+" IN_quantity = "+IN_placeRou+"#");
           }
        
        
           if (IN_dossier==null){
               MilevoLog.logError(this,idm+"IN_dossier input values is null");
               throw new IWException(idm+"IN_dossier input values is null",111001);              
           }
           if (IN_instrumentId==null){
               MilevoLog.logError(this,idm+"IN_instrumentId input values is null");
               throw new IWException(idm+"IN_instrumentId input values is null",111001);              
           }
                      
           return giroTitoli(new Object[] {IN_customerId,IN_instrumentId,IN_dossier,IN_quantity, IN_placeRou,"0"},IN_quantity);       
    }

    /**
     * Skips checkProcedureError and reads the last two output slots itself: a BigDecimal error
     * code, then a String description. Code 0 returns the requested quantity. The girtit_qty_error
     * code returns a quantity parsed from the description. Any other code throws. Example: a
     * request of 100 returned with code 0 gives 100; with the configured code and description "40"
     * it gives 40.
     */
    public Number giroTitoli(Object[] IN_values,Number IN_quantity) throws IWException
    {
       // A null requested quantity falls back to 0, so this method never returns null.
       Number dispQty=(IN_quantity!=null?IN_quantity:new Integer(0));
        
       String idm="PortfolioAgent.giroTitoli(Object[]) - ";
       
       Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(GIROTITOLIKEY),IN_values);  
       

       //Check specific error conditions
      long errorCode=(outputParameters[outputParameters.length-2]!=null?((BigDecimal)outputParameters[outputParameters.length-2]).longValue():0);
      // A null error-code slot has already been treated as 0 above, i.e. as success.
      String errorDescr=(String)outputParameters[outputParameters.length-1];
      // Compared against the configurable field, so changing girtit_qty_error changes which code
      // is read as a quantity answer rather than a failure.
      if (errorCode==girtit_qty_error){

           
           try {
               // Integer.decode also accepts hex and octal forms: "150" gives 150, "0x10" gives 16
               // and "010" gives 8. A null or non-numeric description falls into the catch and
               // yields 0.
               dispQty=(Number)Integer.decode(errorDescr);
           
           } catch (NumberFormatException e) {
               e.printStackTrace(); 
               dispQty=new Integer(0);
           }
           
      }else if (errorCode!=0) {
               MilevoLog.logError(this,idm+" errordescr is "+errorDescr+" - errorcode is "+errorCode);
               // The long code is narrowed to int for the exception; values outside the int range
               // wrap around.
               throw new IWException(idm+errorDescr,(int)errorCode);
       }
           
      return dispQty;
         
    }

    /**
     * Only the customer id is required. Each date becomes a Timestamp with the same millisecond
     * value, and a null date stays null. Inputs go in the order customer, dossier, instrument,
     * isin, market, from, to.
     */
    public Dictionary[] retrieveGirotiToliSTC(String IN_custumerId, String IN_dossier, String IN_InstrumentId, String IN_isincode, String IN_market, Date IN_fromDate, Date IN_toDate) throws IWException
    {
           String idm="PortfolioAgent.retrieveGirotiToliSTC - ";
           
           if (isLoggingDebug())
           {
                MilevoLog.logDebug(this,idm+" params are IN_custumerId #"+IN_custumerId+" IN_dossier = "+IN_dossier+" IN_InstrumentId = "+IN_InstrumentId+" IN_isincode = "+IN_isincode+" IN_market = "+IN_market+" IN_fromDate = "+IN_fromDate+" IN_toDate = "+IN_toDate+"#");
           }
        
           if (IN_custumerId==null){
               MilevoLog.logError(this,idm+"IN_custumerId input values is null");
               throw new IWException(idm+"IN_custumerId input values is null",111001);              
           }
           
           Timestamp from=null;
           Timestamp to=null;
           
           if (IN_fromDate!=null)
               from=new Timestamp(IN_fromDate.getTime());
           if (IN_toDate!=null)
               to=new Timestamp(IN_toDate.getTime());
                   
           return retrieveGirotiToliSTC(new Object[] {IN_custumerId, IN_dossier, IN_InstrumentId, IN_isincode, IN_market, from, to });       
    }

    /**
     * Transfer rows come from output slot 0; a null slot yields null.
     */
    public Dictionary[] retrieveGirotiToliSTC(Object[] IN_values) throws IWException
    {
           String idm="PortfolioAgent.retrieveGirotiTitoliSTC(Object[]) - ";
           
           Object[] outputParameters=super.executeProcedure((String)getProcedureMap().get(GIROTITOLISTCKEY),IN_values);  
           BaseAgent.checkProcedureError(outputParameters, this);
               
                      
        if (outputParameters[0]==null)
            return null;
            
        Dictionary[] result=(Dictionary[])outputParameters[0];
  
        return result;       
    }

    /**
     * Exposes the code that giroTitoli interprets as a quantity response.
     */
    public long getGirtit_qty_error() {
        return girtit_qty_error;
    }

    /**
     * Takes effect on the next giroTitoli call, since the comparison reads the field each time.
     */
    public void setGirtit_qty_error(long girtit_qty_error) {
        this.girtit_qty_error = girtit_qty_error;
    }


}
