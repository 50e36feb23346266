/*
 * Holds one alarm record (order id, result, database result and status) as plain mutable strings;
 * TsCalcAgent builds one per Dictionary entry and reads the fields back, in that order, as the
 * attributes of an Oracle STRUCT.
 */
package it.milevo.app.tradingsystem.server.agents;

public  class VaDinamicVarray {
      /**
       * Package-private, so classes in this package can read the fields directly as well as
       * through the getters.
       */
      String   idOrder;
      String  result;
      String  resultDb;
      String status;

    public VaDinamicVarray(String idOrder, String result, String resultDb, String status) {
        this.idOrder = idOrder;
        this.result = result;
        this.resultDb = resultDb;
        this.status = status;
    }

    public String getIdOrder() {
        return idOrder;
    }

    public void setIdOrder(String idOrder) {
        this.idOrder = idOrder;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultDb() {
        return resultDb;
    }

    public void setResultDb(String resultDb) {
        this.resultDb = resultDb;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
      
    
      
      
  }
