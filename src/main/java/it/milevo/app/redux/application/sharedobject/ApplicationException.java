/*
 * Checked exception carrying a numeric error code, an optional description and an optional
 * parameter array. Every constructor that takes a code funnels into the three-argument one, which
 * also fixes the exception message at that moment.
 */
package it.milevo.app.redux.application.sharedobject;

public class ApplicationException extends Exception {

    private long errorCode;
    private Object[] errorParameters;
    private String internalDescription;

    public ApplicationException() {
    }

    public ApplicationException(long errorCode) {
        this(errorCode, null, null);
    }

    public ApplicationException(long errorCode, Object[] errorParameters) {
        this(errorCode, null, errorParameters);
    }

    /**
     * The message is built once here: new ApplicationException(666700L) gives "Error 666700 null",
     * because a null description is concatenated as the text null. Later setter calls do not
     * change the message.
     */
    public ApplicationException(long errorCode, String internalDescription, Object[] errorParameters) {
        super("Error " + errorCode + " " + internalDescription);
        this.errorCode = errorCode;
        this.internalDescription = internalDescription;
        this.errorParameters = errorParameters;
    }

    public ApplicationException(long errorCode, String internalDescription) {
        // The cast picks the array constructor, so the parameter array stays null instead of
        // becoming a one-element array.
        this(errorCode, internalDescription, (Object[])null);
    }

    public ApplicationException(long errorCode, Object errorParameter) {
        // Wraps the single argument, so passing null yields a one-element array holding null, not
        // a null array.
        this(errorCode, null, new Object[] {errorParameter});
    }

    public ApplicationException(long errorCode, String internalDescription, Object errorParameter) {
        this(errorCode, internalDescription, new Object[] {errorParameter});
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return this.errorCode;
    }

    public void setInternalDescription(String internalDescription) {
        this.internalDescription = internalDescription;
    }

    public String getInternalDescription() {
        return this.internalDescription;
    }

    public Object[] getErrorParameters() {
        return this.errorParameters;
    }

    /**
     * Shows the class name, code and description only; the parameters and the message are left
     * out.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getClass().getName());
        buf.append("(");
        buf.append("errorCode: " + getErrorCode() + "  ");
        buf.append("internalDescription: " + getInternalDescription() + "  ");
        buf.append(")");
        return buf.toString();
    }

    /**
     * Copies just the code and description onto the target; the target's parameters and message
     * stay as they were.
     */
    public void copyPropertiesTo(ApplicationException target) {
        target.setErrorCode(this.getErrorCode());
        target.setInternalDescription(this.getInternalDescription());
    }
}
