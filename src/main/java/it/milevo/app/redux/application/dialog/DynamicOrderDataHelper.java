/*
 * Turns the values a user enters for dynamic-order strategies into order tree nodes, and turns
 * those nodes into order-entry records with XML trigger conditions. One of the two
 * getOrderTreeNodes overloads builds either a stop-loss plus a dynamic node, or an entry order
 * plus stop-loss plus dynamic node, and checkDynamicConditions can re-check the trailing limits of
 * a node afterwards. getOrderEntryVerifyArray then validates the validity time and builds one
 * OrderEntryVerify per node, calling getXmlConditions for each. Localized labels are loaded once
 * in the constructor and shared by all methods, and every validation failure shows a message
 * dialog and returns null.
 */
package it.milevo.app.redux.application.dialog;

import it.milevo.app.redux.application.Application;
import it.milevo.app.redux.application.panel.DynamicOrdersPanel;
import it.milevo.app.redux.awt.tree.DynamicTreeNode;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.sharedobjects.OrderEntryVerify;
import it.milevo.app.tradingsystem.conditions.Condition;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.DynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.FixedStopCondition;
import it.milevo.app.tradingsystem.conditions.MultiDynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.util.logging.LoggingService;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Class that produce the array of order or Dynamic Order
 * corresponding to the given price/number.
 */
 
public class DynamicOrderDataHelper{
  protected String DYNAMIC_ORDER_NAME;
  protected String ORDER_NAME;
  public String NONE;
  /**
   * Source of localized labels and message dialogs for every check in this class.
   */
  protected Application application=null;
  /**
   * Row whose fields 0 and 1 are copied into every node built here; field 0 is also compared with
   * a node's trigger instrument, and field 9 is read as the tick size.
   */
  protected DataI anag=null;
  protected String buyStr,sellStr,lastPrcStr,searchStr,adjStr,MAX_REL,MIN_REL;
  protected String qtaParameter=null;
  protected SimpleDateFormat timeFormat=null;
  /**
   * Fixed when the helper is constructed, so adjustDate always places parsed times on that day,
   * not on the day of the call.
   */
  protected Date today = new Date(System.currentTimeMillis());
  
  /**
   * Compared case-insensitively with each node's sign in getOrderEntryVerifyArray to choose "C" or
   * "V" as the side.
   */
  public String BUY_SIGN;
  public String SELL_SIGN;
  
  /**
   * Reads every label from the application's resources and takes its time format, so these fields
   * are ready before any builder method runs.
   */
  public DynamicOrderDataHelper(Application appl,DataI anag){
     application=appl;
     this.anag=anag;
     buyStr=appl.getResourceString("LOWER_BUY_LABEL");
     sellStr=appl.getResourceString("LOWER_SELL_LABEL");
     searchStr=appl.getResourceString("SERCH_LABEL");
     adjStr=appl.getResourceString("SHORT_ADJ_STRING");
     MAX_REL=appl.getResourceString("MAX_REL_LABEL");
     MIN_REL=appl.getResourceString("MIN_REL_LABEL");
     DYNAMIC_ORDER_NAME=appl.getResourceString("NODE_DYNAMIC_LABEL");
     ORDER_NAME=appl.getResourceString("NODE_ORDER_LABEL");
     timeFormat=appl.getVsoTimeFormat();
     BUY_SIGN=application.getResourceString("BUY_LABEL");
     SELL_SIGN=application.getResourceString("SELL_LABEL");
  }
  
