// Starts and stops every server stand-in: for the start (Tv.run) and the tests that go online.
package stubs;

public class Servers {
	public static void start() {
		RankServer.start();
		MediaServer.start();
		PkServer.start();
		AdServer.start();
	}

	public static void stop() {
		RankServer.stop();
		MediaServer.stop();
		PkServer.stop();
		AdServer.stop();
	}
}
