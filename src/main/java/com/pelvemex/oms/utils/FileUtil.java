/*
 * Turns a path string into its last name element, passing null through.
 */
package com.pelvemex.oms.utils;

import java.io.File;

/**
 * File path helpers used by the storage object classes.
 */
public class FileUtil {

    /**
     * The last name in the path, for example "/vols/vm1/disk.vmdk" gives "disk.vmdk"; null for null.
     */
    public static String getNameFromFilePath(String filePath) {
        if (filePath == null) {
            return null;
        }
        // java.io.File drops a trailing separator, so "/vols/vm1/" gives "vm1".
        return new File(filePath).getName();
    }
}