  /**
   * Builds a stop-loss node and a dynamic trailing node for the same side and returns them as
   * {dynamic, stop}. It returns null after showing a warning if a required value is null, or if
   * the second tick count is not below the first.
   */
  public OrderTreeNode[] getOrderTreeNodes(int stategyType,Number qty,Number stopLossPrice,Number trailing1Price,Number trailing1Ticks,Number trailing2Price,Number trailing2Ticks,boolean forced){
     // Only the two BUY strategy constants count as buy; any other value, including unknown ones,
     // is treated as sell.
     boolean buy=stategyType==DynamicOrdersPanel.HELP_DYNAMIC_AND_STOP_BUY || stategyType==DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_BUY;
     // stop loss
     String dbTrigParam=buy?"TRD0":"TRD1";
     String trigParam=application.getResourceString(dbTrigParam);
     String sign=buy? buyStr: sellStr;
     if(qty==null){
        application.showMessageDialog(application.getResourceString("COND34_WARNING"));
        return null;
     }
     int qta=qty.intValue();
     if(stopLossPrice==null){
        application.showMessageDialog(application.getResourceString("COND35_WARNING"));
        return null;
     }
     double trigPrice=stopLossPrice.doubleValue();
     // The stop node triggers on "TRD0" for buy and "TRD1" for sell, with a limit price of 0.
     OrderTreeNode stop=new OrderTreeNode(ORDER_NAME,null,DynamicOrdersPanel.ORDER_TYPE,trigParam,dbTrigParam,new Double(trigPrice),(String)anag.getFieldValue(1),(String)anag.getFieldValue(0),sign,new Integer(qta),qtaParameter,new Double(0),"ECO");
     // dynamic field parameters
     String dynSign1=null;
     Double dynLimit1=null;
     Double dynTicks1=null;
     String dynSign2=null;
     Double dynLimit2=null;
     Double dynTicks2=null;
     // the first dynamic field get its parameters
     dynSign1=buy?"TRD1":"TRD0";
     trigParam=application.getResourceString(dynSign1);
     // trailing 1 : price
     if(trailing1Price==null){
       application.showMessageDialog(application.getResourceString("COND36_WARNING"));
       return null;
     }
     dynLimit1=new Double(trailing1Price.doubleValue());
     // trailing 1 : ticks
     if(trailing1Ticks==null){
       application.showMessageDialog(application.getResourceString("COND33_WARNING"));
       return null;
     }
     int ticks=trailing1Ticks.intValue();
     dynTicks1=new Double(ticks);
     String[] dynamicConditions=new String[2];
     // For a buy, the first condition text searches the minimum and the node searches
     // FIND_MIN_TYPE; a sell uses the maximum. The tick count is shown as an integer, so 4.7 ticks
     // is shown and stored as 4.
     dynamicConditions[0]= buy?(searchStr+" "+MIN_REL+" "+adjStr+ticks+" ticks"):(searchStr+" "+MAX_REL+" "+adjStr+ticks+" ticks");
     int findType=buy? DynamicTreeNode.FIND_MIN_TYPE : DynamicTreeNode.FIND_MAX_TYPE;
     // here handle the multiDynamic case
     if(stategyType==DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_BUY || stategyType==DynamicOrdersPanel.HELP_MULTIDYNAMIC_AND_STOP_SELL){
        // trailing 2 : price
        if(trailing2Price==null){
           application.showMessageDialog(application.getResourceString("COND36_WARNING"));
           return null;
        }
        dynLimit2=new Double(trailing2Price.doubleValue());
        // trailing 2 : ticks
        if(trailing2Ticks==null){
           application.showMessageDialog(application.getResourceString("COND33_WARNING")+"2");
           return null;
        }
        // The inner trailing step must be tighter: with first ticks 5, a second value of 5 or 6 is
        // rejected and 3 is accepted.
        if(trailing2Ticks.intValue()>=ticks){
           application.showMessageDialog(application.getResourceStringMultiParameter("COND23_WARNING",new Object[]{"tick 2","tick 1"}),null,new Dimension(290,120));
           return null;
        }
        // dynamicConditions[1] is filled only in the multi-dynamic case; otherwise it stays null,
        // and the second limit, ticks and sign stay null too.
        dynamicConditions[1]=application.getResourceString("OVER_LABEL")+" "+application.getResourceString("LOWER_PZO_LABEL")+" "+trailing2Price.doubleValue()+" "+adjStr+trailing2Ticks.intValue()+" ticks";
        dynTicks2=new Double(trailing2Ticks.intValue());
        dynSign2 = dynSign1;
     }   
     // The dynamic node gets no trigger price or trigger database parameter, only the trailing
     // limits and ticks, a limit price of 0 and the forced-to-market flag.
     DynamicTreeNode dyn=new DynamicTreeNode(DYNAMIC_ORDER_NAME,null,DynamicOrdersPanel.DYNAMIC_ORDER_TYPE,trigParam,null,null,(String)anag.getFieldValue(1),(String)anag.getFieldValue(0),sign,new Integer(qta),qtaParameter,new Double(0),"ECO",dynamicConditions,findType,dynSign1,dynLimit1,dynTicks1,dynSign2,dynLimit2,dynTicks2,forced);
     OrderTreeNode[] res = new OrderTreeNode[]{dyn,stop};
     return res; 
  }

