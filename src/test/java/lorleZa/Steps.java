package lorleZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

/**
 * Works the window as a person would, on the event thread, and waits for what the workers show.
 */
class Steps {

    static final File board = new File(System.getenv("EXPLORE_M3_BOARD"));

    static void choose(File arduinoDirectory) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ExploreM3Installer.arduinoTextBox.setText(arduinoDirectory.getPath());
            ExploreM3Installer.arduinoTextBox.postActionEvent();
        });
    }

    static void next() throws Exception {
        SwingUtilities.invokeAndWait(ExploreM3Installer.nextButton::doClick);
    }

    static void await(JLabel label, String text) throws Exception {
        for (int i = 0; i < 100 && !text.equals(label.getText()); i++) {
            Thread.sleep(100);
        }
        // Lets the rest of the worker's done() finish.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(text, label.getText());
    }

    static File archive(String name) throws Exception {
        return new File(ExploreM3Installer.class.getResource("/" + name).toURI());
    }

    /**
     * At the flash step: unplugged, the flash fails; plugged in, Next flashes the sketch into the
     * board.
     */
    static void flashAfterAFailure() throws Exception {
        FileUtils.deleteDirectory(board);
        next();
        await(ExploreM3Installer.infoLabel, "Flashing failed !");
        board.mkdirs();
        next();
        await(ExploreM3Installer.infoLabel, "Click Done to exit");
        assertEquals("Done", ExploreM3Installer.nextButton.getText());
        assertArrayEquals(Files.readAllBytes(new File(Configuration.testSketch).toPath()),
                Files.readAllBytes(new File(board, "ExploreM3TestSketch.bin").toPath()));
    }
}
