package net.lannofen.iconman.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * File helpers: MD5 checksums and reading a file's bytes.
 */
public class Util {

    /**
     * The file's MD5 in lower-case hex, or null when it can't be read to the end.
     */
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        // Opened outside the try, so a missing file throws FileNotFoundException to the caller
        // instead of returning null.
        InputStream in = new FileInputStream(file);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Mask and %02x keep leading zeros: byte 0x0a gives "0a", so the 16-byte digest
                // always gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public static String getMd5ByFilePath(String path) throws FileNotFoundException {
        return getMd5ByFile(new File(path));
    }

    /**
     * Reads len bytes from offset, fewer at the end of the file; len -1 reads to the end.
     */
    public static byte[] readFromFile(String path, int offset, int len) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            long left = file.length() - offset;
            // E.g. a 10-byte file: offset 4 with len 8 or -1 gives 6 bytes; offset 12 gives left
            // -2 and an empty array.
            int size = (int) (len == -1 || len > left ? Math.max(left, 0) : len);
            byte[] data = new byte[size];
            file.seek(offset);
            file.readFully(data);
            return data;
        } finally {
            file.close();
        }
    }
}