  /**
   * Builds an entry order with a limit price and trigger, a stop-loss and a dynamic exit, and
   * returns them in the order {order, stop, dynamic}. The stop and the dynamic node take the side
   * opposite to the entry. Null inputs and a second tick count that is not below the first return
   * null after a warning.
   */
  public OrderTreeNode[] getOrderTreeNodes(int stategyType,Number qty,Number price,Number triggerPrice,Number stopLossPrice,Number trailing1Price,Number trailing1Ticks,Number trailing2Price,Number trailing2Ticks,boolean forced){
     // Buy is chosen only by the two ORDER_COL BUY constants; every other strategy value builds a
     // sell entry.
     boolean buy=stategyType==DynamicOrdersPanel.HELP_ORDER_COL_DYNAMIC_AND_STOP_BUY || stategyType==DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY;
     // normal OrderTreeNode from trigger and  price
     String dbTrigParam=null;
     String trigParam=null;
     if(buy){
        dbTrigParam="TRD0";
        trigParam=application.getResourceString(dbTrigParam);
     }else{
        dbTrigParam="TRD1";
        trigParam=application.getResourceString(dbTrigParam);
     }
     String sign=buy? buyStr: sellStr;
     if(qty==null){
        application.showMessageDialog(application.getResourceString("COND34_WARNING"));
        return null;
     }
     int qta=qty.intValue();
     // check price
     if(price==null){
        application.showMessageDialog(application.getResourceString("COND36_WARNING"));
        return null;
     }
     // check trigger
     if(triggerPrice==null){
        application.showMessageDialog(application.getResourceString("COND35_WARNING"));
        return null;
     }
     // The null test is repeated after the early return above, so trigPrice is always taken from
     // triggerPrice here.
     double trigPrice=0;
     if(triggerPrice!=null)
       trigPrice=triggerPrice.doubleValue();
     OrderTreeNode order=new OrderTreeNode(ORDER_NAME,null,DynamicOrdersPanel.ORDER_TYPE,trigParam,dbTrigParam,new Double(trigPrice),(String)anag.getFieldValue(1),(String)anag.getFieldValue(0),sign,new Integer(qta),qtaParameter,new Double(price.doubleValue()),"ECO");
     // stop loss
     dbTrigParam=null;
     trigParam=null;
     // The stop-loss inverts the entry: a buy entry on "TRD0" gets a stop on "TRD1" and vice
     // versa.
     if(!buy){
        dbTrigParam="TRD0";
        trigParam=application.getResourceString(dbTrigParam);
     }else{
        dbTrigParam="TRD1";
        trigParam=application.getResourceString(dbTrigParam); 
     }
     // From here sign holds the opposite side, and the dynamic node below takes it as well, so
     // both exit nodes sell after a buy entry.
     sign=buy? sellStr : buyStr;
     if(stopLossPrice==null){
        application.showMessageDialog(application.getResourceString("COND35_WARNING")+" 3");
        return null;
     }
     trigPrice=0;
     if(stopLossPrice!=null)
       trigPrice=stopLossPrice.doubleValue();
     OrderTreeNode stop=new OrderTreeNode(ORDER_NAME,null,DynamicOrdersPanel.ORDER_TYPE,trigParam,dbTrigParam,new Double(trigPrice),(String)anag.getFieldValue(1),(String)anag.getFieldValue(0),sign,new Integer(qta),qtaParameter,new Double(0),"ECO");
     // dynamic field parameters
     Double dynLimit1=null;
     Double dynTicks1=null;
     String dynSign2=null;
     Double dynLimit2=null;
     Double dynTicks2=null;
     // the first dynamic field get its parameters
     String dynSign1=buy?"TRD0":"TRD1";
     trigParam=application.getResourceString(dynSign1);
     // trailing 1 : price
     if(trailing1Price==null){
       application.showMessageDialog(application.getResourceString("COND37_WARNING")+" 1");
       return null;
     }
     dynLimit1=new Double(trailing1Price.doubleValue());
     // trailing 1 : ticks
     if(trailing1Ticks==null){
       application.showMessageDialog(application.getResourceString("COND33_WARNING")+" 1");
       return null;
     }
     int ticks=trailing1Ticks.intValue();
     dynTicks1=new Double(trailing1Ticks.intValue());
     String[] dynamicConditions=new String[2];
     // Direction is reversed from the first overload: a buy entry makes the dynamic exit search
     // the maximum and use FIND_MAX_TYPE, a sell searches the minimum.
     dynamicConditions[0]= buy?(searchStr+" "+MAX_REL+" "+adjStr+ticks+" ticks"):(searchStr+" "+MIN_REL+" "+adjStr+ticks+" ticks");
     int findType=buy? DynamicTreeNode.FIND_MAX_TYPE : DynamicTreeNode.FIND_MIN_TYPE;
     // here handle the multiDynamic case
     if(stategyType==DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_BUY || stategyType==DynamicOrdersPanel.HELP_ORDER_COL_MULTIDYNAMIC_AND_STOP_SELL){
        // trailing 2 : price
        if(trailing2Price==null){
           application.showMessageDialog(application.getResourceString("COND37_WARNING")+" 2");
           return null;
        }
        dynLimit2=new Double(trailing2Price.doubleValue());
        // trailing 2 : ticks
        if(trailing2Ticks==null){
           application.showMessageDialog(application.getResourceString("COND33_WARNING")+" 2");
           return null;
        }
        // Same tightening rule as the other overload: the second tick count must be strictly below
        // the first, so 4 and 4 is rejected.
        if(trailing2Ticks.intValue()>=ticks){
           application.showMessageDialog(application.getResourceStringMultiParameter("COND23_WARNING",new Object[]{"tick 2","tick 1"}),null,new Dimension(290,120));
           return null;
        }
        dynTicks2=new Double(trailing2Ticks.doubleValue());
        dynSign2 = dynSign1;
        dynamicConditions[1]=application.getResourceString("OVER_LABEL")+" "+application.getResourceString("LOWER_PZO_LABEL")+" "+trailing2Price.doubleValue()+" "+adjStr+trailing2Ticks.intValue()+" ticks";
     }    
     // add the dynamic order
     DynamicTreeNode dyn=new DynamicTreeNode(DYNAMIC_ORDER_NAME,null,DynamicOrdersPanel.DYNAMIC_ORDER_TYPE,trigParam,null,null,(String)anag.getFieldValue(1),(String)anag.getFieldValue(0),sign,new Integer(qta),qtaParameter,new Double(0),"ECO",dynamicConditions,findType,dynSign1,dynLimit1,dynTicks1,dynSign2,dynLimit2,dynTicks2,forced);
     // The entry comes first and the dynamic exit last; callers that treat the first element as
     // the parent rely on this order.
     OrderTreeNode[] res = new OrderTreeNode[]{order,stop,dyn};
     return res;
  }

  
  /**
   * Checks that a dynamic node's two trailing limits are ordered to match its first sign. Nodes of
   * other types, or nodes with either limit missing, pass at once.
   */
  public boolean checkDynamicConditions(DefaultMutableTreeNode node){
     if(node instanceof DynamicTreeNode){
       DynamicTreeNode dynamic=(DynamicTreeNode)node;
       Double l2=dynamic.getDynLimit2();
       Double l1=dynamic.getDynLimit1();
       if(l1==null || l2==null) return true;
       String s1=dynamic.getDynSign1();
       boolean go=true;
       // A sign ending in "0" needs limit 2 above limit 1, for example 10.0 and 10.5 passes while
       // 10.0 and 9.5 fails; any other sign needs limit 2 below limit 1, and equal limits always
       // fail. A null sign fails.
       if(s1==null)
          go=false;
       else  
         if(s1.endsWith("0"))
           go= l2 > l1;
         else  
           go= l2 < l1;
       // Every failure shows a message with the node's id, so the user can tell which node was
       // rejected.
       if(!go)
          application.showMessageDialog(application.getResourceStringParameter("COND30_WARNING",dynamic.getNodeID()));
       return go;    
     }
     return true;
  }
  
