/*
 * Drives the Nim window as a player would, reaching its private widgets and state through
 * reflection. Each test builds a fresh Nim on the Swing event thread and clicks radio buttons and
 * buttons. It types into the spinner's text field and reads the heap text fields and labels back.
 * Several tests overwrite the private Haufen array directly, so the next move starts from a known
 * position. Tests that need two games dispose and rebuild the window between steps by calling the
 * @After and @Before methods. All widget access runs inside aufEdt, so Swing state is touched only
 * on the event thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Spielt Nim über die Knöpfe, den Spinner und die Anzeigen seines Fensters.
 */
public class NimTest {
    private Nim nim;

    /**
     * Lets the lambdas passed to aufEdt throw checked exceptions, which a Runnable cannot.
     */
    private interface Schritte {
        void lauf() throws Exception;
    }

    /** Führt die Schritte auf dem Swing-Thread aus und gibt deren Fehler weiter. */
    private static void aufEdt(Schritte schritte) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    schritte.lauf();
                } catch (Exception e) {
                    // Wraps checked exceptions so they can leave the Runnable; invokeAndWait then
                    // reports any throwable from it inside an InvocationTargetException.
                    throw new RuntimeException(e);
                }
            });
        } catch (InvocationTargetException e) {
            // Unwraps that wrapper so JUnit sees a failed assertion directly, or the
            // RuntimeException that carries a checked exception.
            throw e.getCause();
        }
    }

    @Before
    public void oeffnen() throws Throwable {
        aufEdt(() -> nim = new Nim("Nim"));
    }

    @After
    public void schliessen() throws Throwable {
        aufEdt(() -> nim.dispose());
    }

    /**
     * Reads a private field of the current Nim by name; a misspelt name fails with
     * NoSuchFieldException.
     */
    private Object feld(String name) throws Exception {
        Field f = Nim.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(nim);
    }

    private JButton knopf(String name) throws Exception {
        return (JButton) feld(name);
    }

    private boolean sichtbar(String name) throws Exception {
        return ((JComponent) feld(name)).isVisible();
    }

    private String text(String label) throws Exception {
        return ((JLabel) feld(label)).getText();
    }

    /** Liest die Haufen aus den Textfeldern, z. B. "  7: " und dann die Hölzchen; verborgene sind 0. */
    private int[] haufen() throws Exception {
        // Five slots match the five possible heaps, and hidden fields stay 0, so positions compare
        // directly with arrays such as {1, 5, 4, 0, 0}.
        int[] h = new int[5];
        JTextField[] felder = (JTextField[]) feld("jTF");
        for (int i = 0; i < 5; i++) {
            if (felder[i].isVisible()) {
                String[] teile = felder[i].getText().split(":");
                h[i] = Integer.parseInt(teile[0].trim());
                // Also checks that the number before the colon equals the length of the trimmed
                // text after it, so the stick marks agree with the count.
                assertEquals(h[i], teile[1].trim().length());
            }
        }
        return h;
    }

    /** Legt die Haufen fest, bevor gezogen wird; die Anzeige folgt nach dem Zug. */
    private void setzeHaufen(int... werte) throws Exception {
        // Writes into Nim's own array, so only the first werte.length heaps change, and the text
        // fields stay stale until the next move redraws them.
        System.arraycopy(werte, 0, (int[]) feld("Haufen"), 0, werte.length);
    }

    private void starte(boolean ja) throws Exception {
        ((JRadioButton) feld(ja ? "jRBja" : "jRBnein")).doClick();
        knopf("Start").doClick();
    }

    /** Tippt die Anzahl in den Spinner wie ein Spieler; false, wenn er sie ablehnt. */
    private boolean tippe(int anzahl) throws Exception {
        // Goes through the editor's formatted text field rather than setValue, so the typed value
        // must pass the model's bounds check as a player's input would.
        JFormattedTextField eingabe = ((JSpinner.DefaultEditor) ((JSpinner) feld("Spinner")).getEditor()).getTextField();
        eingabe.setText(String.valueOf(anzahl));
        try {
            // commitEdit throws ParseException when the text lies outside the model's range, for
            // example 0 or one above the heap size, and the spinner keeps its old value.
            eingabe.commitEdit();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private void waehleHaufen(int haufen) throws Exception {
        ((JRadioButton[]) feld("jRB"))[haufen].doClick();
    }

    private void spielerZieht(int haufen, int anzahl) throws Exception {
        waehleHaufen(haufen);
        assertTrue(tippe(anzahl));
        knopf("Zug").doClick();
    }

    /** Der Computer fängt an und zieht aus den gegebenen Haufen. */
    private void computerZiehtAus(int... werte) throws Exception {
        // The heaps are set after Start, so the computer's first move uses the given values
        // instead of the random ones.
        starte(false);
        setzeHaufen(werte);
        knopf("Zug").doClick();
    }

    private void pruefeNeuesSpiel() throws Exception {
        JTextField[] felder = (JTextField[]) feld("jTF");
        int[] h = haufen();
        int anzahl = 0;
        for (int i = 0; i < 5; i++) {
            if (felder[i].isVisible()) {
                anzahl++;
                assertTrue(h[i] >= 1 && h[i] <= 15);
            }
        }
        // A new game shows between three and five heaps, and the loop above limits each one to 1
        // to 15 sticks.
        assertTrue(anzahl >= 3 && anzahl <= 5);
        assertEquals("Willst Du anfangen?", text("Anfangen"));
        assertTrue(sichtbar("Anfangen") && sichtbar("jRBja") && sichtbar("jRBnein") && sichtbar("Start"));
        assertFalse(sichtbar("Zug"));
    }

    @Test
    public void startZeigtHaufenUndFrage() throws Throwable {
        aufEdt(() -> {
            assertEquals("Nim", nim.getTitle());
            pruefeNeuesSpiel();
        });
    }

    @Test
    public void jaOderNeinBestimmtWerAnfaengt() throws Throwable {
        aufEdt(() -> {
            starte(true);
            assertEquals("Dein Zug", knopf("Zug").getText());
            assertTrue(sichtbar("Zug") && sichtbar("Spinner"));
        });
        // Disposes and rebuilds the window, so the second half begins with a fresh game that has
        // new random heaps.
        schliessen();
        oeffnen();
        aufEdt(() -> {
            starte(false);
            assertEquals("Computerzug", knopf("Zug").getText());
            assertEquals("Computer denkt", text("Dialog"));
            assertFalse(sichtbar("Spinner"));
        });
    }

    @Test
    public void spielerNimmtVomGewaehltenHaufen() throws Throwable {
        aufEdt(() -> {
            starte(true);
            int[] erwartet = haufen();
            // Takes half of heap 0, rounded up, so 7 sticks give 4 and a heap of 1 still gives 1,
            // which keeps the move legal.
            int n = (erwartet[0] + 1) / 2;
            erwartet[0] -= n;
            spielerZieht(0, n);
            assertArrayEquals(erwartet, haufen());
            assertEquals("Computerzug", knopf("Zug").getText());
            assertEquals("Computer denkt", text("Dialog"));
        });
    }

    @Test
    public void computerZiehtNachXor() throws Throwable {
        aufEdt(() -> {
            // 1 ^ 5 ^ 6 = 2, und nur Haufen 2 hat das Bit 2: er muss 6 auf 4 bringen.
            computerZiehtAus(1, 5, 6, 0, 0);
            assertArrayEquals(new int[] {1, 5, 4, 0, 0}, haufen());
            assertEquals("Der Computer hat von Haufen 2: 2 genommen", text("Computerzug"));
            // Der Spieler lässt 0 ^ 2 ^ 2 = 0 übrig; der Computer nimmt vom ersten nicht leeren Haufen.
            setzeHaufen(0, 2, 3, 0, 0);
            spielerZieht(2, 1);
            knopf("Zug").doClick();
            // With a xor of 0 no single move is forced, so the amount is read back from what heap
            // 1 lost and only bounded to 1 or 2.
            int n = 2 - haufen()[1];
            assertTrue(n >= 1 && n <= 2);
            assertArrayEquals(new int[] {0, 2 - n, 2, 0, 0}, haufen());
            assertEquals("Der Computer hat von Haufen 1: " + n + " genommen", text("Computerzug"));
        });
    }

    @Test
    public void werDasLetzteNimmtGewinnt() throws Throwable {
        aufEdt(() -> {
            starte(true);
            // A single heap of 2 that the player empties completely ends the game as a win for the
            // player.
            setzeHaufen(2, 0, 0, 0, 0);
            spielerZieht(0, 2);
            assertEquals("Gratuliere, Du hast gewonnen!", text("Dialog"));
            assertTrue(sichtbar("Neu"));
            assertFalse(sichtbar("Zug"));
        });
        schliessen();
        oeffnen();
        aufEdt(() -> {
            // The computer empties the only heap of 3 and takes the last stick, so the player
            // loses.
            computerZiehtAus(0, 0, 3, 0, 0);
            assertArrayEquals(new int[5], haufen());
            assertEquals("Leider hast Du verloren!", text("Dialog"));
            assertTrue(sichtbar("Neu"));
            assertFalse(sichtbar("Zug"));
        });
    }

    @Test
    public void neuesSpielBeginntVonVorn() throws Throwable {
        aufEdt(() -> {
            computerZiehtAus(0, 0, 3, 0, 0);
            knopf("Neu").doClick();
            pruefeNeuesSpiel();
            assertFalse(sichtbar("Neu"));
            // The computer-move label from the previous game is cleared.
            assertEquals("", text("Computerzug"));
        });
    }

    @Test
    public void anzahlBleibtImHaufen() throws Throwable {
        aufEdt(() -> {
            starte(true);
            waehleHaufen(0);
            int groesse = haufen()[0];
            JSpinner spinner = (JSpinner) feld("Spinner");
            // After heap 0 is chosen, the spinner's maximum equals that heap's size.
            assertEquals(groesse, ((SpinnerNumberModel) spinner.getModel()).getMaximum());
            Object vorher = spinner.getValue();
            assertFalse(tippe(0));
            assertFalse(tippe(groesse + 1));
            // Both rejected entries left the value from before them.
            assertEquals(vorher, spinner.getValue());
            assertTrue(tippe(groesse));
            assertEquals(groesse, spinner.getValue());
        });
    }
}
