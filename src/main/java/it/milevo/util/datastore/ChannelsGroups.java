/*
 * Keeps one group of channels for each non-null filter and maps each channel to the set of
 * listeners registered on it. A channel is found by passing row keys through its group's filter,
 * whose evaluate result is the dictionary key. So key arrays that evaluate to the same string
 * share one channel. Listeners are added and removed under this object's lock, and a channel is
 * dropped once its last listener goes. Each channel keeps a listener array that is rebuilt after
 * every change, so readers can take a snapshot without locking.
 */
package it.milevo.util.datastore;

import it.milevo.util.DataTools;
import it.milevo.util.logging.LoggingService;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Raggruppa piu canali creati con uno stesso filtro (anzi un insieme di filtri divisi).
 */
public class ChannelsGroups {

    /**
     * Parallel to filterArray: index i holds the group built from the filter at filterArray[i].
     */
    private ChannelsGroup[] channelsGroups;
    /**
     * Number of non-null filters passed to the constructor, and the length of both arrays once
     * they are built.
     */
    private int filtersCount = 0;
    /**
     * Zero-length array used only to give toArray its element type, so each call returns a new
     * DataTableListener[].
     */
    DataTableListener[] dummyDataTableListener = new DataTableListener[0];
    DataFilter[] filterArray;

    /**
     *  Costruttore
     */
    public ChannelsGroups(DataFilter[] parFilters) {
        // With a null filter array, both arrays stay null and getChannelsGroup returns null
        // because filtersCount is 0.
        if (parFilters == null) {
            filtersCount = 0;
        } else {
            for (int i = 0; i < parFilters.length; i++) {
                if (parFilters[i] != null) {
                    filtersCount++;
                }
            }
            // Second pass over the input: non-null filters are packed in their original order,
            // skipping nulls. For example, {F1, null, F2} gives filterArray {F1, F2}.
            int iFilter = 0;
            filterArray = new DataFilter[filtersCount];
            channelsGroups = new ChannelsGroup[filtersCount];
            for (int i = 0; i < parFilters.length; i++) {
                if (parFilters[i] != null) {
                    filterArray[iFilter] = parFilters[i];
                    channelsGroups[iFilter++] = new ChannelsGroup(parFilters[i]);
                }
            }
        }
    }

    /**
     *  Restituisce l'array dei filtri non nulli.
     */
    public DataFilter[] getFilters() {
        return filterArray;
    }

    /**
     *  Restituisce tutti i listeners di tutti i filtri in base alle chiavi del canale (ChannelKeys).
     *  E' utilizzabile principalmente dove c'e' soltanto un insieme di filtri.
     *  Se i listeners provengono da piu' canali viene restituita una copia unita senza duplicati.
     */
    public Vector getAllListeners(Object[] parChannelKeys) {
        // With one group, the channel's own live Vector is returned, not a copy.
        if (channelsGroups.length == 1) {
            Channel channel = channelsGroups[0].getChannel(parChannelKeys, false);
            if (channel == null)
                return null;
            return channel.listeners;
        } else {
            // first is true while allListeners is still a channel's own Vector. The clone on the
            // next merge stops this method from altering that channel's list.
            boolean first = false;
            Vector otherListeners;
            Vector allListeners = null;
            for (int i = 0; i < channelsGroups.length; i++) {
                Channel channel = channelsGroups[i].getChannel(parChannelKeys, false);
                if (channel == null || (otherListeners = channel.listeners) == null)
                    continue;
                // The first channel that has listeners is adopted as is. If no later channel adds
                // to it, that channel's own Vector is returned.
                if (allListeners == null) {
                    allListeners = otherListeners;
                    first = true;
                } else {
                    if (first) {
                        first = false;
                        allListeners = (Vector) allListeners.clone();
                    }
                    // Merges without duplicates. For example, [L1,L2] merged with [L2,L3] gives a
                    // cloned [L1,L2,L3]. The result is null if no group has a channel for these
                    // keys.
                    for (int j = 0; j < otherListeners.size(); j++) {
                        Object obj = otherListeners.elementAt(j);
                        if (allListeners.contains(obj))
                            continue;
                        allListeners.addElement(obj);
                    }
                }
            }
            return allListeners;
        }
    }

