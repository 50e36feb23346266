package it.milevo.util;

import it.milevo.io.IWObjectInputStream;
import it.milevo.io.IWObjectOutputStream;

import java.io.IOException;

/** 
 * Interface for custom serialization of classes.<br> 
 * It mirrors the writeObject and readObject methods of the standard java.io.Serializable mechanism
 * for the objects which implement it.
 * <p>
 * The methods must be implemented by the object to handle the serialization of itself.
 * See {@link java.io.Serializable} object interface for more details. 
 */
public interface IWSerializableObject {
 
    /**
     * Method that implements the serialization of the object.
     * It is responsible to handle the serialization through the
     * used stream, and to manage callings for other objects contained
     * within this object.
     * <p>
     *  It requires to handle super-class (Cast via super) eventual serialization preserving mechanism<br>
     *  
     * @param out IWObjectOutputStream the stream which handles the writing of the object
     * @exception java.io.IOException
     */
     void writeObject(IWObjectOutputStream out) throws IOException;

    /**
     * Method that implements the deserialization of the object.
     * It is responsible to handle the de-serialization through the
     * used stream, and to manage callings for other de-serialized other objects contained
     * within the stream, restoring them.
     *  
     * @param in IWObjectInputStream the stream which handles the reading of the object
     * @exception java.io.IOException, java.lang.ClassNotFoundException
     */
    void readObject(IWObjectInputStream in) throws IOException, ClassNotFoundException;
}
