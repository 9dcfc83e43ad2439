/*
 * Orders files by last-modified time, newest first: for files modified at 200 and 100, compare
 * returns -1, so the one at 200 sorts ahead.
 */
package com.transsion.gamead.proguard;

import java.io.File;
import java.util.Comparator;

/** Compare file time. */
class FileTimeComparator implements Comparator {
    @Override public int compare(Object object1, Object object2) {
        File file1 = (File) object1;
        File file2 = (File) object2;
        if (file1.lastModified() < file2.lastModified()) {
            return 1;
        } else if (file1.lastModified() == file2.lastModified()) {
            return 0;
        } else {
            return -1;
        }
    }
}
