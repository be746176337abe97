/*
 * Filesystem helpers that catch every throwable and report failure through their return value:
 * false from deleteRecursively and null from createFile.
 */
package com.lorlaria.video.util2;

import java.io.File;

public final class FileUtils {

	/**
	 * A null target gives false and a missing one gives true; a directory is deleted only after
	 * all its children are, stopping at the first child that fails.
	 */
	public final static boolean deleteRecursively(File target) {

		boolean ret = false;

		try {

			if (target != null) {

				if (!target.exists()) {

					ret = true;
				}

				else {

					if (target.isFile()) {

						ret = target.delete();
					}

					else {

						// A path that is neither a file nor a directory leaves the result false.
						if (target.isDirectory()) {

							File[] children = target.listFiles();

							boolean permit = true;

							for (File child : children) {

								boolean result = deleteRecursively(child);

								if (!result) {

									permit = false;

									break;
								}
							}

							if (permit) {

								ret = target.delete();
							}
						}
					}
				}
			}

		} catch (Throwable beWarned) {

			// SWALLOWED
		}

		return ret;
	}

	/**
	 * Returns null for a null argument or an existing directory; otherwise it creates any missing
	 * parent folders and the file, then returns the argument.
	 */
	public final static File createFile(File src) {

		File ret = null;

		try {

			if (src != null) {

				if (src.exists() && src.isDirectory()) {

					// the target is a existed directory,
					// so can not create a file with same name as
					// the directory

				}

				else {

					if (!src.getAbsoluteFile().getParentFile().exists()) { // create parent folders

						// The parent path is rebuilt by joining every segment of the absolute path
						// except the last.
						String[] dirs = src.getAbsolutePath().split(File.separator);

						StringBuilder sb = new StringBuilder();

						for (int i = 0; i < dirs.length - 1; i++) {

							sb.append(File.separator).append(dirs[i]);
						}

						File parents = new File(sb.toString());

						if (!parents.exists()) {

							parents.mkdirs();
						}
					}

					// A false result for an already existing file is ignored, so an existing file
					// is returned as it is.
					src.createNewFile();

					ret = src;
				}
			}

		} catch (Throwable beWarned) {

			// SWALLOWED
		}

		return ret;
	}
}
