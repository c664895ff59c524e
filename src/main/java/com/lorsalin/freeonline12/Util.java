/*
 * Has no members beyond two constructors, and the byte one just calls the private one.
 */
package com.lorsalin.freeonline12;

public final class Util {
    private Util() {
    }

    Util(byte b) {
        this();
    }
}
