package net.lannofen.iconman.utils;

/**
 * Tells an image's type from its first bytes. Callers compare the result with ==, so only the
 * string constants below are returned; null when the type is unknown or the file unreadable.
 */
public class FileType {

    public static String getFileType(String path) {
        try {
            // Only the first four bytes are read, enough for every signature below; any read
            // failure yields null.
            return getFileType(Util.readFromFile(path, 0, 4));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getFileType(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        // Masked to 0..255 because Java bytes are signed; without it 0xff and 0x89 never match.
        int b0 = data[0] & 0xff, b1 = data[1] & 0xff;
        if (b0 == 'G' && b1 == 'I' && data.length > 2 && data[2] == 'F') {
            return "gif";
        } else if (b0 == 0xff && b1 == 0xd8) {
            return "jpg";
        } else if (b0 == 0x89 && b1 == 'P' && data.length > 3 && data[2] == 'N' && data[3] == 'G') {
            return "png";
        } else if (b0 == 'B' && b1 == 'M') {
            return "bmp";
        }
        return null;
    }
}
