/*
 * Holds an error message and whether processing may go on after that error.
 */
package it.milevo.app.charting.application.configuration;

public class ErrorProperties {
     private String errorMessage;
     private boolean continueOnError;

     /**
      * Delegates to the two-argument constructor with continueOnError set to false.
      */
     public ErrorProperties(String errorMessage) {
         this(errorMessage, false);
     }

     public ErrorProperties(String errorMessage, boolean continueOnError) {
         this.errorMessage = errorMessage;
         this.continueOnError = continueOnError;
     }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isContinueOnError() {
        return continueOnError;
    }

    public void setContinueOnError(boolean continueOnError) {
        this.continueOnError = continueOnError;
    }

}
