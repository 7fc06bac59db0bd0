/*
 * Checks that on Mac one click after install goes straight to flashing and writes the sketch to
 * the board.
 */
package lorleZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacStepsTest {

    @Test
    void flashesRightAfterInstallWithNoRulesStep(@TempDir File arduino) throws Exception {
        // The flags are static and read on every click, so on a Linux host IS_LINUX must be
        // cleared or case 2 would run the rules script.
        ExploreM3Installer.IS_LINUX = false;
        ExploreM3Installer.IS_MAC = true;
        CommonLibrary.InitializeTools(arduino.getPath());
        fileExtractLibrary.untarPackage(Steps.archive(Configuration.macPackage), Configuration.destDirectory);
        FileUtils.deleteDirectory(Steps.board);
        // The board folder exists before the click, so the flash succeeds on the first try.
        Steps.board.mkdirs();

        ExploreM3Installer.count = 1;
        ExploreM3Installer.nextButton.setEnabled(true);
        Steps.next();
        Steps.await(ExploreM3Installer.infoLabel, "Click Done to exit");
        // The click raised count to 2, unixRoutine raised it to 3 before falling through, and
        // success leaves it there.
        assertEquals(3, ExploreM3Installer.count);
        assertTrue(new File(Steps.board, "ExploreM3TestSketch.bin").exists());
    }
}
