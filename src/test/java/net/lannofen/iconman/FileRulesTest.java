/*
 * Checks the file rules that FileType, Util and FileManager apply to files the AppSteps helpers
 * write. A file's type comes from its content, whether given as bytes or as a path. MD5 checksums
 * come from either a File or a path. Files move out of the tmp folder one at a time or all
 * together.
 */
package net.lannofen.iconman;

import static net.lannofen.iconman.AppSteps.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import net.lannofen.iconman.utils.FileManager;
import net.lannofen.iconman.utils.FileType;
import net.lannofen.iconman.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The file rules the app rests on: image types, checksums, moves from .iconman/tmp. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {

    @Test
    public void typeComesFromTheFirstBytes() throws Exception {
        // assertSame rather than assertEquals: the result must be the very String instance of the
        // literal. That holds when getFileType returns a string constant, since Java interns
        // literals.
        assertSame("gif", FileType.getFileType(GIF));
        assertSame("png", FileType.getFileType(png()));
        assertNull(FileType.getFileType("plain text".getBytes()));
        // A .png name holding GIF bytes still gives "gif", so the extension is ignored.
        assertSame("gif", FileType.getFileType(write("a.png", GIF).getPath()));
        assertSame("png", FileType.getFileType(write("b.gif", png()).getPath()));
        // A path to no file gives null rather than throwing.
        assertNull(FileType.getFileType(iconman("missing.gif").getPath()));
    }

    @Test
    public void md5OfAKnownFile() throws Exception {
        File file = write("hello.txt", "hello\n".getBytes());
        // This is the MD5 of the six bytes "hello\n", and both entry points must produce it as the
        // same lowercase hex string.
        assertEquals("b1946ac92492d2347c6235b4d2611184", Util.getMd5ByFile(file));
        assertEquals("b1946ac92492d2347c6235b4d2611184", Util.getMd5ByFilePath(file.getPath()));
    }

    @Test
    public void saveToFavoritesMovesOnlyAFileThatIsThere() throws Exception {
        File tmp = write("tmp/a.gif", GIF);
        File folder = iconman("tmp/folder");
        folder.mkdirs();
        // Null, an empty string, a missing file and a directory must each be ignored without
        // throwing.
        FileManager.SaveToFavorites(null);
        FileManager.SaveToFavorites("");
        FileManager.SaveToFavorites(iconman("tmp/missing.gif").getPath());
        FileManager.SaveToFavorites(folder.getPath());
        // Nothing moved, so the iconman folder still holds only tmp.
        assertEquals(Arrays.asList("tmp"), Arrays.asList(iconman("").list()));

        // A real file leaves tmp and reappears at the top level under its own name with identical
        // bytes.
        FileManager.SaveToFavorites(tmp.getPath());
        assertFalse(tmp.exists());
        assertArrayEquals(GIF, Files.readAllBytes(iconman("a.gif").toPath()));
    }

    @Test
    public void saveAllMovesEveryFileOfTmp() throws Exception {
        // Called before any file is written, so it must cope with nothing to move.
        FileManager.SaveAll();
        write("tmp/a.gif", GIF);
        write("tmp/b.png", png());
        FileManager.SaveAll();
        // list() must not return null here, so tmp has to be emptied but not removed.
        assertEquals(0, iconman("tmp").list().length);
        assertTrue(iconman("a.gif").isFile());
        assertTrue(iconman("b.png").isFile());
    }
}
