/*
 * Extracts each entry of a zip file into an output directory, counting the entries it cannot
 * write, and returns true only when none failed. The constructor fixes the zip and the output
 * directory. unzip() clears that directory, walks the entries in order and checks that each path
 * stays inside the directory. When callbackOnMain is set and unzip() runs off the main thread, it
 * posts start, per-entry progress and done tasks through MainThreadPoster, and those tasks read
 * the listener through getListener.
 */
package com.lorlaria.video.unzip;

import android.util.Log;

import com.lorlaria.video.util2.FileUtils;
import com.lorlaria.video.util2.MainThreadPoster;
import com.lorlaria.video.util2.UnzipListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Unzipper {

    private String outputDir;

    private File zipFile;

    private UnzipListener listener;

    /**
     * Callbacks are posted only when this is true and unzip() runs off the main thread; the
     * constructor sets it to false.
     */
    private boolean callbackOnMain;

    public Unzipper(File inputZipFile, String outputDirectory) {

        zipFile = inputZipFile;

        // With no directory given, output goes beside the zip and is named by the part of the file
        // name before its first dot: /sdcard/pack.v2.zip gives /sdcard/pack.
        if (outputDirectory == null) {

            try {

                outputDir = zipFile.getParent() + File.separator
                        + zipFile.getName().split("\\.")[0];

            } catch (Throwable thr) {

                // If deriving the name throws, the current time in milliseconds names the
                // directory instead.
                outputDir = zipFile.getParent() + File.separator
                        + System.currentTimeMillis();
            }
        }

        else {

            outputDir = outputDirectory;
        }

        listener = null;

        callbackOnMain = false;
    }

    /**
     * Static accessor that lets the task classes in this package read the private listener field.
     */
    static UnzipListener getListener(Unzipper unzipper) {

        return unzipper.listener;
    }

    // rejects entries whose resolved path leaves the output directory
    private boolean isInsideOutputDir(File target) {

        try {

            // The trailing separator stops a sibling such as /out2/x from passing as inside /out,
            // and canonical paths resolve .. segments first.
            String base = new File(outputDir).getCanonicalPath() + File.separator;

            return target.getCanonicalPath().startsWith(base);

        } catch (IOException e) {

            // A path that cannot be resolved counts as outside, so unzip() records it as a failed
            // entry.
            return false;
        }
    }

    public final boolean unzip() {

        File resultDirectory = new File(outputDir);

        // Earlier output is removed before extracting; the results of the delete and of mkdir are
        // not used.
        FileUtils.deleteRecursively(resultDirectory);

        resultDirectory.mkdir();

        ZipFile zfile = null;

        try {

            zfile = new ZipFile(zipFile);

        } catch (Exception e) {

            // A zip that cannot be opened returns false before any callback is posted.
            return false;
        }

        Enumeration<? extends ZipEntry> zList = zfile.entries();

        int current = 0;

        int total = 0;

        int failed = 0;

        // An empty zip posts no start task, but it still reaches the done task with total 0 and
        // returns true.
        if (zfile.size() > 0) {

            total = zfile.size();

            if (callbackOnMain) {

                if (!MainThreadPoster.isMainThread()) {

                    MainThreadPoster.getInstance().post(
                            new UnzipStartTask(this));
                }
            }
        }

        ZipEntry currentItem = null;

        while (zList.hasMoreElements()) {

            currentItem = zList.nextElement();

            // ++current runs first, so the last entry reports 100; with 3 entries the values are
            // 33, 66 and 100.
            int percent = 100 * (++current) / zfile.size();

            if (callbackOnMain) {

                if (!MainThreadPoster.isMainThread()) {

                    MainThreadPoster.getInstance().post(
                            new UnzipProgressTask(this, percent));
                }
            }

            String name = "";

            try {

                // An unsupported charset counts the entry as failed and skips it.
                name = new String(currentItem.getName().getBytes("GBK"), "GBK");

            } catch (UnsupportedEncodingException e) {

                failed++;

                continue;
            }

            File target = new File(outputDir, name);

            // An entry whose name climbs out, such as ../x, is counted as failed and is not
            // written.
            if (!isInsideOutputDir(target)) {

                failed++;

                continue;
            }

            if (currentItem.isDirectory()) {

                // A directory that already exists is accepted; only a failed mkdirs counts as a
                // failure.
                if (!target.isDirectory() && !target.mkdirs()) {

                    failed++;
                }
            } else {

                BufferedInputStream bis = null;

                BufferedOutputStream bos = null;

                try {

                    // make sure the path is exist

                    File finalFile = FileUtils.createFile(target);

                    // createFile gives null for an existing directory or when creation throws; the
                    // finally block still runs on this continue, with both streams null.
                    if (!(finalFile != null && finalFile.exists() && finalFile
                            .isFile())) {

                        failed++;

                        continue;
                    }

                    int count = -1;

                    bos = new BufferedOutputStream(new FileOutputStream(
                            finalFile));

                    bis = new BufferedInputStream(
                            zfile.getInputStream(currentItem));

                    byte[] b = new byte[2048];

                    // Each pass reads at most 1024 bytes into the 2048-byte buffer and writes
                    // exactly count bytes.
                    while ((count = bis.read(b, 0, 1024)) != -1) {

                        bos.write(b, 0, count);
                    }

                } catch (Throwable thr) {

                    // Any throwable during creation or copying logs the raw entry name and counts
                    // the entry as failed.
                    Log.e("sdk", currentItem.getName() + " unzip failed!");

                    failed++;

                }

                finally {

                    try {

                        if (bis != null) {

                            bis.close();
                        }

                    } catch (Throwable ignore) {
                    }

                    try {

                        // A close failure is counted as well, so an entry that already failed
                        // while copying can add two to failed.
                        if (bos != null) {

                            bos.close();
                        }

                    } catch (Throwable thr) {

                        failed++; // the last bytes were not written
                    }
                }
            }
        }

        try {

            zfile.close();

        } catch (Throwable ignore) {
        }

        // The done task receives total as the zip's entry count, not the number of entries
        // written.
        if (callbackOnMain) {

            if (!MainThreadPoster.isMainThread()) {

                MainThreadPoster.getInstance().post(
                        new UnzipDoneTask(this, total, failed));
            }
        }

        return failed == 0;
    }
}
