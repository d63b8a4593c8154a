package com.dravanex.blecenter.abstraction;

/**
 * Marks a device module's frame decoder.
 */
public interface Decoder {
}