     /**
      * Array form of getAllListeners. With one group it returns the channel's cached array;
      * otherwise it builds a new array from the merged Vector.
      */
     public DataTableListener[] getAllListenersArr(Object[] parChannelKeys) {
        if (channelsGroups.length == 1) {
            Channel channel = channelsGroups[0].getChannel(parChannelKeys, false);
            if (channel == null)
                return null;
            return channel.listenersArr;
        } else {
            Vector v = getAllListeners(parChannelKeys);
            return v == null ? null : (DataTableListener[]) v.toArray(dummyDataTableListener);
        }
    }

    /**
     *  Restituisce i listeners di un canale, creandolo se richiesto.
     */
    public Vector getForStats_Listeners(String parFilterId, Object[] parChannelKeys, boolean parCreateChannel) {
        return getListeners(parFilterId, parChannelKeys, parCreateChannel);
    }

    /**
     *  Restituisce i listeners per un canale
     */
    private Vector getListeners(String parFilterId, Object[] parChannelKeys, boolean parCreateChannel) {
        // Looks up the group by filter id, then the channel by keys, creating the channel only if
        // parCreateChannel is true. Returns null if either is missing.
        ChannelsGroup channelsGroup = getChannelsGroup(parFilterId);
        if (channelsGroup == null)
            return null;
        Channel channel = channelsGroup.getChannel(parChannelKeys, parCreateChannel);
        if (channel == null)
            return null;
        return channel.listeners;
    }

    /**
     * Rimuove un canale. Utilizzato da sistemi esterni che governano il canale
     */
    public synchronized boolean removeChannel(String parFilterId, Object[] parChannelKeys) {
        // Returns true only if a channel was actually stored under the key that the filter
        // evaluates for these keys.
        ChannelsGroup channelsGroup = getChannelsGroup(parFilterId);
        if (channelsGroup == null)
            return false;
        else
            return channelsGroup.removeChannel(parChannelKeys) != null;
    }

