/*
 * Drives the installer's file work and the Swing widgets that report on it, through static fields
 * shared with Configuration and ExploreM3Installer. InitializeArduinoDirectory reads the chosen
 * directory and calls InitializeTools, which fills in revisionFilePath, destDirectory and the tool
 * paths; the version, copy and extract steps all read these, so it has to run first. Each
 * SwingWorker does its file work in doInBackground, off the event thread. Its done method then
 * runs on the event thread and picks the message from a flag the background step set:
 * arduinoVersion, alreadyCopied or extractSuccess.
 */
package lorleZa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

public class CommonLibrary {

    /**
     * Holds an extractPackageThread; because that worker is an inner, non-static class, any
     * instance has to be created from a CommonLibrary object, and the same holds for the other
     * workers here.
     */
    static extractPackageThread extractThread;

    /**
     * Returns true only when InitializeTools does; otherwise it shows the message, disables Next
     * and refreshes the panel so the change appears at once.
     */
    boolean InitializeArduinoDirectory() {
        boolean status = false;
        Configuration.arduinoDirectory = ExploreM3Installer.arduinoTextBox.getText();
        // revisionsTxtFile already begins with a separator, so a plain concatenation is enough:
        // "/opt/arduino" gives "/opt/arduino/revisions.txt".
        Configuration.revisionFilePath = Configuration.arduinoDirectory + Configuration.revisionsTxtFile;
        if (!InitializeTools(Configuration.arduinoDirectory)) {
            // Shown whenever InitializeTools returns false, which happens only when the typed
            // directory does not exist.
            ExploreM3Installer.versionLabel.setText("Can't access, retry as Admin !");
            ExploreM3Installer.nextButton.setEnabled(false);
            ExploreM3Installer.versionLabel.setVisible(true);
            ExploreM3Installer.displayPanel.repaint();
            ExploreM3Installer.displayPanel.revalidate();
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Paths are rewritten, and true is returned, only when the chosen directory exists. On Windows
     * the destination is the user's default directory plus Arduino/hardware. On Linux and Mac it is
     * the chosen directory plus hardware, and the tool paths follow each directory chosen.
     */
    static boolean InitializeTools(String directory) {
        boolean status = false;

        File selectedDirectory = new File(directory);
        if (selectedDirectory.exists()) {
            status = true;
            if (ExploreM3Installer.IS_WINDOWS) {
                //Default Directory definitions
                String defaultDirectory = ExploreM3Installer.fileBrowser.getFileSystemView().getDefaultDirectory().toString();
                // On Windows the destination comes from the user's default directory, not from the
                // directory that was typed, which is only checked for existence.
                Configuration.destDirectory = new File(defaultDirectory + "/Arduino/hardware/");
                //Windows
                Configuration.zadicDriverTool = Configuration.zadicDriverTool.replace("<DEFAULT>", Configuration.destDirectory.toString() + File.separator + Configuration.srcDirectory.getName());
                Configuration.dfuUtilWindows = Configuration.dfuUtilWindows.replace("<DEFAULT>", Configuration.destDirectory.toString() + File.separator + Configuration.srcDirectory.getName());
                // The sketch path is rebuilt from the bare file name on every call, so repeated
                // calls replace the directory prefix instead of nesting it.
                Configuration.testSketch = Configuration.destDirectory.toString() + File.separator + Configuration.srcDirectory.getName() + File.separator + "tools" + File.separator + new File(Configuration.testSketch).getName();
                // The flash command is the tool path, then the flags ("-d,0x1209,0xEE03 -D"), then
                // the sketch, each separated by a space.
                Configuration.windowsFlashCMD = Configuration.dfuUtilWindows + " " + Configuration.dfuFlags + " " + Configuration.testSketch;
            } else if (ExploreM3Installer.IS_LINUX || ExploreM3Installer.IS_MAC) {
                //User Directory definitions
                Configuration.destDirectory = new File(selectedDirectory.toString() + "/hardware/");
                //Linux
                Configuration.linuxRulesScript = Configuration.destDirectory.toString() + File.separator + Configuration.srcDirectory.getName() + Configuration.linuxRulesScript.substring(Configuration.linuxRulesScript.lastIndexOf(File.separator + "tools"));
                // Cutting at the last separator+"tools" keeps only the tail, such as
                // "/tools/linux/dfu", and drops whatever came before it, "<ARDUINO>" or an earlier
                // choice. With "/home/a/Arduino" the result is
                // "/home/a/Arduino/hardware/Explore-M3/tools/linux/dfu", since File drops the
                // trailing slash.
                Configuration.dfuUtilLinux = Configuration.destDirectory.toString() + File.separator + Configuration.srcDirectory.getName() + Configuration.dfuUtilLinux.substring(Configuration.dfuUtilLinux.lastIndexOf(File.separator + "tools"));
                //Linux&Mac cmd's
                Configuration.dfuUtilMac = Configuration.destDirectory.toString() + File.separator + Configuration.srcDirectory.getName() + Configuration.dfuUtilMac.substring(Configuration.dfuUtilMac.lastIndexOf(File.separator + "tools"));
                Configuration.testSketch = Configuration.destDirectory.toString() + File.separator + Configuration.srcDirectory.getName() + File.separator + "tools" + File.separator + new File(Configuration.testSketch).getName();
                Configuration.linuxFlashCMD = Configuration.dfuUtilLinux + " " + Configuration.dfuFlags + " " + Configuration.testSketch;
                // The Mac command is built on Linux as well, because both systems share this
                // branch.
                Configuration.macFlashCMD = Configuration.dfuUtilMac + " " + Configuration.dfuFlags + " " + Configuration.testSketch;
            }
        }
        return status;
    }

    /**
     * Reads only the first line of revisions.txt. If the file is absent, or the line does not
     * start with "ARDUINO", arduinoVersion is null.
     */
    static void DetectIDEVerion() {
        BufferedReader buffer = null;
        // Cleared first so that a version read for a directory chosen earlier cannot carry over to
        // this one.
        Configuration.arduinoVersion = null;
        try {
            File revisionTxtFile = new File(Configuration.revisionFilePath);
            if (revisionTxtFile.exists()) {
                buffer = new BufferedReader(new FileReader(Configuration.revisionFilePath));
                String sCurrentLine = buffer.readLine();
                if (sCurrentLine.startsWith("ARDUINO")) {
                    // The second space-separated token is taken: a first line "ARDUINO 1.8.19 -
                    // ..." yields "1.8.19".
                    Configuration.arduinoVersion = sCurrentLine.split(" ")[1];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is released whether the read succeeded or
            // threw.
            try {
                if (null != buffer) {
                    buffer.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies srcDir into destDir as a folder of its own name, at most once per run, guarded by
     * alreadyCopied. On IOException the flag is reset so a later call can retry.
     */
    static void genericCopyDirectory(File srcDir, File destDir) {
        if (!ExploreM3Installer.alreadyCopied) {
            try {
                // The copy creates destDir/srcDir's name, e.g. hardware/Explore-M3, which matches
                // the tool paths InitializeTools built.
                FileUtils.copyDirectoryToDirectory(srcDir, destDir);
                if (ExploreM3Installer.IS_WINDOWS) {
                    // Depends on InitializeTools having resolved dfuUtilWindows. Every file in
                    // that tools folder is made executable for all users, since ownerOnly is
                    // false.
                    File[] temp = new File(Configuration.dfuUtilWindows).getParentFile().listFiles();
                    for (File files : temp) {
                        if (!files.canExecute()) {
                            files.setExecutable(true, false);
                        }
                    }
                }
                if (ExploreM3Installer.IS_LINUX) {
                    // The parent of install.sh is tools/linux, the folder that also holds the dfu
                    // tool, so both become executable.
                    File[] temp = new File(Configuration.linuxRulesScript).getParentFile().listFiles();
                    for (File files : temp) {
                        if (!files.canExecute()) {
                            files.setExecutable(true, false);
                        }
                    }
                }
                // Set only after the copy and the permission changes finish without an
                // IOException.
                ExploreM3Installer.alreadyCopied = true;
            } catch (IOException e) {
                e.printStackTrace();
                ExploreM3Installer.alreadyCopied = false;
            }
        }
    }

    /**
     * Reads the revisions file in the background and, on the event thread, enables Install only if
     * a version was parsed.
     */
    public class DetectIDEVersionThread extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            DetectIDEVerion();
            return null;
        }

        @Override
        protected void done() {
            super.done();
            if (null != Configuration.arduinoVersion) {
                ExploreM3Installer.versionLabel.setText("Detected Version: " + Configuration.arduinoVersion);
                ExploreM3Installer.infoLabel.setText("Click Install");
                ExploreM3Installer.infoLabel.setVisible(true);
                ExploreM3Installer.nextButton.setEnabled(true);
            } else {
                ExploreM3Installer.versionLabel.setText("Invalid directory !");
                ExploreM3Installer.nextButton.setEnabled(false);
            }
            ExploreM3Installer.versionLabel.setVisible(true);
            ExploreM3Installer.displayPanel.repaint();
            ExploreM3Installer.displayPanel.revalidate();
        }
    }

    /**
     * If an earlier call in this run already copied, genericCopyDirectory does nothing and done
     * reports success from the flag that is still set.
     */
    public class copyDirectoryThread extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {

            //prepare UI
            SwingUtilities.invokeLater(() -> {
                ExploreM3Installer.infoLabel.setText("Installing...");
                ExploreM3Installer.infoLabel.setVisible(true);
                ExploreM3Installer.browseButton.setEnabled(false);
                ExploreM3Installer.arduinoTextBox.setEnabled(false);
                ExploreM3Installer.progressBar.setVisible(true);
                ExploreM3Installer.nextButton.setEnabled(false);
            });

            //copy entire directory
            genericCopyDirectory(Configuration.srcDirectory, Configuration.destDirectory);
            return null;
        }

        @Override
        protected void done() {
            super.done();

            //UI fix
            ExploreM3Installer.progressBar.setVisible(false);
            if (!ExploreM3Installer.alreadyCopied) {
                // Next stays disabled, as set in doInBackground.
                ExploreM3Installer.infoLabel.setText("Installation failed !");
                return;
            }
            // No branch for Mac, so there the label keeps "Installing...", while Next is still
            // enabled below.
            if (ExploreM3Installer.IS_WINDOWS) {
                ExploreM3Installer.infoLabel.setText("Click Next");
            } else if (ExploreM3Installer.IS_LINUX) {
                ExploreM3Installer.infoLabel.setText("Click Next to install rules.");
            }
            ExploreM3Installer.progressBar.setVisible(false);
            ExploreM3Installer.nextButton.setText("Next >>");
            ExploreM3Installer.nextButton.setEnabled(true);
            ExploreM3Installer.displayPanel.repaint();
            ExploreM3Installer.displayPanel.revalidate();
        }
    }

    /**
     * Polls until the destination's size reaches the source's: 30 MB copied of 60 MB gives 50. The
     * destination is the whole hardware folder, so anything already in it counts toward the total.
     */
    public class copyProgressBarThread extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {
            int i = 0;
            while (i < 100) {
                //UPDATE PROGRESS
                double l = ((double) FileUtils.sizeOf(Configuration.destDirectory) / FileUtils.sizeOf(Configuration.srcDirectory)) * 100;
                i = (int) l;
                ExploreM3Installer.progressBar.setValue(i);
                // Painting directly through getGraphics forces the new value onto the screen
                // straight away, instead of waiting for a queued repaint.
                ExploreM3Installer.progressBar.update(ExploreM3Installer.progressBar.getGraphics());
            }
            return null;
        }
    }

    /**
     * Picks the tar.gz name for the current OS and extracts it from the running jar into
     * destDirectory; it returns false when no OS flag is set.
     */
    static boolean extractPackage() {
        boolean returnStatus = false;
        if (ExploreM3Installer.IS_WINDOWS) {
            returnStatus = fileExtractLibrary.extractPackageFromJar(Configuration.runtimeJarFile, Configuration.winPackage, Configuration.destDirectory);
        } else if (ExploreM3Installer.IS_LINUX) {
            returnStatus = fileExtractLibrary.extractPackageFromJar(Configuration.runtimeJarFile, Configuration.linuxPackage, Configuration.destDirectory);
        } else if (ExploreM3Installer.IS_MAC) {
            returnStatus = fileExtractLibrary.extractPackageFromJar(Configuration.runtimeJarFile, Configuration.macPackage, Configuration.destDirectory);
        }
        return returnStatus;
    }

    /**
     * runtimeTarFile is read here but never assigned in this class; Configuration starts it as
     * null.
     */
    static boolean extractTar() {
        return fileExtractLibrary.untarPackage(Configuration.runtimeTarFile, Configuration.destDirectory);
    }

    /**
     * Works in two stages: the tar is unpacked only if the package was first pulled from the jar.
     * If that first stage fails, extractSuccess keeps its previous value, which starts as false.
     */
    public class extractPackageThread extends SwingWorker<Void, Void> {

        @Override
        protected Void doInBackground() throws Exception {

            //prepare UI
            SwingUtilities.invokeLater(() -> {
                ExploreM3Installer.infoLabel.setText("Installing... Might take a while");
                ExploreM3Installer.infoLabel.setVisible(true);
                ExploreM3Installer.browseButton.setEnabled(false);
                ExploreM3Installer.arduinoTextBox.setEnabled(false);
                ExploreM3Installer.progressBar.setVisible(true);
                ExploreM3Installer.nextButton.setEnabled(false);
            });

            //Extract Package
            if (extractPackage()) {
                Configuration.extractSuccess = extractTar();
                if (Configuration.extractSuccess) {
                    // The unpacked tar is scheduled for deletion when the JVM exits, and only
                    // after a successful untar.
                    Configuration.runtimeTarFile.deleteOnExit();
                }
            }
            return null;
        }

        @Override
        protected void done() {
            super.done();
            //UI fix
            ExploreM3Installer.progressBar.setVisible(false);
            if (Configuration.extractSuccess) {
                if (ExploreM3Installer.IS_WINDOWS) {
                    ExploreM3Installer.infoLabel.setText("Click Next");
                } else if (ExploreM3Installer.IS_LINUX) {
                    ExploreM3Installer.infoLabel.setText("Click Next to install rules.");
                }
                ExploreM3Installer.progressBar.setVisible(false);
                ExploreM3Installer.nextButton.setText("Next >>");
                ExploreM3Installer.nextButton.setEnabled(true);
                ExploreM3Installer.displayPanel.repaint();
                ExploreM3Installer.displayPanel.revalidate();
            } else {
                ExploreM3Installer.infoLabel.setText("Installation failed !");
            }
        }
    }
}
