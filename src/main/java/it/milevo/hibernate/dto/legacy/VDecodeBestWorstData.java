/*
 * Read-only snapshot of a VDecodeBestWorst row with fifteen values: statisticId, ricChain, the
 * keyNode/node, keySubnode/subnode and keyLeaf/leaf pairs, filter, flagBestWorst, indexRef,
 * relatedId, categoryParent, marketId and statisticCompKey. The constructor copies each value,
 * getters expose them, and equals, hashCode and toString cover all fifteen fields. toDictionary is
 * the text export. It turns the three Long fields into strings through BigIntegerToStringConverter
 * and adds the twelve string fields unchanged, each under a key equal to its field name.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.VDecodeBestWorst;
import it.milevo.util.HashMapDictionary;

import java.util.Dictionary;

public class VDecodeBestWorstData implements DictionaryConvertable {

    /**
     * The Long fields can be null, and every method below checks for null before using them.
     */
    private Long statisticId;
    private String ricChain;
    private String keyNode;
    private String node;
    private String keySubnode;
    private String subnode;
    private String keyLeaf;
    private String leaf;
    private String filter;
    /**
     * This is a String compared with String.equals, so flags that differ only in letter case are
     * unequal.
     */
    private String flagBestWorst;
    private Long indexRef;
    private Long relatedId;
    private String categoryParent;
    private String marketId;
    private String statisticCompKey;

    /**
     * References are copied one by one with no checks. A null argument throws NullPointerException
     * at the first getter call.
     */
    public VDecodeBestWorstData(VDecodeBestWorst vDecodeBestWorst) {
        this.statisticId = vDecodeBestWorst.getStatisticId();
        this.ricChain = vDecodeBestWorst.getRicChain();
        this.keyNode = vDecodeBestWorst.getKeyNode();
        this.node = vDecodeBestWorst.getNode();
        this.keySubnode = vDecodeBestWorst.getKeySubnode();
        this.subnode = vDecodeBestWorst.getSubnode();
        this.keyLeaf = vDecodeBestWorst.getKeyLeaf();
        this.leaf = vDecodeBestWorst.getLeaf();
        this.filter = vDecodeBestWorst.getFilter();
        this.flagBestWorst = vDecodeBestWorst.getFlagBestWorst();
        this.indexRef = vDecodeBestWorst.getIndexRef();
        this.relatedId = vDecodeBestWorst.getRelatedId();
        this.categoryParent = vDecodeBestWorst.getCategoryParent();
        this.marketId = vDecodeBestWorst.getMarketId();
        this.statisticCompKey = vDecodeBestWorst.getStatisticCompKey();
    }

    /**
     * The getters return the stored references. String and Long are immutable, so callers cannot
     * change the snapshot through them.
     */
    public Long getStatisticId() {
        return statisticId;
    }

    public String getRicChain() {
        return ricChain;
    }

    public String getKeyNode() {
        return keyNode;
    }

    public String getNode() {
        return node;
    }

    public String getKeySubnode() {
        return keySubnode;
    }

    public String getSubnode() {
        return subnode;
    }

    public String getKeyLeaf() {
        return keyLeaf;
    }

    public String getLeaf() {
        return leaf;
    }

    public String getFilter() {
        return filter;
    }

    public String getFlagBestWorst() {
        return flagBestWorst;
    }

    public Long getIndexRef() {
        return indexRef;
    }

    public Long getRelatedId() {
        return relatedId;
    }

    public String getCategoryParent() {
        return categoryParent;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getStatisticCompKey() {
        return statisticCompKey;
    }

    @Override
    public boolean equals(Object o) {
        if ( this == o ) return true;
        // instanceof rejects null and unrelated types but accepts subclasses.
        if ( !( o instanceof VDecodeBestWorstData ) ) return false;

        VDecodeBestWorstData that = (VDecodeBestWorstData) o;

        // Each check returns false at the first field that differs, in declaration order. Both
        // values null counts as a match, and only one null counts as a mismatch.
        if ( statisticId != null ? !statisticId.equals( that.statisticId ) : that.statisticId != null )
            return false;
        if ( ricChain != null ? !ricChain.equals( that.ricChain ) : that.ricChain != null )
            return false;
        if ( keyNode != null ? !keyNode.equals( that.keyNode ) : that.keyNode != null )
            return false;
        if ( node != null ? !node.equals( that.node ) : that.node != null )
            return false;
        if ( keySubnode != null ? !keySubnode.equals( that.keySubnode ) : that.keySubnode != null )
            return false;
        if ( subnode != null ? !subnode.equals( that.subnode ) : that.subnode != null )
            return false;
        if ( keyLeaf != null ? !keyLeaf.equals( that.keyLeaf ) : that.keyLeaf != null )
            return false;
        if ( leaf != null ? !leaf.equals( that.leaf ) : that.leaf != null )
            return false;
        if ( filter != null ? !filter.equals( that.filter ) : that.filter != null )
            return false;
        if ( flagBestWorst != null ? !flagBestWorst.equals( that.flagBestWorst ) : that.flagBestWorst != null )
            return false;
        // Long.equals compares values rather than references, so two distinct boxed objects both
        // holding 1000 are equal.
        if ( indexRef != null ? !indexRef.equals( that.indexRef ) : that.indexRef != null )
            return false;
        if ( relatedId != null ? !relatedId.equals( that.relatedId ) : that.relatedId != null )
            return false;
        if ( categoryParent != null ? !categoryParent.equals( that.categoryParent ) : that.categoryParent != null )
            return false;
        if ( marketId != null ? !marketId.equals( that.marketId ) : that.marketId != null )
            return false;
        if ( statisticCompKey != null ? !statisticCompKey.equals( that.statisticCompKey ) : that.statisticCompKey != null )
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the statisticId hash and folds in every other field in the same order equals
        // uses, as 31*result+h with 0 for null. With only statisticId set to 1 and the rest null,
        // the result is 1 multiplied by 31 fourteen times, and the int overflow simply wraps.
        int result = statisticId != null ? statisticId.hashCode() : 0;
        result = 31 * result + ( ricChain != null ? ricChain.hashCode() : 0 );
        result = 31 * result + ( keyNode != null ? keyNode.hashCode() : 0 );
        result = 31 * result + ( node != null ? node.hashCode() : 0 );
        result = 31 * result + ( keySubnode != null ? keySubnode.hashCode() : 0 );
        result = 31 * result + ( subnode != null ? subnode.hashCode() : 0 );
        result = 31 * result + ( keyLeaf != null ? keyLeaf.hashCode() : 0 );
        result = 31 * result + ( leaf != null ? leaf.hashCode() : 0 );
        result = 31 * result + ( filter != null ? filter.hashCode() : 0 );
        result = 31 * result + ( flagBestWorst != null ? flagBestWorst.hashCode() : 0 );
        result = 31 * result + ( indexRef != null ? indexRef.hashCode() : 0 );
        result = 31 * result + ( relatedId != null ? relatedId.hashCode() : 0 );
        result = 31 * result + ( categoryParent != null ? categoryParent.hashCode() : 0 );
        result = 31 * result + ( marketId != null ? marketId.hashCode() : 0 );
        result = 31 * result + ( statisticCompKey != null ? statisticCompKey.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString() {
        // Long fields print bare and strings in single quotes, so a null keyNode shows as
        // keyNode='null' while a null indexRef shows as indexRef=null.
        return "VDecodeBestWorstData{" +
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

    @Override
    public Dictionary toDictionary() {
        Dictionary<String, String> dictionary = new HashMapDictionary();
        // statisticId is read without this. but is the same field. The Long overload of asString
        // gives null for null and decimal text otherwise, so 42 becomes 42.
        dictionary.put("statisticId", BigIntegerToStringConverter.asString(statisticId));
        dictionary.put("ricChain", this.ricChain);
        dictionary.put("keyNode", this.keyNode);
        dictionary.put("node", this.node);
        dictionary.put("keySubnode", this.keySubnode);
        dictionary.put("subnode", this.subnode);
        dictionary.put("keyLeaf", this.keyLeaf);
        dictionary.put("leaf", this.leaf);
        dictionary.put("filter", this.filter);
        dictionary.put("flagBestWorst", this.flagBestWorst);
        // indexRef and relatedId also go through the Long overload, with the same null
        // passthrough.
        dictionary.put("indexRef", BigIntegerToStringConverter.asString(this.indexRef));
        dictionary.put("relatedId", BigIntegerToStringConverter.asString(this.relatedId));
        dictionary.put("categoryParent", this.categoryParent);
        dictionary.put("marketId", this.marketId);
        // Keys are string literals that match the field names, so renaming a field does not change
        // its key unless the literal here is edited as well.
        dictionary.put("statisticCompKey", this.statisticCompKey);
        return dictionary;
    }
}
