/*
 * Advances the Windows install flow by ExploreM3Installer.count: 1 extracts the package, 2 waits
 * for the board and then installs the driver, 3 flashes the test sketch and 4 exits, while any
 * other count does nothing. Each driver step builds a new WindowsDriverLibrary, so only its static
 * flags carry over.
 */
package lorleZa;

public class WindowsInterface {

    private WindowsDriverLibrary.DetectUSBBootLoaderModeThread detectBoardThread;
    private WindowsDriverLibrary.InstallDriverThread installUSBDriverThread;
    private WindowsDriverLibrary.FlashTestSketchThread flashTestSketchThread;

    void windowsRoutine() {
        switch (ExploreM3Installer.count) {
            case 1:
                CommonLibrary.extractThread = new CommonLibrary().new extractPackageThread();
                CommonLibrary.extractThread.execute();
                break;
            case 2:
                // Until the board has been seen, this case shows the connect panel and starts
                // polling; after that, the same case runs the driver install.
                if (!WindowsDriverLibrary.boardDetected) {
                    ExploreM3Installer.displayPanel.removeAll();
                    ExploreM3Installer.displayPanel.add(ExploreM3Installer.secondPanel);
                    ExploreM3Installer.displayPanel.repaint();
                    ExploreM3Installer.displayPanel.revalidate();
                    detectBoardThread = new WindowsDriverLibrary().new DetectUSBBootLoaderModeThread();
                    detectBoardThread.execute();
                    // Stay on this step until the board is detected
                    ExploreM3Installer.count--;
                } else {
                    installUSBDriverThread = new WindowsDriverLibrary().new InstallDriverThread();
                    installUSBDriverThread.execute();

                }
                break;
            case 3:
                flashTestSketchThread = new WindowsDriverLibrary().new FlashTestSketchThread();
                flashTestSketchThread.execute();
                break;
            case 4:
                System.exit(0);
                break;

        }
    }
}
