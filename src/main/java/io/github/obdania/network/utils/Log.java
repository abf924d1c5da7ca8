/*
 * Declares an empty class with no fields or methods.
 */
package io.github.obdania.network.utils;

public class Log {
}