    /**
     * Rimuove un listener. Se canale e' vuoto lo cancella.
     * @return Dictionary con le correte chiavi del filtro in cui il canale e' stato svuotato.
     */
    public synchronized Dictionary removeListener(DataTableListener listener) {
        if (listener == null)
            return null;
        // Maps each group id to a Vector of the channelKeys arrays of channels emptied by this
        // call. Groups where nothing was emptied are left out, so the result is empty rather than
        // null when no channel was emptied.
        Dictionary emptiedChannels = new Hashtable();
        for (int i = 0; i < channelsGroups.length; i++) {
            if (channelsGroups[i] != null) {
                Vector filteredEmptiedChannels = new Vector();
                Enumeration e = channelsGroups[i].channels.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    Channel channel = (Channel) channelsGroups[i].channels.get(key);
                    // Channel.removeListener removes one occurrence. addListener never stores
                    // duplicates, so one removal empties the channel of that listener. The channel
                    // is dropped only when this removal left it with no listeners.
                    if (channel.removeListener(listener) && channel.listeners.size() == 0) {
                        // Removal re-evaluates the filter on the stored channelKeys to find the
                        // dictionary entry. The error log fires if that lookup finds nothing.
                        Channel removedChannel = channelsGroups[i].removeChannel(channel.channelKeys);
                        if (removedChannel == null) {
                            LoggingService.getDefaultLogger().logError(this, "ERRRRRRRRRRRRRRRRRRRRRRRRRORRRR il canale e' nullo!!!");
                        }
                        filteredEmptiedChannels.addElement(channel.channelKeys);
                    }
                    channel.updateListenersArr();
                }
                if (filteredEmptiedChannels.size() > 0)
                    emptiedChannels.put(channelsGroups[i].getId(), filteredEmptiedChannels);
            }
        }
        return emptiedChannels;
    }

    /** Dice se un canale esiste
     * @param parFilterId
     * @param parChannelKeys
     * @return boolean
     */
    public boolean channelExist(String parFilterId, Object[] parChannelKeys) {
        ChannelsGroup channelsGroup = getChannelsGroup(parFilterId);
        if (channelsGroup == null)
            return false;
        return channelsGroup.getChannel(parChannelKeys, false) != null;
    }

    /**
     *  Aggiunge un listener. Se canale non esiste lo crea.
     *  @param parFilterId Id del filtro.
     *  @param parChannelKeys Chiavi del canale.
     *  @return true se  e' stato creato un nuovo canale dal filtro, false altrimenti.
     */
    public synchronized boolean addListener(String parFilterId, Object[] parChannelKeys, DataTableListener listener) {
        // Rejects null arguments with a warning, which is logged only if warnings are enabled, and
        // returns false as if no channel had been created.
        if (parFilterId == null || parChannelKeys == null || listener == null) {
            if (LoggingService.getDefaultLogger().isLoggingWarning()){
                LoggingService.getDefaultLogger().logWarning(this,"FilterId e ChannelKeys e listener non possono essere nulli in addListener(...)");
            }
            return false;
        }
        ChannelsGroup channelsGroup = getChannelsGroup(parFilterId);
        if (channelsGroup == null) {
            if (LoggingService.getDefaultLogger().isLoggingWarning()){
                LoggingService.getDefaultLogger().logWarning(this,"Si e' cercato un di aggiungere un listener ad un filtro [" + parFilterId + "] inesistente in in addListener(...)");
            }
            return false;
        }

        // Checks first without creating, so that the return value can report whether this call
        // created the channel.
        boolean isNew = false;
        Channel channel = channelsGroup.getChannel(parChannelKeys, false);
        if (channel == null) {
            isNew = true;
            channel = channelsGroup.getChannel(parChannelKeys, true);
        }

        channel.addListener(listener);
        return isNew;
    }

    /**
     *  Toglie un listener da un canale
     */
    public synchronized boolean removeListener(String parFilterId, Object[] parChannelKeys, DataTableListener listener) {
        if (parFilterId == null || parChannelKeys == null || listener == null) {
            if (LoggingService.getDefaultLogger().isLoggingWarning()){
                LoggingService.getDefaultLogger().logWarning(this, "FilterId e ChannelKeys e listener non possono essere nulli in removeListener(...)");
            }
            return false;
        }
        ChannelsGroup channelsGroup = getChannelsGroup(parFilterId);
        if (channelsGroup == null) {
            if (LoggingService.getDefaultLogger().isLoggingWarning()){
                LoggingService.getDefaultLogger().logWarning(this, "Si e' cercato un di togliere un listener ad un filtro [" + parFilterId + "] inesistente in in removeListener(...)");
            }
            return false;
        }
        Channel channel = channelsGroup.getChannel(parChannelKeys, false);
        if (channel == null)
            return false;
        else {
            while (channel.removeListener(listener));
            // Returns true only when the channel ended up empty and was dropped. A missing channel
            // or one that still has listeners gives false.
            if (channel.listeners.size() == 0) {
                channelsGroup.removeChannel(parChannelKeys);
                return true;
            } else
                return false;
        }
    }

    /**
     * se un canale ammette un insieme di chiavi differenti le restottuisce.
     * @param parFilterId
     * @return Object[][]
     */
    public Object[][] getChannelsKeys(String parFilterId) {
        ChannelsGroup channelsGroup = getChannelsGroup(parFilterId);
        if (channelsGroup == null)
            return null;
        // Snapshot of the channelKeys stored in each channel of the group, in the Hashtable's
        // enumeration order. Null if the filter id is unknown.
        Object[][] result = new Object[channelsGroup.channels.size()][];
        Enumeration e = channelsGroup.channels.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            result[i++] = ((Channel) e.nextElement()).channelKeys;
        }
        return result;
    }

    public ChannelsGroup[] getForStats_InternalChannelsGroups() {
        return channelsGroups;
    }

    /**
     *  Restiruisce il primo gruppo di canali che ha quell'id
     */

    public ChannelsGroup getChannelsGroup(String parFilterId) {
        if (filtersCount == 0)
            return null;
        // Linear scan over the groups. When two filters share an id, the earlier one wins. A group
        // whose filter id is null never matches.
        for (int i = 0; i < filtersCount; i++) {
            // Tries reference equality first, then equals. A null parFilterId therefore never
            // matches.
            if (channelsGroups[i].getId() != null && (parFilterId == channelsGroups[i].getId() || channelsGroups[i].getId().equals(parFilterId))) {
                return channelsGroups[i];
            }
        }
        return null;
    }

    /**
     *  Descrizione testuale dei gruppi di canali e dei loro listeners (debug).
     */
    public String getInfos() {
        // Debug dump that builds the text by repeated String concatenation. Each group lists its
        // channel keys, listener counts and listener lists.
        String dummy = "";
        for (int i = 0; i < channelsGroups.length; i++) {
            dummy += "===============================================\n";
            dummy += "===========" + channelsGroups[i].getId() + "====\n";
            dummy += "Channels size: " + channelsGroups[i].channels.size() + "\n";
            Enumeration e = channelsGroups[i].channels.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                Channel channel = (Channel) channelsGroups[i].channels.get(key);
                dummy += "Channel : " + key + " [" + channel.listeners.size() + "]\n";
                dummy += " == Listeners: " + channel.listeners + "\n";
            }
            dummy += "===============================================\n\n";
        }
        return dummy;
    }

    /**
     *  Gruppo di canali
     */
    public class ChannelsGroup {

        public DataFilter filter;
        /**
         * Maps the string returned by filter.evaluate(channelKeys) to its Channel.
         */
        Dictionary channels;

        ChannelsGroup(DataFilter filter) {
            this.filter = filter;
            channels = new Hashtable();
        }

        /**
         * Restituisce un canale a partire dalle sue chiavi
         */
        Channel getChannel(Object[] channelKeys, boolean create) {
            if (channelKeys == null)
                return null;
            // Different key arrays that evaluate to the same string reach the same channel. The
            // channel keeps the keys of the call that created it.
            String key = filter.evaluate(channelKeys);

            Channel channel = (Channel) channels.get(key);
            // A new channel starts with an empty Vector, so its cached array is zero-length, not
            // null.
            if (channel == null && create) {
                channel = new Channel(channelKeys, new Vector());
                channels.put(key, channel);
            }

            return channel;
        }

        public Dictionary getForStats_Channels() {
            return channels;
        }

        /**
         * Copies the current channels into a new array sized from channels.size().
         */
        public Channel[] toArray() {
            Channel[] dummy = new Channel[channels.size()];
            Enumeration e = channels.elements();
            int i = 0;
            while (e.hasMoreElements()) {
                dummy[i++] = (Channel) e.nextElement();
            }
            return dummy;
        }
        /**
         * Distrugge un canale
         */
        public Channel removeChannel(Object[] channelKeys) {
            if (channelKeys == null)
                return null;
            String key = filter.evaluate(channelKeys);
            Channel channel = (Channel) channels.remove(key);
            return channel;
        }

        /**
         * Removes every entry one key at a time, discarding the removed channels.
         */
        public void clear() {
            Enumeration e = channels.keys();
            while (e.hasMoreElements()) {
                Object key = e.nextElement();
                Channel channel = (Channel) channels.remove(key);
            }
        }
        /**
         * @return Restituisce l'id del gruppo
         */
        public String getId() {
            return filter.getId();
        }
    }

    /**
     *
     *  Questa classe e' accessibile solo per stampare i listeners.
     */
    public class Channel {
        /**
         * Keys given when the channel was created. removeChannel and getChannelsKeys use them to
         * find or report the channel.
         */
        Object[] channelKeys;
        private Vector listeners;
        /**
         * Cached copy of listeners, rebuilt after every add or remove. Callers get a snapshot that
         * later changes do not alter.
         */
        DataTableListener[] listenersArr;

        Channel(Object[] channelKeys, Vector listeners) {
            this.channelKeys = channelKeys;
            this.listeners = listeners;
            updateListenersArr();
        }

        boolean removeListener(DataTableListener listener) {
            // The remove and the array rebuild run under the Vector's lock, so the cached array
            // matches the list after this change.
            synchronized (listeners) {
                boolean result = listeners.removeElement(listener);
                updateListenersArr();
                return result;
            }
        }

        void addListener(DataTableListener listener) {
            synchronized (listeners) {
                // A listener already present is not added again, so each listener appears at most
                // once per channel.
                if (!listeners.contains(listener)) {
                    listeners.addElement(listener);
                }
                updateListenersArr();
            }
        }

        public DataTableListener[] getListenersArr() {
            return listenersArr;
        }

        /**
         * Builds a new array from the Vector each time, so arrays already handed out keep their
         * old contents.
         */
        void updateListenersArr() {
            if (listeners == null)
                listenersArr = null;
            else
                listenersArr = (DataTableListener[]) listeners.toArray(dummyDataTableListener);
        }

        public Vector getForStats_Listeners() {
            return listeners;
        }

        public int getForStats_ListenersCount() {
            return listeners.size();
        }

        public String getForStats_ChannelKeys() {
            return DataTools.arrayToString(channelKeys);
        }
    }

}
