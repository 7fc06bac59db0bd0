package lorleZa;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Runs the installer step chosen by ExploreM3Installer.count on Linux and Mac: 1 extracts, 2
 * installs the udev rules, 3 flashes, and 4 exits. Mac has no rules step, so its 2 flashes.
 */
public class UnixInterface {

    void unixRoutine() {
        switch (ExploreM3Installer.count) {
            case 1:
                CommonLibrary.extractThread = new CommonLibrary().new extractPackageThread();
                CommonLibrary.extractThread.execute();
                break;
            case 2:
                if (ExploreM3Installer.IS_LINUX) {
                    new RunCommandThread(Configuration.linuxRulesScript, "Rules installed, Click Flash", "Flash !", "Rules installation failed !").execute();
                    break;
                }
                ExploreM3Installer.count++;
                // falls through to the flash
            case 3:
                new RunCommandThread(ExploreM3Installer.IS_LINUX ? Configuration.linuxFlashCMD : Configuration.macFlashCMD, "Click Done to exit", "Done", "Flashing failed !").execute();
                break;
            case 4:
                System.exit(0);
                break;
        }
    }

    /**
     * Runs one command and waits for it. Exit code 0 shows successText and names the button;
     * anything else shows failureText and steps count back, so Next runs the same step again.
     */
    public class RunCommandThread extends SwingWorker<Integer, Void> {

        private final String command, successText, buttonText, failureText;

        RunCommandThread(String command, String successText, String buttonText, String failureText) {
            this.command = command;
            this.successText = successText;
            this.buttonText = buttonText;
            this.failureText = failureText;
        }

        @Override
        protected Integer doInBackground() throws Exception {
            SwingUtilities.invokeLater(() -> {
                ExploreM3Installer.nextButton.setEnabled(false);
                ExploreM3Installer.progressBar.setVisible(true);
            });
            return Runtime.getRuntime().exec(command).waitFor();
        }

        @Override
        protected void done() {
            super.done();
            int returnValue = -1;
            try {
                returnValue = get();
            } catch (InterruptedException | ExecutionException ex) {
                Logger.getLogger(UnixInterface.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (0 == returnValue) {
                ExploreM3Installer.infoLabel.setText(successText);
                ExploreM3Installer.nextButton.setText(buttonText);
            } else {
                ExploreM3Installer.infoLabel.setText(failureText);
                ExploreM3Installer.count--;
            }
            ExploreM3Installer.progressBar.setVisible(false);
            ExploreM3Installer.nextButton.setEnabled(true);
        }
    }
}
