package com.lorlaria.video;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Downloads a file from a URL to a local {@link File}, with support for
 * resuming partial downloads via HTTP {@code Range} headers.
 *
 * <p>Progress is reported via a {@link Handler}: the integer percentage
 * is passed as a message {@code what} value (0–100).</p>
 */
public final class DownloadTask {

	private final Context context;
	private final String url;
	private final File file;
	private long downloaded = 0L;
	private long total = 0L;
	private boolean running = true;

	public DownloadTask(Context context, String url, File file) {
		this(context, url, file, (byte) 0);
	}

	private DownloadTask(Context context, String url, File file, byte unused) {
		this.context = context.getApplicationContext();
		this.url = url;
		this.downloaded = 0L;   // start offset is always zero
		this.file = file;
	}

	/** Returns 0–100 based on bytes downloaded vs total expected. */
	private int getProgress() {
		return this.total > 0L ? (int) (100L * this.downloaded / this.total) : 0;
	}

	/**
	 * Performs the actual HTTP download, writing to {@link #file}.
	 *
	 * @param handler optional Handler that receives progress ints
	 * @return 0 on success; -1 on non-2xx HTTP response; -2 if url/file is null;
	 *         -3 if downloaded size does not match Content-Length;
	 *         -4 on any exception
	 */
	public final int download(Handler handler) {
		int result = 0;
		if (this.url == null) {
			return -2;
		}

		this.running = false;
		if (this.file == null) {
			this.running = false;
			return -2;
		}

		HttpGet httpGet = null;
		DefaultHttpClient httpClient = null;
		RandomAccessFile raf = null;
		InputStream in = null;

		try {
			this.running = true;

			BasicHttpParams params = new BasicHttpParams();
			ConnManagerParams.setTimeout(params, 1000L);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			HttpClientParams.setRedirecting(params, true);
			HttpProtocolParams.setUserAgent(params, FileCache.userAgent);

			if (NetworkUtil.getNetworkName(this.context).equals("")) {
				params.setParameter("http.route.default-proxy",
						new HttpHost("", 80, null));
			}

			httpClient = new DefaultHttpClient(params);
			httpClient.setRedirectHandler(new LocationRedirectHandler(null));

			httpGet = new HttpGet(this.url);

			int resumeOffset = (int) this.downloaded;
			if (resumeOffset > 0) {
				httpGet.setHeader("RANGE",
						String.format("bytes=%d-", this.downloaded));
			}

			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode < 200 || statusCode >= 300) {
				this.running = false;
				return -1;
			}

			long contentLength = response.getEntity().getContentLength();

			// Handle 200 OK (not 206 Partial Content) when we asked for a range
			if (statusCode == 200 && resumeOffset > 0 && this.file.length() != this.downloaded) {
				this.file.delete();
			}

			// Delete the target file if it's larger than the new content
			if (resumeOffset == 0 && this.file.exists()
					&& this.file.isFile() && this.file.length() > contentLength) {
				this.file.delete();
			}

			raf = new RandomAccessFile(this.file, "");
			raf.seek(this.downloaded);
			this.total = response.getEntity().getContentLength();
			in = response.getEntity().getContent();

			byte[] buffer = new byte[2048];
			int bytesRead;
			int progressCounter = 0;

			while (this.running && (bytesRead = in.read(buffer)) > 0) {
				if (handler != null) {
					if (progressCounter > 50) {
						handler.sendEmptyMessage(getProgress());
						progressCounter = 0;
					}
					progressCounter++;
				}
				raf.write(buffer, 0, bytesRead);
				this.downloaded += bytesRead;
			}

			if (this.total >= 0 && this.total != this.downloaded) { // -1: no length was sent
				result = -3;
			} else if (handler != null) {
				handler.sendEmptyMessage(getProgress());
			}

			this.running = false;
			return result;

		} catch (Exception ex) {
			this.running = false;
			result = -4;
			return result;

		} finally {
			// Ensure all resources are cleaned up
			if (in != null) {
				try { in.close(); } catch (Throwable t) { /* ignore */ }
			}
			if (raf != null) {
				try { raf.close(); } catch (Throwable t) { /* ignore */ }
			}
			if (httpGet != null) {
				try { httpGet.abort(); } catch (Throwable t) { /* ignore */ }
			}
			if (httpClient != null) {
				try { httpClient.getConnectionManager().shutdown(); } catch (Throwable t) { /* ignore */ }
			}
		}
	}
}
