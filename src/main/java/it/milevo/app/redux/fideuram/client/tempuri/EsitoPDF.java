/*
 * Filled through its setters by the Axis bean deserializer when a schede specifica call answers.
 * getBytePDF returns the stored array itself.
 */
package it.milevo.app.redux.fideuram.client.tempuri;

/**
 * Reply of the schede specifica service: return code (0 ok, see FideuramUtil.RETURN_CODE_*),
 * description and the PDF bytes.
 */
public class EsitoPDF implements java.io.Serializable {
    private long returnCode;
    private java.lang.String descrizione;
    private byte[] bytePDF;

    public EsitoPDF() {
    }

    public long getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(long returnCode) {
        this.returnCode = returnCode;
    }

    public java.lang.String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(java.lang.String descrizione) {
        this.descrizione = descrizione;
    }

    public byte[] getBytePDF() {
        return bytePDF;
    }

    public void setBytePDF(byte[] bytePDF) {
        this.bytePDF = bytePDF;
    }

    /**
     * The PDF is reported by size, not content: return code 0 with a 2048-byte PDF prints
     * returnCode=0 and bytePDF=2048 bytes, and a missing PDF prints null.
     */
    public java.lang.String toString() {
        return "EsitoPDF[returnCode=" + returnCode + ", descrizione=" + descrizione
                + ", bytePDF=" + (bytePDF == null ? "null" : bytePDF.length + " bytes") + "]";
    }
}
