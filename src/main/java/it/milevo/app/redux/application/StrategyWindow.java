/*
 * Shows a trading strategy as an order tree inside an internal window. Parent order rows come from
 * the array passed in, and each parent's child rows come from the hashtable, keyed by the parent's
 * order id. Each order is given a type (plain, take profit, stop loss, dynamic or AT), rendered as
 * a LiveOrderTreeNode and labelled with readable condition strings. The constructor reads the
 * instrument's tick, builds the tree together with a table of cloned order rows, and only then
 * subscribes an OrdersListener for the parent's symbol. That listener keeps the node statuses and
 * the table current until onClose unsubscribes it.
 */
package it.milevo.app.redux.application;

import it.milevo.app.redux.application.bean.OrdersFilterData;
import it.milevo.app.redux.application.bean.WindowInfo;
import it.milevo.app.redux.awt.GraphicUtil;
import it.milevo.app.redux.awt.tree.DynamicTree;
import it.milevo.app.redux.awt.tree.LiveOrderTreeNode;
import it.milevo.app.redux.awt.tree.OrderTreeNode;
import it.milevo.app.redux.awt.tree.TreeCellRendererDelegator;
import it.milevo.app.redux.data.ArrayData;
import it.milevo.app.redux.data.DataFormat;
import it.milevo.app.redux.data.DataI;
import it.milevo.app.redux.data.TableDataI;
import it.milevo.app.redux.data.UpdatableTableData;
import it.milevo.app.redux.table.UpdateListener;
import it.milevo.app.tradingsystem.conditions.Condition;
import it.milevo.app.tradingsystem.conditions.ConditionGroup;
import it.milevo.app.tradingsystem.conditions.DynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.FixedStopCondition;
import it.milevo.app.tradingsystem.conditions.MultiDynamicStopCondition;
import it.milevo.app.tradingsystem.conditions.XmlConditionsTools;
import it.milevo.app.tradingsystem.historical.TechIndicatorCondition;
import it.milevo.app.tradingsystem.util.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The constructor sets tick, fathers and strategy before calling createTree, because createTree
 * and getStringsConditions read them.
 */
public class StrategyWindow extends InternalWindow {

	/**
	 * The type codes are plain instance ints. findChildType returns one of them, createTree maps
	 * each one to a renderer name, and the value itself is passed into LiveOrderTreeNode.
	 */
	protected int ORDER_TYPE = 0;
	protected int TAKE_PROFIT_TYPE = 1;
	protected int STOP_LOOS_TYPE = 2;
	public int DYNAMIC_ORDER_TYPE = 3;
	public int AT_ORDER_TYPE = 4;

	/**
	 * These are read from the application in the constructor before createTree runs, because
	 * createTree passes bgColor, fgColor and df to DynamicTree.
	 */
	protected Color bgColor, fgColor;
	protected Color redColor, greenColor;
	protected Font df;
	protected DynamicTree dynamicTree;
	protected JPanel conditionalPanel;
	protected JPanel mainPanel;
	protected String stockInstrumentId;
	protected DataI anag;
	/**
	 * Price step that dynamic stop deltas are divided by in getStringsConditions. It is never null
	 * after the constructor, because it falls back to 1.
	 */
	protected Number tick;
	protected UpdateListener orderListener;
	/**
	 * Maps a parent order id to a Vector of child order rows; createTree reads it to find each
	 * parent's children.
	 */
	protected Hashtable strategy;
	/**
	 * Parent order rows. Entry 0 must be present, because the constructor and the first child loop
	 * read fathers[0]. The second child loop reads fathers[1].
	 */
	protected ArrayData[] fathers;
	/**
	 * Ids of every parent and child handled by createTree, in the order they were met. A parent's
	 * id is recorded even when no node was built for it.
	 */
	protected Vector orderIds;

	/**
	 * Clones of every parent and child row, built at the end of createTree and kept current by
	 * OrdersListener.update.
	 */
	public UpdatableTableData orders;

	protected TreeCellRendererDelegator rendererDelegator;

