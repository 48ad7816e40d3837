/*
 * Runs a Nim game against the computer in a fixed-layout Swing window. The constructor builds the
 * controls and calls neu(), which deals 3 to 5 heaps of 1 to 15 sticks into Haufen. Start decides
 * who moves first. Each press of Zug then alternates between applying the player's heap and
 * spinner choice and computing the computer's move. Haufen, Anzahl and the turn flag dran are
 * shared by every method, and zeige() redraws the heaps and detects the end after each change. The
 * computer plays by the binary XOR of the heap sizes, tested by guenstig() and targeted by
 * nimHaufen().
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** NIM
 */
public class Nim extends JFrame {
    /**
     * Grid of 5 rows by 2 columns, with each row holding one heap's text field followed by its
     * radio button.
     */
    private JPanel Spielfeld = new JPanel(null,true);
    private ButtonGroup jBG1 = new ButtonGroup();
    /**
     * The three arrays are sized for the maximum of five heaps, but only indices below Anzahl are
     * ever read as live heaps.
     */
    private JRadioButton jRB[] = new JRadioButton[5];
    private JTextField jTF[] = new JTextField[5];
    private int Haufen[] = new int[5];
    private int Anzahl = 3;
    /**
     * Scratch string shared by two methods: Zug_ActionPerformed stores the selected button label
     * in it and zeige() builds each row's display text in it.
     */
    private String s;
    /**
     * True when the player is to move next; each press of Zug flips it, and zeige() reads it to
     * tell who took the last stick.
     */
    private boolean dran = true;
    private JLabel jLabel1 = new JLabel();
    private JLabel Anfangen = new JLabel();
    private ButtonGroup jBG2 = new ButtonGroup();
    private JRadioButton jRBja = new JRadioButton();
    private JRadioButton jRBnein = new JRadioButton();
    private JButton Zug = new JButton();
    private JLabel Dialog = new JLabel();
    private JSpinner Spinner = new JSpinner();
    /**
     * Range 1 to 15 matches the largest possible heap; rB_StateChanged later lowers the maximum to
     * the size of the selected heap.
     */
    private SpinnerNumberModel SpinnerModel = new SpinnerNumberModel(1,1,15,1);
    private JButton Start = new JButton();
    private JButton Neu = new JButton();
    private JLabel Computerzug = new JLabel();
    private JTextArea jTextArea1 = new JTextArea("");
    private JScrollPane jTextArea1ScrollPane = new JScrollPane(jTextArea1);
    private GrafikPanel1 Kamel = new GrafikPanel1();
    private GrafikPanel1 grafikPanel1 = new GrafikPanel1();

