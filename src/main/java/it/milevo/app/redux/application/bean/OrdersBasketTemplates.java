/*
 * Keeps named order basket templates in three parallel lists, where position i of names,
 * hiddenFlag and ordersBasketGroups describes one template. Lookups search linearly for the first
 * equal name, so a duplicate name hides later entries. removeTemplate acts on all three lists at
 * the found index, and replaceTemplate acts on the group and flag.
 */
package it.milevo.app.redux.application.bean;

import java.util.ArrayList;

public class OrdersBasketTemplates {

	protected ArrayList ordersBasketGroups;
	protected ArrayList names;
	protected ArrayList hiddenFlag;

	public OrdersBasketTemplates(){
		ordersBasketGroups = new ArrayList();
		names = new ArrayList();
		hiddenFlag =  new ArrayList();
	}	
	

	/**
	 * @return the ordersBasketGroups
	 */
	public ArrayList getOrdersBasketGroups() {
		return ordersBasketGroups;
	}


	/**
	 * @param ordersBasketGroups the ordersBasketGroups to set
	 */
	public void setOrdersBasketGroups(ArrayList ordersBasketGroups) {
		this.ordersBasketGroups = ordersBasketGroups;
	}


	/**
	 * @return the names
	 */
	public ArrayList getNames() {
		return names;
	}


	/**
	 * @param names the names to set
	 */
	public void setNames(ArrayList names) {
		this.names = names;
	}


	/**
	 * Callers must add a group, a name and a flag for each template, in the same order, to keep
	 * the three lists aligned.
	 */
	public void addOrderBasket(OrdersBasketGroup ordersBasketGroup) {
		ordersBasketGroups.add(ordersBasketGroup);
	}

	public void addNames(String name) {
		names.add(name);
	}
	
	public void addFlag(String flag) {
		// A null flag adds nothing; otherwise only the text true, in any letter case, gives true.
		if (flag != null) hiddenFlag.add(new Boolean(flag));
	}
	
	public void addFlag(boolean flag) {
		hiddenFlag.add(Boolean.valueOf(flag));
	}
	
	/**
	 * Removes the template with the given name, together with its flag and group.
	 * @param name String
	 */
	public void removeTemplate(String name) {
		if (name == null) return;
		int indexToRemove = -1;
		for (int i = 0; i < names.size(); i++) {
			if (name.equals(names.get(i))) {
				indexToRemove = i;
				break;
			}
		}
		if (indexToRemove != -1) {
			names.remove(indexToRemove);
			hiddenFlag.remove(indexToRemove);
			ordersBasketGroups.remove(indexToRemove);
		}
	}
	
	/**
	 * An unknown name leaves everything unchanged; the stored name is kept and the flag is
	 * autoboxed to a Boolean.
	 */
	public void replaceTemplate(String name, OrdersBasketGroup ordersBasketGroup, boolean flag) {
		if (name == null || ordersBasketGroup == null) return;
		int indexToReplace = -1;
		for (int i = 0; i < names.size(); i++) {
			if (name.equals(names.get(i))) {
				indexToReplace = i;
				break;
			}
		}
		if (indexToReplace != -1) {
			ordersBasketGroups.set(indexToReplace, ordersBasketGroup);
			hiddenFlag.set(indexToReplace, flag);
		}
	}
	
	public OrdersBasketGroup getOrdersBasketGroupFromName(String name) {
		if (name == null) return null;
		int indexFound = -1;
		for (int i = 0; i < names.size(); i++) {
			if (name.equals(names.get(i))) {
				indexFound = i;
				break;
			}
		}
		if (indexFound != -1) {
			return (OrdersBasketGroup) ordersBasketGroups.get(indexFound);
		}
		return null;
	}

	public boolean getHiddenFlagFromName(String name) {
		// A null or unknown name counts as hidden and returns true.
		if (name == null) return true;
		for (int i = 0; i < names.size(); i++) {
			if (name.equals(names.get(i))) {
				return ((Boolean) hiddenFlag.get(i)).booleanValue();
			}
		}
		return true;
	}

	/**
	 * @return the hiddenFlag
	 */
	public ArrayList getHiddenFlag() {
		return hiddenFlag;
	}


	/**
	 * @param hiddenFlag the hiddenFlag to set
	 */
	public void setHiddenFlag(ArrayList hiddenFlag) {
		// This and the other list setters replace one list alone, which can break the index
		// alignment with the other two.
		this.hiddenFlag = hiddenFlag;
	}
	
	
	

}
