package com.evnelio.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes files and folders into one zip archive, each under its own name at the top level.
 */
public class FileZipper {
    public boolean zip(List<File> fileList, String outputFileName) {
        File[] result = new File[fileList.size()];
        result = fileList.toArray(result);
        return zip(result, outputFileName);
    }

    /**
     * Any failure returns false instead of throwing, and the output file may then be partly
     * written.
     */
    public boolean zip(File[] fileList, String outputFileName) {
        try {
            FileOutputStream fo = new FileOutputStream(outputFileName);
            ZipOutputStream out = new ZipOutputStream(fo);
            for (File f : fileList) {
                addEntry(f, f.getName(), out);
            }
            out.close();
            fo.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppLogger.debug("Failed zipping: " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Hidden files and folders are skipped together with everything under them.
     */
    private static void addEntry(File f, String fileName, ZipOutputStream out) throws IOException {
        if (f.isHidden())
            return;

        // A folder gets an entry ending in "/", which zip readers treat as a directory, and its
        // children are then added under the folder's path.
        if (f.isDirectory()) {
            if (fileName.endsWith("/")) {
                out.putNextEntry(new ZipEntry(fileName));
                out.closeEntry();
            } else {
                out.putNextEntry(new ZipEntry(fileName + "/"));
                out.closeEntry();
            }

            File[] children = f.listFiles();
            for (File child : children) {
                addEntry(child, fileName + "/" + child.getName(), out);
            }
            return;
        }
        FileInputStream in = new FileInputStream(f);
        out.putNextEntry(new ZipEntry(fileName));
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 only at end of file, so a 0-byte read just writes nothing and the loop
        // goes on.
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
        in.close();
    }
}
