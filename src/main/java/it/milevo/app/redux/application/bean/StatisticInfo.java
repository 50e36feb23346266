/*
 * Immutable record of one statistic entry: its tree position as node, subnode and leaf names with
 * their keys, plus type, index, related id, category and market. Numeric inputs are stored as
 * strings of their integer part.
 */
package it.milevo.app.redux.application.bean;

public class StatisticInfo {

	public static final String CONTRVAL_TYPE = "CTR";
	public static final String VOLUME_TYPE = "VOL";
	public static final String VARPERC_TYPE = "VP";
	public static final String SOSP_TYPE = "SOSP";

	/**
	 * Fields are public and final, so they are read directly as well as through the getters.
	 */
	public final String statisticId;
	public final String node;
	public final String nodeKey;
	public final String subnode;
	public final String subnodeKey;
	public final String leaf;
	public final String leafKey;
	public final String indexId;
	public final String statisticType;
	public final String relatedId;
	public final String categoryParent;
	public final String marketId;

	/**
	 * id must not be null because intValue is called on it; a Double 7.9 becomes "7", since
	 * intValue truncates.
	 */
	public StatisticInfo(Number id, String node, String nodeKey, String subnode, String subnodeKey, String leaf, String leafKey, Number index, String type, Number relId, String category, String mktId) {
		this.statisticId = ("" + id.intValue());
		this.node = node;
		this.nodeKey = nodeKey;
		this.subnode = subnode;
		this.subnodeKey = subnodeKey;
		this.leaf = leaf;
		this.leafKey = leafKey;
		// A missing index becomes "0", while a missing related id stays null, so readers of
		// relatedId must handle null.
		this.indexId = (index != null) ? "" + index.intValue(): "0";
		this.statisticType = type;
		this.relatedId = (relId != null) ? "" + relId.intValue() : null;
		this.categoryParent = category;
		this.marketId = mktId;
	}

	public String getSubnode() {
		return subnode;
	}

	public String getStatisticId() {
		return statisticId;
	}

	public String getIndexId() {
		return indexId;
	}

	/**
	 * Returns only the statistic type, e.g. "VOL" for VOLUME_TYPE; toStringDebug lists every
	 * field.
	 */
	public String toString() {
		return statisticType;
	}

	public String getStatisticType() {
		return statisticType;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public String getNode() {
		return node;
	}

	public String getLeaf() {
		return leaf;
	}

	public String getNodeKey() {
		return nodeKey;
	}

	public String getSubnodeKey() {
		return subnodeKey;
	}

	public String getLeafKey() {
		return leafKey;
	}

	public String getCategoryParent() {
		return categoryParent;
	}

	public String getMarketId() {
		return marketId;
	}
	
	public String toStringDebug() {
		StringBuffer sb = new StringBuffer();
		sb.append("statisticId = "); sb.append(statisticId);
		sb.append(" node = "); sb.append(node);
		sb.append(" nodeKey = "); sb.append(nodeKey);
		sb.append(" subnode = "); sb.append(subnode);
		sb.append(" subnodeKey = "); sb.append(subnodeKey);
		sb.append(" leaf = "); sb.append(leaf);
		sb.append(" leafKey = "); sb.append(leafKey);
		sb.append(" indexId ="); sb.append(indexId);
		sb.append(" statisticType = "); sb.append(statisticType);
		sb.append(" relatedId = "); sb.append(relatedId);
		sb.append(" categoryParent = "); sb.append(categoryParent);
		sb.append(" marketId = "); sb.append(marketId);
		
		return sb.toString();
	}

}
