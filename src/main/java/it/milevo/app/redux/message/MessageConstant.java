/*
 * Adds two byte bit masks, 0x01 and 0x02, on top of the generated constants.
 */
package it.milevo.app.redux.message;

public interface MessageConstant extends MessageConstantSource {

    public final static byte BOOK_MASK = (byte)0x01;
    public final static byte PRICE_MASK = (byte)0x02;
}
