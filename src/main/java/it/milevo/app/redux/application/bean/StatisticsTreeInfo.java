package it.milevo.app.redux.application.bean;

import it.milevo.app.redux.util.TwoValueBean;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Classe che si occupa di decodificare le informazioni relative all'albero
 * gestione statistiche e ricostruirne la struttura ad albero.
 * Solo le informazioni con flag 'B' vengono inserite nell'albero; le altre
 * vengono memorizzate in worstNode indicizzate per id statistica.
 * Struttura dell'albero:
 * 	nodo padre [chiave nodo - nome nodo]
 * 		--> subnode [chiave nodo - nome nodo]
 * 			--> foglia [chiave foglia - nome foglia] --> List di StatisticInfo
 * 			oppure, se il subnode non ha foglie,
 * 			--> [tipo - tipo] --> StatisticInfo
 */
public class StatisticsTreeInfo {

	static final String STATISTICS_ID = "statisticId";
	static final String RIC_CHAIN = "ricChain";
	static final String FATHER_NODE_KEY = "keyNode";
	static final String FATHER_NODE = "node";
	static final String SUBNODE_KEY = "keySubnode";
	static final String SUBNODE = "subnode";
	static final String LEAF_KEY = "keyLeaf";
	static final String LEAF = "leaf";
	static final String FILTER = "filter";
	static final String FLAG = "flagBestWorst";
	static final String INDEX_ID = "indexRef";
	static final String RELATED_ID = "relatedId";
	static final String CATEGORY_PARENT_ID = "categoryParent";
	static final String MARKET_ID = "marketId";

	/**
	 * Hashtable in key: informazioni relativa al nodo padre nella forma
	 * 					 [chiave nodo - nome nodo]
	 *  Hashtable in value: Hashtable [key,value] : key --> informazioni relativa al nodo Inteso come 'subnode' nella forma:
	 *  											[chiave nodo - nome nodo]
	 *  									value --> Hashtable delle foglie del subnode
	 *  						(List di StatisticInfo per foglia, oppure StatisticInfo se senza foglie).
	 */
	protected Hashtable<TwoValueBean,Hashtable<TwoValueBean,Hashtable<TwoValueBean,Object>>> treeComposition = new Hashtable<TwoValueBean,Hashtable<TwoValueBean,Hashtable<TwoValueBean,Object>>>();
	protected Hashtable<String,StatisticInfo> worstNode = new Hashtable<String,StatisticInfo>();

	/**
	 * Each dictionary is one row. Numeric entries go through toString and Double.parseDouble, so 7
	 * and "7" both work, a missing one counts as 0, and a non-numeric one throws
	 * NumberFormatException. Text entries are cast to String, so any other type throws
	 * ClassCastException.
	 */
	public StatisticsTreeInfo(Dictionary[] stTree) {
		super();
		for (int i = 0; i < stTree.length; i++) {
			Dictionary dict = stTree[i];
			Number id = Double.parseDouble((dict.get(STATISTICS_ID) == null)?"0":dict.get(STATISTICS_ID).toString());
			String node = (String)dict.get(FATHER_NODE);
			String nodeK = (String)dict.get(FATHER_NODE_KEY);
			String subnode = (String)dict.get(SUBNODE);
			String subnodeK = (String)dict.get(SUBNODE_KEY);
			String leaf = (String)dict.get(LEAF);
			String leafK = (String)dict.get(LEAF_KEY);
			String type = (String)dict.get(FILTER);
			Number indexId = Double.parseDouble((dict.get(INDEX_ID) == null)?"0":dict.get(INDEX_ID).toString());
			// A missing related id becomes 0, so every StatisticInfo built here carries "0" rather
			// than null.
			Number relatedId = Double.parseDouble((dict.get(RELATED_ID) == null)?"0":dict.get(RELATED_ID).toString());
			String flag = (String)dict.get(FLAG);
			String category = (String)dict.get(CATEGORY_PARENT_ID);
			String marketId = (String)dict.get(MARKET_ID);
			// The flag is trimmed and compared ignoring case, so " b " goes into the tree. Any
			// other flag, null included, goes to worstNode.
			if(flag != null && flag.trim().equalsIgnoreCase("B")) {
				// livello padre
				TwoValueBean fatherNodeKey = new TwoValueBean(nodeK,node); 
				// livello figli del padre
				Hashtable<TwoValueBean,Hashtable<TwoValueBean,Object>> fatherNodeToSubnode = (Hashtable<TwoValueBean,Hashtable<TwoValueBean,Object>>)treeComposition.get(fatherNodeKey);
				if (fatherNodeToSubnode == null) {
					fatherNodeToSubnode = new Hashtable<TwoValueBean,Hashtable<TwoValueBean,Object>>();
					treeComposition.put(fatherNodeKey,fatherNodeToSubnode);
				}
				// nodi di 3° livello
				TwoValueBean subnodePair = new TwoValueBean(subnodeK,subnode); 
				// livello foglie di subnode
				Hashtable<TwoValueBean,Object> subnodeToLeaf = (Hashtable<TwoValueBean,Object>)fatherNodeToSubnode.get(subnodePair);
				if (subnodeToLeaf == null) {
					subnodeToLeaf = new Hashtable<TwoValueBean,Object>();
					fatherNodeToSubnode.put(subnodePair,subnodeToLeaf);
				}
				// A leafless row is keyed by (type, type), so a later leafless row with the same
				// type in the same subnode replaces it.
				if (leaf == null) {
					// il subnode non ha foglie a cui punta.
					subnodeToLeaf.put(new TwoValueBean(type,type), new StatisticInfo(id, node, nodeK, subnode, subnodeK, leaf, leafK, indexId, type, relatedId, category, marketId));
				} else {
					TwoValueBean leafPair = new TwoValueBean(leafK,leaf); 
					List<StatisticInfo> subNodeList = (List<StatisticInfo>)subnodeToLeaf.get(leafPair); 
					if (subNodeList == null) {
						subNodeList = new Vector<StatisticInfo>();
						subnodeToLeaf.put(leafPair,subNodeList);
					}
					// Rows for the same leaf accumulate in input order.
					subNodeList.add(new StatisticInfo(id, node, nodeK, subnode, subnodeK, leaf, leafK, indexId, type, relatedId, category, marketId));
				}
			} else {
				// In questo caso andrebbe presa la classificazione di Worst
				worstNode.put(""+id.intValue(), new StatisticInfo(id, node, nodeK, subnode, subnodeK, leaf, leafK, indexId, type, relatedId, category, marketId));
			}
		}
	}

	/**
	 * Returns the live table, so changes made by the caller alter this instance.
	 */
	public Hashtable<TwoValueBean,Hashtable<TwoValueBean,Hashtable<TwoValueBean,Object>>> getTreeCompositon() {
		return treeComposition;
	}

}
