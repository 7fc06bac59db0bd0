/*
 * Chooses a folder three times and checks the version label and the Install button each time. An
 * empty folder is refused, a folder with revisions.txt is accepted, and a subfolder without the
 * file is refused again, which shows that a later choice disables an Install button that was
 * enabled.
 */
package lorleZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionDetectionTest {

    @Test
    void showsTheVersionOfTheChosenArduinoFolder(@TempDir File arduino) throws Exception {
        Steps.choose(arduino);
        Steps.await(ExploreM3Installer.versionLabel, "Invalid directory !");
        assertFalse(ExploreM3Installer.nextButton.isEnabled());

        // Only 1.6.5 should be shown; the date after it and the later lines are ignored.
        Files.writeString(new File(arduino, "revisions.txt").toPath(), "ARDUINO 1.6.5 - 2015.06.15\n\nmore\n");
        Steps.choose(arduino);
        Steps.await(ExploreM3Installer.versionLabel, "Detected Version: 1.6.5");
        assertEquals("Click Install", ExploreM3Installer.infoLabel.getText());
        assertTrue(ExploreM3Installer.nextButton.isEnabled());

        File other = new File(arduino, "other");
        other.mkdir();
        Steps.choose(other);
        Steps.await(ExploreM3Installer.versionLabel, "Invalid directory !");
        assertFalse(ExploreM3Installer.nextButton.isEnabled());
    }
}
