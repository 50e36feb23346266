/*
 * Holds an account code and description, printed as code [descr].
 */
package it.milevo.app.redux.application;

class AccountInfo {

    String code = null;

    String descr = null;

    public String toString() {

        return (code + " [" + descr + "]");
    }
}
