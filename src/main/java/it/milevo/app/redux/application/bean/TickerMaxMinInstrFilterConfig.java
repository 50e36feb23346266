/*
 * Keeps named instrument lists of two kinds, static and dynamic, each mapping a list name to an
 * array of instrument ids, and rebuilds a merged map and a merged name list from them. The
 * constructor and both bulk setters end in manageMergedStuff, so the merged structures are fully
 * rebuilt there. The per-list edits (add, rename, update, remove, add or remove an instrument)
 * patch the dynamic and merged structures in place, so the two stay in step only if every change
 * goes through these methods. The static name list also serves as the fallback when no saved list
 * is set.
 */
package it.milevo.app.redux.application.bean;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;

public class TickerMaxMinInstrFilterConfig {
    
    private String savedList;
    
    private String defaultList;

    /**
     * Order of these name lists comes from the key-set iteration of the map each was built from,
     * except where add and renameList append or keep a position.
     */
    private ArrayList<String> dynamicLists;
    private ArrayList<String> staticLists;
    private ArrayList<String> mergedList;
    
    private HashMap<String, String[]> dynamicListInstrMap;
    private HashMap<String, String[]> staticListInstrMap;
    
    private HashMap<String, String[]> mergedListInstr;

    /**
     * The two maps are stored by reference, so a later setter's clear() empties the caller's own
     * map object.
     */
    public TickerMaxMinInstrFilterConfig(String savedList,
            HashMap<String,String[]> dynamicListInstrMap, HashMap<String, String[]> staticListInstrMap) {
        
        this.savedList = savedList;
        
        this.dynamicListInstrMap = dynamicListInstrMap;
        dynamicLists = new ArrayList<String>(this.dynamicListInstrMap.keySet());
        
        this.staticListInstrMap = staticListInstrMap;
        staticLists = new ArrayList<String>(this.staticListInstrMap.keySet());
        
        manageMergedStuff();
    }

    /**
     * Static entries are put first and dynamic second, so if a name is in both, the merged map
     * holds the dynamic array; mergedList then holds that name twice, static names first.
     */
    private void manageMergedStuff() {
        mergedListInstr = new HashMap<String, String[]>();
        mergedListInstr.putAll(staticListInstrMap);
        mergedListInstr.putAll(dynamicListInstrMap);
        
        mergedList = new ArrayList<String>();
        mergedList.addAll(staticLists);
        mergedList.addAll(dynamicLists);        
    }

    public void setDynamicListInstrMap(HashMap<String, String> dynamicListInstrMap) {
        this.dynamicListInstrMap.clear();
        dynamicLists.clear();
        
        this.dynamicListInstrMap = generateDynamicMap(dynamicListInstrMap);
        
        // The names come from the raw parameter, which has the same keys as the generated map.
        dynamicLists = new ArrayList<String>(dynamicListInstrMap.keySet());        
        manageMergedStuff();
    }

    /**
     * Turns pipe-separated strings into arrays: "A|B" gives ["A","B"], "A" gives ["A"], null or ""
     * gives an empty array; String.split drops trailing empties, so "A|B|" also gives ["A","B"].
     */
    private HashMap<String, String[]> generateDynamicMap(
            HashMap<String, String> dynamicListInstrMap) {
        
        HashMap<String, String[]> hashMap = new HashMap<String, String[]>();
        
        if (dynamicListInstrMap != null && dynamicListInstrMap.size() > 0) {
            for (String k : dynamicListInstrMap.keySet()) {
                String s = dynamicListInstrMap.get(k);
                String[] strings;
                if (s == null || s.isEmpty()) {
                    strings = new String[0];
                } else {
                    if(s.contains("|")) {
                        strings = s.split("\\|");
                    } else {
                        strings = new String[] {s};
                    }
                }

                hashMap.put(k, strings);
            }
        } 
        
        return hashMap;
    }
    
    public boolean isDynamicList(String listName) {
        boolean contains = dynamicLists.contains(listName);
        return contains;
    }

    public boolean isStaticList(String staticName) {
        boolean contains = staticLists.contains(staticName);
        return contains;
    }

    public void setStaticListInstrMap(Dictionary<String, Number[]> staticListInstrDictionary) {
        staticListInstrMap.clear();
        staticLists.clear();
        
        staticListInstrMap = genereateStaticMap(staticListInstrDictionary);
        staticLists = new ArrayList<String>(staticListInstrMap.keySet());        
        manageMergedStuff();
    }

