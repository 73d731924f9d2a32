// Stand-in for the maker's zip helpers (com.garridex.util.zip): background zip and unzip tasks.
package com.garridex.util.zip;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipFileTask {

    /** Zips the listed files into zip, each under its own name; missing files and files already written are skipped. */
    public static class Creator extends AsyncTask<Void, Void, Void> {
        private final File zip;
        private final List<File> files;

        public Creator(File zip, List<File> files) {
            this.zip = zip;
            this.files = files;
        }

        @Override
        protected Void doInBackground(Void... params) {
            HashSet<String> written = new HashSet<String>();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File f : files) {
                    if (!f.isFile() || !written.add(f.getName())) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(f.getName()));
                    try (InputStream in = new FileInputStream(f)) {
                        copy(in, out);
                    }
                    out.closeEntry();
                }
            } catch (IOException e) {
                Log.e("ZipFileTask", "Could not write " + zip, e);
            }
            return null;
        }
    }

    /** Unzips zip into destDir, keeping only each entry's file name. */
    public static class Extractor extends AsyncTask<Void, Void, Void> {
        private final File zip;
        private final File destDir;

        public Extractor(File zip, File destDir) {
            this.zip = zip;
            this.destDir = destDir;
        }

        @Override
        protected Void doInBackground(Void... params) {
            destDir.mkdirs();
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String name = new File(e.getName()).getName();
                    if (e.isDirectory() || name.isEmpty() || name.equals("..")) {
                        continue;
                    }
                    try (OutputStream out = new FileOutputStream(new File(destDir, name))) {
                        copy(in, out);
                    }
                }
            } catch (IOException e) {
                Log.e("ZipFileTask", "Could not read " + zip, e);
            }
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