  /**
   * Keeps only the hour and minute of the parsed time and moves them onto the creation day, so
   * "14:35:50" becomes that day at 14:35:00.000.
   */
  public Date adjustDate(Date date){
    // Works on the calendar held by timeFormat, so it shares state with the format used to parse
    // the value.
    Calendar calendar=timeFormat.getCalendar();
    calendar.setTime(today);
    calendar.set(Calendar.HOUR_OF_DAY,date.getHours());
    calendar.set(Calendar.MINUTE,date.getMinutes());
    calendar.set(Calendar.SECOND,0);
    calendar.set(Calendar.MILLISECOND,0);
    return calendar.getTime();
  }
  
  /**
   * Turns each OrderTreeNode in the vector into an OrderEntryVerify at the same index, using one
   * validity time for all of them. It returns null after a message if any time check fails, if a
   * condition cannot be built, or if a forced-to-market dynamic node has no time.
   */
  public OrderEntryVerify[] getOrderEntryVerifyArray(Vector verifyOrders,String timeParam,String timeValue,Date maximumVsoTime,boolean validoFinoOra,String stockInstrumentId,String account){

    // build array
    OrderEntryVerify[] verifyArray=new OrderEntryVerify[verifyOrders.size()];
    
    // get dbParam time
    String validityParam= timeParam!=null && !timeParam.equals(NONE)? "VSC" : null;
    // The validity parameter is "VSC" only when a time parameter other than NONE is given;
    // otherwise nothing is built.
    if(validityParam==null){
      application.showMessageDialog(application.getResourceString("BAD_TIME_PARAM_WARNING"));
      return null;
    }
    // A blank or null time value leaves timeDate null, and a value that does not parse is
    // rejected. A time must be present exactly when validoFinoOra is true, and the two other cases
    // are rejected with different messages.
    Date timeDate=null;
    try{  
      if(timeValue!=null && timeValue.trim().length()!=0){
        Date d=timeFormat.parse(timeValue);
        timeDate=this.adjustDate(d);
      }
    }catch (Exception e){
       application.showMessageDialog(application.getResourceString("COND25_WARNING"));
       return null;
    }
    // check for valid date
    if(timeDate!=null && !validoFinoOra){
       application.showMessageDialog(application.getResourceString("COND26_WARNING"));
       return null;
    }else if(timeDate==null && validoFinoOra){
       application.showMessageDialog(application.getResourceString("COND27_WARNING")); 
       return null;
    }
    // A time later than the maximum is rejected; with no maximum, any time passes this check.
    if(timeDate!=null && maximumVsoTime!=null && timeDate.after(maximumVsoTime)){
       String maxStr=maximumVsoTime==null?"17:20":application.getVsoTimeFormat().format(maximumVsoTime);
       application.showMessageDialog(application.getResourceStringMultiParameter("COND28_WARNING",new Object[]{maxStr})); 
       return null;
    }
    // build node
    for(int i=0;i<verifyOrders.size();i++){
      // Every element must be an OrderTreeNode, because the cast is not guarded.
      OrderTreeNode node=(OrderTreeNode)verifyOrders.elementAt(i);
      String xmlCondition=null;
      try{
        // Any exception while building the XML is passed to the application handler and stops the
        // whole array, so no partial result is returned.
        xmlCondition=getXmlConditions(node);
      }catch (Exception e){
        application.handleException(e);
        return null;
      }  
      boolean isFather=node.isFather(); 
      Date dynVso=null;
      // Dynamic nodes get "1" for forced-to-market when flagged, and a valid-until time chosen
      // from their role.
      if(node instanceof DynamicTreeNode){
        // check if forced to market 
        if( ((DynamicTreeNode)node).getForceToMkt() && timeDate==null){
          application.showMessageDialog(application.getResourceString("COND29_WARNING"),null,new Dimension(200,100));
          return null;
        }
        // With a time set, a parent node takes it, a forced child takes maximumVsoTime and any
        // other child gets none; without a time, valid-until is null.
        if(timeDate!=null){
          if(isFather)
            dynVso=timeDate;
          else{
            if(((DynamicTreeNode)node).getForceToMkt())
              dynVso=maximumVsoTime;
            else 
              dynVso=null;
          }
        }else if(timeDate==null)
            dynVso=timeDate;  
        // The side is "C" when the node's sign matches BUY_SIGN ignoring case and "V" for every
        // other sign, and a missing trigger price is sent as 0.
        verifyArray[i]= new OrderEntryVerify(stockInstrumentId,// Instrument id 
                                                node.getSign().equalsIgnoreCase(BUY_SIGN)?"C":"V",  // BUY/SELL
                                                node.getQuantity().longValue(), // Quantity
                                                node.getPrice().doubleValue(), // Limit price
                                                null, // MIFI Minimum Quantity
                                                node.getQuantityParam(), // Quantity DB param
                                                node.getPriceParam(), // price DB param
                                                validityParam, // field representing the time param db
                                                null, // field representing the time param value
                                                0L, // disclosed qt
                                                node.getTrigerPrice()==null?0:node.getTrigerPrice().doubleValue(), // trigger price
                                                node.getTrigerDBParam(),  // trigger param
                                                account, // account
                                                node.getTrigerInstrument(), // trigger instrument
                                                xmlCondition, // xml condition
                                                null, // broker DB param 
                                                null, // condition number 
                                                dynVso, // valid until
                                                ((DynamicTreeNode)node).getForceToMkt()?"1":"0",
                                                "DYCON"); // order type id
        }else{
          // A plain node inherits the time only when it is a parent; a child gets null, and with
          // no time set every node gets null.
          if(timeDate==null || isFather)
            dynVso=timeDate;  
          else
            dynVso=null;
         verifyArray[i]= new OrderEntryVerify(stockInstrumentId,// Instrument id 
                                                node.getSign().equalsIgnoreCase(BUY_SIGN)?"C":"V",  // BUY/SELL
                                                node.getQuantity().longValue(), // Quantity
                                                node.getPrice().doubleValue(), // Limit price
                                                null, // MIFI Minimum Quantity
                                                node.getQuantityParam(), // Quantity DB param
                                                node.getPriceParam(), // price DB param
                                                validityParam, // field representing the time param db
                                                null, // field representing the time param value
                                                0L, // disclosed qt
                                                node.getTrigerPrice()==null?0:node.getTrigerPrice().doubleValue(), // trigger price
                                                node.getTrigerDBParam(),  // trigger param
                                                account, // account
                                                node.getTrigerInstrument(), // trigger instrument
                                                xmlCondition, // xml condition
                                                null, // broker DB param 
                                                null, // condition number 
                                                dynVso, // valid until
                                                "0", // force to mrkt
                                                "DYCON"); // order type id
         }
    }

    return verifyArray;
  }

