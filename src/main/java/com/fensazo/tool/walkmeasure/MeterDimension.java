package com.fensazo.tool.walkmeasure;

/**
 * The offset of one fix from the first fix, in metres: x east-west, y north-south.
 */
public class MeterDimension {
    /**
     * A new instance is 0, 0, which is the first fix's own offset.
     */
    public double x;
    public double y;
}
