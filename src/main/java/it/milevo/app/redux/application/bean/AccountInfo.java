/*
 * Holds one account's identifier, descriptions, currency and domain, read either from a Dictionary
 * under fixed key names or from explicit values. Both constructors turn a missing domain into
 * DOMINO_NORMAL, while setDominioId stores whatever it gets, including null.
 */
package it.milevo.app.redux.application.bean;

import java.io.Serializable;
import java.util.Dictionary;

public class AccountInfo implements Serializable
{
   private static final long serialVersionUID = -6832444073058802292L;

   /**
    * Dictionary keys read by the first constructor; ID also labels the id in toString. DOMINIO_ID
    * holds "DOMINIO", so that is the key looked up.
    */
   private final String ID             = "ID";
   private final String DESCRIPTION_ID = "DESCRIPTION_ID";
   private final String SHORT_DESC_ID  = "SHORT_DESC_ID";
   private final String CURRENCY       = "CURRENCY";
   private final String DOMINIO_ID     = "DOMINIO";

   /**
    * Domain codes; a dictionary without a DOMINIO entry yields "N".
    */
   public final static String DOMINO_SCALPER       = "1";
   public final static String DOMINO_SUPER_CASH    = "2";
   public final static String DOMINO_SUPER_FUTURES = "3";
   public final static String DOMINO_NORMAL        = "N";

   String accountId;
   String accountDescriptionId;
   String accountShortDescId;
   String currency;
   String dominioId;

   /**
    * Any key absent from dict leaves its field null, except the domain, which defaults to "N". A
    * non-String value under one of these keys throws ClassCastException.
    */
   public AccountInfo(Dictionary dict)
   {
      accountId             = (String)dict.get (ID);
      accountDescriptionId  = (String)dict.get (DESCRIPTION_ID);
      accountShortDescId    = (String)dict.get (SHORT_DESC_ID);
      currency              = (String)dict.get (CURRENCY);
      dominioId             = (String)dict.get (DOMINIO_ID);

      if (dominioId == null)
         dominioId = DOMINO_NORMAL;
   }

   public AccountInfo(String accountId, String accountDescriptionId, String accountShortDescId,
                      String currency, String dominioId)
   {
      this.accountId             = accountId;
      this.accountDescriptionId  = accountDescriptionId;
      this.accountShortDescId    = accountShortDescId;
      this.currency              = currency;
      this.dominioId = (dominioId == null) ? DOMINO_NORMAL : dominioId;
   }

   public String getAccountId() { return accountId; }
   
   public String getAccountDescriptionId() { return accountDescriptionId; }
  
   public String getAccountShortDescId() { return accountShortDescId; }
   
   public String getCurrency() { return currency; }
   
    public String getDominioId() { return dominioId; }
    
    public void setDominioId (String dominioId) { this.dominioId = dominioId; }
   
   /**
    * Example: id "A1", currency "EUR", no descriptions and no domain give DOSSIER { ID: [A1] -
    * Description ID: [null] - ShortDescription ID: [null] - Currency: [EUR] - DominioId: [N]}.
    */
   public String toString()
   {
      String type = "DOSSIER";
      String result = type + " { " +
              ID + ": [" + accountId + "] - " +
              "Description ID: [" + accountDescriptionId + "] - " +
              "ShortDescription ID: [" + accountShortDescId + "] - " +
              "Currency: [" + currency +  "] - " +
              "DominioId: [" + dominioId +  "]}";

      return result;
   }
   
   
}
