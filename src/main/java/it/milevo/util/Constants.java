package it.milevo.util;

/**
 * Generic constants
 */

public abstract class Constants {
}