    /**
     * For a value [7, 101, 102] the result is ["101","102"]; each value needs at least one element
     * for the array size to be valid.
     */
    private HashMap<String, String[]> genereateStaticMap(
            Dictionary<String, Number[]> staticListInstrDictionary) {
        
        HashMap<String, String[]> hashMap = new HashMap<String, String[]>();

        if (staticListInstrDictionary != null && staticListInstrDictionary.size() > 0) {
            Enumeration<String> keys = staticListInstrDictionary.keys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                Number[] value = staticListInstrDictionary.get(key);

                // salta il primo elemento e converte gli altri in stringhe
                String[] strings = new String[value.length - 1];
                for (int i = 1; i < value.length; i++) {
                    strings[i - 1] = value[i].toString();
                }
                
                hashMap.put(key, strings);
            }
        } 
        
        return hashMap;
    }    
    
    
    public String getSavedList() {
        return savedList;
    }

    public void setSavedList(String savedList) {
        this.savedList = savedList;
    }
    
    public String[] getDynamicLists() {
        return dynamicLists.toArray(new String[dynamicLists.size()]);
    }
    
    public String[] getStaticLists() {
        return staticLists.toArray(new String[staticLists.size()]);
    }

    /**
     * Restituisce la lista delle liste (prima static e poi dinamiche)
     */
    public String[] getLists() {
        return mergedList.toArray(new String[mergedList.size()]);
    }

    public int getNumberOfStaticLists() {
        return staticLists.size();
    }

    /**
     * listName must already be a dynamic list; the id is appended at the end, e.g. ["A"] plus "B"
     * gives ["A","B"], and the same new array is put into both maps so they stay equal.
     */
    public void addInstrToList(String listName, String instrs) {
        String[] strings = dynamicListInstrMap.get(listName);
        String[] newStrings = new String[strings.length + 1];
        newStrings[strings.length] = instrs;
        for (int i = 0; i < strings.length; i++) {
            newStrings[i] = strings[i];
        }
        
        dynamicListInstrMap.put(listName, newStrings);
        mergedListInstr.put(listName, newStrings);
    }

    public String[] getInstrumentsByListName(String listName) {
        return mergedListInstr.get(listName);
    }
    
    public int getIndexofList(String listName) {
        return mergedList.indexOf(listName);
    }

    /**
     * Each id is followed by a pipe, so ["A","B"] gives "A|B|", which generateDynamicMap splits
     * back into ["A","B"].
     */
    public String getFormattedDynamicInstruments(String listName) {
        StringBuilder builder = new StringBuilder();
        String[] instrs = getInstrumentsByListName(listName);
        for (String s : instrs) {
            builder.append(s).append("|");
        }
        return builder.toString();
    }
    
    public boolean listAlreadyExist(String string) {
        return mergedListInstr.containsKey(string);
    }

    /**
     * With no saved list set, this needs at least one static list, taking the first in staticLists
     * order.
     */
    public String[] getInstrSavedList() {
        if(savedList != null)
            return getInstrumentsByListName(savedList);
        else {
            return getInstrumentsByListName(staticLists.get(0));
        }
    }
    
    /**
     * The copy's name lists are rebuilt by its constructor from the cloned maps' key sets, so
     * their order can differ from this object's lists.
     */
    public TickerMaxMinInstrFilterConfig deepClone() {
        String savedListClone = savedList;
        
        TickerMaxMinInstrFilterConfig instrFilterConfig = new TickerMaxMinInstrFilterConfig(
                savedListClone, 
                cloneMap(dynamicListInstrMap),
                cloneMap(staticListInstrMap));
        
        return instrFilterConfig;
    }

    /**
     * Values are read through getInstrumentsByListName, that is from the merged map, not from the
     * map passed in; only the arrays are new, the String elements are shared.
     */
    private HashMap<String, String[]> cloneMap(HashMap<String, String[]> map) {
        HashMap<String, String[]> staticListInstrMapClone;
        staticListInstrMapClone = new HashMap<String, String[]>();
        
        for(int i = 0; i < map.size(); i++ ) {
            String keyClone = (String) map.keySet().toArray()[i];
            
            String[] valueNotCloned = getInstrumentsByListName(keyClone);
            String[] valueClone = new String[valueNotCloned.length];
            for (int j = 0; j < valueNotCloned.length; j++) {
                String s = valueNotCloned[j];
                valueClone[j] = s;
            }
            
            staticListInstrMapClone.put(keyClone, valueClone);
        }
        return staticListInstrMapClone;
    }    


    /**
     * Restituisce false se non riesce a rinominare la lista.
     * @param ilName
     * @param newILName
     */
    public boolean renameList(String ilName, String newILName) {
        boolean result = false;
        if(dynamicListInstrMap.containsKey(ilName)) {
            String[] removedInstrs = dynamicListInstrMap.remove(ilName);
            dynamicListInstrMap.put(newILName, removedInstrs);
            int index = dynamicLists.indexOf(ilName);
            dynamicLists.remove(index);
            dynamicLists.add(index, newILName);
            result = dynamicListInstrMap.containsKey(newILName) && dynamicLists.contains(newILName);

            String[] removedMergedInstrs = mergedListInstr.remove(ilName);
            mergedListInstr.put(newILName, removedMergedInstrs);
            int index2 = mergedList.indexOf(ilName);
            mergedList.remove(index2);
            mergedList.add(index2, newILName);
            result = mergedListInstr.containsKey(newILName) && mergedList.contains(newILName);
        }
        
        return result;
    }


    /**
     * The given array is stored as is in both maps; the name lists are not touched, so a name not
     * already listed gets instruments but does not appear in getLists.
     */
    public void updateList(String listName, String[] list) {
        dynamicListInstrMap.remove(listName);
        dynamicListInstrMap.put(listName, list);

        mergedListInstr.remove(listName);
        mergedListInstr.put(listName, list);
    }

    /**
     * ArrayList.remove(Object) drops only the first occurrence of the name from each list.
     */
    public void removeList(String wlName) {
        dynamicListInstrMap.remove(wlName);
        dynamicLists.remove(wlName);

        mergedListInstr.remove(wlName);
        mergedList.remove(wlName);
    }

    /**
     * A name that already exists has its instruments reset to empty and is appended to the lists a
     * second time.
     */
    public void add(String newILName) {
        dynamicListInstrMap.put(newILName, new String[0]);
        dynamicLists.add(newILName);

        mergedList.add(newILName);
        mergedListInstr.put(newILName, new String[0]);
    }

    public void removeListInstr(String listName, String instrumentId) {
        remFromMap(dynamicListInstrMap, listName, instrumentId);
        remFromMap(mergedListInstr, listName, instrumentId);
    }

    /**
     * Builds an array one shorter, and j is held back on the match. Removing "B" from
     * ["A","B","C"]: A goes to slot 0, B leaves j at 1, C goes to slot 1, giving ["A","C"]. The id
     * is assumed to occur exactly once.
     */
    private void remFromMap(HashMap<String, String[]> map, String listName,
            String instrumentId) {
        String[] list = map.get(listName);
        String[] newList = new String[list.length - 1];
        int j = 0;
        for(int i = 0; i < list.length; i++) {
            if( !list[i].equals(instrumentId) ) {
                newList[j] = list[i];
            } else {
                j--;
            }
            j++;
        }
        
        
        map.put(listName, newList);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Saved List: " + savedList).append("\n\t");
        
        printMap("Dynamic List", builder, dynamicListInstrMap, dynamicLists);
        printMap("Static List", builder, staticListInstrMap, staticLists);
        printMap("Merged List", builder, mergedListInstr, mergedList);
        
        return builder.toString();
    }

    private void printMap(String name, StringBuilder builder,
            HashMap<String, String[]> map, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String dynamicListName = list.get(i);
            
            builder.append(name + ": " + dynamicListName + " --> ");
            
            for (String s : map.get(dynamicListName)) {
                builder.append(s + ", ");
            }
            // Drops the trailing space of the last ", ", so ["A","B"] prints as "A, B,"; for an
            // empty array it drops the space after "-->".
            builder.deleteCharAt(builder.length() - 1);
            builder.append("\n\t");
        }
    }

    
    public String getDefaultList() {
        return defaultList;
    }

    
    public void setDefaultList(String defaultList) {
        this.defaultList = defaultList;
    }    
    
    
}