	/**
	 * The order of steps matters: tick first, then the tree and the orders table, then the
	 * subscription. An update that arrives during subscription already finds orders and
	 * dynamicTree in place.
	 */
	public StrategyWindow(Application appl, Hashtable table, ArrayData[] f) {
		super(appl, "Strategia", "", "Strategia", true, true, true, true);

		this.application = appl;
		bgColor = application.getBackgroundColor();
		fgColor = application.getForegroundColor();
		df = application.getDefaultFont();
		redColor = Color.decode(application.getGraphicString("red_color"));
		greenColor = Color.decode(application.getGraphicString("green_color"));

		this.strategy = table;
		this.fathers = f;
		this.orderIds = new Vector();
		
		// Funzione per recuperare il tick
		String instrument = (String)f[0].getFieldValue(4);// Qua c'è l'instrument e non il dbParameter
		// The anagraphic row is looked up by the instrument held in the first parent's field 4.
		// Its field 9 supplies the tick.
		this.anag = (DataI)application.getStockAnagManager().getRowAnagFromInstrumentId(instrument);
		if (anag != null) {
			tick = (Number)anag.getFieldValue(9);
		}
		// With the fallback tick of 1, a dynamic delta of 0.5 is shown as (int)(0.5/1) = 0 ticks.
		if (tick == null) {
			tick = new Double(1);
		}
		
		createTree();

		orderListener = new OrdersListener();
		// se voglio solo gli ordini del titolo (senza strategie) contenuti
		// nell'albero e ammessi, mettiamo il symbol sul filtro
		String symbol = (String)f[0].getFieldValue(5);
		// The filter is only the parent's symbol, so updates can arrive for orders outside this
		// strategy. update skips them because their key is not found in orders.
		application.getOrderManager().subscribeOrders(orderListener, new OrdersFilterData(symbol, null, null, null));
		
		String name = (String)f[0].getFieldValue(6);
		setTitle(appl.getResourceString("STRATEGY_LOW_LABEL") + " - " + name);

		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add("Center",dynamicTree);
		dynamicTree.findNode(new Integer(0));
		pack();

	}

	/**
	 * Decides a child's type. boo stays true while the type is still open and has to be settled by
	 * the trigger type and the parent's sign. A null child trigger gives dynamic or AT. A single
	 * FixedStopCondition under a parent with a trigger gives stop loss when the triggers differ,
	 * and a plain order when they match. Any other condition set gives dynamic or AT. For example,
	 * sign "C", no parent trigger, child trigger "L0" and one fixed stop give TAKE_PROFIT_TYPE;
	 * any other sign gives STOP_LOOS_TYPE.
	 */
	private int findChildType(String fatherSign, String fatherTrigType, String childTrigType, Condition[] conditions) {

		int type = ORDER_TYPE;
		boolean boo = true;
		
		boolean isAt = false;
		// The scan skips null entries and stops at the first TechIndicatorCondition. Any single
		// technical condition makes the order AT.
		for (int s=0; (conditions!=null) && (!isAt) && (s<conditions.length); s++) {
			if ( (conditions[s]!=null) && (conditions[s] instanceof TechIndicatorCondition) ) {
				// Condizione tecnica --> è un ordine AT
				isAt = true;
			}
		}
		
		if (childTrigType==null) {
			type = (isAt? AT_ORDER_TYPE:DYNAMIC_ORDER_TYPE);
			boo = true;
		} else {
			// When the child has a trigger but no conditions, boo stays true, so the type is
			// settled by the sign below. fatherSign must then be non-null.
			if (conditions!=null) {
				
				if ((conditions.length==1) && (conditions[0] instanceof FixedStopCondition)) {
					// STOP condition
					if (fatherTrigType==null) {
						boo = true;
					} else {
						if (!fatherTrigType.equals(childTrigType)) {
							// stop loss
							type = STOP_LOOS_TYPE;
							boo = false;
						} else {
							type = ORDER_TYPE;
							boo = false;
						}
					}
				} else {
					type = (isAt? AT_ORDER_TYPE:DYNAMIC_ORDER_TYPE);
					boo = false;
				}
			}
		}

		// Parent sign "C": a child trigger containing "0" means take profit, otherwise stop loss.
		// For every other sign the mapping below is reversed.
		if (boo && fatherSign.equals("C")) {
			if (childTrigType==null) {
				type = (isAt? AT_ORDER_TYPE:DYNAMIC_ORDER_TYPE);
			} else {
				if (childTrigType.indexOf("0")>=0) {
					// light
					type = TAKE_PROFIT_TYPE;
				} else {
					// heavy
					type = STOP_LOOS_TYPE;
				}
			}
		} else {
			if (boo) {
				if (childTrigType==null) {
					type = (isAt? AT_ORDER_TYPE:DYNAMIC_ORDER_TYPE);
				} else {
					if (childTrigType.indexOf("0")>=0) {
						// light
						type = STOP_LOOS_TYPE;
					} else {
						// heavy
						type = TAKE_PROFIT_TYPE;
					}
				}
			}
		}

		return type;
	}

