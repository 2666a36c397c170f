/*
 * Tests that each job of the main window works, driving it through its controls on the Swing event
 * thread and checking the current CGR window's counts, settings and text. Every test gets a fresh,
 * shown MainControl in start, and stop disposes every window afterwards. Files are written to a
 * temporary folder, and the layout dialog that opening shows is answered by a watcher thread from
 * whenShown. The watcher is started before openFile, so it is waiting when the dialog appears.
 * After each onEdt call the test thread reads the window's public fields and the private
 * MainControl controls through reflection.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** Each job of the main window, driven through its controls as a person would (needs a display). */
public class MainControlTest {

    // 60 bases, period 3: its words of any length are the three rotations of GGC
    static final String GGC = "GGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGCGGC";

    /**
     * A minimal GenBank record of the GGC sequence with one source feature and two genes, the
     * second on the complement strand. The ORIGIN line holds all 60 bases in lowercase after the
     * position 1.
     */
    static final String GENBANK = "LOCUS       DEMO1        60 bp    DNA\nDEFINITION  Demo.\n"
            + "FEATURES             Location/Qualifiers\n"
            + "     source          1..60\n"
            + "     gene            10..20\n                     /gene=\"abcA\"\n"
            + "     gene            complement(30..50)\n                     /gene=\"abcC\"\n"
            + "ORIGIN\n        1 " + GGC.toLowerCase() + "\n//\n";

    /**
     * Each test's files are written here, and the rule deletes them after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public Timeout timeout = Timeout.seconds(60);  // a hung event queue fails the test

    /**
     * Assigned on the event thread; the test thread reads it only after invokeAndWait returns,
     * which makes that write visible.
     */
    MainControl main;

    @Before
    public void start() throws Exception {
        // Swing components are built and shown on the event thread, as Swing requires.
        onEdt(() -> {
            main = new MainControl();
            main.setVisible(true);
        });
    }

