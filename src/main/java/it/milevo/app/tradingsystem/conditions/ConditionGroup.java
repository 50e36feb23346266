/*
 * Evaluates a tree of conditions in which each group combines its children with AND or OR, and
 * groups may nest. Evaluation short-circuits, so later children are not calculated once the result
 * is known. The group is also its children's ConditionContext: init sets it as each child's
 * context, and the signal methods pass events up to the parent context. getAllInstrumentIds
 * gathers the instruments of the whole subtree once and caches them.
 */
package it.milevo.app.tradingsystem.conditions;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Combines child conditions with AND or OR.
 */
public class ConditionGroup extends ConditionImpl implements ConditionContext {

	Dictionary initialAttributes;
	Dictionary attributes = new Hashtable();
	
	Condition[] children; 
	String[] instrumentIds0; // the instruments this condition and children
	boolean ANDGroup;
	boolean forex;
	
	public boolean isValid() {
		// A group latched true stays valid; otherwise it is valid only if every non-null child is.
		if(isTrueOnceTrueAlways() && isTrue()) return true;
		boolean result = true;
		if(children != null) {
			for(int i=0; i<children.length; i++) {
				result = result && (children[i]==null || children[i].isValid());
			}
		}
		return result;
	}
	
	public ConditionGroup(Condition[] children) {
		this.children = children;
	}

	public boolean isANDGroup() {
		return ANDGroup;
	}

	public void setANDGroup(boolean ANDGroup) {
		this.ANDGroup = ANDGroup;
	}

	public boolean isForex() {
		return forex;
	}
	
	public void setForex(boolean forex) {
		this.forex = forex;
	}
	
	public Dictionary getInitialAttributes() {
		return initialAttributes;
	}
	
	public void setInitialAttributes(Dictionary initialAttributes) {
		this.initialAttributes = initialAttributes;
	}
	
	/**
	 * @see it.milevo.app.tradingsystem.conditions.ConditionImpl#calculate_0(java.lang.String, long, double, long, double, double)
	 */
	protected boolean calculate_0(String instrumentId, long date, double price, long volume, double bidPrice, double askPrice) {
		
		// With no children the group is true; an empty array falls through to true for AND and
		// false for OR. A tick reaches this method only after ConditionImpl.calculate has matched
		// it against the group's own instrumentIds, not the children's.
		if(children==null) return true;
		
		for(int i=0; i<children.length; i++) {
			// AND skips null children and stops at the first false child; OR treats a null child
			// as true and stops at the first true one, so children after the deciding one keep
			// their previous lastCalc.
			if(ANDGroup) {
				if(children[i]!=null && !children[i].calculate(instrumentId, date, price, volume, bidPrice, askPrice)) return false;
			} else {
				if(children[i]==null || children[i].calculate(instrumentId, date, price, volume, bidPrice, askPrice)) return true;
			}
		}
		
		if(ANDGroup) return true;
		return false;
	}
	
	/**
	 * @see it.milevo.app.tradingsystem.conditions.ConditionImpl#calculate_0()
	 */
	protected boolean calculate_0() {
		
		if(children==null) return true;
		
		for(int i=0; i<children.length; i++) {
			if(ANDGroup) {
				if(children[i]!=null && !children[i].calculate()) return false;
			} else {
				if(children[i]==null || children[i].calculate()) return true;
			}
		}
		
		if(ANDGroup) return true;
		return false;

	}

	public Condition[] getChildren() {
		return children;
	}

