/*
 * Declares a class with no fields or methods.
 */
package it.milevo.app.redux.util;

public class Constants {

}