    @After
    public void stop() throws Exception {
        onEdt(() -> {
            // Disposing also closes dialogs, the CGR windows and any window started by main, so no
            // showing window is left for a later whenShown to match. Dispose sends no closing
            // event, so EXIT_ON_CLOSE does not end the test run.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void mainStartsTheMainWindow() throws Exception {
        MainControl.main(new String[0]);
        settle();
        // The started window is the showing MainControl that is not the one built in start.
        MainControl started = (MainControl) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof MainControl && w != main && w.isShowing()).findFirst().get();
        assertNotNull(find(started, JButton.class, "Open"));
        assertEquals(JFrame.EXIT_ON_CLOSE, started.getDefaultCloseOperation());
    }

    @Test
    public void openingAFastaFileShowsItsFirstTenth() throws Exception {
        // Sixty bases give a window of 6 steps, a tenth of the length, and all 6 counts fall on
        // the three rotations of GGC.
        open(write("a.fasta", ">demo\n" + GGC + "\n"), "ACGT");
        assertEquals("ACGT", main.cgr.seq.layout);
        assertEquals(60, main.cgr.seq.length);
        assertEquals(6, main.cgr.lengthIfs);
        assertEquals(6, total(main.cgr));
        assertEquals(3, words(main.cgr));
        assertEquals(">demo", text());
    }

    @Test
    public void openingAGenBankFileListsEveryFeatureAndTheHeader() throws Exception {
        open(write("a.gb", GENBANK), "ACGT");
        // A feature with a /gene qualifier is listed as "type - name"; index 2 holds the bounds of
        // complement(30..50) as 30 and 50.
        assertEquals(Arrays.asList("source", "gene - abcA", "gene - abcC"), main.cgr.seq.featureList);
        assertEquals(Arrays.asList(30, 50), main.cgr.seq.seqList.get(2));
        assertEquals(3, ((JList) field("UIfeatures")).getModel().getSize());
        assertTrue(text().startsWith("LOCUS       DEMO1"));
        assertEquals(60, main.cgr.seq.length);
    }

    @Test
    public void unreadableFilesAndAClosedLayoutDialogOpenNothing() throws Exception {
        // A one-element array lets the lambda, run on the event thread, hand the dialog's message
        // back to the test.
        String[] message = new String[1];
        for (String name : new String[] {"a.txt", "no-header.fasta", "missing.fasta", "missing.gb"}) {
            String path = name.startsWith("missing") ? folder.getRoot() + "/" + name : write(name, GGC + "\n");
            // whenShown compares exact classes, so the JDialog watcher below matches the plain
            // error dialog, not this FirstSetup.
            whenShown(FirstSetup.class, dialog -> find((FirstSetup) dialog, JButton.class, "Continue").doClick());
            whenShown(JDialog.class, dialog -> {
                message[0] = (String) find((JDialog) dialog, JOptionPane.class, null).getMessage();
                dialog.dispose();
            });
            onEdt(() -> main.openFile(path));
            assertTrue(message[0].contains(path));
            assertNull(main.cgr);
        }
        // Closing the layout dialog instead of pressing Continue opens nothing, even for a
        // readable FASTA file.
        whenShown(FirstSetup.class, Window::dispose);
        onEdt(() -> main.openFile(write("a.fasta", ">demo\n" + GGC)));
        assertNull(main.cgr);
    }

    @Test
    public void hoveringReadsAWordsFrequency() throws Exception {
        open(write("a.fasta", ">demo\n" + GGC), "ACGT");
        onEdt(() -> ((JSpinner) field("UIdepth")).setValue(2));
        hover(main.cgr, 0, 3);  // x bits 00, y bits 11: GG
        assertEquals("Frequency of GG is 2. Zoom prefix:", find(main.cgr, JLabel.class, null).getText());
    }

    @Test
    public void clicksZoomInAndOut() throws Exception {
        open(write("a.fasta", ">demo\n" + GGC), "ACGT");
        onEdt(() -> {
            ((JSpinner) field("UIdepth")).setValue(2);
            ((JSpinner) field("UIlength")).setValue(60);
        });
        CGRWindow cgr = main.cgr;
        // With MEM 2: gg is 0 << 2 | 3 = 3, gc is 1 << 2 | 2 = 6 and cg is 2 << 2 | 1 = 9.
        int gg = 3, gc = 1 << 2 | 2, cg = 2 << 2 | 1;  // count index: x << MEM | y
        assertTrue(cgr.count[gg] > 0);
        hover(cgr, 0, 3);
        // Cleared so that the assertSame below shows that the click makes this window current
        // again.
        main.cgr = null;
        // The click point is fixed; the test hovers over GG first, and the zoom prefix becomes G.
        click(cgr, MouseEvent.BUTTON1);
        assertEquals("G", cgr.prefixText);
        assertEquals(0, cgr.count[gg]);  // in words read quadrant first, G is followed by GC or CG only
        assertTrue(cgr.count[gc] > 0 && cgr.count[cg] > 0);
        assertSame(cgr, main.cgr);
        // The right button zooms back out, emptying the prefix and restoring the GG count.
        click(cgr, MouseEvent.BUTTON3);
        assertEquals("", cgr.prefixText);
        assertTrue(cgr.count[gg] > 0);
    }

    @Test
    public void sliderAndLengthMoveTheWindow() throws Exception {
        open(write("a.fasta", ">demo\n" + GGC), "ACGT");
        onEdt(() -> {
            ((JDNASlider) field("UIslider")).setValue(40);
            ((JSpinner) field("UIlength")).setValue(20);
        });
        assertEquals(40, main.cgr.startIfs);
        assertEquals(20, main.cgr.lengthIfs);
        assertEquals(60 - 8 - 1 - 40, total(main.cgr));  // the last word of 8 ends at the last base
        assertEquals(3, words(main.cgr));
        onEdt(() -> main.cgr.updateTitle());
        // The first character of the title is skipped; the rest names the sequence and the range
        // 40..60.
        assertEquals("demo 40..60", main.cgr.getTitle().substring(1));
    }

    @Test
    public void depthSetsTheWordLength() throws Exception {
        open(write("a.fasta", ">demo\n" + GGC), "ACGT");
        // Depth 3 gives 4^3 = 64 counts and an image 2^3 = 8 cells wide.
        onEdt(() -> ((JSpinner) field("UIdepth")).setValue(3));
        assertEquals(3, main.cgr.MEM);
        assertEquals(64, main.cgr.count.length);
        assertEquals(8, main.cgr.image_off.getWidth());
    }

    @Test
    public void displaySettingsReachTheWindow() throws Exception {
        open(write("a.fasta", ">demo\n" + GGC), "ACGT");
        onEdt(() -> {
            ((JCheckBox) field("UIinvert")).doClick();
            ((JCheckBox) field("UIautoAdjust")).doClick();
            ((JCheckBox) field("UIlinear")).doClick();
            ((JSpinner) field("UIred")).setValue(7.0);
            ((JSpinner) field("UIblue")).setValue(1.0);
        });
        assertTrue(main.cgr.invert);
        assertFalse(main.cgr.autoadjust);
        assertEquals(1, main.cgr.linScale);
        assertEquals(7, main.cgr.redIfs, 0);
        assertEquals(1, main.cgr.blueIfs, 0);
        onEdt(() -> {
            ((JCheckBox) field("UIautoAdjust")).doClick();
            ((JDNASlider) field("UIslider")).setValue(60);  // no words: red is adjusted to 0, below blue
        });
        // The red adjustment is checked only after the queued events have run.
        settle();
        assertEquals(0, main.cgr.redIfs, 0);
    }

    @Test
    public void selectedFeaturesLimitTheCounts() throws Exception {
        open(write("a.gb", GENBANK), "ACGT");
        // A length of 60 covers the whole sequence, so only the feature selection limits the
        // counts.
        onEdt(() -> {
            ((JSpinner) field("UIlength")).setValue(60);
            ((JList) field("UIfeatures")).setSelectedIndices(new int[] {1, 2});
        });
        // The two genes (indices 1 and 2) become one flat list of start and end pairs.
        assertEquals(Arrays.asList(10, 20, 30, 50), CGRWindow.displayList);
        JDNASliderUI ui = (JDNASliderUI) ((JDNASlider) field("UIslider")).getUI();
        // The slider UI marks the first selected feature, 10..20: start 10, length 20 - 10 = 10.
        assertEquals(10, ui.Fstart);
        assertEquals(10, ui.Flen);
        assertEquals(main.cgr.seq.infoList.get(1) + "" + main.cgr.seq.infoList.get(2), text());
        assertEquals(9 + 19, total(main.cgr));  // steps strictly inside 10..20 and 30..50
        onEdt(() -> ((JList) field("UIfeatures")).clearSelection());
        assertNull(CGRWindow.displayList);
        assertTrue(text().startsWith("LOCUS"));
    }

    @Test
    public void newWindowShowsACopyOfTheSequence() throws Exception {
        // The GCAT layout checks that the new window copies the layout, not a default.
        open(write("a.fasta", ">demo\n" + GGC), "GCAT");
        CGRWindow first = main.cgr;
        onEdt(() -> find(main, JButton.class, "New window").doClick());
        assertNotSame(first, main.cgr);
        assertNotSame(first.seq, main.cgr.seq);
        assertEquals("GCAT", main.cgr.seq.layout);
        assertNotEquals(first.getLocation(), main.cgr.getLocation());
        assertEquals(6, total(main.cgr));
    }

    @Test
    public void focusedWindowIsCurrentAndClosedOneIsForgotten() throws Exception {
        open(write("a.fasta", ">demo\n" + GGC), "ACGT");
        CGRWindow first = main.cgr;
        onEdt(() -> find(main, JButton.class, "New window").doClick());
        settle();
        CGRWindow second = main.cgr;
        // focus makes the second window current, so the depth change below reaches only it.
        focus(second);
        onEdt(() -> ((JSpinner) field("UIdepth")).setValue(3));
        focus(first);
        assertSame(first, main.cgr);
        // Focusing the first window loads its own depth of 8 back into the spinner.
        assertEquals(8, ((JSpinner) field("UIdepth")).getValue());
        onEdt(() -> first.dispatchEvent(new WindowEvent(first, WindowEvent.WINDOW_CLOSING)));
        settle();
        assertNull(main.cgr);
        // With no current window the spinner change reaches no window, so the second keeps MEM 3.
        onEdt(() -> ((JSpinner) field("UIdepth")).setValue(5));
        assertEquals(3, second.MEM);
    }

        // --- helpers

    String write(String name, String text) {
        // The IOException is wrapped so that callers, lambdas included, need not handle it.
        try {
            File f = new File(folder.getRoot(), name);
            try (FileWriter w = new FileWriter(f)) {
                w.write(text);
            }
            return f.getPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens a file through the main window, answering the layout dialog with Continue. */
    void open(String path, String layout) throws Exception {
        whenShown(FirstSetup.class, dialog -> {
            find((FirstSetup) dialog, JComboBox.class, null).setSelectedItem(layout);
            find((FirstSetup) dialog, JButton.class, "Continue").doClick();
        });
        onEdt(() -> main.openFile(path));
        assertNotNull(main.cgr);
        settle();
    }

    /** Lets the window system's focus events for new windows arrive. */
    static void settle() throws Exception {
        // The sleep leaves time for the window system's events; the empty invokeAndWait then
        // returns only after the events queued by then have run.
        Thread.sleep(500);
        onEdt(() -> { });
    }

    /** Acts on the next shown window of a type, from the event queue. */
    static void whenShown(Class<? extends Window> type, Consumer<Window> action) {
        // Polls every 50 ms on its own thread and stops at the first match, so one call handles
        // one window. If no such window ever shows, the thread keeps polling.
        new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (w.getClass() == type && w.isShowing()) {
                        // The action runs on the event thread, where it may press buttons and read
                        // components.
                        SwingUtilities.invokeLater(() -> action.accept(w));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    static void onEdt(Runnable r) throws Exception {
        // Blocks until r has run; an exception thrown by r comes back from invokeAndWait and fails
        // the test.
        SwingUtilities.invokeAndWait(r);
    }

    Object field(String name) {
        try {
            // The UI controls are private fields of MainControl, so they are read through
            // reflection.
            java.lang.reflect.Field f = MainControl.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(main);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    String text() {
        return ((JTextArea) field("UItext")).getText();
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        // Depth-first search that returns the first match.
        for (Component child : c.getComponents()) {
            // When text is given, the match is by button text, so it applies only to
            // AbstractButton subclasses.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Tells a window that it gained the focus, as the window system does. */
    static void focus(Window w) throws Exception {
        onEdt(() -> {
            // Calls the listeners directly, so the test does not depend on the window manager
            // granting real focus.
            for (WindowFocusListener l : w.getWindowFocusListeners()) {
                l.windowGainedFocus(new WindowEvent(w, WindowEvent.WINDOW_GAINED_FOCUS));
            }
        });
    }

    static int total(CGRWindow cgr) {
        return Arrays.stream(cgr.count).sum();
    }

    static int words(CGRWindow cgr) {
        // Counts distinct words, that is, cells with a count above zero.
        return (int) Arrays.stream(cgr.count).filter(n -> n > 0).count();
    }

    /** Moves the mouse over the cell (x, y) of the CGR image. */
    static void hover(CGRWindow cgr, int x, int y) throws Exception {
        CGRView view = find(cgr, CGRView.class, null);
        // MEMMASK + 1 cells per side; with MEM 2 that is 4.
        int cells = cgr.MEMMASK + 1;
        // Centre of column x in a grid that is the view width minus 30 pixels wide. For 4 cells
        // and x = 0, px = 1 * (width - 30) / 8.
        int px = (2 * x + 1) * (view.getWidth() - 30) / (2 * cells);
        // For 4 cells and y = 3, py = 7 * height / 8, the centre of the last row.
        int py = (2 * y + 1) * view.getHeight() / (2 * cells);
        onEdt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_MOVED, 0, 0, px, py, 0, false)));
    }

    static void click(CGRWindow cgr, int button) throws Exception {
        CGRView view = find(cgr, CGRView.class, null);
        // A single click (count 1) at (10, 10) with the given button; the tests hover over the
        // wanted cell first.
        onEdt(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false, button)));
    }
}
