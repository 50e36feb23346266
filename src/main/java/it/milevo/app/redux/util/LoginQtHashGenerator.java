/*
 * Implements the generator by returning each password and username unchanged.
 */
package it.milevo.app.redux.util;

public class LoginQtHashGenerator implements LoginHashGeneratorI {

  @Override
  public String getPasswordHash(String password) {
    return password;
  }

  @Override
  public String getUsernameHash(String password) {
    return password;
  }
  
}
