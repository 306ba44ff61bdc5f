/*
 * Two file helpers: a streaming copy that first creates the target's folders, and a recursive
 * delete that can keep or remove the top folder.
 */
package cn.evvetra.util.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies source over target, making the target's parent folders first.
     */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int length;
                // Reads up to 8 KB at a time; read returns -1 at end of file, which ends the loop.
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
            } finally {
                // The nested finally blocks close the output and then the input, even when copying
                // throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes everything below path; the folder itself too when alsoDeleteDir is true.
     */
    public static void removeAllFile(String path, boolean alsoDeleteDir) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always deleted with true, so nested folders go entirely.
                removeAllFile(child.getAbsolutePath(), true);
            }
        }
        // A plain file at path is deleted even when alsoDeleteDir is false; only a folder at path
        // is kept.
        if (alsoDeleteDir || !file.isDirectory()) {
            file.delete();
        }
    }
}
