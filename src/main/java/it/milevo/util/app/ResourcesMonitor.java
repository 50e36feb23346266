package it.milevo.util.app;

import it.milevo.util.IWException;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Observable;

/**
 * Base for monitors that count weighted resource use against a total weight limit and per-type
 * maximums.
 */
public abstract class ResourcesMonitor extends Observable {
  /**
   * HashTable avente come chiave la tipologia di risorsa, e come valore oggetti
   * di classe ResourceInfo
   */
  Dictionary resourcesInfo=new Hashtable();

  protected int maxWeight  = 20;
  protected int currentWeight =0;

  protected int defaultResourceMax = -1;
  protected int defaultResourceWeight = 1;


	/**
	 * The method return TRUE if the monitor is able to give the required
   * resource, typing the given type.
   * "Give" vuol dire che la risorsa vera e propria non viene assegnata qui,
   * ma solo se ne da conferma. Keep In mind 'checkOutResource' call for assigning
   * the resource.
   * Internally TRUE means the max limit for that kind of resource is not reached.
   *
	 * @param resourceType
	 */
	public abstract boolean checkForRoom(String resourceType);

	/**
	 * According to the monitor's business logic, the method register the resource
   * as granted.
   * "Register" vuol dire, marcare un conteggio interno.
   *
	 * @param resource the Resource impl to grant
	 */
	public abstract void checkOutResource(Resource resource) throws IWException;

	/**
	 * According to th monitor's business logic, the methos unregister the resource
	 * giving it back into the pool.
	 * "Riconsegna" vuol dire rilasciare un contatore interno.
	 * "Riconsegna" non vuol dire 'mettere la risorsa nel pool', perche' in questo sistema le risorse
   * non fisiche sono concettuali. Vedi ad es. ResourcesMonitorComponent.
	 *
	 * @param resource the Resource impl to give back
	 */
	public abstract void checkInResource(Resource resource) throws IWException;



	/**
	 *
	 * @return int maxWeight is different by zero
	 */
	public int getMaxWeight() {return maxWeight;}
	public void setMaxWeight(int maxWeight) {
  	// Zero or negative means no limit and is stored as -1. getFreeWeight then returns -1.
  	if (maxWeight<=0) maxWeight=-1;
		this.maxWeight = maxWeight;
  }

  /**
   * Resource weight of currently used resources
   * @return int
   */
  public int getCurrentWeight() {return currentWeight;}

  /**
   * Resource weight of the pool
   * @return int
   */
  public int getFreeWeight() {return (maxWeight<=0)?-1:(maxWeight-currentWeight); }

  /**
   * Resource weight "recalculation".
   * If something has changed while given resource "weight" and maximums, API exist
   * for true currentWeight recalculation.
   * @return int the current (just after calculation) weight
   */
  public abstract int recalcCurrentWeight();


  /**
   * Creates the entry on first use. Negative weight or max is stored as -1, and the current weight
   * is recalculated afterwards.
   */
  public void setResourceInfo(String resourceType, int weight, int max) {
    if (resourceType==null) throw new NullPointerException("Invalid resource type: null");
    ResourceInfo rInfo=(ResourceInfo)resourcesInfo.get(resourceType);
    if (rInfo==null) {
      rInfo=new ResourceInfo();
      resourcesInfo.put(resourceType, rInfo);
    }
    if (weight<0) weight=-1;
    if (max<0) max=-1;
    rInfo.resourceId=resourceType;
    rInfo.resourceWeight=weight;
    rInfo.resourceMax=max;
    recalcCurrentWeight();
  }

  public int getDefaultResourceMax() {return defaultResourceMax;}
  public void setDefaultResourceMax(int defaultResourceMax) {
    // Zero is not kept as a limit. Any value of zero or below means no default maximum.
    if (defaultResourceMax<=0) defaultResourceMax=-1;
    this.defaultResourceMax=defaultResourceMax;
  }

  public int getDefaultResourceWeight() {return defaultResourceWeight;}
  public void setDefaultResourceWeight(int defaultResourceWeight) {
    // A negative default weight becomes 0, while a negative per-type weight in setResourceInfo
    // becomes -1.
    if (defaultResourceWeight<0) defaultResourceWeight=0;
    this.defaultResourceWeight=defaultResourceWeight;
    recalcCurrentWeight();
  }

  /**
   * Types with no entry use the default weight.
   */
  public int getResourceWeight(String resourceType) {
    if (resourceType==null) throw new NullPointerException("Invalid resource type: null");
    ResourceInfo rInfo=(ResourceInfo)resourcesInfo.get(resourceType);
    if (rInfo==null) return defaultResourceWeight;
    return rInfo.resourceWeight;
  }
  /**
   * Types with no entry use the default maximum.
   */
  public int getResourceMax(String resourceType) {
    if (resourceType==null) throw new NullPointerException("Invalid resource type: null");
    ResourceInfo rInfo=(ResourceInfo)resourcesInfo.get(resourceType);
    if (rInfo==null) return defaultResourceMax;
    return rInfo.resourceMax;
  }

  /**
   * Weight and Max for a specific resource-type (resourceid)
   * If max==-1 no specific max settled. Default settings will be used (see {@link ResourcesMonitor})
   *
   */
  public class ResourceInfo {
    String resourceId;
    int resourceWeight=1;
    /**
     * -1 means no maximum of its own for this type.
     */
    int resourceMax=-1;
    /**
     * Number of resources of this type currently counted by the subclass.
     */
    int count=0;

    public String getResourceType() {return resourceId;}
    public int getResourceMax() {return resourceMax;}
    public int getResourceWeight() {return resourceWeight;}
    public int count() { return count; }
  }



}
