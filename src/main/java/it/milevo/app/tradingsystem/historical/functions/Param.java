package it.milevo.app.tradingsystem.historical.functions;

import java.util.ArrayList;
import java.util.List;

/**
 * Oggetto che incapsula i dati di un parametro relativo ad una
 *  funzione dell'endine
 * 
 */
public class Param implements Cloneable {
    
    private String type;
    private String value;
    private String name;
    private boolean primitive;
    private String hiddenValue;
    
    /**
     * @param name -------> nome del parametro come verra visualizzato nel commento al segnale
     * @param type -------> tipo di parametro
     * @param isPrimitive -> true se e' un parametro passato alla funzione(tastiede da mettere nella funzione)
     *                       false se e' un parametro solo per scrivere il commento al segnale
     */
    public Param(String name, String type, boolean isPrimitive, String hiddenValue) {
        this.type = type;
        this.name = name;
        this.primitive = isPrimitive;
        this.hiddenValue = hiddenValue;
    }
    
    /**
     * @param name -------> nome del parametro come verra visualizzato nel commento al segnale
     * @param type -------> tipo di parametro
     * @param isPrimitive -> true se e' un parametro passato alla funzione(tastiede da mettere nella funzione)
     *                       false se e' un parametro solo per scrivere il commento al segnale
     */
    public Param(String name, String type, boolean isPrimitive) {
        // hiddenValue stays null here, so isHidden() is false until setHiddenValue is called.
        this.type = type;
        this.name = name;
        this.primitive = isPrimitive;
    }
    
    /**
     * @param name -------> nome del parametro come verra visualizzato nel commento al segnale
     * @param type -------> tipo di parametro
     * -> il parametro viene considerato di tipo primitivo 
     */
    public Param(String name, String type) {
        // Always primitive and never hidden.
        this.type = type;
        this.name = name;
        this.primitive = true;
    }
    
    /**
     *  -> valore del parametro
     *  @param value
     */
    public void setValue(String value){
        this.value = value;
    }
    
    /**
     *  <-- valore del parametro
     */
    public String getValue(){
        // An explicit value takes precedence. Without one, the hidden value is returned, and null
        // when neither is set.
        return  (this.value!=null)? this.value: this.hiddenValue;
    }
    
    
    /**
     *  <-- tipo del parametro
     *
     */
    public String getType(){
        return type;
    }
    
    /**
     * @return  <-- nome del parametro
     */
    public String getName(){
        return name;
    }
    
    /**
     * @return  <-- true se il parametro è di tipo primitivo da impostare tramite la tastiera;
     *              false se è un valore da introdurre solo al fine di commentare il segnale.
     */
    public boolean isPrimitive() {
        return primitive;
    }
    
    /**
     * primitive can be changed after construction, independently of the constructor used.
     */
    public void setPrimitive(boolean primitive) {
        this.primitive = primitive;
    }
    
    /**
     * @return true se è un valore nascosto e può essere ignorato,
     *         false se il parametro è un valore normale e va visualizzato opportunamente.
     */
    public boolean isHidden(){
        // Any non-null hidden value makes the parameter hidden. Setting a normal value does not
        // change this.
        return !(hiddenValue==null);
    }
    
    /**
     * @return se non nulla restitusce il valore nascosto di questo parametro
     */
    public String getHiddenValue() {
        return hiddenValue;
    }
    public void setHiddenValue(String hiddenValue) {
        this.hiddenValue = hiddenValue;
    }
    
    /**
     * Restituisce la lista dei parametri visibili da un array di parametri;
     */
    public static Param[] getVisibleParams(Param params[]){
        // Keeps input order and returns a new array. An empty input gives an empty array, and a
        // null element throws NullPointerException.
        List paramsList = new ArrayList();
        for(int ii=0;ii<params.length;ii++){
            if(!params[ii].isHidden()){
                paramsList.add(params[ii]);
            }
        }
        return (Param[]) paramsList.toArray(new Param[0]);
    }
    
    /**
     * Shallow copy. All fields are Strings or a boolean, so setters on the copy do not affect the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
