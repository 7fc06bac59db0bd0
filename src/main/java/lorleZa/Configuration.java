package lorleZa;

import java.io.File;
import java.net.URI;

/**
 * Global mutable installer state. Paths that start with "<DEFAULT>" are templates that
 * InitializeTools resolves once; those that start with "<ARDUINO>" it rewrites for each directory
 * chosen.
 */
public class Configuration {
    
    // VID & PID of the EXPLORE-M3 DFU Bootloader

    static String vid = "0x1209",
            pid = "0xEE03",
    // ARDUINO Details
            arduinoDirectory = "",
            revisionFilePath = "";

    // Flash Commands for different OS's
    static String windowsFlashCMD = "",
            linuxFlashCMD = "",
            macFlashCMD = "";

    /**
     * Null unless DetectIDEVerion parsed a version for the chosen directory; the UI checks for null.
     */
    static String arduinoVersion = null;

    //Installation
    static File destDirectory = null;

    static File runtimeTarFile = null;

    //Static Strings
    static File runtimeJarFile = new File(URI.create(ExploreM3Installer.class.getProtectionDomain().getCodeSource().getLocation().toString()));
    /**
     * The directory that holds the installer jar. The Explore-M3 source folder is expected next to
     * it.
     */
    static File curDir = runtimeJarFile.getParentFile();
    static String revisionsTxtFile = File.separator + "revisions.txt";
    static String sourceDirectory = curDir + File.separator + "Explore-M3";
    static String linuxRulesScript = "<ARDUINO>" + File.separator + "tools" + File.separator + "linux" + File.separator + "install.sh",
            dfuUtilLinux = "<ARDUINO>" + File.separator + "tools" + File.separator + "linux" + File.separator + "dfu",
            dfuUtilMac = "<ARDUINO>" + File.separator + "tools" + File.separator + "macosx" + File.separator + "dfu-util",
            zadicDriverTool = "<DEFAULT>" + File.separator + "tools" + File.separator + "win" + File.separator + "zadic.exe",
            dfuUtilWindows = "<DEFAULT>" + File.separator + "tools" + File.separator + "win" + File.separator + "dfu-util.exe",
            testSketch = "ExploreM3TestSketch.bin";
    //Management String
    static String dfuFlags = "-d," + vid + "," + pid + " -D";
    /**
     * Its folder name, Explore-M3, is also the name of the folder created under hardware.
     */
    static File srcDirectory = new File(sourceDirectory);

    //Extraction
    static boolean extractSuccess = false;
    /**
     * Entry names of the archives packed inside the installer jar.
     */
    static String winPackage = "exploreM3_win.tar.gz",
            linuxPackage = "exploreM3_lin.tar.gz",
            macPackage = "exploreM3_mac.tar.gz";
}
