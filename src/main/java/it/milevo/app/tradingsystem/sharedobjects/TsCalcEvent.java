/*
 * Carries one calculation event as a type byte, a TsCalcMonitorInfo and a result string, and can
 * be written both by standard Java serialization and by the custom IW object streams. writeObject
 * and readObject must keep the same order (byte, then string, then info), or each field is read
 * from another field's data.
 */
package it.milevo.app.tradingsystem.sharedobjects;

import it.milevo.app.tradingsystem.TsCalcMonitorInfo;
import it.milevo.io.IWObjectInputStream;
import it.milevo.io.IWObjectOutputStream;
import it.milevo.util.IWSerializableObject;

import java.io.IOException;
import java.io.Serializable;

public class TsCalcEvent implements IWSerializableObject, Serializable {
    byte eventType;
    TsCalcMonitorInfo info;
    String result;

    /**
     * Leaves every field at its default; readObject fills them afterwards.
     */
    public TsCalcEvent() {
    }

    public TsCalcEvent(byte eventType, TsCalcMonitorInfo info, String result) {
        this.eventType=eventType;
        this.info=info;
        this.result=result;
    }

    public byte getEventType() {
        return eventType;
    }

    public String getResult() {
        return result;
    }

    public TsCalcMonitorInfo getInfo() {
        return info;
    }

    public String toString() {
        // A result of 15 or more characters is cut to its first 15 plus an ellipsis, so a
        // 20-character result shows 15 of them; a null result prints as null.
        return "TsCalcEvent:[eventType:"+eventType+"][Info:"+info+"][result:"+(result==null || result.length()<15 ? result : result.substring(0, 15)+"...")+"]";
    }

    public void writeObject(IWObjectOutputStream iwObjectOutputStream) throws IOException {
        iwObjectOutputStream.writeByte(eventType);
        iwObjectOutputStream.writeStringObject(result);
        iwObjectOutputStream.writeObject(info);
    }

    public void readObject(IWObjectInputStream iwObjectInputStream) throws IOException, ClassNotFoundException {
        eventType=iwObjectInputStream.readByte();
        result = iwObjectInputStream.readStringObject();
        info=(TsCalcMonitorInfo)iwObjectInputStream.readObject();
    }
}