	/**
	 * Reads the order row's fields into a LiveOrderTreeNode bound to the tree model. The result is
	 * null when order is null. Field 0 becomes the node's order id, which OrdersListener later
	 * uses to find the node.
	 */
	public OrderTreeNode createOrderNode(DataI order, String orderName, int orderType, Condition[] conditions, boolean isAnd) {

		OrderTreeNode result = null;
		if (order!=null) {
			Number orderId       = (Number)order.getFieldValue(0);
			Number orderNum      = (Number)order.getFieldValue(1);
			Number quantity      = (Number)order.getFieldValue(11);
			Number price         = (Number)order.getFieldValue(9);
			Number trigPrice     = (Number)order.getFieldValue(21);
			String trigDBParameter    = (String)order.getFieldValue(22);
			String trigParameter = null;
			if (trigDBParameter!=null) {
				trigParameter = application.getResourceString(trigDBParameter);
			}
			String trigSymbol    = (String)order.getFieldValue(28);
			String symbol        = (String)order.getFieldValue(5);
			String trigInstrument = null;
			// If the trigger symbol is missing or equals the order's own, the trigger instrument
			// comes from the row's field 4. Otherwise it is field 0 of the anagraphic row for the
			// trigger symbol, or null if no row exists. symbol must be non-null whenever
			// trigSymbol is set.
			if ( (trigSymbol==null) || (symbol.equals(trigSymbol)) ) {
				trigInstrument = (String)order.getFieldValue(4);
			} else {
				// lo symbol del trigger è differente da quello dell'ordine
				// --> bisogna recuperare l'istrumento dall'anagrafica
				// con trigSymbol
				DataI trigAnag = application.getStockAnagManager().getRowAnagFromSymbol(trigSymbol);
				if (trigAnag!=null) {
					trigInstrument = (String)trigAnag.getFieldValue(0);
				}
			}
			String quantityParameter = (String)order.getFieldValue(18);
			String priceParameter = (String)order.getFieldValue(19);
			String sign          = (String)order.getFieldValue(3);
			
			// Without a stored price parameter, "ECO" is used when there is no price and "LDP"
			// when a price is present.
			if (priceParameter==null) {
				priceParameter = (price==null? "ECO":"LDP");
			}

			String status        = (String)order.getFieldValue(15);
			String cancStatus    = (String)order.getFieldValue(16);
			String statusDesc	 = application.getResourceString("ID_OS_SHORT_" + status);

			String flag			 = (String)order.getFieldValue(33);
			Number vso  		 = (Number)order.getFieldValue(30);
			
			// A status with no short label is shown as its raw code.
			if (statusDesc==null) {
				statusDesc = status;
			}
			
			// A cancel status with no short label becomes null, unlike the order status.
			String temp = application.getResourceString("ID_CS_SHORT_" + cancStatus);
			if (temp!=null) {
				cancStatus = temp;
			} else {
				cancStatus = null;
			}
			
			// Numbers are narrowed here: a quantity of 10.7 becomes Integer 10 through intValue.
			// The condition strings are built with the trigger symbol, field 33 as flag and field
			// 30 as validity time.
			return new LiveOrderTreeNode(
					orderName,
					dynamicTree.getModel(),
					orderType,
					trigParameter,
					trigDBParameter,
					trigPrice==null? null:new Double(trigPrice.doubleValue()),
					trigSymbol,
					trigInstrument,
					sign,
					quantity==null? null:new Integer(quantity.intValue()),
					quantityParameter,
					price==null? null:new Double(price.doubleValue()),
					priceParameter,
					statusDesc,
					status,
					cancStatus,
					orderId,
					orderNum,
					getStringsConditions(conditions,trigSymbol,flag,vso,isAnd));
		}
		return null;
	}

