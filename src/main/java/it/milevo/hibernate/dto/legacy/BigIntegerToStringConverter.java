/*
 * Converts BigDecimal and Long values to their toString text, returning null for a null input
 * instead of throwing.
 */
package it.milevo.hibernate.dto.legacy;

import java.math.BigDecimal;

public class BigIntegerToStringConverter {

     // TODO: avoid duplication
    public static String asString(BigDecimal in){
        return in == null ? null : in.toString();
    }

    public static String asString(Long in){
        return in == null ? null : in.toString();
    }

}
