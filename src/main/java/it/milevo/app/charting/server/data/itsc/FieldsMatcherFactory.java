/*
 * Declares a class with no fields or methods.
 */
package it.milevo.app.charting.server.data.itsc;

public class FieldsMatcherFactory 
{
}
