/*
 * Holds a file array and a count; the count is stored as given and never checked against the array
 * length.
 */
package storage.files;

import java.io.File;

public class FileSet {
    private File[] files;
    private int count;

    public FileSet(File[] files, int count) {
        this.files = files;
        this.count = count;
    }

    public File[] getFiles() {
        return files;
    }

    public int getCount() {
        return count;
    }
}