	/**
	 * Builds the tree in this order: the renderer with five icons and the two popup actions, then
	 * every non-null parent, then the children of the first parent, then those held in children2.
	 * Last it copies every handled row into orders.
	 */
	public void createTree()
	{
		Icon icon1 = application.getImage("ordine");
		Icon icon2 = application.getImage("takeprofit");
		Icon icon3 = application.getImage("stoploss");
		Icon icon4 = application.getImage("dinamico");
		Icon icon5 = application.getImage("ordineAt");

		rendererDelegator = new TreeCellRendererDelegator(application,icon1,icon2,icon3,icon4,icon5);
		TreeDeleteOrder treeDeleteOrder = new TreeDeleteOrder(application.getResourceString("LOWER_DELETE_ORDER"));
		PrintTreeAction printTreeAction = new PrintTreeAction(application.getResourceString("PRINT_TREE_LABEL"));
		dynamicTree = new DynamicTree(
				rendererDelegator,
				0,
				treeDeleteOrder,
				printTreeAction,
				application.getResourceString("REMOVE_ALL_LABEL"),
				application.getResourceString("REMOVE_ORDER_LABEL"),
				bgColor,
				fgColor,
				df,
				true);


		Vector orderData = new Vector();
		
		Vector children1 = null;
		Vector children2 = null;
		
		
		// Null entries in fathers are skipped entirely, so they add no node, no id and no row.
		for (int i=0; i<fathers.length; i++) {
			
			if (fathers[i]!=null) {
				// ****************** fathers *******************
				
				String info = (String)fathers[i].getFieldValue(31);

				String bdTrigParam = (String)fathers[i].getFieldValue(20);
				String trigSymbol = (String)fathers[i].getFieldValue(28);
				String flag = (String)fathers[i].getFieldValue(33);
				Number vso  = (Number)fathers[i].getFieldValue(30);
				
				int orderType = ORDER_TYPE;
				String orderName = null;
				String[] conStr = null;

				// Conditions come from the XML text in field 31. They are null when the field is
				// missing or cannot be parsed.
				ConditionGroup group = getXmlConditions(info);
				Condition[] conditions = null;
				if (group!=null) {
					conditions = group.getChildren();
				}
				
				
				boolean isAt = false;
				for (int s=0; (conditions!=null) && (!isAt) && (s<conditions.length); s++) {
					if ( (conditions[s]!=null) && (conditions[s] instanceof TechIndicatorCondition) ) {
						// Condizione tecnica --> è un ordine AT
						isAt = true;
					}
				}
				
				
				// A parent without a trigger parameter in field 20 becomes dynamic or AT only if
				// it has conditions. Otherwise it stays ORDER_TYPE with a null name. A parent with
				// a trigger parameter is a plain order when it has no conditions or a single fixed
				// stop.
				if (bdTrigParam==null) {
					// DevoComprare(-) SPA2(+)
					if (conditions!=null) {
						orderType = (isAt? AT_ORDER_TYPE:DYNAMIC_ORDER_TYPE);
						orderName = (isAt? rendererDelegator.AT_ORDER_NAME:rendererDelegator.DYNAMIC_ORDER_NAME);
						boolean isAnd = (group!=null) && group.isANDGroup();
						conStr = getStringsConditions(conditions,trigSymbol,flag,vso,isAnd);
					}
				} else {
					// DevoComprare(-) LPR(+) Lrg(-)
					if ( (conditions==null) || ( (conditions.length==1) && (conditions[0] instanceof FixedStopCondition)) ) {
						orderName = rendererDelegator.ORDER_NAME;
					} else {
						orderType = (isAt? AT_ORDER_TYPE:DYNAMIC_ORDER_TYPE);
						orderName = (isAt? rendererDelegator.AT_ORDER_NAME:rendererDelegator.DYNAMIC_ORDER_NAME);
						boolean isAnd = (group!=null) && group.isANDGroup();
						conStr = getStringsConditions(conditions,trigSymbol,flag,vso,isAnd);
					}
				}

				boolean isAnd = (group!=null) && group.isANDGroup();
				OrderTreeNode fatherNode = createOrderNode(fathers[i], orderName, orderType, conditions, isAnd);
				
				Number orderId = (Number)fathers[i].getFieldValue(0);

				// The id and the row are recorded even when createOrderNode returned null, so
				// orders can hold rows that have no node.
				orderIds.add(orderId);
				orderData.add(fathers[i]);
				if (fatherNode!=null) {
					dynamicTree.addOrderNode(fatherNode);
					
					// seleziono i figli del current father
									
					if (i==0) {
						children1 = (Vector)strategy.get(orderId);
					} else {
						children2 = (Vector)strategy.get(orderId);
					}
				}
			}

		}
		
		// Row 1 is selected before the first parent's children are added. The second loop first
		// selects the last row.
		dynamicTree.setSelectionRow(1);
		


		for(int i=0; (children1!=null) && (i<children1.size()); i++ ) {
			// ********************** children ************************

			DataI childOrder = (DataI)children1.elementAt(i);
			
			String orderName = null;
	    			
			// Child types use the first parent's sign from field 3 and its trigger type from field
			// 22. The child's trigger type also comes from field 22.
			String fatherSing = (String)fathers[0].getFieldValue(3);
			String fatherTrigType = (String)fathers[0].getFieldValue(22); // OLDTRIGPAR
			String childTrigType = (String)childOrder.getFieldValue(22); // OLDTRIGPAR
	
			String childInfo = (String)childOrder.getFieldValue(31);
			ConditionGroup group = getXmlConditions(childInfo);
			Condition[] conditions = null;
			if (group!=null) {
				conditions = group.getChildren();
			}
			
			// Every type other than take profit, dynamic and AT gets STOP_LOSS_NAME, including
			// ORDER_TYPE, while orderType itself is passed through unchanged.
			int orderType = findChildType(fatherSing,fatherTrigType,childTrigType,conditions);
			if (orderType==TAKE_PROFIT_TYPE) {
				orderName = rendererDelegator.TAKE_PROFIT_NAME;
			} else if (orderType==DYNAMIC_ORDER_TYPE) {
				orderName = rendererDelegator.DYNAMIC_ORDER_NAME;
			} else if (orderType==AT_ORDER_TYPE) {
				orderName = rendererDelegator.AT_ORDER_NAME;
			} else {
				orderName = rendererDelegator.STOP_LOSS_NAME;
			}
			
			
			
			boolean isAnd = (group!=null) && group.isANDGroup();
			OrderTreeNode node = createOrderNode(childOrder,orderName,orderType,conditions,isAnd);
			if (node!=null) {
				dynamicTree.addOrderNode(node);
			}
			Number orderId = (Number)childOrder.getFieldValue(0);
			orderIds.addElement(orderId);
			orderData.add(childOrder);
		}
		
		if (children2!=null) {
			int numDayChildren = children2.size();
			
			dynamicTree.setSelectionRow(dynamicTree.getRowCount()-1);
			
			
			for(int i=0; i<children2.size(); i++ ) {
				// ********************** children ************************
	
				DataI childOrder = (DataI)children2.elementAt(i);
				
				String orderName = null;
		    			
				// The same classification as the first loop, but measured against fathers[1].
				String fatherSing = (String)fathers[1].getFieldValue(3);
				String fatherTrigType = (String)fathers[1].getFieldValue(22); // OLDPARTRIG
				String childTrigType = (String)childOrder.getFieldValue(22); // OLDPARTRIG
		
				String childInfo = (String)childOrder.getFieldValue(31);
				ConditionGroup group = getXmlConditions(childInfo);
				Condition[] conditions = null;
				if (group!=null) {
					conditions = group.getChildren();
				}
				
				int orderType = findChildType(fatherSing,fatherTrigType,childTrigType,conditions);
				if (orderType==DYNAMIC_ORDER_TYPE) {
					orderName = rendererDelegator.DYNAMIC_ORDER_NAME;
				} else if (orderType==AT_ORDER_TYPE) {
					orderName = rendererDelegator.AT_ORDER_NAME;
				} else if (orderType==TAKE_PROFIT_TYPE) {
					orderName = rendererDelegator.TAKE_PROFIT_NAME;
				} else {
					orderName = rendererDelegator.STOP_LOSS_NAME;
				}
				
				boolean isAnd = (group!=null) && group.isANDGroup();
				OrderTreeNode node = createOrderNode(childOrder,orderName,orderType,conditions,isAnd);
				if (node!=null) {
					dynamicTree.addOrderNode(node);
				}
				Number orderId = (Number)childOrder.getFieldValue(0);
				orderIds.addElement(orderId);
				orderData.add(childOrder);
			}
		}

	

		// Vector to array of ArrayData
		ArrayData[] data = new ArrayData[orderData.size()];
		// Each row must really be an ArrayData, or the cast throws ClassCastException. Each row
		// goes through clone2 before it enters orders.
		for (int i=0; i<orderData.size(); i++) {
			ArrayData temp = (ArrayData)orderData.elementAt(i);
			data[i] = (ArrayData)temp.clone2();
		}
		
		this.orders = new UpdatableTableData(7,data);
	}

