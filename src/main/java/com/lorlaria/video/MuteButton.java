/*
 * Image button that silences and restores the music stream: toggleMute stores the current
 * STREAM_MUSIC volume before setting it to zero, and the next toggle sets it back to the stored
 * level. Whether sound is muted is read live from AudioManager (volume at or below zero) rather
 * than from the muted field. Each icon bitmap is decoded on first use, and recycleIcons releases
 * both.
 */
package com.lorlaria.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.widget.ImageView;

import com.lorlaria.video.util.StreamUtil;

public final class MuteButton extends ImageView {
	private boolean muted = false;
	/**
	 * Level restored on unmute; if the stream was already silent at construction, this stays 100
	 * until the first mute stores a real level.
	 */
	private int savedVolume = 100;
	private Bitmap mutedIcon;
	private Bitmap unmutedIcon;
	private AudioManager audioManager;
	private Context context;

	public MuteButton(Context context) {
		super(context);
		this.context = context;
		this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		if (!isMuted()) {
			this.muted = false;
			this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			loadUnmutedIcon();
			setImageBitmap(this.unmutedIcon);
		} else {
			this.muted = true;
			loadMutedIcon();
			setImageBitmap(this.mutedIcon);
		}
		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	private void loadMutedIcon() {
		if (this.mutedIcon == null) {
			byte[] data = StreamUtil.toUtf8Bytes("");
			this.mutedIcon = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}

	private void loadUnmutedIcon() {
		if (this.unmutedIcon == null) {
			byte[] data = StreamUtil.toUtf8Bytes("");
			this.unmutedIcon = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}

	private boolean isMuted() {
		return this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0;
	}

	public final void toggleMute() {
		// Checks the live volume rather than the field, so a volume change made outside this
		// button decides which branch runs.
		if (isMuted()) {
			loadUnmutedIcon();
			setImageBitmap(this.unmutedIcon);
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.savedVolume, 0);
		} else {
			loadMutedIcon();
			setImageBitmap(this.mutedIcon);
			this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
	}

	public final void hide() {
		setVisibility(GONE);
	}

	/**
	 * Leaves both icons null, and the next toggle decodes them again through the loaders above.
	 */
	public final void recycleIcons() {
		if (this.unmutedIcon != null) {
			this.unmutedIcon.recycle();
			this.unmutedIcon = null;
		}
		if (this.mutedIcon != null) {
			this.mutedIcon.recycle();
			this.mutedIcon = null;
		}
	}
}
