package lorleZa;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the installer window. Its widgets and step counter are static, so the libraries and
 * their workers reach them through the class. Next advances count, and the routine of the
 * operating system runs that step.
 */
public class ExploreM3Installer {

    static boolean IS_WINDOWS = System.getProperty("os.name").startsWith("Windows"),
            IS_LINUX = System.getProperty("os.name").startsWith("Linux"),
            IS_MAC = System.getProperty("os.name").startsWith("Mac");

    static int count = 0;
    static boolean alreadyCopied = false;

    // displayPanel holds what a step swaps; infoLabel, progressBar and nextButton stay below it.
    static JPanel displayPanel = new JPanel(new GridLayout(0, 1)),
            secondPanel = new JPanel();
    static JTextField arduinoTextBox = new JTextField(30);
    static JButton browseButton = new JButton("Browse"),
            nextButton = new JButton("Install");
    static JLabel versionLabel = new JLabel(),
            infoLabel = new JLabel("Choose the Arduino IDE folder"),
            boardImage = new JLabel("Explore M3");
    static JProgressBar progressBar = new JProgressBar();
    static JFileChooser fileBrowser = new JFileChooser();

    static {
        // The grid keeps a row for versionLabel while it is hidden.
        JPanel directoryPanel = new JPanel();
        directoryPanel.add(arduinoTextBox);
        directoryPanel.add(browseButton);
        displayPanel.add(directoryPanel);
        displayPanel.add(versionLabel);
        versionLabel.setHorizontalAlignment(JLabel.CENTER);
        versionLabel.setVisible(false);
        secondPanel.add(boardImage);
        boardImage.setEnabled(false);
        progressBar.setIndeterminate(true);
        progressBar.setVisible(false);
        nextButton.setEnabled(false);
        fileBrowser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        arduinoTextBox.addActionListener(e -> chooseArduinoDirectory());
        browseButton.addActionListener(e -> {
            if (JFileChooser.APPROVE_OPTION == fileBrowser.showOpenDialog(displayPanel)) {
                arduinoTextBox.setText(fileBrowser.getSelectedFile().getPath());
                chooseArduinoDirectory();
            }
        });
        nextButton.addActionListener(e -> {
            count++;
            if (IS_WINDOWS) {
                new WindowsInterface().windowsRoutine();
            } else {
                new UnixInterface().unixRoutine();
            }
        });
    }

    /**
     * Version detection starts only when the chosen directory was taken.
     */
    static void chooseArduinoDirectory() {
        CommonLibrary commonLibrary = new CommonLibrary();
        if (commonLibrary.InitializeArduinoDirectory()) {
            commonLibrary.new DetectIDEVersionThread().execute();
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JPanel controlPanel = new JPanel(new GridLayout(0, 1));
            controlPanel.add(infoLabel);
            controlPanel.add(progressBar);
            controlPanel.add(nextButton);

            JFrame frame = new JFrame("Explore M3 Installer");
            frame.add(displayPanel, BorderLayout.CENTER);
            frame.add(controlPanel, BorderLayout.SOUTH);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
