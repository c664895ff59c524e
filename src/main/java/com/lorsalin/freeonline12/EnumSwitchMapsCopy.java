/*
 * Declares an empty package-private final class that holds no state and no behavior.
 */
package com.lorsalin.freeonline12;

final class EnumSwitchMapsCopy {}
