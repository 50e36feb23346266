package it.milevo.util.datastore;

/** 
 ** Filtra gli un insieme di DataTable per creare i vari canali.
 ** Le implementazioni non possono essere potenti (il risultato deve convergere relativamente ad un numero di DataTable).
 */
public interface DataFilter{
   /** Nome del filtro */
   public String getId();

   /** Valuta un riga identificandola, in base alle chiavi, in un canale. 
    ** Genera una chiave identificativa per un canale.
    ** 
    ** @param parKeys Chiavi relative alla riga su cui effettuare il controllo
    ** @return Chiave del canale dove e' immessa quella riga.
    */
   public String evaluate(Object[] parKeys);

   /** Dice se e' convergenta ad uno stesso punto con un altra DataTable.
    ** Il filtro e' correttamente compatibile con se stesso !!!
    ** @param parFilterId
    ** @param parKeys
    ** @return true se equivalente
    */
   public boolean isEquivalent(String parFilterId, Object[] parKeys);

   /** Dice se due chiavi hanno l'area di convergenza sugli stessi canali.
    ** Il filtro e' correttamente compatibile con se stesso !!!
    */
   public boolean isEquivalent(Object[] parKeys, Object[] parKeys1);

   /** Restituisce l'insieme di chiavi che appartengono al canale.
    ** Se il numero di chiavi e' indefinito restituisce null.
    ** 
    ** @param parKeys Chiave dei canali richiesti 
    ** @return insieme di chiavi che appartengono al canale
    */
   public Object[][] getKeys(Object[] parKeys);

}
