/*
 * Runs the Windows installer steps by launching external command-line tools and turning their exit
 * codes into flags. Each plain method starts one process, waits for it and sets a flag. The three
 * SwingWorker inner classes call those methods off the event thread, push status text to the
 * window through invokeLater, and read the flags in done(), which Swing runs on the event thread.
 * boardDetected and flashSuccess are static, so they outlast the new outer instance each step
 * creates, while driverInstalled and alreadyInstalled belong to one instance.
 */
package lorleZa;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class WindowsDriverLibrary {

    /**
     * Set only by InstallDriver and read by InstallDriverThread.done() on the same outer instance,
     * which clears the flag its branch acted on.
     */
    boolean driverInstalled = false, alreadyInstalled = false;
    /**
     * Static so a later worker, built on a new outer instance, still sees an earlier detection or
     * flash result; this class only ever sets them to true.
     */
    static boolean boardDetected = false, flashSuccess = false;

    /**
     * Blocks until the driver tool exits. Exit code 2 counts as a detected board; any other code,
     * or a launch or interrupt failure that is only logged, leaves boardDetected unchanged.
     */
    void DetectUSBBootLoaderMode() {
        int returnValue = 0;

        try {
            Process p = Runtime.getRuntime().exec(Configuration.zadicDriverTool + " /m3usb");
            returnValue = p.waitFor();
            if (2 == returnValue) {
                boardDetected = true;
            }
        } catch (InterruptedException | IOException ex) {
            Logger.getLogger(WindowsDriverLibrary.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    void DetectUSBSerialMode() {
        int returnValue = 0;

        try {
            Process p = Runtime.getRuntime().exec(Configuration.zadicDriverTool + " /m3serial");
            returnValue = p.waitFor();
            if (2 == returnValue) {
                boardDetected = true;
            }
        } catch (InterruptedException | IOException ex) {
            Logger.getLogger(WindowsDriverLibrary.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Exit code 0 marks a fresh install, and 1 marks a driver that was already present, so both
     * flags are set. Any other code leaves both flags false, which done() reports as a failure.
     */
    void InstallDriver() {
        int returnValue = -1;

        try {
            Process p = Runtime.getRuntime().exec(Configuration.zadicDriverTool + " /install");
            returnValue = p.waitFor();
            if (0 == returnValue) {
                driverInstalled = true;
            } else if (1 == returnValue) {
                driverInstalled = true;
                alreadyInstalled = true;
            }
        } catch (InterruptedException | IOException ex) {
            Logger.getLogger(WindowsDriverLibrary.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The configured command runs as-is, and only exit code 0 sets flashSuccess.
     */
    void FlashTestSketch() {
        int returnValue = -1;

        try {
            Process p = Runtime.getRuntime().exec(Configuration.windowsFlashCMD);
            returnValue = p.waitFor();
            if (0 == returnValue) {
                flashSuccess = true;
            }
        } catch (InterruptedException | IOException ex) {
            Logger.getLogger(WindowsDriverLibrary.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public class InstallDriverThread extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {

            // doInBackground runs off the event thread, so window changes go through invokeLater;
            // the button stays disabled until done() enables it again.
            SwingUtilities.invokeLater(() -> {
                ExploreM3Installer.nextButton.setEnabled(false);
                ExploreM3Installer.infoLabel.setText("Installing...");
                ExploreM3Installer.progressBar.setVisible(true);
            });
            InstallDriver();
            return null;
        }

        @Override
        protected void done() {
            super.done();

            // A fresh install sets only driverInstalled, and an existing one sets both; either
            // leads on to the Flash step.
            if (driverInstalled && !alreadyInstalled) {
                driverInstalled = false;
                ExploreM3Installer.infoLabel.setText("Installed, Click Flash");
                ExploreM3Installer.nextButton.setText("Flash !");
            } else if (alreadyInstalled) {
                alreadyInstalled = false;
                ExploreM3Installer.infoLabel.setText("Already Installed, Click Flash");
                ExploreM3Installer.nextButton.setText("Flash !");
            } else {
                // Install stays on the button, and Next runs this step again.
                ExploreM3Installer.infoLabel.setText("Driver installation failed !");
                ExploreM3Installer.count--;
            }

            ExploreM3Installer.progressBar.setVisible(false);
            ExploreM3Installer.nextButton.setEnabled(true);

        }
    }

    public class DetectUSBBootLoaderModeThread extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            SwingUtilities.invokeLater(() -> {
                ExploreM3Installer.infoLabel.setText("Connect Explore M3 in USB bootloader mode");
                ExploreM3Installer.nextButton.setText("Install");
                ExploreM3Installer.nextButton.setEnabled(false);
            });

            // Poll every two seconds until the board shows up
            while (!boardDetected) {
                // The first check comes only after the first two-second wait. Failures inside the
                // detection call are logged and polling continues, so only a detected board or an
                // exception such as an interrupted sleep ends the loop.
                Thread.sleep(2000);
                DetectUSBBootLoaderMode();

            }

            return null;
        }

        @Override
        protected void done() {

            super.done();
            // If the loop ended by an exception, boardDetected is false and the button stays
            // disabled with the connect prompt showing.
            if (boardDetected) {
                ExploreM3Installer.boardImage.setEnabled(true);
                ExploreM3Installer.infoLabel.setText("Board connected, Click Install");
                ExploreM3Installer.infoLabel.setVisible(true);

                ExploreM3Installer.nextButton.setEnabled(true);
            }
        }
    }

    public class FlashTestSketchThread extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            SwingUtilities.invokeLater(() -> {
                ExploreM3Installer.infoLabel.setText("Flashing...");
                ExploreM3Installer.progressBar.setVisible(true);
                ExploreM3Installer.nextButton.setEnabled(false);
            });
            FlashTestSketch();
            // On success the driver tool is run again with alreadyInstalled cleared first, here
            // rather than in done(), so the window does not wait for the tool.
            if (flashSuccess) {
                alreadyInstalled = false;
                InstallDriver();
            }
            return null;
        }

        @Override
        protected void done() {
            super.done();
            // On success the button text becomes Done; in both branches the progress bar is hidden
            // and the button enabled.
            if (flashSuccess) {
                ExploreM3Installer.progressBar.setVisible(false);
                ExploreM3Installer.infoLabel.setText("Click Done to exit");
                ExploreM3Installer.nextButton.setText(
                        "Done");
                ExploreM3Installer.nextButton.setEnabled(
                        true);
            } else {
                // Next runs the flash again.
                ExploreM3Installer.progressBar.setVisible(false);
                ExploreM3Installer.infoLabel.setText("Flashing failed !");
                ExploreM3Installer.count--;
                ExploreM3Installer.nextButton.setEnabled(true);
            }
        }
    }
}