  /**
   * Builds the XML trigger condition for one node. A dynamic node gets an AND group of an optional
   * fixed stop on its first limit plus a single or multi trailing stop. A plain node with a
   * trigger parameter gets a single fixed stop, and one without gets null.
   */
  public String getXmlConditions(OrderTreeNode node)throws Exception{
   String result=null;
   if(node instanceof DynamicTreeNode){
      // Uses the tick size of the trigger instrument when it differs from this row, and falls back
      // to 1.0 when no tick size is found.
      Number tick=(Number)anag.getFieldValue(9);
      DynamicTreeNode dynNode=(DynamicTreeNode)node;;
      // get the right ticks from anagraphic if not related to the underlying
      String trigInstrument=node.getTrigerInstrument();
      if(trigInstrument!=null && !trigInstrument.equals(anag.getFieldValue(0))){
         DataI trigAnag=application.getStockAnagManager().getRowAnagFromInstrumentId(trigInstrument);
         tick=(Number)trigAnag.getFieldValue(9);
      }
      tick=tick!=null?tick:new Double(1.0);
      // build the fixed stop condition
      FixedStopCondition fixed=null;
      // A first limit of null or exactly 0 means no fixed stop, so the group then holds only the
      // trailing condition.
      if(dynNode.getDynLimit1()!=null && dynNode.getDynLimit1().doubleValue()!=0){
        fixed=new FixedStopCondition();
        fixed.setFixedPriceLevel(dynNode.getDynLimit1());
        // set price trigger
        String trigParam=dynNode.getDynSign1(); 
        // The price type is taken from the prefix of the sign code. The comparator is ">=" when a
        // "0" appears after the first character, so "TRD0" gives ">=" and "TRD1" gives "<=".
        if(trigParam.startsWith("TRD"))
           fixed.setPriceType("TRD");
        else if(trigParam.startsWith("ASK"))
          fixed.setPriceType("ASK");
        else if(trigParam.startsWith("BID"))
          fixed.setPriceType("BID");
        // set fixed stop comparator
        fixed.setType(trigParam.indexOf("0")>0 ? ">=" : "<=");
        fixed.setTrueOnceTrueAlways(true);
      }
      
      Condition dynamicCondition=null;
      // A second limit selects the multi trailing stop with two deltas; without it a single
      // trailing stop is built from the first tick count.
      if(dynNode.getDynLimit2()!=null){
        MultiDynamicStopCondition multiDyn=new MultiDynamicStopCondition();
        // set deltaA and deltaB
        double deltaA=dynNode.getDynTicks1()*tick.doubleValue();
        double deltaB=dynNode.getDynTicks2()*tick.doubleValue();
        if(dynNode.getFindType()==DynamicTreeNode.FIND_MIN_TYPE){
            deltaA*=-1;
            deltaB*=-1;
        }
        multiDyn.setDeltaA(deltaA);
        multiDyn.setDeltaB(deltaB);
        multiDyn.setFixedPriceLevelB(dynNode.getDynLimit2());
        multiDyn.setTrueOnceTrueAlways(true);
        dynamicCondition=multiDyn;
      }else {
         DynamicStopCondition dyn=new DynamicStopCondition();
         double delta=dynNode.getDynTicks1()*tick.doubleValue();
         if(dynNode.getFindType()==DynamicTreeNode.FIND_MIN_TYPE)
            delta*=-1;
         dyn.setDelta(delta);
         dyn.setTrueOnceTrueAlways(true); 
         dynamicCondition=dyn;
      }
      
      // build the condition group
      ConditionGroup group=null;
      // The fixed stop comes before the trailing condition, and the group is marked AND, so both
      // must hold.
      if(fixed!=null)
         group=new ConditionGroup(new Condition[]{fixed,dynamicCondition});
      else 
         group=new ConditionGroup(new Condition[]{dynamicCondition});
      // The group watches only the node's trigger instrument.
      group.setInstrumentIds(new String[]{node.getTrigerInstrument()});
      group.setANDGroup(true);
      // Compact XML is stored, and the tab-indented form is built only when debug logging is
      // enabled.
      result=XmlConditionsTools.getXmlInfos(group,null,null);
      if (LoggingService.getDefaultLogger().isLoggingDebug()) {
        LoggingService.getDefaultLogger().logDebug(this,"XML result = "+XmlConditionsTools.getXmlInfos(group,"\t","\n"));
      }  
   }else{
      // For plain nodes the trigger parameter string decides price type and comparator in the same
      // way as for the dynamic sign above.
      String condition=node.getTrigerDBParam();
      if(condition!=null){
        FixedStopCondition fixed=new FixedStopCondition();
        fixed.setFixedPriceLevel(node.getTrigerPrice());
        // set price trigger
        if(condition.startsWith("TRD"))
           fixed.setPriceType("TRD");
        else if(condition.startsWith("ASK"))
          fixed.setPriceType("ASK");
        else if(condition.startsWith("BID"))
          fixed.setPriceType("BID");
        // set fixed stop comparator
        fixed.setType(condition.indexOf("0")>0 ? ">=" : "<=");
        fixed.setTrueOnceTrueAlways(true);
  
        // build the group
        ConditionGroup group=new ConditionGroup(new Condition[]{fixed});
        group.setInstrumentIds(new String[]{node.getTrigerInstrument()});
        // This group is not marked AND, since it holds only the one fixed condition.
        result=XmlConditionsTools.getXmlInfos(group,null,null);
        System.out.println(" result = "+XmlConditionsTools.getXmlInfos(group,"\t","\n"));
      }else 
           result=null;
   } 
   // Null here means the node carries no trigger condition, and it is passed on as the XML
   // condition field unchanged.
   return result;
  }
  
}
