/*
 * Hashes file contents as lowercase hex.
 */
package com.synelia.dashboard.util;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

import lombok.NonNull;

public final class HashUtils {

    /**
     * Reads the whole file through Guava's ByteSource and returns the SHA-256 as 64 lowercase hex
     * characters; a read failure becomes an unchecked RuntimeException naming the file.
     */
    public static String sha256(@NonNull final File file) {
        try {
            return Files.asByteSource(file).hash(Hashing.sha256()).toString();
        } catch (IOException e) {
            throw new RuntimeException("sha256 error, file=" + file, e);
        }
    }

    /**
     * Throwing here stops even reflective instantiation.
     */
    private HashUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
