/*
 * Maps rows of the schema-qualified table MILEVO.V_DECODE_BEST_WORST to an entity keyed by
 * statisticId, with two named HQL queries that fetch one row by that key or every row. JPA needs
 * the no-argument constructor, and because @Id sits on a field the provider reads and writes the
 * fields directly rather than through the setters. The full constructor and the setters let
 * callers build instances by hand. Equality, hashing and toString cover all fifteen fields, so two
 * instances with the same key but any differing column are unequal.
 */
package it.milevo.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name="MILEVO.V_DECODE_BEST_WORST")
@NamedQueries({
		// The queries name entity fields, not columns, so param0 binds to statisticId (column
		// ID_STATISTIC), and renaming the field means editing this string too. Since statisticId
		// is the key, byStatisticId returns at most one row.
		@NamedQuery(name = "VDecodeBestWorst.byStatisticId", query = "from VDecodeBestWorst v where v.statisticId = :param0"),
        @NamedQuery(name = "VDecodeBestWorst.findAll", query = "from VDecodeBestWorst")
})
public class VDecodeBestWorst {

	// This key is mandatory. equals and hashCode call methods on it without a null check, so an
	// instance built with the no-argument constructor throws NullPointerException from either
	// until this is set.
	@Id
	@Column(name="ID_STATISTIC",nullable = false)
	private Long statisticId;

	@Column(name="RIC_CHAIN",length=30)
	private String ricChain;

	@Column(name="KEY_NODE",length=30)
	private String keyNode;

	@Column(name="NODE",length=30)
	private String node;

	@Column(name="KEY_SUBNODE",length=30)
	private String keySubnode;

	@Column(name="SUBNODE",length=30)
	private String subnode;

	@Column(name="KEY_LEAF",length=30)
	private String keyLeaf;

	@Column(name="LEAF",length=50)
	private String leaf;

	// The Java name differs from the column FILTRO, so HQL written against this entity must use
	// filter.
	@Column(name="FILTRO",length=10)
	private String filter;

	@Column(name="FLAG_BEST_WORST",length=1)
	private String flagBestWorst;

	@Column(name="INDEX_REF")
	private Long indexRef;

	// The column ID_BEST_WORST_REF is exposed as relatedId. It is a plain Long with no
	// relationship annotation, so the provider treats it as an ordinary value and fetches nothing
	// through it.
	@Column(name="ID_BEST_WORST_REF")
	private Long relatedId;

	@Column(name="CATEGORY_PARENT",length=50)
	private String categoryParent;

	@Column(name="ID_MARKET",length=3)
	private String marketId;

	@Column(name="STATISTIC_COMP_KEY",length=90)
	private String statisticCompKey;

	public VDecodeBestWorst() {
	}

	// Assigns every argument unchanged, with no validation. A null statisticId is accepted here
	// and only fails later, in equals or hashCode.
	public VDecodeBestWorst(Long statisticId, String ricChain, String keyNode, String node, String keySubnode,
							String subnode, String keyLeaf, String leaf, String filter, String flagBestWorst,
							Long indexRef, Long relatedId, String categoryParent, String marketId,
							String statisticCompKey) {
		this.statisticId = statisticId;
		this.ricChain = ricChain;
		this.keyNode = keyNode;
		this.node = node;
		this.keySubnode = keySubnode;
		this.subnode = subnode;
		this.keyLeaf = keyLeaf;
		this.leaf = leaf;
		this.filter = filter;
		this.flagBestWorst = flagBestWorst;
		this.indexRef = indexRef;
		this.relatedId = relatedId;
		this.categoryParent = categoryParent;
		this.marketId = marketId;
		this.statisticCompKey = statisticCompKey;
	}

	public Long getStatisticId() {
		return statisticId;
	}

	public void setStatisticId(Long statisticId) {
		this.statisticId = statisticId;
	}

	public String getRicChain() {
		return ricChain;
	}

	public void setRicChain(String ricChain) {
		this.ricChain = ricChain;
	}

	public String getKeyNode() {
		return keyNode;
	}

