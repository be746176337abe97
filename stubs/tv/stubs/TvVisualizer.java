// The TV's sound visualizer, a Robolectric shadow declared on the TV (and on the tests that play
// levels): the device answers a capture size range and a capture rate, and while a visualizer is
// enabled it hands its listener, at the rate asked for, the bytes of the sound that its player plays,
// read from the sound's file at the play position, as waveform and FFT (silence while it does not play).
package stubs;

import static org.robolectric.shadow.api.Shadow.invokeConstructor;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Visualizer.class)
public class TvVisualizer extends ShadowVisualizer {
	/** The players by their audio session. */
	private static final Map<Integer, Player> players = new HashMap<>();
	@RealObject
	private Visualizer visualizer;
	private int rate;
	private boolean released;

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] { 128, 1024 };
	}

	@Implementation
	protected static int getMaxCaptureRate() {
		return 20000;
	}

	@Implementation
	protected void __constructor__(int audioSession) {
		invokeConstructor(Visualizer.class, visualizer, ClassParameter.from(int.class, audioSession));
		Player player = players.get(audioSession);
		setSource(new VisualizerSource() {
			@Override
			public int getWaveForm(byte[] waveform) {
				return player.read(waveform, (byte) 128);
			}

			@Override
			public int getFft(byte[] fft) {
				return player.read(fft, (byte) 0);
			}
		});
	}

	@Override
	@Implementation
	protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
		this.rate = rate;
		return super.setDataCaptureListener(listener, rate, waveform, fft);
	}

	@Override
	@Implementation
	protected int native_setEnabled(boolean enabled) {
		if (enabled) {
			capture();
		}
		return super.native_setEnabled(enabled);
	}

	@Override
	@Implementation
	protected void native_release() {
		released = true;
		super.native_release();
	}

	/** The next capture, one period of the rate (in mHz) from now, while the visualizer stays enabled. */
	private void capture() {
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (!released && native_getEnabled()) {
				triggerDataCapture();
				capture();
			}
		}, 1000000L / rate);
	}

	/** The TV's media player: it knows the file it plays. */
	@Implements(MediaPlayer.class)
	public static class Player extends ShadowMediaPlayer {
		private File file;

		@Override
		@Implementation
		protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
			try {
				Field descriptor = FileDescriptor.class.getDeclaredField("fd");
				descriptor.setAccessible(true);
				file = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + descriptor.getInt(fd))).toFile();
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
			super.setDataSource(fd, offset, length);
			players.put(getAudioSessionId(), this);
		}

		/** The file's bytes at the play position, or silence. */
		int read(byte[] out, byte silence) {
			Arrays.fill(out, silence);
			if (file != null && isPlaying()) {
				try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
					f.seek(f.length() * getCurrentPosition() / Math.max(1, getDuration()));
					f.read(out);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			return Visualizer.SUCCESS;
		}
	}
}
