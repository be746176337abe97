/*
 * Holds a byte array in a public field; the constructor stores the reference as given.
 */
package com.talmevio.visualizer;

public class FFTData {

    public byte[] bytes;

    public FFTData(byte[] bytes) {
        this.bytes = bytes;
    }
}
