/*
 * Runs the Windows steps on any host by forcing the flags. The first click swaps in the board
 * panel and waits for the board to appear, the second installs the driver, and then the flash is
 * tried with the board missing and with it present.
 */
package lorleZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WindowsStepsTest {

    @Test
    void detectsTheBoardInstallsTheDriverAndFlashes(@TempDir File home) throws Exception {
        ExploreM3Installer.IS_WINDOWS = true;
        ExploreM3Installer.IS_LINUX = false;
        // Windows installs under the user's default directory
        System.setProperty("user.home", home.getPath());
        CommonLibrary.InitializeTools(home.getPath());
        fileExtractLibrary.untarPackage(Steps.archive(Configuration.winPackage), Configuration.destDirectory);
        // Windows runs the tools without execute permission; this host does not
        fileExtractLibrary.setPermissions(Configuration.destDirectory);
        FileUtils.deleteDirectory(Steps.board);

        ExploreM3Installer.count = 1;
        ExploreM3Installer.nextButton.setEnabled(true);
        Steps.next();
        // Checked right after the click: the board panel is now first in displayPanel, and count
        // is still 1 because the step is waiting for the board, which is absent.
        assertSame(ExploreM3Installer.secondPanel, ExploreM3Installer.displayPanel.getComponent(0));
        assertEquals(1, ExploreM3Installer.count);
        // Creating the board folder is the event the waiting step expects; once it appears, the
        // label should report the connection and the board image should be enabled.
        Steps.board.mkdirs();
        Steps.await(ExploreM3Installer.infoLabel, "Board connected, Click Install");
        assertTrue(ExploreM3Installer.boardImage.isEnabled());

        Steps.next();
        Steps.await(ExploreM3Installer.infoLabel, "Installed, Click Flash");
        assertEquals("Flash !", ExploreM3Installer.nextButton.getText());

        Steps.flashAfterAFailure();
    }
}
