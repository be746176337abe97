package com.lorlaria.video;

public interface JsCallback {
	boolean canOpen(String url);

	boolean isMuted();

	boolean isPlaying();

	boolean onProgress(int width, float height);

	boolean saveFile(String filename, byte[] data);
}
