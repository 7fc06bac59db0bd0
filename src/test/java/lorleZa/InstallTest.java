/*
 * Tests the install step from a chosen Arduino folder to unpacked, executable tools. The first
 * test builds a jar holding the three platform archives, chooses the folder and clicks Install
 * twice: once without a hardware folder, expecting failure, then with one, expecting the tools in
 * place. The second test drives the copy worker directly, first from a missing source folder and
 * then from an existing one. The third loads the compiled classes from a folder whose path has a
 * space. The tests share the installer's static fields, so each sets the ones it relies on first.
 */
package lorleZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallTest {

    @Test
    void installsTheLinuxPackageFromTheJarIntoHardware(@TempDir File arduino) throws Exception {
        // The installer's jar, holding the three archives at its root as the build packs them
        Configuration.runtimeJarFile = new File(arduino, "installer.jar");
        // runtimeJarFile is set before the jar is written and before any step runs, so the install
        // step finds this file already complete.
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(Configuration.runtimeJarFile))) {
            for (String name : new String[]{Configuration.winPackage, Configuration.linuxPackage, Configuration.macPackage}) {
                jar.putNextEntry(new JarEntry(name));
                // Steps.archive resolves each name at the root of the classpath, so the test
                // resources must hold all three archives.
                Files.copy(Steps.archive(name).toPath(), jar);
            }
        }
        // Only the first line carries the version; VersionDetectionTest shows that a folder
        // without this file is refused and Install stays disabled.
        Files.writeString(new File(arduino, "revisions.txt").toPath(), "ARDUINO 1.6.5\n");
        Steps.choose(arduino);
        // choose only posts the action event and detection runs on a worker, so await polls the
        // label for up to 10 seconds (100 tries of 100 ms).
        Steps.await(ExploreM3Installer.infoLabel, "Click Install");

        Steps.next();
        Steps.await(ExploreM3Installer.infoLabel, "Installation failed !");

        // Once hardware/ exists, a fresh start installs
        new File(arduino, "hardware").mkdir();
        // Setting count to 0 means the next click raises it to 1, which is the extract case in
        // unixRoutine, whatever the failed run left behind.
        ExploreM3Installer.count = 0;
        Steps.choose(arduino);
        Steps.await(ExploreM3Installer.infoLabel, "Click Install");
        Steps.next();
        Steps.await(ExploreM3Installer.infoLabel, "Click Next to install rules.");
        // On success the button is relabelled for the next step, the rules step on Linux.
        assertEquals("Next >>", ExploreM3Installer.nextButton.getText());
        for (String tool : new String[]{"linux/install.sh", "linux/dfu", "ExploreM3TestSketch.bin"}) {
            // canExecute shows that the extracted tools got execute permission, and the tool name
            // is given as the failure message.
            assertTrue(new File(arduino, "hardware/Explore-M3/tools/" + tool).canExecute(), tool);
        }
    }

    @Test
    void copiesThePackageFolderIntoHardware(@TempDir File arduino) throws Exception {
        Configuration.srcDirectory = new File(arduino, "Explore-M3");
        // The copy step targets the hardware folder under this path, and a source folder that does
        // not exist must end in the failure text.
        CommonLibrary.InitializeTools(arduino.getPath());
        new CommonLibrary().new copyDirectoryThread().execute();
        Steps.await(ExploreM3Installer.infoLabel, "Installation failed !");

        // The path is relative to the working directory the tests run in.
        Configuration.srcDirectory = new File("stubs/Explore-M3");
        new CommonLibrary().new copyDirectoryThread().execute();
        Steps.await(ExploreM3Installer.infoLabel, "Click Next to install rules.");
        assertTrue(new File(arduino, "hardware/Explore-M3/tools/linux/install.sh").canExecute());
    }

    @Test
    void findsItsJarInAFolderWhoseNameHasSpaces(@TempDir File folder) throws Exception {
        File classes = new File(folder, "with space");
        // The folder holding the compiled installer classes is copied into a path that contains a
        // space.
        FileUtils.copyDirectory(new File(ExploreM3Installer.class.getProtectionDomain().getCodeSource().getLocation().toURI()), classes);
        // With the platform loader as parent, lorleZa classes load again from the copy rather than
        // from the test classpath, and forName with true runs Configuration's static initializer
        // in that copy.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toURI().toURL()}, ClassLoader.getPlatformClassLoader())) {
            Field jar = Class.forName("lorleZa.Configuration", true, loader).getDeclaredField("runtimeJarFile");
            jar.setAccessible(true);
            // Equality with the File itself means the space comes back as a plain space, not as
            // %20 from the URL form of the location.
            assertEquals(classes, jar.get(null));
        }
    }
}
