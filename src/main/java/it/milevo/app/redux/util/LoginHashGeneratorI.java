/*
 * Turns a password and a username into their hashed forms.
 */
package it.milevo.app.redux.util;

public interface LoginHashGeneratorI {
    String getPasswordHash (String password);
    String getUsernameHash (String username);
}
