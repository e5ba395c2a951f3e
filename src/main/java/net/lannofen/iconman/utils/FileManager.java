/*
 * Moves downloaded icon files between the tmp folder and the favorites folder on external storage.
 * SaveAll passes each entry of .iconman/tmp to SaveToFavorites, which moves a file into .iconman
 * under the same name, and RemoveFromFavorites deletes a file by path.
 */
package net.lannofen.iconman.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;

public class FileManager {
    public static void SaveToFavorites(String path) {
        if (path != null && path.length() > 0) {
            String sdcard = Environment.getExternalStorageDirectory()
                    .toString();
            File tmpFile = new File(path);
            File file = new File(sdcard + "/.iconman/" + tmpFile.getName());
            if (tmpFile != null && tmpFile.exists() && !tmpFile.isDirectory()) {

                try {
                    if (!file.exists()
                            || Util.getMd5ByFile(file) != Util
                            .getMd5ByFile(tmpFile)) {
                        // renameTo moves rather than copies, so a saved file leaves the tmp
                        // folder.
                        tmpFile.renameTo(file);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void RemoveFromFavorites(String path) {
        if (path != null && path.length() > 0) {
            File file = new File(path);
            if (file != null && file.exists() && !file.isDirectory())
                file.delete();
        }
    }

    public static void SaveAll() {
        String sdcard = Environment.getExternalStorageDirectory()
                .toString();
        File dir = new File(sdcard+"/.iconman/tmp/");
        File[] fileList = dir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read; nothing is saved
        // then.
        if (fileList == null) {
            return;
        }
        for (int i=0; i<fileList.length; i++)
        {
            FileManager.SaveToFavorites(fileList[i].getAbsolutePath());
        }
    }

}
