/*
 * Reads the first two little-endian ints of adklwp.lwp inside a given directory into a two-element
 * array. Any value that was not read stays zero.
 */
package com.ixdetro.picasso.util;

import com.ixdetro.util.LittleEndianDataInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LwpUtil {
    public static int[] getVersion(String path) {
        // path names the directory; the file name is fixed.
        File desktop = new File(path, "adklwp.lwp");
        // Starts as {0, 0}, which is returned unchanged when the file does not exist.
        int[] version = new int[2];
        if (desktop.exists()) {
            FileInputStream inputStream = null;
            LittleEndianDataInputStream in = null;
            try {
                try {
                    inputStream = new FileInputStream(desktop);
                    in = new LittleEndianDataInputStream(inputStream);
                    // Read in file order. A failure on the second read leaves index 0 filled and
                    // index 1 zero.
                    version[0] = in.readInt();
                    version[1] = in.readInt();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failing close of one does not
                    // skip the other.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                // 读取失败时返回已读到的版本
            }
        }
        return version;
    }
}
