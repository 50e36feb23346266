/*
 * Counts checked-out resources per type and keeps a total weight, without storing the resources
 * themselves, so the same resource object can be checked out more than once.
 * ResourcesMonitorComponent creates one when it has no monitor set. A check-out asks checkForRoom
 * for the type's ResourceInfo, then raises its count and the weight; a check-in only needs a type
 * whose count is above zero. Each change notifies observers.
 */
package it.milevo.util.app;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Enumeration;

/**
 * Implementa un ResourcesMonitor che non tiene traccia delle singole risorse prese,
 * ma solo del loro conteggio per tipo.
 *
 */
public class SimpleResourcesMonitor extends ResourcesMonitor{

  public SimpleResourcesMonitor(){
    super();
  }

  /**
   * Returns false instead of throwing on a refusal; an unknown type is still registered with
   * default values.
   */
  public boolean checkForRoom(String resourceType){
    try{
      return checkForRoom(resourceType,true) != null;
    }
    catch(IWException iwe){
	LoggingService.getDefaultLogger().logError(this, iwe);
    }
    return false;
  }

  /**
  * @param silent 'true' non lancia eccezioni
  */
  private synchronized ResourceInfo checkForRoom(String resourceType,boolean silent)throws IWException{


    if(resourceType == null){
      new NullPointerException("Invalid resource type: null");
    }
    
    // Negative maxWeight means no weight limit, so both weight tests are skipped.
    if(currentWeight == maxWeight && maxWeight >= 0){
      if(silent)return null;
      throw new IWException("Resource Pool is full.", 113520);
    }
    
    int weight = getResourceWeight(resourceType);
    // Example: maxWeight 10, currentWeight 9, weight 2 gives 11 > 10, so the request is refused.
    if(currentWeight + weight > maxWeight && maxWeight >= 0){
      if(silent)return null;
      throw new IWException("Not enough room for this resource: " + resourceType, 113520);
    }
  
    // New types take the default weight and limit and stay registered for recalcCurrentWeight.
    ResourceInfo rInfo = (ResourceInfo)resourcesInfo.get(resourceType);
    if(rInfo == null){
      rInfo = new ResourceInfo();
      rInfo.resourceWeight = defaultResourceWeight;
      rInfo.resourceMax = defaultResourceMax;
      rInfo.resourceId = resourceType;
      resourcesInfo.put(resourceType,rInfo);
    }
  
    // A negative resourceMax means unlimited; otherwise count equal to resourceMax already
    // refuses.
    if(rInfo.count >= rInfo.resourceMax && rInfo.resourceMax >= 0){
      if(silent)return null;
      throw new IWException("Too many resources of this type used: " + resourceType, 113521);
    }
  return rInfo;

  }

  public synchronized void checkOutResource(Resource resource) throws IWException{
    
    // Refusal throws before any count or weight changes.
    ResourceInfo rInfo = checkForRoom(resource.getResourceType(),false);
    // il check for room ha permesso il checkout
    rInfo.count++;
    
    currentWeight += getResourceWeight(resource.getResourceType());
    setChanged();
    notifyObservers();
  }

  public synchronized void checkInResource(Resource resource)throws IWException{
    if(resource.getResourceType() == null){
      new NullPointerException("Invalid resource type: null");
    }
    
    ResourceInfo rInfo = (ResourceInfo)resourcesInfo.get(resource.getResourceType());
    // Without stored resources, any resource of a type with a nonzero count is accepted for
    // check-in.
    if(rInfo == null || rInfo.count == 0){
      throw new IWException("Resource not found!",111000);
    }
    rInfo.count--;
    currentWeight -= rInfo.resourceWeight;
    setChanged();
    notifyObservers();
  }

  /**
  * Riconta il currentWeight in base alle richieste andate a buon fine
  *
  *
  */
  public int recalcCurrentWeight(){

    // Rebuilds the total as each type's weight times its count; observers are notified outside the
    // lock.
    synchronized(this){
      int weight = 0;
      currentWeight = 0;
      Enumeration e = resourcesInfo.keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        weight = getResourceWeight(key);
        currentWeight += (weight * ((ResourceInfo)resourcesInfo.get(key)).count);
      }
    }
    setChanged();
    notifyObservers();
    return currentWeight;
  }
  
  public static void main(String args[]){
    
    SimpleResourcesMonitor rm = new SimpleResourcesMonitor();
    rm.setResourceInfo("prova",2,10);
    System.out.println("==>aaa");
    for (int i=0; i<9; i++){
      try {
        // The null resource object is accepted because this monitor never inspects it.
        rm.checkOutResource(new ResourceImpl("prova",null,false));
        System.out.println(i+":MaxWeight: "+rm.getMaxWeight()+" - CurrentWeight: "+rm.getCurrentWeight() + " - ");
      } catch (IWException iwe) {
    	  // A refused check-out is logged and the loop goes on with the next one.
    	  LoggingService.getDefaultLogger().logError(SimpleResourcesMonitor.class, iwe);
      }
    }
    rm.setResourceInfo("prova",3,10);
    System.out.println("==>bbb");
  }
}
