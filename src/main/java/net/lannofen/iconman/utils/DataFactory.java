/*
 * Empty class with no fields or methods.
 */
package net.lannofen.iconman.utils;

public class DataFactory {

}
