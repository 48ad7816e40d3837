import javax.swing.JPanel;

/** Blank placeholder for the missing picture panel: its picture is missing, so it stays empty.
 */
public class GrafikPanel1 extends JPanel {
}
