/*
 * Checks where LibraryLoader.load copies a named library set and what it writes into the
 * jna.library.path system property. The first test follows the temp folder and its removal on the
 * next load. The second writes a libraryloader.properties into the working directory, first to
 * send the copies to another folder and then, with deactivate, only to set the path.
 */
package com.dallavo.opensignatureapi.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryLoaderTest {

    /** libraryloader.properties in the working directory, which wins over the classpath's. */
    static final File SETTINGS = new File("libraryloader.properties");

    @Test
    void loadsEachSetIntoAFreshTempFolderAndRemovesMarkedOnes() throws Exception {
        LibraryLoader.load("default");
        File first = LibraryLoader.getTempFolder();
        assertTrue(new File(first, "libsopadd2c.so").isFile());
        assertTrue(new File(first, "libSOImgLoader.so").isFile());
        // With a temp folder, the property ends in a slash.
        assertEquals(first.getPath() + "/", System.getProperty("jna.library.path"));

        LibraryLoader.markTempFolderForDeletion();
        Thread.sleep(2);
        LibraryLoader.load("layout");
        File second = LibraryLoader.getTempFolder();
        // The marked folder, and a _delete_me copy of it, are gone after the next load. The layout
        // set brings its sub folder but not libsopadd2c.so.
        assertFalse(first.exists());
        assertFalse(new File(first.getPath() + "_delete_me").exists());
        assertTrue(new File(second, "sub").isDirectory());
        assertTrue(new File(second, "libSOImgLoader.so").isFile());
        assertFalse(new File(second, "libsopadd2c.so").exists());
    }

    @Test
    void aLibraryPathTakesTheCopiesAndDeactivateOnlySetsTheJnaPath(@TempDir Path target) throws Exception {
        try {
            Files.write(SETTINGS.toPath(), Arrays.asList("librarypath=" + target));
            LibraryLoader.load("default");
            assertTrue(Files.isRegularFile(target.resolve("libsopadd2c.so")));
            assertEquals(target + "/", System.getProperty("jna.library.path"));

            Path elsewhere = Files.createDirectory(target.resolve("elsewhere"));
            Files.write(SETTINGS.toPath(), Arrays.asList("deactivate=true", "librarypath=" + elsewhere));
            LibraryLoader.load("default");
            // With deactivate, the path is taken as written, without a trailing slash, and nothing
            // is copied into it.
            assertEquals(elsewhere.toString(), System.getProperty("jna.library.path"));
            assertEquals(0, elsewhere.toFile().list().length);
        } finally {
            // Deleting the file makes later loads read the classpath settings again.
            SETTINGS.delete();
        }
    }
}
