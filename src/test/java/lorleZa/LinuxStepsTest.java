/*
 * Unpacks the Linux archive straight into the install folder, skipping the extract step. It then
 * clicks through the rules step and checks the written rules file, and finishes with a failed and
 * then a successful flash.
 */
package lorleZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LinuxStepsTest {

    @Test
    void installsTheRulesAndFlashesAgainAfterAFailure(@TempDir File arduino) throws Exception {
        // A folder chosen by mistake before the right one
        CommonLibrary.InitializeTools(arduino.getParent());
        // Only the paths from this last call should be used by the steps below.
        CommonLibrary.InitializeTools(arduino.getPath());
        fileExtractLibrary.untarPackage(Steps.archive(Configuration.linuxPackage), Configuration.destDirectory);
        // UDEV_RULES_DIR and EXPLORE_M3_BOARD come from the test environment; the rules script is
        // expected to write its file into this directory.
        Path rules = Files.createDirectories(Path.of(System.getenv("UDEV_RULES_DIR")));
        FileUtils.deleteDirectory(Steps.board);

        // With count at 1, the click raises it to 2, the Linux rules case; Install is enabled by
        // hand because no folder was chosen in the window.
        ExploreM3Installer.count = 1;
        ExploreM3Installer.nextButton.setEnabled(true);
        Steps.next();
        Steps.await(ExploreM3Installer.infoLabel, "Rules installed, Click Flash");
        assertEquals("Flash !", ExploreM3Installer.nextButton.getText());
        // The vendor and product ids are checked as text in the rules file.
        assertTrue(Files.readString(rules.resolve("99-explore-m3.rules")).contains("ATTRS{idVendor}==\"1209\", ATTRS{idProduct}==\"ee03\""));

        Steps.flashAfterAFailure();
    }
}
