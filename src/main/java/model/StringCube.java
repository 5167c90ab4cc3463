/*
 * Holds a three-dimensional array of strings, empty until replaced.
 */
package model;

public class StringCube {
    String[][][] cells = new String[0][][];
}