	/* 
	 * Collects the instruments of this group and of all its children; the result is cached.
	 */
	public String[] getAllInstrumentIds() {
		// The cached array is returned as is; nothing in this class clears it, so children or
		// instrumentIds changed after the first call are not reflected.
		if(instrumentIds0 != null) return instrumentIds0;
		// Without children the group's own array is returned uncached, nulls and duplicates
		// included.
		if(children==null || children.length==0) return instrumentIds;
		
		Vector v = new Vector();
		
		if(instrumentIds!=null) {
			for(int i=0; i<instrumentIds.length; i++) {
				if(instrumentIds[i]==null) continue;
				if(!v.contains(instrumentIds[i]))
					v.add(instrumentIds[i]);
			}
		}
		
		// Own ids come first, then each child in order, with nested groups recursing; nulls are
		// dropped and duplicates kept once, e.g. own {A} with children {A,B} and {C} gives
		// {A,B,C}.
		for(int i=0; i<children.length; i++) {
			if(children[i] == null) continue;
			String[] dummy;
			if(children[i] instanceof ConditionGroup)
				dummy = ((ConditionGroup)children[i]).getAllInstrumentIds();
			else
				dummy = children[i].getInstrumentIds();
			
			if(dummy==null) continue;
			for(int j=0; j<dummy.length; j++) {
				if(dummy[j]==null) continue;
				if(!v.contains(dummy[j]))
					v.add(dummy[j]);
			}
		}
		
		this.instrumentIds0 = (String[])v.toArray(new String[v.size()]);
		return instrumentIds0;
	}
	
    
	/**
     * @returns a string representation of the object.
     */
    public String toString() {
		return toString(null);
    }
    
    public String toString(String prepend) {

		if(prepend==null) prepend = "";
		String dummy;
		
		dummy = prepend+"ConditionGroup [ "+
		"isANDGroup: "+ANDGroup+", "+
		"isTrueOnceTrueAlways: "+trueOnceTrueAlways+", "+
		"isForex: "+forex+", "+
		"childrenCount: "+(children==null?0:children.length) + " ]\n";

		if(children != null) {
			for(int i=0; i<children.length; i++) {
				if(children[i] == null) continue;
				// Only ConditionImpl children are printed, each with one more tab, so nesting
				// shows as indentation.
				if(children[i] instanceof ConditionImpl) { 
					dummy += ((ConditionImpl)children[i]).toString(prepend+"\t") + "\n";
				}
			}
		}
		
		return dummy;
	}

	public ConditionState getCurrentState() {
		// Saves only the group's last result; the children's states are not included.
		return new ConditionState(lastCalc, null, null);
	}

	public ConditionConfig getConfig() {
		Dictionary props = new Hashtable();

		if(this.instrumentIds != null) props.put("instrumentIds", instrumentIds);

		return new ConditionGroupConfig(trueOnceTrueAlways, props, ANDGroup, isForex());
	}
	
	Dictionary services = new Hashtable();
	
	public Object getService(String serviceName) {
		return services.get(serviceName);
	}

	public Object setService(String serviceName) {
		return services.get(serviceName);
	}

	public ConditionContext getRootContext() {
		ConditionContext dummy = (ConditionContext)this;
		while(dummy.getContext()!=null) dummy = dummy.getContext();
		return dummy;
	}

	public Object getInitialAttribute(String attributeName) {
		if(initialAttributes==null) return null;
		return initialAttributes.get(attributeName);
	}

	public Object getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	/**
	 * A null value removes the key, since a Hashtable cannot store null.
	 */
	public void setAttribute(String attributeName, Object attributeValue) {
		if(attributeValue== null) {
			attributes.remove(attributeName);
		} else {
			attributes.put(attributeName, attributeValue);
		}
	}

	public void init() {
		if(children==null || children.length==0) return;
			for(int i=0; i<children.length; i++) {
				if(children[i] == null) continue;
				// The context is set before init so a child can already reach this group's
				// services and attributes during its own init.
				children[i].setContext((ConditionContext)this);
				children[i].init();
			}
	}

	public void destroy() {
		if(children==null || children.length==0) return;
		for(int i=0; i<children.length; i++) {
			if(children[i] == null) continue;
			children[i].destroy();
		}
	}
	
	public void signal(int signal, Object src, Object info) {
		if(getContext()!=null && getContext()!=this) {
			getContext().signal(signal, src, info);
		}
	}

	public void signalMutation(Object src, Object info) {
		if(getContext()!=null && getContext()!=this) {
			getContext().signalMutation(src, info);
		}
	}
	
	public void signalInvalidation(Object src, Object info) {
		// Invalidations are dropped when this group or the signalling condition is latched true,
		// because that result can no longer change; others go to the parent unless the parent is
		// this group itself.
		if(isTrueOnceTrueAlways() && isTrue()) return;
		if(getContext()!=null && getContext()!=this) {
			if((src instanceof Condition) && (((Condition)src).isTrueOnceTrueAlways() && ((Condition)src).isTrue())) return;
			getContext().signalInvalidation(src, info);
		}
	}
}
