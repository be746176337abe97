// The TV and its remote control, a stand-in host for the start (no test): runs the app in
// Robolectric, gives the game's BaseView a bitmap-backed surface, launches each activity the app
// starts, reads remote-control commands from standard input and prints dialogs' and toasts' texts,
// the pages its web views load and the app's log from INFO up; at the start it is a TV on Wi-Fi that
// plays videos to their end. Its visualizer is TvVisualizer.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.talmevio.guesssound.BaseView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = { TvVisualizer.class, TvVisualizer.Player.class })
public class Tv {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(Tv.class);
		result.getFailures().forEach(failure -> failure.getException().printStackTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final List<Dialog> printedDialogs = new ArrayList<>();
	private int printedToasts;
	private int printedLogs;
	private Bitmap screen;
	private Activity screenOwner;
	private boolean playsVideos;
	private VideoView playing;
	private MediaController controller;
	private long playedMs;
	private final Map<WebView, String> pages = new WeakHashMap<>();
	private final SurfaceHolder holder = new Holder();

	/** Switches the TV on: the launcher activity named in the manifest starts. */
	public void start() throws Exception {
		// the TV's player takes every sound or video as a clip of 1.5 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		launch(launch);
		pump(300);
	}

	@Test
	public void run() throws Exception {
		Servers.start();
		playsVideos = true;
		// a TV on Wi-Fi, where the app holds the normal permissions its manifest asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && command(line)) {
		}
	}

