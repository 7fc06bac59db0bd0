/*
 * Unpacks the runtime package. extractPackageFromJar copies one named entry out of the application
 * jar and records its path in Configuration.runtimeTarFile. untarPackage expands a gzip-compressed
 * tar in two reads of the archive: first createTree makes every directory entry, then each file
 * entry is written. On Linux and Mac, setPermissions then opens the extracted tree to all users.
 */
package lorleZa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.IOUtils;

public class fileExtractLibrary {

    /**
     * Only an IOException makes this return false, so a jar with no entry named fileToExtract
     * still returns true and writes nothing. The name must match exactly, including any folder
     * prefix, and that prefix is appended to destDirectory, so its folder must already exist.
     */
    static boolean extractPackageFromJar(File jarFile, String fileToExtract, File destDirectory) {
        boolean returnStatus = true;
        InputStream inputFileStream = null;
        FileOutputStream outputFileStream = null;
        int BUFFER = 2048;

        // Closing the jar also closes the entry's input stream.
        try (JarFile runtimeJarFile = new JarFile(jarFile)) {

            Enumeration<JarEntry> entries = runtimeJarFile.entries();

            byte data[] = new byte[BUFFER];
            /*Find and extract the runtime archive from the application jar */
            while (entries.hasMoreElements()) {
                JarEntry file = entries.nextElement();

                if (file.toString().equals(fileToExtract)) {
                    // Set before copying, so a copy that fails partway still leaves this pointing
                    // at the partial file.
                    Configuration.runtimeTarFile = new File(destDirectory + File.separator + file.getName());
                    inputFileStream = runtimeJarFile.getInputStream(file);
                    outputFileStream = new FileOutputStream(Configuration.runtimeTarFile);
                    break;
                }
            }

            if (inputFileStream != null && outputFileStream != null) {
                int count;
                // Reads up to 2048 bytes at a time until read returns -1; a 5000-byte entry takes
                // reads of 2048, 2048 and 904 bytes.
                while ((count = inputFileStream.read(data, 0, BUFFER)) != -1) {
                    outputFileStream.write(data, 0, count);
                }
                outputFileStream.close();
                inputFileStream.close();
            }
        } catch (IOException ex) {
            Logger.getLogger(CommonLibrary.class.getName()).log(Level.SEVERE, null, ex);
            returnStatus = false;
        } finally {
            IOUtils.closeQuietly(outputFileStream);
        }

        return returnStatus;
    }

    /**
     * Walks the tree depth first and gives every user read, write and execute on each regular
     * file, leaving the directories' own permissions as they were. Directory must be an existing
     * directory, or listFiles returns null.
     */
    static void setPermissions(File Directory) {
        File[] filesArray = Directory.listFiles();
        for (File eachPath : filesArray) {
            if (eachPath.isDirectory()) {
                setPermissions(eachPath);
            } else {
                // The false argument grants each permission to all users, not only the owner.
                eachPath.setExecutable(true, false);
                eachPath.setReadable(true, false);
                eachPath.setWritable(true, false);
            }
        }
    }

    /**
     * Acts only on directory entries and skips file contents. mkdirs creates missing parents, so
     * the order of entries does not matter. Errors are only logged, and untarPackage carries on
     * regardless.
     */
    static void createTree(File tarFile, File destDirectory) {
        int BUFFER = 2048;
        GzipCompressorInputStream gzIn = null;
        try {

            FileInputStream fin = new FileInputStream(tarFile);
            BufferedInputStream in = new BufferedInputStream(fin);
            gzIn = new GzipCompressorInputStream(in);
            TarArchiveInputStream tarIn = new TarArchiveInputStream(gzIn);

            TarArchiveEntry entry;

            while ((entry = tarIn.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    File f = new File(destDirectory + File.separator + entry.getName());
                    f.mkdirs();
                    f.setReadable(true, false);
                    f.setWritable(true, false);
                }
            }
            tarIn.close();
        } catch (IOException ex) {
            Logger.getLogger(fileExtractLibrary.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (gzIn != null) {
                    gzIn.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(fileExtractLibrary.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    static boolean untarPackage(File tarFile, File destDirectory) {
        int BUFFER = 2048;
        boolean returnStatus = true;
        GzipCompressorInputStream gzIn = null;

        // Runs first so that listed folders exist before any file entry is opened for writing.
        createTree(tarFile, destDirectory);

        try {

            FileInputStream fin = new FileInputStream(tarFile);
            BufferedInputStream in = new BufferedInputStream(fin);
            gzIn = new GzipCompressorInputStream(in);
            TarArchiveInputStream tarIn = new TarArchiveInputStream(gzIn);

            TarArchiveEntry entry;

            // Reopens the archive because the first pass consumed its stream; only entries
            // reported as files are written here.
            while ((entry = tarIn.getNextEntry()) != null) {
                if (entry.isFile()) {
                    byte data[] = new byte[BUFFER];
                    FileOutputStream fos = new FileOutputStream(destDirectory + File.separator + entry.getName());
                    BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                    int count;
                    // tarIn.read returns -1 at the end of the current entry, not of the archive,
                    // so this loop copies exactly one file's bytes.
                    while ((count = tarIn.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.close();
                }

            }
            tarIn.close();
        } catch (IOException ex) {
            Logger.getLogger(fileExtractLibrary.class.getName()).log(Level.SEVERE, null, ex);
            returnStatus = false;

        } finally {
            try {
                // This runs in finally, so it happens even after a failed extraction. The root is
                // three levels above the rules script, for example a/b/c/rules.sh gives a. Mac
                // resolves the same path, and its flasher needs execute permission too.
                if (ExploreM3Installer.IS_LINUX || ExploreM3Installer.IS_MAC) {
                    setPermissions(new File(Configuration.linuxRulesScript).getParentFile().getParentFile().getParentFile());
                }
                if (gzIn != null) {
                    gzIn.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(fileExtractLibrary.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // False if any read or write threw, in which case a partly written tree may remain.
        return returnStatus;
    }
}
