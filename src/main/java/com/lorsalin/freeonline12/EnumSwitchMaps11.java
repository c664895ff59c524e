/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorsalin.freeonline12;

final class EnumSwitchMaps11 {
}