    public Nim(String title) {
        super(title);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        int frameWidth = 889;
        int frameHeight = 426;
        setSize(frameWidth, frameHeight);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (d.width - getSize().width) / 2;
        int y = (d.height - getSize().height) / 2;
        setLocation(x, y);
        setResizable(false);
        Container cp = getContentPane();
        cp.setLayout(null);
        Spielfeld.setBounds(344, 32, 493, 201);
        Spielfeld.setOpaque(false);
        Spielfeld.setLayout(new GridLayout(5, 2));
        cp.add(Spielfeld);
        jLabel1.setBounds(72, 16, 163, 73);
        jLabel1.setText(" NIM");
        jLabel1.setFont(new Font("Times New Roman", Font.BOLD | Font.ITALIC, 48));
        jLabel1.setForeground(Color.BLUE);
        cp.add(jLabel1);
        Anfangen.setBounds(64, 112, 123, 33);
        Anfangen.setText("Willst Du anfangen?");
        cp.add(Anfangen);
        jRBja.setBounds(192, 104, 52, 20);
        jRBja.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                rB_StateChanged(evt);
            }
        });
        jRBja.setText("ja");
        jRBja.setOpaque(false);
        jRBja.setSelected(true);
        jBG2.add(jRBja);
        cp.add(jRBja);
        jRBnein.setBounds(192, 128, 57, 17);
        jRBnein.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent evt) {
                rB_StateChanged(evt);
            }
        });
        jRBnein.setText("nein");
        jRBnein.setOpaque(false);
        jBG2.add(jRBnein);
        cp.add(jRBnein);
        Zug.setBounds(67, 245, 88, 32);
        Zug.setText("Zug");
        Zug.setVisible(false);
        Zug.setMargin(new Insets(2, 2, 2, 2));
        Zug.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                Zug_ActionPerformed(evt);
            }
        });
        cp.add(Zug);
        Dialog.setBounds(16, 200, 243, 33);
        Dialog.setText("Wieviel nimmst DU?");
        Dialog.setFont(new Font("Arial", Font.BOLD, 16));
        Dialog.setVisible(false);
        Dialog.setHorizontalAlignment(JLabel.RIGHT);
        cp.add(Dialog);
        Spinner.setBounds(272, 192, 41, 41);
        Spinner.setValue(1);
        // The model installed here replaces the spinner's value with its own initial value of 1.
        Spinner.setModel(SpinnerModel);
        cp.add(Spinner);
        Start.setBounds(264, 112, 49, 25);
        Start.setText("Start");
        Start.setMargin(new Insets(2, 2, 2, 2));
        Start.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                Start_ActionPerformed(evt);
            }
        });
        cp.add(Start);
        Neu.setBounds(240, 40, 89, 25);
        Neu.setText("Neues Spiel?");
        Neu.setMargin(new Insets(2, 2, 2, 2));
        Neu.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                Neu_ActionPerformed(evt);
            }
        });
        Neu.setVisible(false);
        cp.add(Neu);
        Computerzug.setBounds(207, 245, 331, 32);
        Computerzug.setText("");
        cp.add(Computerzug);
        jTextArea1ScrollPane.setBounds(18, 285, 393, 56);
        jTextArea1.setText("Der Computer und Du nehmen abwechselnd von nur einem Haufen beliebig viele Hölzchen. Wer das letzte nimmt, hat gewonnen.");
        jTextArea1.setLineWrap(true);
        jTextArea1.setWrapStyleWord(true);
        jTextArea1.setBackground(new Color(0xa3b8cc));
        cp.add(jTextArea1ScrollPane);
        grafikPanel1.setBounds(504, 256, 81, 97);
        cp.add(grafikPanel1);
        // Builds all five rows up front. Each button label ends in its single-digit index, which
        // Zug_ActionPerformed parses back into a heap number.
        for (int i = 0; i < 5; i++) {
            jTF[i] = new JTextField(" 15: |||||||||||||||");
            jTF[i].setFont(new Font("Arial", Font.BOLD, 24));
            jTF[i].setBackground(Color.yellow);
            jTF[i].setEditable(false);
            Spielfeld.add(jTF[i]);
            jRB[i] = new JRadioButton("Haufen: " + i);
            jBG1.add(jRB[i]);
            jRB[i].setEnabled(false);
            jRB[i].addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent evt) {
                    rB_StateChanged(evt);
                }
            });
            Spielfeld.add(jRB[i]);
            if (i == 0) {
                jRB[i].setSelected(true);
            }
        }
        // neu() makes the move prompt and spinner visible, so they are hidden again here until
        // Start is pressed.
        neu();
        Dialog.setVisible(false);
        Spinner.setVisible(false);


        setVisible(true);
    }  // Ende Konstruktor

    /**
     * Returns the label of the first selected button in the group, or null when none is selected.
     */
    public String getSelectedRadioButton(ButtonGroup bg) {
        Enumeration<AbstractButton> e = bg.getElements();
        while (e.hasMoreElements()) {
            AbstractButton b = e.nextElement();
            if (b.isSelected()) {
                return b.getText();
            }
        }
        return null;
    }

    private void neu() {
        // Math.random()*3 truncates to 0, 1 or 2, so Anzahl is 3, 4 or 5. Each heap likewise gets
        // 1 to 15 sticks. Entries beyond Anzahl keep stale values but are never counted.
        Anzahl = 3 + (int) (Math.random() * 3);
        for (int i = 0; i < Anzahl; i++) {
            Haufen[i] = (int) (Math.random() * 15 + 1);
            jRB[i].setVisible(true);
        }
        zeige();
        Dialog.setText("Wie viel nimmst Du?");
        Dialog.setVisible(true);
        Spinner.setVisible(true);
        jRBja.setVisible(true);
        jRBnein.setVisible(true);
        Anfangen.setVisible(true);
        Start.setVisible(true);
    }

    /**
     * Both branches only choose a heap h and an amount n; the common tail after the if/else
     * performs the actual subtraction and redraw.
     */
    public void Zug_ActionPerformed(ActionEvent evt) {
        int h = 0, n = 0, alt;
        Spinner.setVisible(false);
        if (dran) {
            s = getSelectedRadioButton(jBG1);
            // The heap index is the last character of the label, e.g. "Haufen: 3" gives '3' - '0'
            // = 3.
            h = s.charAt(s.length() - 1) - '0';
            n = (Integer) Spinner.getValue();
            dran = false;
            Dialog.setText("Computer denkt");
            Zug.setText("Computerzug");
        } else {
            // A zero XOR leaves the mover no winning reply, so the computer takes a random 1 to
            // Haufen[h] sticks from the first non-empty heap. The search loop relies on at least
            // one stick remaining, which holds because zeige() hides Zug once the sum is zero.
            if (guenstig()) { //ungünstige Stellung
                h = -1;
                do {
                    h++;
                } while (Haufen[h] == 0);
                n = (int) (Math.random() * Haufen[h]) + 1; //random nehmen aus Haufen
            } else { //günstige Stellung
                h = nimHaufen(); //Bestimme den Haufen, von dem genommen werden muss
                n = 0;
                alt = Haufen[h]; //alten Zustand des Haufens merken
                // Takes one at a time from the chosen heap until the XOR is 0, which gives the
                // amount n to take. Example: heaps 1, 5, 6 XOR to 2, heap 2 (6) holds bit 2, and
                // taking 2 leaves 1, 5, 4, whose XOR is 0.
                do {
                    --Haufen[h];
                    n++;  //ziehe vom Haufen so lange ab, bis die Stellung für den Gegner ungünstig ist
                } while (!guenstig());
                // The trial subtraction only counts n; the heap is restored because the shared
                // subtraction below removes n once more.
                Haufen[h] = alt;
            }
            Computerzug.setText("Der Computer hat von Haufen " + h + ": " + n
                    + " genommen");
            Dialog.setText("Wie viel nimmst Du?");
            Zug.setText("Dein Zug");
            Spinner.setVisible(true);
            dran = true;
        } //if(dran)
        Haufen[h] = Haufen[h] - n;
        Spinner.setValue(1);
        // An emptied heap loses its button so it cannot be chosen again.
        if (Haufen[h] == 0) {
            jRB[h].setEnabled(false);
            jRB[h].setSelected(false);
        }
        zeige();
    }

    /**
     * For each of the five rows, an active row gets its count padded to equal width (two spaces
     * below 10, one otherwise) plus one char 161 per stick. An inactive row is hidden and cleared.
     */
    private void zeige() {
        for (int i = 0; i < 5; i++) {
            if (i < Anzahl) {
                jRB[i].setEnabled(true);
                jTF[i].setVisible(true);
                // Selecting each non-empty heap in turn inside one ButtonGroup leaves the last
                // non-empty active heap selected. Each selection fires rB_StateChanged, so the
                // spinner ends capped to that heap.
                if (Haufen[i] != 0) {
                    jRB[i].setSelected(true);
                } else {
                    jRB[i].setEnabled(false);
                    jRB[i].setSelected(false);
                }
                if (Haufen[i] < 10) {
                    s = "  " + Haufen[i] + ": ";
                } else {
                    s = " " + Haufen[i] + ": ";
                }
                for (int j = 0; j < Haufen[i]; j++) {
                    s = s + (char) 161;
                } // for j
                jTF[i].setText(s);
            } else {
                jTF[i].setVisible(false);
                jTF[i].setText("");
                jRB[i].setEnabled(false);
                jRB[i].setVisible(false);
            }
            // dran has already been flipped for the next mover. If it is true with no sticks left,
            // the computer took the last one, so the player lost; if false, the player did and
            // wins.
            if (summe() == 0) //Spielfeld leer
            {
                if (dran) {
                    Dialog.setText("Leider hast Du verloren!");
                    Computerzug.setText("");
                } else {
                    Dialog.setText("Gratuliere, Du hast gewonnen!");
                    Computerzug.setText("");
                }
                Neu.setVisible(true);
                Start.setVisible(false);
                Zug.setVisible(false);
                Spinner.setVisible(false);
            }
        } // Ende der for-Schleife
    } // Ende der Methode zeige

    /**
     * Handles the heap buttons and the ja/nein buttons alike. Capping the spinner maximum at the
     * chosen heap keeps the player from taking more sticks than the heap holds.
     */
    public void rB_StateChanged(ChangeEvent evt) {
        Object obj = evt.getSource();
        for (int i = 0; i < Anzahl; i++) {
            if (obj == jRB[i] && jRB[i].isSelected()) {
                SpinnerModel.setMaximum(Haufen[i]);
                Spinner.setValue(1);
                Spinner.setEnabled(true);
            }
        }
        // Only the ja button's event updates dran. Choosing nein deselects ja within the same
        // group, so that change arrives here too.
        if (obj == jRBja) {
            dran = jRBja.isSelected();
        }

    }  // Ende Ereignisroutine rB_StateChanged

    private int summe() {
        int sum = 0;
        for (int i = 0; i < Anzahl; i++) {
            sum += Haufen[i];
        }
        return sum;
    }

    /**
     * Scans bit values 8, 4, 2, 1 from the top and stops at the first bit held by an odd number of
     * heaps, i.e. the highest bit of the XOR. It returns the last heap having that bit. Clearing
     * that bit makes the heap smaller whatever its lower bits become, so some reduction of it
     * always zeroes the XOR. The result stays -1 when the XOR is zero, but the caller only uses it
     * after guenstig() is false.
     */
    private int nimHaufen() //finde den Haufen, von dem genommen werden muss
    {
        int h = -1, s, t = 16; //h ist -1, t ist 16

        do // mit Dualzahlen rechnen (t durchläuft die Zweierpotenzen 8, 4, 2, 1)
        {
            t /= 2; // ganzzahlig, 16/2 = 8 usw...
            s = 0;
            for (int i = 0; i < Anzahl; i++) {
                s += (Haufen[i] & t) / t; // und Verknüpfung (Haufen i und t) /t
            }
            if ((s % 2 != 0) && (h == -1)) // s-Modulo 2
            {
                int i=0;
                do
                {
                    if ((Haufen[i] & t) != 0) //wenn Haufen i das Bit t enthält,
                    {
                        h = i; //merke Haufen i
                    }
                } while (++i < Anzahl);
            }
        } while ((t > 1) && (h == -1));
        //wiederhole Schleife wenn noch Zweierpotenzen übrig sind und h immer noch -1 ist
        return h; //bestimmt den Haufen, von dem gezogen werden muss
    }

    /**
     * Counts, for each bit value 8, 4, 2, 1, how many active heaps contain it, and returns true
     * only when every count is even, i.e. when the XOR of all heaps is zero. Four bits suffice
     * because heaps never exceed 15. Example: heaps 1, 2, 3 have two heaps with bit 2 and two with
     * bit 1, so the result is true.
     */
    private boolean guenstig() {
        boolean g = true;
        int t = 16, s;
        do {
            t /= 2;
            s = 0;
            for (int i = 0; i < Anzahl; i++) {
                s += (Haufen[i] & t) / t;
            }
            if (s % 2 != 0) {
                g = false;
            }
        } while (t > 1);
        return g;
    }

    /**
     * When the computer begins, the spinner stays hidden and Zug is labelled Computerzug, so the
     * player's next press of Zug triggers the computer's move.
     */
    public void Start_ActionPerformed(ActionEvent evt) {
        dran = jRBja.isSelected();
        jRBja.setVisible(false);
        jRBnein.setVisible(false);
        Start.setVisible(false);
        Anfangen.setVisible(false);
        Dialog.setVisible(true);
        if (dran) {
            Dialog.setText("Wieviel nimmst Du?");
            Zug.setText("Dein Zug");
            Spinner.setVisible(true);
        } else {
            Spinner.setVisible(false);
            Dialog.setText("Computer denkt");
            Zug.setText("Computerzug");
        }
        Zug.setVisible(true);

    }

    /**
     * neu() brings back the ja/nein prompt and Start, so the move prompt and spinner are hidden
     * again until a new Start.
     */
    public void Neu_ActionPerformed(ActionEvent evt) {
        neu();
        Computerzug.setText("");
        Dialog.setVisible(false);
        Spinner.setVisible(false);
        Neu.setVisible(false);
    }

    /** Main-Methode
     */
    public static void main(String[] args) {
        // The constructor shows the window itself, so nothing else is needed here.
        new Nim("Nim");
    }
}
