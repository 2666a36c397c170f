/*
 * Builds a Swing control window that opens sequence files into CGR windows and keeps one of them,
 * the field cgr, as the target of all its controls. Each control's listener writes its value into
 * the target's fields or setters and then has that window recalculate or repaint. updateCgr must
 * run whenever the target changes. It clears cgr while it copies the window's state into the
 * controls, so the change events those setters fire reach no window. It then restores cgr and
 * reapplies the feature selection. A feature selection becomes a list of ranges held in a static
 * CGRWindow field, which every window shares, plus a marked span on the slider.
 */
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The main window: opens sequences and holds the controls that act on the current CGR window.
 */
public class MainControl extends javax.swing.JFrame {

    /**
     * Null before the first window is shown and after the target closes, so each handler that
     * touches a window checks it first.
     */
    public CGRWindow cgr;  // the CGR window the controls act on, or null

    /** Creates new form MainControl */
    public MainControl() {
        initComponents();
    }

    /**
     * Listeners are attached while cgr is still null, so setter calls made here or before the
     * first updateCgr change no window.
     */
    private void initComponents() {
        UIopen = new JButton();
        UInewWindow = new JButton();
        UIslider = new JDNASlider(this);
        UIlength = new JSpinner();
        UIdepth = new JSpinner();
        UIinvert = new JCheckBox();
        UIautoAdjust = new JCheckBox();
        UIlinear = new JCheckBox();
        UIred = new JSpinner();
        UIblue = new JSpinner();
        UIfeatures = new JList();
        UItext = new JTextArea();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        JScrollPane jScrollPane1 = new JScrollPane(UIfeatures);
        JScrollPane jScrollPane2 = new JScrollPane(UItext);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("CGR viewer");

        UIopen.setText("Open");
        UIopen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UIopenActionPerformed(evt);
            }
        });

        UInewWindow.setText("New window");
        UInewWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UInewWindowActionPerformed(evt);
            }
        });

        UIslider.setPaintTicks(true);
        UIslider.setValue(0);
        UIslider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                UIsliderStateChanged(evt);
            }
        });

        jLabel1.setText("Length");
        // Value 1, minimum 1, maximum 1, step 100. The spinner cannot move until updateCgr raises
        // the maximum to the sequence length.
        UIlength.setModel(new SpinnerNumberModel(1, 1, 1, 100));
        UIlength.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                UIlengthStateChanged(evt);
            }
        });

        jLabel2.setText("Depth");
        // Depth starts at 8 and ranges from 1 to 10.
        UIdepth.setModel(new SpinnerNumberModel(8, 1, 10, 1));
        UIdepth.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                UIdepthStateChanged(evt);
            }
        });

        UIinvert.setText("Invert colours");
        UIinvert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UIinvertActionPerformed(evt);
            }
        });

        UIautoAdjust.setSelected(true);
        UIautoAdjust.setText("Auto adjust");
        UIautoAdjust.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UIautoAdjustActionPerformed(evt);
            }
        });

        UIlinear.setText("Linear scale");
        UIlinear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UIlinearActionPerformed(evt);
            }
        });

        // brightness: the values drawn red and blue (auto adjust overrides red); red stays above 0
        jLabel3.setText("Red at");
        // The model holds Doubles with a step of 0.1, and the brightness handler reads the value
        // as a Number.
        UIred.setModel(new SpinnerNumberModel(5.0, 0.1, 1000000.0, 0.1));
        UIred.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                UIbrightnessStateChanged(evt);
            }
        });

        jLabel4.setText("Blue at");
        UIblue.setModel(new SpinnerNumberModel(0.0, 0.0, 1000000.0, 0.1));
        UIblue.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                UIbrightnessStateChanged(evt);
            }
        });

        // Every selection change, including each step of a drag, rebuilds the ranges and
        // recalculates the target.
        UIfeatures.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                UIfeaturesValueChanged(evt);
            }
        });

        // Shows the sequence header when no feature is selected, otherwise the selected features'
        // info text.
        UItext.setEditable(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // One column: a full-width slider, a row for the open buttons, length and depth, a row for
        // the check boxes and brightness spinners, then the feature list at a fixed 200 wide
        // beside a text area that takes the extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(UIslider, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(UIopen)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(UInewWindow)
                        .add(18, 18, 18)
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(UIlength, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(UIdepth, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(UIinvert)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(UIautoAdjust)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(UIlinear)
                        .add(18, 18, 18)
                        .add(jLabel3)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(UIred, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel4)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(UIblue, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 354, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Rows stack in the same order, and only the bottom list and text row grows with the
        // window height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(UIopen)
                    .add(UInewWindow)
                    .add(jLabel1)
                    .add(UIlength, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(UIdepth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(UIslider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(UIinvert)
                    .add(UIautoAdjust)
                    .add(UIlinear)
                    .add(jLabel3)
                    .add(UIred, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel4)
                    .add(UIblue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                    .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes the layout computed.
        pack();
    }

    private void UIopenActionPerformed(ActionEvent evt) {
        // A LOAD FileDialog is modal, so setVisible returns only after the user picks a file or
        // cancels.
        FileDialog fdlg = new FileDialog(this, "Open a FASTA or GenBank file", FileDialog.LOAD);
        fdlg.setVisible(true);

        // getFile is null when the dialog was cancelled.
        if (fdlg.getFile() != null) {
            openFile(fdlg.getDirectory() + fdlg.getFile());
        }
    }

    /** Asks for the layout, loads the file and shows it in a new CGR window. */
    public void openFile(String filename) {
        FirstSetup setup = new FirstSetup(this, true);
        // A null answer means no layout was chosen, so nothing is loaded.
        if (setup.answer == null) {
            return;
        }
        DNASequence seq = new DNASequence();
        // The layout is set on the sequence before the load is attempted.
        seq.layout = setup.answer;
        if (!seq.loadFile(filename, this)) {
            JOptionPane.showMessageDialog(this, "Cannot read " + filename, "Open", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The new window opens beside this frame's right edge, top-aligned with it. For example, a
        // frame at x 100 and 600 wide puts it at x 700.
        showCgr(seq, getX() + getWidth(), getY());
    }

    private void UInewWindowActionPerformed(ActionEvent evt) {
        // Copies the target's sequence into a second window offset 40 pixels right and down. Does
        // nothing when there is no target.
        if (cgr != null) {
            showCgr(cgr.seq.clone(), cgr.getX() + 40, cgr.getY() + 40);
        }
    }

    /**
     * The window is linked back to this frame before it gets its sequence. updateCgr then makes it
     * the new target.
     */
    private void showCgr(DNASequence seq, int x, int y) {
        CGRWindow w = new CGRWindow();
        w.MainCtrl = this;
        w.assignSequence(seq);
        w.setLocation(x, y);
        w.setVisible(true);
        updateCgr(w);
    }

    /** Makes c the window the controls act on and sets every control to its state. */
    public void updateCgr(CGRWindow c) {
        // Compares list objects by reference. When the new target uses the same list object, the
        // feature list and its selection are left alone, because setListData would clear the
        // selection.
        boolean sameFeatures = cgr != null && cgr.seq.featureList == c.seq.featureList;
        cgr = null;  // the handlers act on nothing while the controls are set
        if (!sameFeatures) {
            UIfeatures.setListData(c.seq.featureList);
        }
        // The maximum is set before the value so the slider does not clamp the start to the
        // previous sequence's smaller maximum.
        UIslider.setMaximum(c.seq.length);
        UIslider.setValue(c.startIfs);
        ((SpinnerNumberModel) UIlength.getModel()).setMaximum(c.seq.length);
        UIlength.setValue(c.lengthIfs);
        UIdepth.setValue(c.MEM);
        UIinvert.setSelected(c.invert);
        UIautoAdjust.setSelected(c.autoadjust);
        // The handler below writes linScale as 1 when checked and 0 when not, so only 1 shows as
        // checked.
        UIlinear.setSelected(c.linScale == 1);
        // Boxed as a Double to match the type of the spinner model's numbers.
        UIred.setValue((double) c.redIfs);
        UIblue.setValue((double) c.blueIfs);
        // Restored only after every control is set, so the events fired above did not write stale
        // values back.
        cgr = c;
        // Reapplies the current feature selection to the new target and refreshes the text and
        // slider mark.
        UIfeaturesValueChanged(null);
    }

    /** Forgets a closed CGR window. */
    public void CloseCGR(CGRWindow c) {
        // Only the target is forgotten; closing any other window leaves the controls bound. The
        // controls keep showing the closed window's values.
        if (cgr == c) {
            cgr = null;
            UIslider.repaint();
        }
    }

    private void UIsliderStateChanged(ChangeEvent evt) {
        if (cgr != null) {
            // The slider value is the start position; the target is recalculated from the new
            // start and the slider is redrawn.
            cgr.startIfs = UIslider.getValue();
            cgr.recalculateIfs();
            UIslider.repaint();
        }
    }

    private void UIlengthStateChanged(ChangeEvent evt) {
        if (cgr != null) {
            // The model was built from ints, so its values are Integers.
            cgr.lengthIfs = (Integer) UIlength.getValue();
            cgr.recalculateIfs();
            UIslider.repaint();
        }
    }

    private void UIdepthStateChanged(ChangeEvent evt) {
        if (cgr != null) {
            // Depth goes through a setter rather than a field write, so the window handles its own
            // update.
            cgr.setMem((Integer) UIdepth.getValue());
        }
    }

    private void UIinvertActionPerformed(ActionEvent evt) {
        if (cgr != null) {
            cgr.setColorInvert(UIinvert.isSelected());
        }
    }

    private void UIautoAdjustActionPerformed(ActionEvent evt) {
        if (cgr != null) {
            cgr.setAutoAdjust(UIautoAdjust.isSelected());
        }
    }

    private void UIlinearActionPerformed(ActionEvent evt) {
        if (cgr != null) {
            // Stored as 1 or 0, the same encoding updateCgr reads back.
            cgr.linScale = UIlinear.isSelected() ? 1 : 0;
            cgr.repaint();
        }
    }

    private void UIbrightnessStateChanged(ChangeEvent evt) {
        if (cgr != null) {
            // Both spinners are read on every change, whichever one fired, so red and blue always
            // come from the same moment.
            cgr.redIfs = ((Number) UIred.getValue()).floatValue();
            cgr.blueIfs = ((Number) UIblue.getValue()).floatValue();
            cgr.repaint();
        }
    }

    // Shows the selected features' text, counts only bases inside them and marks the first on the slider
    private void UIfeaturesValueChanged(ListSelectionEvent evt) {
        if (cgr == null) {
            return;
        }
        // JList returns the indices in ascending order, so ranges and text follow list order, not
        // click order.
        int[] selected = UIfeatures.getSelectedIndices();
        JDNASliderUI ui = (JDNASliderUI) UIslider.getUI();
        ArrayList ranges = new ArrayList();
        String text = "";
        for (int i = 0; i < selected.length; i++) {
            // Feature indices line up with seqList and infoList. Each seqList entry is a list of
            // Integers appended whole.
            ranges.addAll((ArrayList) cgr.seq.seqList.get(selected[i]));
            text += cgr.seq.infoList.get(selected[i]);
        }
        // Null means no filter. Because the field is static, the choice applies to every CGR
        // window, not just the target.
        CGRWindow.displayList = selected.length == 0 ? null : ranges;
        // The ranges list is read as start and end pairs, and only the first pair is marked. For
        // example, ranges beginning 120, 450 give Fstart 120 and Flen 330.
        ui.Fstart = selected.length == 0 ? 0 : (Integer) ranges.get(0);
        ui.Flen = selected.length == 0 ? 0 : (Integer) ranges.get(1) - ui.Fstart;
        // Shows the header when nothing is selected, otherwise the concatenated info of the
        // selected features.
        UItext.setText(selected.length == 0 ? cgr.seq.header : text);
        // Moves the caret to the start so the text area shows the beginning of the new text.
        UItext.setCaretPosition(0);
        // Recalculates with the new display list so the counts reflect the selection.
        cgr.recalculateIfs();
        UIslider.repaint();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the frame on the event dispatch thread, where Swing components must be
        // created.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MainControl().setVisible(true);
            }
        });
    }

    private JButton UIopen;
    private JButton UInewWindow;
    private JDNASlider UIslider;
    private JSpinner UIlength;
    private JSpinner UIdepth;
    private JCheckBox UIinvert;
    private JCheckBox UIautoAdjust;
    private JCheckBox UIlinear;
    private JSpinner UIred;
    private JSpinner UIblue;
    /**
     * Its list data is the target's featureList, so a selected index also indexes seqList and
     * infoList.
     */
    private JList UIfeatures;
    private JTextArea UItext;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
}
