/*
 * Declares no methods; Unzipper only stores it, and its tasks null-check it.
 */
package com.lorlaria.video.util2;

public interface UnzipListener {
}
