package com.hp.ov.activator.mwfm.servlet;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The name argument of the constructor is ignored; only the extension is used.
 */
class FileListFilter implements FilenameFilter {
    private String extension;

    /**
     * Constructor
     *
     * @param name
     * @param extension
     */
    public FileListFilter(String name, String extension) {
        this.extension = extension;
    }

    /**
     * Check if the extention matches
     *
     * @param file
     * @param name
     */
    @Override
    public boolean accept(File file, String name) {
        boolean res = true;
        // A null extension accepts every file; matching is case-sensitive on the suffix
        // ".<extension>".
        if (extension != null)
            res &= name.endsWith('.' + extension);

        return res;
    }

}
