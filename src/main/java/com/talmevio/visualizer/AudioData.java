/*
 * Wraps a byte array in a public field, storing the reference as given.
 */
package com.talmevio.visualizer;

public class AudioData {

    public byte[] bytes;
    
    public AudioData(byte[] bytes) {
        this.bytes = bytes;
    }
}