	public void setKeyNode(String keyNode) {
		this.keyNode = keyNode;
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	public String getKeySubnode() {
		return keySubnode;
	}

	public void setKeySubnode(String keySubnode) {
		this.keySubnode = keySubnode;
	}

	public String getSubnode() {
		return subnode;
	}

	public void setSubnode(String subnode) {
		this.subnode = subnode;
	}

	public String getKeyLeaf() {
		return keyLeaf;
	}

	public void setKeyLeaf(String keyLeaf) {
		this.keyLeaf = keyLeaf;
	}

	public String getLeaf() {
		return leaf;
	}

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getFlagBestWorst() {
		return flagBestWorst;
	}

	public void setFlagBestWorst(String flagBestWorst) {
		this.flagBestWorst = flagBestWorst;
	}

	public Long getIndexRef() {
		return indexRef;
	}

	public void setIndexRef(Long indexRef) {
		this.indexRef = indexRef;
	}

	public Long getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(Long relatedId) {
		this.relatedId = relatedId;
	}

	public String getCategoryParent() {
		return categoryParent;
	}

	public void setCategoryParent(String categoryParent) {
		this.categoryParent = categoryParent;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public String getStatisticCompKey() {
		return statisticCompKey;
	}

	public void setStatisticCompKey(String statisticCompKey) {
		this.statisticCompKey = statisticCompKey;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VDecodeBestWorst)) return false;

		VDecodeBestWorst that = (VDecodeBestWorst) o;

		// The key is compared first and without a null guard, so a null key here throws
		// NullPointerException. Every other field uses the null-safe pattern, in which two nulls
		// count as equal.
		if (!statisticId.equals(that.statisticId)) return false;
		if (ricChain != null ? !ricChain.equals(that.ricChain) : that.ricChain != null) return false;
		if (keyNode != null ? !keyNode.equals(that.keyNode) : that.keyNode != null) return false;
		if (node != null ? !node.equals(that.node) : that.node != null) return false;
		if (keySubnode != null ? !keySubnode.equals(that.keySubnode) : that.keySubnode != null) return false;
		if (subnode != null ? !subnode.equals(that.subnode) : that.subnode != null) return false;
		if (keyLeaf != null ? !keyLeaf.equals(that.keyLeaf) : that.keyLeaf != null) return false;
		if (leaf != null ? !leaf.equals(that.leaf) : that.leaf != null) return false;
		if (filter != null ? !filter.equals(that.filter) : that.filter != null) return false;
		if (flagBestWorst != null ? !flagBestWorst.equals(that.flagBestWorst) : that.flagBestWorst != null)
			return false;
		if (indexRef != null ? !indexRef.equals(that.indexRef) : that.indexRef != null) return false;
		if (relatedId != null ? !relatedId.equals(that.relatedId) : that.relatedId != null) return false;
		if (categoryParent != null ? !categoryParent.equals(that.categoryParent) : that.categoryParent != null)
			return false;
		if (marketId != null ? !marketId.equals(that.marketId) : that.marketId != null) return false;
		if (statisticCompKey != null ? !statisticCompKey.equals(that.statisticCompKey) : that.statisticCompKey != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Starts from the key's hash and folds in each field as result = 31 * result + h, with h =
		// 0 for null, in the same field order as equals, so equal objects get equal hashes. Int
		// overflow simply wraps. Example with two fields: a key hash of 7 and a ricChain hash of 3
		// give 31 * 7 + 3 = 220.
		int result = statisticId.hashCode();
		result = 31 * result + (ricChain != null ? ricChain.hashCode() : 0);
		result = 31 * result + (keyNode != null ? keyNode.hashCode() : 0);
		result = 31 * result + (node != null ? node.hashCode() : 0);
		result = 31 * result + (keySubnode != null ? keySubnode.hashCode() : 0);
		result = 31 * result + (subnode != null ? subnode.hashCode() : 0);
		result = 31 * result + (keyLeaf != null ? keyLeaf.hashCode() : 0);
		result = 31 * result + (leaf != null ? leaf.hashCode() : 0);
		result = 31 * result + (filter != null ? filter.hashCode() : 0);
		result = 31 * result + (flagBestWorst != null ? flagBestWorst.hashCode() : 0);
		result = 31 * result + (indexRef != null ? indexRef.hashCode() : 0);
		result = 31 * result + (relatedId != null ? relatedId.hashCode() : 0);
		result = 31 * result + (categoryParent != null ? categoryParent.hashCode() : 0);
		result = 31 * result + (marketId != null ? marketId.hashCode() : 0);
		result = 31 * result + (statisticCompKey != null ? statisticCompKey.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and Long fields are not, so a null string
		// prints as 'null' while a null Long prints as null.
		return "VDecodeBestWorst{" +
				"statisticId=" + statisticId +
				", ricChain='" + ricChain + '\'' +
				", keyNode='" + keyNode + '\'' +
				", node='" + node + '\'' +
				", keySubnode='" + keySubnode + '\'' +
				", subnode='" + subnode + '\'' +
				", keyLeaf='" + keyLeaf + '\'' +
				", leaf='" + leaf + '\'' +
				", filter='" + filter + '\'' +
				", flagBestWorst='" + flagBestWorst + '\'' +
				", indexRef=" + indexRef +
				", relatedId=" + relatedId +
				", categoryParent='" + categoryParent + '\'' +
				", marketId='" + marketId + '\'' +
				", statisticCompKey='" + statisticCompKey + '\'' +
				'}';
	}
}
