/*
 * Tracks checked-out resources by keeping each one in a Vector alongside per-type counts, and
 * refuses a check-out that would exceed the total weight or a type's limit. checkOutResource
 * validates the resource, rejects duplicates, gets the type's ResourceInfo from checkForRoom, then
 * records the resource and adds its weight; checkInResource undoes this. Each change notifies
 * observers. recalcCurrentWeight first drops entries whose resource object is null, then rebuilds
 * currentWeight from the counts.
 */
package it.milevo.util.app;

import it.milevo.util.IWException;
import it.milevo.util.logging.LoggingService;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementa un ResourcesManager che tiene traccia delle singole risorse prese.<br>
 * 
 * Se il numero di risorse del tipo già utilizzato è maggiore o uguale ai limiti oppure
 * la quantità totale di risorse è maggiore del peso massimo, viene lanciata un'eccezione.<br>
 * Anche il <i>check-out</i> di una risorsa già presa lancia un'eccezione.
 * 
 * @see Resource
 * @see ResourceImpl
 * 
 */
public class ResourcesMonitorImpl extends ResourcesMonitor{
  /**
   * Holds each checked-out Resource; contains and remove match entries through the Resource's
   * equals.
   */
  Vector resources = new Vector(); // conterrà la lista delle risorse che sono state prese

  public ResourcesMonitorImpl(){
  }

  /**
   * Runs the silent check, so a refusal gives false instead of an exception; note that an unknown
   * type is registered with default values as a side effect.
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
    
    // A negative maxWeight disables both weight checks, so only the per-type limit can refuse.
    if(currentWeight == maxWeight && maxWeight >= 0){
      if(silent)return null;
      throw new IWException("Resource Pool is full.", 113520);
    }
    
    int weight = getResourceWeight(resourceType);
    // For example, with maxWeight 10 and currentWeight 8, a type of weight 3 gives 11 > 10 and is
    // refused.
    if(currentWeight + weight > maxWeight && maxWeight >= 0){
      if(silent)return null;
      throw new IWException("Not enough room for this resource: " + resourceType, 113520);
    }
  
    // An unknown type gets the default weight and limit and is stored, so later counts and
    // recalcCurrentWeight see it.
    ResourceInfo rInfo = (ResourceInfo)resourcesInfo.get(resourceType);
    if(rInfo == null){
      rInfo = new ResourceInfo();
      rInfo.resourceWeight = defaultResourceWeight;
      rInfo.resourceMax = defaultResourceMax;
      rInfo.resourceId = resourceType;
      resourcesInfo.put(resourceType,rInfo);
    }
  
    // A negative resourceMax means no per-type limit; with resourceMax 3 and 3 already out, the
    // fourth is refused.
    if(rInfo.count >= rInfo.resourceMax && rInfo.resourceMax >= 0){
      if(silent)return null;
      throw new IWException("Too many resources of this type used: " + resourceType, 113521);
    }
  return rInfo;

  }

  public synchronized void checkOutResource(Resource resource) throws IWException {
    if(resource == null){
      throw new NullPointerException("Invalid resource: null");
    }
    if(resource.getResourceType() == null){
      throw new NullPointerException("Invalid resource type: null");
    }
    if(resource.getResourceObject() == null){
      throw new NullPointerException("Invalid resource object: null");
    }
    if(resources.contains(resource)){
      throw new IWException("Resource already checked out!", 111000);
    }
    
    // Any refusal throws here, before the Vector, count or weight are touched, so a failed
    // check-out leaves the monitor unchanged.
    ResourceInfo rInfo = checkForRoom(resource.getResourceType(),false);
    // il check for room ha permesso il checkout
    resources.add(resource);
    rInfo.count++;
    
    currentWeight += getResourceWeight(resource.getResourceType());
    // setChanged is needed or notifyObservers does nothing; observers such as
    // ResourcesMonitorComponent then redraw.
    setChanged();
    notifyObservers();
  }

  public synchronized void checkInResource(Resource resource)throws IWException{
    if(resource == null){
      throw new NullPointerException("Invalid resource: null");
    }
    if(resource.getResourceType() == null){
      throw new NullPointerException("Invalid resource type: null");
    }
    
    ResourceInfo rInfo = (ResourceInfo)resourcesInfo.get(resource.getResourceType());
    // Check-in needs both a nonzero count for the type and the resource itself in the Vector.
    if(rInfo == null || rInfo.count == 0 || !resources.contains(resource)){
      throw new IWException("Resource not found!",111000);
    }
    resources.remove(resource);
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

 	// The rebuild runs under the monitor lock, while observers are notified after it is released.
 	synchronized(this){
		checkForDeadResources();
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

  protected void checkForDeadResources(){
    // Walks the Vector backwards so removeElementAt(i) never shifts an element not yet visited.
    synchronized(resources){
      Resource r;
      ResourceInfo rInfo;
      for (int i=resources.size()-1; i>=0; i--){
        r = (Resource)resources.elementAt(i);
        if(r.getResourceObject() == null){
          LoggingService.getDefaultLogger().logInfo(this, "Removing dead not checked in resource of type :["+r.getResourceType()+"]");
          rInfo = (ResourceInfo)resourcesInfo.get(r.getResourceType());
          // Even when no count can be decremented, the dead entry is still removed from the
          // Vector.
          if(rInfo == null || rInfo.count == 0){
            LoggingService.getDefaultLogger().logWarning(this, "Resource not found..");
          }else{
            rInfo.count--;
          }
          resources.removeElementAt(i);
        }
      }
    }
  }
}
