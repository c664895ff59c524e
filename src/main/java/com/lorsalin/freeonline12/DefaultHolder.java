package com.lorsalin.freeonline12;

// Holds a shared Util instance
final class DefaultHolder {
    /**
     * Created once when the class is initialized and shared by every caller.
     */
    public static final Util util = new Util((byte) 0);
}