	/** Runs one remote-control command and lets 300 ms pass; false once the TV is off. */
	public boolean command(String line) throws Exception {
		String[] cmd = line.trim().split(" ", 2);
		String arg = cmd.length > 1 ? cmd[1] : "";
		switch (cmd[0]) {
		case "up": key(KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP); break;
		case "down": key(KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN); break;
		case "left": key(KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT); break;
		case "right": key(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT); break;
		case "ok": key(KeyEvent.KEYCODE_DPAD_CENTER, 0); break;
		case "back": key(KeyEvent.KEYCODE_BACK, 0); break;
		case "tap": tap(Float.parseFloat(arg.split(" ")[0]), Float.parseFloat(arg.split(" ")[1])); break;
		case "click": click(arg); break;
		case "type": type(arg); break;
		case "wait": pump(Long.parseLong(arg)); break;
		case "shot": shot(arg); break;
		case "start": launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), arg)); break;
		case "quit": return false;
		default: if (!cmd[0].isEmpty()) System.out.println("? " + line);
		}
		pump(300);
		return !activities.isEmpty();
	}

	/** Switches the TV off: every activity still open is destroyed. */
	public void off() {
		while (!activities.isEmpty()) {
			activities.remove(activities.size() - 1).pause().stop().destroy();
		}
	}

	public Activity top() {
		return activities.get(activities.size() - 1).get();
	}

	public Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (onScreen(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** A dialog shows while the activity whose window holds it is in front. */
	private static boolean onScreen(Dialog d) {
		return d.isShowing() && inFront(d.getContext());
	}

	private static boolean inFront(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return !(c instanceof Activity) || ((Activity) c).isResumed();
	}

	private void launch(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			System.out.println("start: " + intent);
			return;
		}
		if (!activities.isEmpty()) {
			activities.get(activities.size() - 1).pause();
		}
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("activity: " + c.getSimpleName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		activities.add(controller);
		BaseView view = find(controller.get().getWindow().getDecorView(), BaseView.class);
		if (view != null) {
			int w = view.getWidth() > 0 ? view.getWidth() : controller.get().getResources().getDisplayMetrics().widthPixels;
			int h = view.getHeight() > 0 ? view.getHeight() : controller.get().getResources().getDisplayMetrics().heightPixels;
			screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			screenOwner = controller.get();
			view.surfaceCreated(holder);
		}
	}

	private static <T> T find(View v, Class<T> type) {
		List<T> all = new ArrayList<>();
		findAll(v, type, all);
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T> void findAll(View v, Class<T> type, List<T> out) {
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				findAll(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	public static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static TextView findText(View v, String text, boolean exact) {
		String s = v instanceof TextView && v.isShown() ? ((TextView) v).getText().toString() : null;
		if (s != null && (exact ? s.equals(text) : s.contains(text))) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text, exact);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public void pump(long ms) throws Exception {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			for (; printedLogs < logs.size(); printedLogs++) {
				if (logs.get(printedLogs).type >= Log.INFO) {
					System.out.println("log: " + logs.get(printedLogs).tag + ": " + logs.get(printedLogs).msg);
				}
			}
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				launch(next);
			}
			boolean closed = false;
			for (int i = activities.size() - 1; i >= 0; i--) {
				if (activities.get(i).get().isFinishing()) {
					activities.remove(i).pause().stop().destroy();
					closed = true;
				}
			}
			if (closed && !activities.isEmpty()) {
				activities.get(activities.size() - 1).resume();
			}
			List<WebView> webs = new ArrayList<>();
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (!onScreen(d)) {
					continue;
				}
				if (!printedDialogs.contains(d)) {
					printedDialogs.add(d);
					List<String> out = new ArrayList<>();
					texts(d.getWindow().getDecorView(), out);
					System.out.println("dialog: " + String.join(" | ", out));
				}
				findAll(d.getWindow().getDecorView(), WebView.class, webs);
			}
			if (!activities.isEmpty()) {
				findAll(top().getWindow().getDecorView(), WebView.class, webs);
			}
			for (WebView web : webs) {
				loadPage(web);
			}
			if (playsVideos && !activities.isEmpty()) {
				playVideo(find(top().getWindow().getDecorView(), VideoView.class));
			}
			if (ShadowToast.shownToastCount() > printedToasts) {
				printedToasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** A web view's new page has loaded, as a browser reports it to the view's client. */
	private void loadPage(WebView web) {
		String url = shadowOf(web).getLastLoadedUrl();
		if (url == null || url.equals(pages.put(web, url))) {
			return;
		}
		System.out.println("page: " + url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		if (client != null) {
			client.onPageStarted(web, url, null);
			client.onPageFinished(web, url);
		}
	}

	/** Plays a video view that was started: prepared at once, at its end after 1.5 s. */
	private void playVideo(VideoView video) {
		if (video == null || shadowOf(video).getCurrentVideoState() != ShadowVideoView.START) {
			return;
		}
		if (video != playing) {
			playing = video;
			playedMs = 0;
			shadowOf(video).setDuration(1500);
			// the view hands itself to its controller once its player is open, and shows it as it plays
			controller = ReflectionHelpers.getField(video, "mMediaController");
			if (controller != null) {
				controller.setMediaPlayer(video);
			}
			if (shadowOf(video).getOnPreparedListener() != null) {
				shadowOf(video).getOnPreparedListener().onPrepared(null);
			}
			if (controller != null) {
				controller.show();
			}
		} else if ((playedMs += 50) == 1500 && shadowOf(video).getOnCompletionListener() != null) {
			shadowOf(video).getOnCompletionListener().onCompletion(null);
		}
	}

	public void key(int code, int direction) {
		Dialog d = topDialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
			if (d != null) {
				// the dialog's window moves the focus as a TV's view root would: a remote's first key
				// there leaves touch mode, giving the window its focus (a list's first row), and goes no further
				View root = d.getWindow().getDecorView(), focus = root.findFocus();
				if (root.isInTouchMode() && (direction != 0 || code == KeyEvent.KEYCODE_DPAD_CENTER)) {
					root.requestFocusFromTouch();
					return;
				}
				if (!d.dispatchKeyEvent(e) && action == KeyEvent.ACTION_DOWN && direction != 0) {
					View next = focus == null ? null : focus.focusSearch(direction);
					if (next != null) {
						next.requestFocus(direction);
					} else if (focus == null) {
						root.requestFocus(direction);
					}
				}
			} else if (controller != null && controller.isShowing() && inFront(controller.getContext())) {
				// a player's controller holds the focus while it shows
				controller.dispatchKeyEvent(e);
			} else if (!activities.isEmpty()) {
				top().dispatchKeyEvent(e);
			}
		}
	}

	public void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
			top().dispatchTouchEvent(e);
			e.recycle();
		}
	}

	public void click(String text) {
		Dialog d = topDialog();
		View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		// a button's own label first, else a text that holds the words
		TextView v = findText(root, text, true);
		if (v == null) {
			v = findText(root, text, false);
		}
		// a text in a list's row clicks the row; a label laid over a button clicks the button beside it
		View target = null;
		for (View p = v; target == null && p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
			if (p.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p.getParent();
				int row = list.getPositionForView(p);
				list.performItemClick(p, row, list.getItemIdAtPosition(row));
				return;
			}
			target = clickable(p);
		}
		if (target == null) {
			System.out.println("no button: " + text);
		} else {
			target.performClick();
		}
	}

	private static View clickable(View v) {
		if (v.isClickable() && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = clickable(((ViewGroup) v).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	public void type(String text) {
		Dialog d = topDialog();
		View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		View focus = root.findFocus();
		EditText edit = focus instanceof EditText ? (EditText) focus : find(root, EditText.class);
		if (edit != null) {
			edit.setText(text);
		}
	}

	public void shot(String file) throws Exception {
		Bitmap out;
		if (top() != screenOwner) {
			View v = top().getWindow().getDecorView();
			out = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(out));
		} else {
			synchronized (holder) {
				out = screen.copy(Bitmap.Config.ARGB_8888, true);
			}
		}
		Dialog d = topDialog();
		if (d != null) {
			View v = d.getWindow().getDecorView();
			Canvas c = new Canvas(out);
			c.translate((out.getWidth() - v.getWidth()) / 2f, (out.getHeight() - v.getHeight()) / 2f);
			v.draw(c);
		}
		try (FileOutputStream f = new FileOutputStream(file)) {
			out.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("shot: " + file);
	}

	/** A surface holder whose canvas draws into the screen bitmap. */
	private class Holder implements SurfaceHolder {
		/**
		 * Callbacks are dropped here. A SurfaceView's holder tells its callbacks when its surface
		 * is created, changed or destroyed, but this holder never calls one. That is why launch
		 * calls the BaseView's surfaceCreated itself once the activity is set up.
		 */
		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		/**
		 * The size asked for is ignored, unlike a SurfaceView's holder, which resizes its surface.
		 * The canvas here always has the size of the screen bitmap that launch made from the view
		 * or the display.
		 */
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		/**
		 * The pixel format asked for is ignored. The screen bitmap stays ARGB_8888 whatever the
		 * view requests.
		 */
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		/**
		 * A SurfaceView's holder gives null from lockCanvas while its surface is not valid. This
		 * holder always gives a canvas over the current screen bitmap, and the dirty rectangle
		 * does not clip it. Launch replaces that bitmap for each activity that holds a BaseView.
		 */
		public Canvas lockCanvas() { return new Canvas(screen); }
		public Canvas lockCanvas(Rect dirty) { return new Canvas(screen); }
		/**
		 * Posting does nothing here, because drawing has already gone straight into the screen
		 * bitmap. On Android, unlockCanvasAndPost is the step that shows the drawn frame on the
		 * surface.
		 */
		public void unlockCanvasAndPost(Canvas canvas) {}
		public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
		/**
		 * Returns null, whereas a SurfaceView's holder returns its Surface object.
		 */
		public Surface getSurface() { return null; }
	}
}