	/**
	 * Acts only on a LiveOrderTreeNode with an order id. The order number is used only in the
	 * warning text, and the delete request is sent by id. When the user setup turns off cancel
	 * messages, deletion happens without a dialog.
	 */
	protected void deleteOrder(TreeNode node) {
		if (node instanceof LiveOrderTreeNode) {
			Number orderId = ((LiveOrderTreeNode)node).getOrderId();
			Number orderNumber = ((LiveOrderTreeNode) node).getOrderNum();
			if (orderId != null) {
				boolean result = true;
				if (application.getUserSetup().getShowCancelMsg()) {
					String text = application.getResourceStringParameter("DELETE_ORDER_WARNING",orderNumber); 
					result = application.showCancelOrderDialog(text,application.getResourceString("UPPER_DELETE_ORDER"),null);
				}
				if (result) {
					application.getOrderEntryManager().deleteOrder(orderId);
				}
			}
		}
	}

	/**
	 * Any exception during parsing is printed and swallowed, so callers see bad XML the same way
	 * as no conditions: null.
	 */
	public ConditionGroup getXmlConditions(String info) {
		
		try {
			if (info==null) { return null; }
			info = Tools.parseAndReplaceDbString(info);
			ConditionGroup group = XmlConditionsTools.getRootConditionGroup(info);
			return group;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(" ERRORE ---> "+ info);
		}
		return null;
	}
	
	
	/**
	 * Returns one display string per condition, plus a final entry for the validity time when vso
	 * is set and formats. It returns null when conditions is null. Entries for condition types not
	 * handled below stay null.
	 */
	public String[] getStringsConditions (Condition[] conditions, String trigSymbol, String flag, Number vso, boolean isAnd) {
		
		if (conditions==null) { return null; }
		
		String validityVso = null;
		if (vso != null) {
			try {
				// trasformiamo il VSO in stringa
				Date d = new Date(vso.longValue());
				String time = application.getVsoTimeFormat().format(d);
				if (flag != null && flag.equals("1")) {
					validityVso = application.getResourceString("FORCE_TO_MKT4_LABEL") + time;
				} else {
					validityVso = application.getResourceString("GOOD_UNTIL_LABEL") + time;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				validityVso = null;
			}
		}
		
		
		String[] conStr = null;
		// se devo anche visualizzare il "valid_to" mi serve un'altra
		// riga nell'array delle condizioni, sulla quale visualizzerò
		// proprio la validità.
		if (validityVso != null) {
			conStr = new String[conditions.length + 1];
			conStr[conditions.length] = validityVso; // ok, è nell'ultimo elemento
		} else {
			conStr = new String[conditions.length];
		}
		
		// Fixed stop example: price type P, type "<", level 12.5 and trigger symbol S give "<label
		// of P> &lt;= 12.5(S)".
		for (int j=0; j<conditions.length; j++) {
			
			if (conditions[j] instanceof FixedStopCondition) {
				
				FixedStopCondition c = (FixedStopCondition)conditions[j];
				String temp = c.getType();
				
				
				// The operator and everything after it are cut off, and the rest is shown as "<="
				// or ">=" in HTML form. For example, a type of "<" and one of "<=" both end in
				// "&lt;=". '<' is checked first.
				int index = temp.indexOf('<');
				if (index>=0) {
					temp = temp.substring(0,index) + "&lt;="; //apertura strategie "<="
				} else {
					index = temp.indexOf('>');
					if (index>=0) {
						temp = temp.substring(0,index) + "&gt;="; //apertura strategie ">="
					}
				}
				
				if (trigSymbol!=null) {
					conStr[j] = application.getResourceString(c.getPriceType()) + " " + temp + " " + c.getFixedPriceLevel() + "(" + trigSymbol + ")";
				} else {
					conStr[j] = application.getResourceString(c.getPriceType()) + " " + temp + " " + c.getFixedPriceLevel();
				}
				
				
			} else if (conditions[j] instanceof DynamicStopCondition) {
				
				// The delta is turned into whole ticks by truncating. A delta of 0.5 with a tick
				// of 0.25 gives 2, shown as "2 ticks". A delta of -0.75 gives -3.0, and Math.abs
				// of that double prints "3.0 ticks".
				DynamicStopCondition c = (DynamicStopCondition)conditions[j];
				double delta = (double)c.getDelta();
				delta = (int)(delta/tick.doubleValue());
				
				if (delta>=0) {
					// LessorOf
					conStr[j] = application.getResourceString("FIND_MAX_REL_LABEL") + " " + (int)delta + " ticks";
				} else {
					// HigherOf
					
					conStr[j] = application.getResourceString("FIND_MIN_REL_LABEL") + " " + Math.abs(delta) + " ticks";
				}
				
			} else if (conditions[j] instanceof MultiDynamicStopCondition) {
				
				// Both deltas are scaled by tick and truncated. Only deltaA's sign picks the
				// label. The level B value is printed as a double, and the deltas are printed as
				// ints.
				MultiDynamicStopCondition c = (MultiDynamicStopCondition)conditions[j];
				double deltaA = c.getDeltaA();
				double deltaB = c.getDeltaB();
				double over = c.getFixedPriceLevelB();
				deltaA = (int)(deltaA/tick.doubleValue());
				deltaB = (int)(deltaB/tick.doubleValue());
				
				if (deltaA>=0) {
					// LessorOf
					conStr[j] = application.getResourceString("FIND_MAX_REL_LABEL") + " " + (int)deltaA + " ticks,<BR>" +
								application.getResourceString("OVER_LABEL") + " " + over + " " +
								application.getResourceString("SHORT_ADJ_STRING") + " " + (int)deltaB;
				} else {
					// HigherOf
					conStr[j] = application.getResourceString("FIND_MIN_REL_LABEL") + " " + Math.abs((int)deltaA) + " ticks,<BR>" +
								application.getResourceString("OVER_LABEL") + " " + over + " " +
								application.getResourceString("SHORT_ADJ_STRING") + " " + Math.abs((int)deltaB);
				}

			} else if (conditions[j] instanceof TechIndicatorCondition) {
				TechIndicatorCondition c = (TechIndicatorCondition)conditions[j];
				// Only the first of several technical conditions carries the joiner. For three
				// conditions the result is "A AND ", "B", "C", or OR when the group is not an AND
				// group.
				if (j==0 && conditions.length>1) {
					conStr[j] = c.getConditionString() + (isAnd?" AND ":" OR ");
				} else {
					conStr[j] = c.getConditionString();
				}
				// sostituisco opportunamente ">" e "<" nel caso in cui siano delle condizioni
				if (conStr[j] != null) {
					int pos = conStr[j].indexOf('<');
					if (pos >= 0) {
						String temp = conStr[j].substring(0, pos);
						conStr[j] = temp + "&lt" +
						conStr[j].substring(pos + 1, conStr[j].length());
					}
					pos = conStr[j].indexOf('>');
					if (pos >= 0) {
						String temp = conStr[j].substring(0, pos);
						conStr[j] = temp + "&gt" +
						conStr[j].substring(pos + 1, conStr[j].length());
					}
				}
			}

		}

		return conStr;
	}


	public String getHelpName() {
		return "";
	}

	public void setHighlighterEnabled(boolean flag, boolean mono) {
	}

	public void reloadGraphics() {
	}

	/**
	 * Unsubscribing stops the order manager from calling update on this window after it closes.
	 */
	public void onClose() {
		// rimuovere i listener
		if (orderListener != null) {
			application.getOrderManager().removeListner(orderListener) ;
		}	
		
	}

	/**
	 * These three helpers line up with the constructor's (Application, Hashtable, ArrayData[])
	 * signature. The saved parameters keep only the application.
	 */
	public static Object[] getDefaultParameters() {
		return new Object[] {null, null, null};
	}

	public static Class[] getConstructorParamClasses() {
		return new Class[] { Application.class, Hashtable.class, ArrayData[].class };
	}
	


	public static Object[] getSavedParameters(WindowInfo windowInfo, Application appl) {
		return new Object[] { appl, null, null };
	}
	
	
	/**
	 * Receives order updates from the order manager. It finds the row in orders by key, refreshes
	 * the matching tree node's status labels, and writes the update into orders.
	 */
	public class OrdersListener implements UpdateListener {
		
		public DataFormat dataFormat;
		
		public OrdersListener() {
			dataFormat = application.getDataFormat("Order");
		}
		
		public int update(DataI dataUpdate, int keyIndex) {
			int row = -1;
			if (orders != null && dataUpdate != null) {
				Object key = dataUpdate.getFieldValue(keyIndex); 
				if (key != null) {
					// row stays -1 when the key is absent, which is how updates for orders outside
					// this strategy are ignored.
					row = orders.getRowNum(dataFormat,key, keyIndex);
					if (row != -1) {
						String orderStatus = null;
						String cancStatus = null;
						String orderStatusStr = null;
						String cancStatusStr = null;

						Number orderId = (Number)dataUpdate.getFieldValue(0);
						LiveOrderTreeNode node = (LiveOrderTreeNode)dynamicTree.findNode(orderId);
						
						// Catturare l'eventuale flag di rifiuto da parte del DDB
						// e ripristinare le info sull'errore (TEX)
						String st = (String)orders.getRowData(row).getFieldValue(15);
						if (node != null && st != null && !st.equals("TEX") && !st.equals("PEX") && !st.equals("NEX") && !st.equals("RJM")) {
							orderStatus = (String)dataUpdate.getFieldValue(15);
							if (orderStatus != null) {
								orderStatusStr = application.getResourceString("ID_OS_SHORT_" + orderStatus);
								node.setStatus(orderStatusStr==null? orderStatus:orderStatusStr);		
							}
						}
						if (st != null && (st.equals("TEX") || st.equals("PEX") || st.equals("NEX") || st.equals("RJM"))) {
							dataUpdate.setFieldValue(15, st);							
						}
						
						
						// Catturare l'eventuale flag di accettazione cancellazione da parte del DDB
						// e ripristinare le info sull'errore (ACC)
						String canc = (String)orders.getRowData(row).getFieldValue(16);
						// A stored cancel status of "ACC" is kept in the same way. Otherwise the
						// node shows the short label of the incoming cancel status, if one exists.
						if (canc != null && canc.equals("ACC")) {
							dataUpdate.setFieldValue(16, canc);							
						} else if (node != null) {
							cancStatus = (String)dataUpdate.getFieldValue(16);
							if (cancStatus != null) {
								cancStatusStr	= application.getResourceString("ID_CS_SHORT_" + cancStatus);
								if (cancStatusStr != null) {
									node.setCancelStatus(cancStatusStr);
								}
							}							
						}
						
						orders.updateRowData(dataFormat,key, dataUpdate, keyIndex);
						if (node != null) {
							// The node's first leaf gets the same labels, then the tree repaints.
							// A leaf node is its own first leaf.
							if (orderStatus != null || cancStatus != null) { // cambio stato 'a mano'
								DefaultMutableTreeNode leaf = node.getFirstLeaf();
								if (leaf != null && leaf instanceof LiveOrderTreeNode) {
									LiveOrderTreeNode l = (LiveOrderTreeNode)leaf;
									if (orderStatusStr != null) {
										l.setStatus(orderStatusStr);	
									}
									if (cancStatusStr != null) {
										l.setCancelStatus(cancStatusStr);
									}
								}
								dynamicTree.repaint();
							}
						}
					}
				}
			}
			return row;
		}
		
		public void insertRow(DataI rowData) {
		}
		
		/**
		 * Applies each row with key index 0. Every row is processed even after a failure, because
		 * update runs before the && test.
		 */
		public boolean update(TableDataI data) {
			boolean result = true;
			for (int i=0; i<data.getRowCount(); i++) {
				int row = update(data.getRowData(i), 0);
				result = result && (row > 0);
			}
			return result;
		}

		public boolean isValidListener() {
			return true;
		}
	}

	/**
	 * Popup action that deletes the order behind the tree's selected node through deleteOrder.
	 * setName relabels the action.
	 */
	public class TreeDeleteOrder extends AbstractAction {
		public TreeDeleteOrder(String name) {
			super(name);
		}
		public void setName(String newName) {
			this.putValue(Action.NAME,newName);
		}
		public void actionPerformed(ActionEvent e) {
			deleteOrder(dynamicTree.getSelectedOrderNode());
		}
	}
	
	
	/**
	 * Prints the tree through GraphicUtil against the application's external frame, and sets and
	 * clears a clip on the tree's graphics around the call.
	 */
	public class PrintTreeAction extends AbstractAction {
		public PrintTreeAction(String name) {
			super(name);
		}
		public void setName(String newName) {
			this.putValue(Action.NAME,newName);
		}
		public void actionPerformed(ActionEvent e) {
			dynamicTree.getGraphics().setClip(10,10,dynamicTree.getWidth()+10,dynamicTree.getHeight()+10);
			GraphicUtil.print(application.getExternalFrame(),dynamicTree);
			dynamicTree.getGraphics().setClip(null);
		}
	}
	
	
}
