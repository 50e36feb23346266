/*
 * Holds the single index id of a TbIndexInfoPkg row, gives value equality on that id, and exports
 * it as a one-entry dictionary.
 */
package it.milevo.hibernate.dto.legacy;

import it.milevo.model.TbIndexInfoPkg;
import it.milevo.util.HashMapDictionary;

import java.math.BigDecimal;
import java.util.Dictionary;
import java.util.Objects;

public class TbIndexInfoPkgData implements DictionaryConvertable {

	private BigDecimal idIndex;

	public TbIndexInfoPkgData( TbIndexInfoPkg indexInfoPkg ) {
		this.idIndex = indexInfoPkg.getIdIndex();
	}

	public BigDecimal getIdIndex() {
		return idIndex;
	}

	@Override
	public int hashCode() {
		return Objects.hash( idIndex );
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		// The getClass comparison means an instance of a subclass is never equal to an instance of
		// this class, unlike the instanceof checks in the other classes here.
		if ( getClass() != obj.getClass() )
			return false;
		TbIndexInfoPkgData other = ( TbIndexInfoPkgData ) obj;
		return Objects.equals( idIndex, other.idIndex );
	}

	@Override
	public String toString() {
		return "TbIndexInfoPkgData [idIndex=" + idIndex + "]";
	}

	@Override
	public Dictionary toDictionary() {
		Dictionary<String, String> dictionary = new HashMapDictionary();
		// The id is rendered with BigDecimal.toString, so its scale shows: an id of 7 with scale 2
		// becomes the text 7.00, and null stays null.
		dictionary.put( "idIndex", BigIntegerToStringConverter.asString( this.idIndex ) );
		return dictionary;
	}
}
