package com.hp.ov.activator.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zip archives made in memory. */
public final class Zip {

    private Zip() {
    }

    /** A zip archive with one entry a map key, holding its value in UTF-8. */
    public static byte[] compressStrings(Map<String, String> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream writes the central directory, so the bytes are taken only after
        // this block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                // A null value throws NullPointerException and no archive is returned. Entries
                // follow the map's iteration order.
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
