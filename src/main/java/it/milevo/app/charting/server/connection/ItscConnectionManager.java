/*
 * Loads pools of ITSC client connections from an XML file and hands them out in round-robin order.
 * init builds one PoolInfos per configured pool and keeps each one in availablePoolList; active
 * pools are also placed in poolList, which getPoolInfos cycles through. The container calls
 * startService, which runs init with the path given to setConnectionMgrConfPath, so that setter
 * must run first. switchToPool and updateAvailablePoolInfosList change the rotation at run time,
 * and they share the lists with the synchronized readers.
 */
package it.milevo.app.charting.server.connection;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;

import com.webegg.itsc_client.Address;
import com.webegg.itsc_client.ITSCClient;
import com.webegg.itsc_client.ITSCPool;

import it.milevo.util.logging.Logger;
import it.milevo.util.logging.LoggingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ItscConnectionManager implements ServiceListener {
    
    /**
     * Next rotation position; it can grow past the list size and is reduced modulo the current
     * poolList size each time it is used.
     */
    private int currentPoolIndex = 0;

    /**
     * Active pools only, in rotation order; it holds the same PoolInfos objects as
     * availablePoolList, so setActive on one entry is seen through both lists.
     */
    private ArrayList poolList;
    /**
     * Every configured pool in file order, whatever its active flag.
     */
    private ArrayList availablePoolList;

    private static final Logger log = LoggingService.getDefaultLogger();
    
    private String connectionMgrConfPath;

    public ItscConnectionManager() {
    	if (log.isLoggingInfo()) {
    	    log.logInfo(this,"creating connectionManager");
    	}
    	poolList = new ArrayList();
    	availablePoolList = new ArrayList();

    }

    public void startService(ServiceEvent event) throws ServiceException {    	
    	if (log.isLoggingInfo()) {
    	    log.logInfo(this,"starting ItscConnectionManager");
    	}
    	try {
    	    init(connectionMgrConfPath);
    	} catch (Exception e) {
    	    // Any failure while loading the configuration, whether I/O, parsing or a bad
    	    // attribute, surfaces as a ServiceException from startup.
    	    throw new ServiceException(e);
    	}
	}

	public void stopService() throws ServiceException {
	    release();
	}
    
    
    /**
     * Appends to both lists without clearing them, so a second call adds the configured pools
     * again.
     */
    public void init(String confPath) throws IOException, SAXException {
        if (log.isLoggingInfo()) {
            log.logInfo(this, "loading xml configurations " );
        }
        DOMParser parser = new DOMParser();
        // niente entita' o DTD esterni nella configurazione
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        parser.parse(confPath);

        Document document = parser.getDocument();
        
        Element root = document.getDocumentElement();

        // Matches itscpool elements at any depth, in document order, and that order becomes the
        // order of the lists.
        NodeList nodeList = root.getElementsByTagName("itscpool");

        Node node;
        //lista di indirizzi istanziati
        ArrayList addressList = new ArrayList();
        for (int poolIndex = 0; poolIndex < nodeList.getLength(); poolIndex++) {
            //pulizia della lista per una rinistanziazione
            addressList.clear();
            node = nodeList.item(poolIndex);
            NamedNodeMap attributes = node.getAttributes();
            //carica tutti gli attributi del pool
            String id = attributes.getNamedItem("id").getNodeValue();
            String desc = attributes.getNamedItem("desc").getNodeValue();
            int initSize = Integer.parseInt(attributes.getNamedItem("initSize").getNodeValue());
            int maxSize = Integer.parseInt(attributes.getNamedItem("maxSize").getNodeValue());
            int timeout = Integer.parseInt(attributes.getNamedItem("timeout").getNodeValue());
            // Boolean.valueOf yields true only for "true" in any letter case; any other value
            // leaves the pool inactive.
            boolean isActive = Boolean.valueOf(attributes.getNamedItem("active").getNodeValue()).booleanValue();
            // associa a questo pool i diversi address forniti
            NodeList addressNode = node.getChildNodes();
            // Only direct children named "address" are read; whitespace text nodes and other
            // elements are skipped by the name check.
            for (int addressIndex = 0; addressIndex < addressNode.getLength(); addressIndex++) {
                Node addrNode = addressNode.item(addressIndex);                
                if(addrNode.getNodeName().equals("address") ) {
                NamedNodeMap addrAttr = addrNode.getAttributes();
                String serverName = addrAttr.getNamedItem("server").getNodeValue();
                int port = Integer.parseInt(addrAttr.getNamedItem("port").getNodeValue());
                addressList.add(new Address(serverName, port));
                }
            }
            //costruzione del pool per questo set di dati
            Address[] addressArray = (Address[])addressList.toArray(new Address[0]);
            ITSCClient client = new ITSCClient(addressArray, 0, timeout);
            PoolInfos poolInfo = new PoolInfos(id,desc,new ITSCPool(initSize,maxSize,client), isActive);
            availablePoolList.add(poolInfo);
            //si aggiunge nella lista se è attivo
            if(isActive){
                poolList.add(poolInfo);
            }
            if (log.isLoggingInfo()) {
                log.logInfo(this, "added new poolInfo to pool list"+poolInfo );
            }
        }        
            
    }
    
    
    public void setConnectionMgrConfPath(String connectionMgrConfPath) {
        this.connectionMgrConfPath = connectionMgrConfPath;
    }
    
    /**
     * Goes through getPoolInfos, so every client request also advances the rotation and counts a
     * request on the chosen pool.
     */
    public ITSCClient getClient() {
        PoolInfos poolInfos = getPoolInfos();
        return poolInfos.getPool().getClient();
    }
    
    public synchronized PoolInfos getPoolInfos() {
        // With three active pools, the calls return the pools at 0, 1 and 2, and then 3 % 3 = 0
        // starts again. An empty poolList makes the modulo throw ArithmeticException.
        int poolIndex = currentPoolIndex % this.poolList.size();
        currentPoolIndex = poolIndex + 1;
        PoolInfos infos = (PoolInfos)poolList.get(poolIndex);
        // Each returned pool records how many times it was handed out and when that last happened.
        infos.increaseRequestNumber();
        infos.setLastRequest(new Date());
        if (log.isLoggingInfo()) {
            log.logInfo(this," returning pool "+infos );
        }
        return infos;
    }
    
    public void release() {
    
    }
    
    /**
     * Searches only the active list. If ids repeat, the last match wins; if no id matches, the
     * position is unchanged. The next getPoolInfos call returns the matched pool and the rotation
     * continues from there.
     */
    public synchronized void switchToPool(String poolId) {
        for(int ii = 0; ii< poolList.size(); ii++) {
            PoolInfos infos = (PoolInfos)poolList.get(ii);
            if(infos.getId().equals(poolId)) {
                this.currentPoolIndex = ii;
            }
        }
    }
    
    public synchronized List getActivePoolInfosList(){
        // Returns the internal list object itself, so later calls to updateAvailablePoolInfosList
        // change what the caller holds.
        return poolList;
    }
    
    public synchronized List getAvailablePoolInfosList(){
         return availablePoolList;
    }
    /*
     * Returns the true if this list is valid with at least one active pool
     */
    public synchronized boolean updateAvailablePoolInfosList(List updatedList){
        boolean ret=true;
        // The argument must be a different list from the one returned by getActivePoolInfosList,
        // because that same object is cleared here before the loop reads it.
        poolList.clear();
        PoolInfos infos;
        Iterator iter = updatedList.iterator();
        while( iter.hasNext() ) {
            infos = (PoolInfos)iter.next();
            if( infos.isActive() ){
                poolList.add( infos );
            }
        }
        
        // If no entry is active, the first entry in the given list is forced active so that
        // getPoolInfos still has a pool; an empty argument makes get(0) throw
        // IndexOutOfBoundsException.
        if( poolList.size() ==0 ){
            log.logError(this,"At least one pool infos must be setted as active. Using the first of the available pool list");
            //Si utilizza il primo della lista disponibile (in ordine di configurazione)
            infos =(PoolInfos) updatedList.get(0);
            // Setting the flag keeps the entry's active state consistent with its presence in
            // poolList.
            infos.setActive( true );
            poolList.add(infos);
            ret =false;
        }
        return ret;
    }
    
    
    /**
     * Inner class holding one pool with its id, description, active flag and usage counters; each
     * counter is guarded by the instance's own lock.
     */
    public class PoolInfos {
        
        private String id;
        private String desc;
        private ITSCPool pool;
        private int request=0;
        private Date lastRequest;
        private boolean active;
        
        public PoolInfos(String id, String desc, ITSCPool pool, boolean active) {
            this.id = id;
            this.desc = desc;
            this.pool = pool;
            this.active = active;
        }
        public String getId(){
            return id;
        }
        public String getDesc(){
            return desc;
        }
        /**
         * Package-private, so only the manager advances the counter, from getPoolInfos.
         */
        synchronized void increaseRequestNumber(){
            request++;
        }
        synchronized void setLastRequest(Date date){
            lastRequest = date;
        }
        public synchronized int getRequestNumber(){
            return request;
        }
        public synchronized Date getLastRequest(){
            return lastRequest;
        }
        public synchronized boolean isActive() {
            return active;
        }
        public synchronized void setActive(boolean active) {
            this.active = active;
        }
        public ITSCPool getPool() {
            return pool;
        }
        public String toString(){
            return "   id='"+id+"', desc='"+desc+"', active="+active+
            ", pool="+pool+", request="+request+", lastRequest="+
            lastRequest+"}";
        }
    }

    
    
    
    /**
     * Test run against a local configuration. It prints both lists and cycles through ten rounds
     * of the active pools. It then deactivates the first three available pools, which needs at
     * least three configured. Unless a later pool is still active, the update forces the first
     * pool back on, and since activelist is the manager's own poolList, the second loop then draws
     * only from the surviving active pools.
     */
    public static void main(String[] args) throws SAXException, IOException {
        
        ItscConnectionManager manager = createPoolForTest();
        List activelist = manager.getActivePoolInfosList();
        Iterator iter = activelist.iterator();
        System.out.println("active pool list");
        PoolInfos infos;
        while( iter.hasNext() ){
            infos = (PoolInfos)iter.next();
            System.out.println("retrieved PoolInfos "+ infos);
        }
        
        System.out.println("available pool list");
        List list = manager.getAvailablePoolInfosList();
        iter = list.iterator();
        while( iter.hasNext() ){
            infos = (PoolInfos)iter.next();
            System.out.println("retrieved PoolInfos "+ infos);
        }        
        
        
        for(int ii = 0; ii< activelist.size()*10; ii++){
            ITSCPool pool = manager.getPoolInfos().getPool();
            System.out.println("------- "+ii+pool);
        }
        infos=(PoolInfos)list.get(2);
        infos.setActive(false);
        infos=(PoolInfos)list.get(1);
        infos.setActive(false);
        infos=(PoolInfos)list.get(0);
        infos.setActive(false);
        
        manager.updateAvailablePoolInfosList(list);
        
        System.out.println("available pool list updated");
        for(int ii = 0; ii< activelist.size()*10; ii++){
            ITSCPool pool = manager.getPoolInfos().getPool();
            System.out.println("------- "+ii+pool);
        }
     
    }
    
    public static ItscConnectionManager createPoolForTest() throws IOException, SAXException {
        ItscConnectionManager mgr = new ItscConnectionManager();
        mgr.init("D:\\dev\\sampleproject\\charting\\test\\it\\imiweb\\app\\charting\\test\\itsc.xml");
        return mgr;
    }

    

}
