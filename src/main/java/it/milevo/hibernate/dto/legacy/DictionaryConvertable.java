/*
 * Contract for objects that can export their fields as a Dictionary of named entries.
 */
package it.milevo.hibernate.dto.legacy;

import java.util.Dictionary;

public interface DictionaryConvertable {
    Dictionary toDictionary();
}
