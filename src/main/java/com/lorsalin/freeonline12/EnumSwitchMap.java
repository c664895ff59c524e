/*
 * An empty package-private class with only a no-argument constructor.
 */
package com.lorsalin.freeonline12;

final class EnumSwitchMap
{

    EnumSwitchMap()
    {
    }
}
