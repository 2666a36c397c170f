/*
 * Shows how often each MEM-letter word of a DNASequence occurs, as a square map where each letter
 * adds one bit to an x and one to a y coordinate. assignSequence, setMem and setPrefix call
 * recalculateIfs, which fills count and maximumIfs and asks for a repaint; CGRView then calls
 * redrawCGR, which colours image_off and adds a colour and histogram strip, scale labels and
 * corner letters. Mouse moves show the word under the cursor, and clicks lengthen or shorten the
 * zoom prefix and recount. seq must be set before the panel paints.
 */
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CGRWindow extends javax.swing.JFrame {

    /**
     * Its packed x_data and y_data bits are counted; redrawCGR, updateTitle and the mouse handlers
     * read it without a null check.
     */
    public DNASequence seq;
    /**
     * One pixel per cell, MEMMASK+1 pixels square; redrawCGR rewrites it, animateZoom crops it and
     * the save button writes it unscaled.
     */
    BufferedImage image_off;
    /**
     * Colour table for indices 0..500: 0 is dark blue for low values, 500 dark red for high ones.
     */
    int color[];
    /**
     * Holds 4^MEM counts, indexed as (x << MEM) | y with x and y each MEM bits wide.
     */
    public int count[];
    public boolean invert;
    public boolean autoadjust;
    /**
     * Only steps from startIfs up to startIfs+lengthIfs are counted, with the end capped near the
     * sequence end.
     */
    public int startIfs, lengthIfs;
    public int MEM;
    public int maximumIfs;
    /**
     * Equals 2^MEM - 1: the largest coordinate and the mask for one coordinate.
     */
    public int MEMMASK;

    /**
     * redIfs is the value shown with colour 500 and blueIfs the value shown with colour 0; with
     * autoadjust, redIfs is replaced on every paint.
     */
    public float redIfs;  // these two variables control result image brightness
    public float blueIfs;

    /**
     * prefixMask has one set bit per prefix letter; x_prefix and y_prefix hold those letters'
     * bits, compared with the register bits just above the counted word.
     */
    public int prefixMask, x_prefix, y_prefix;  // zoom prefix

    /**
     * 0 shades by log10(count+1); any other value shades by the raw count.
     */
    public int linScale;

    public String prefixText;
    public String suffixText;

    public MainControl MainCtrl;

    /**
     * Static, so shared by all windows, and each new window resets it to null; when set, it holds
     * (start, end) pairs and only steps strictly inside a pair are counted.
     */
    public static ArrayList displayList;

    /** Creates new form CGRWindow */

    public CGRWindow() {
        this.initComponents();
        this.autoadjust = true;
        this.invert = false;
        this.seq = null;
        MainCtrl = null;
        this.displayList = null;

        // Precomputed so redrawCGR turns a 0..500 bucket straight into an RGB value.
        this.color = new int[501];
        for (int x = 0; x < 501; x++) {
            this.color[x] = getColor(x / (float) 500).getRGB();
        }

        this.redIfs = 5;
        this.blueIfs = 0;
        this.linScale = 0;
        this.prefixText = "";
        this.suffixText = "";


        // Gives 65536 counts and a 256x256 image; recalculateIfs returns at once because no
        // sequence is set yet.
        setMem(8);

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {
        UIsaveImage = new JButton();
        UIcgr = new CGRView(this);
        UIinfo = new JLabel();

        // Disposing on close makes windowClosed fire, which tells the controller through
        // formWindowClosed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowFocusListener(new WindowFocusListener() {
            public void windowGainedFocus(WindowEvent evt) {
                formWindowGainedFocus(evt);
            }
            public void windowLostFocus(WindowEvent evt) {
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        UIsaveImage.setText("Save image");
        UIsaveImage.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        UIsaveImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UIsaveImageActionPerformed(evt);
            }
        });

        UIcgr.setEnabled(false);
        UIcgr.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent evt) {
                UIcgrMouseMoved(evt);
            }
        });
        UIcgr.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                UIcgrMouseClicked(evt);
            }
        });

        org.jdesktop.layout.GroupLayout UIcgrLayout = new org.jdesktop.layout.GroupLayout(UIcgr);
        UIcgr.setLayout(UIcgrLayout);
        UIcgrLayout.setHorizontalGroup(
            UIcgrLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 471, Short.MAX_VALUE)
        );
        UIcgrLayout.setVerticalGroup(
            UIcgrLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 425, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
            .add(layout.createSequentialGroup()
            .add(UIinfo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 330, Short.MAX_VALUE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(UIsaveImage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 137, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(UIcgr, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .add(UIcgr, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
            .add(UIinfo, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(UIsaveImage, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
        );

        pack();
    }

    private void formWindowClosed(WindowEvent evt) {
        if (MainCtrl != null) {
            this.MainCtrl.CloseCGR(this);
        }
    }

    /**
     * Source cut to 40 characters plus the counted range, e.g. startIfs 100 and lengthIfs 50 give
     * " 100..150".
     */
    public void updateTitle() {
         String title;
         if(seq.source.length()>40) {
             title = seq.source.substring (0,40);
         } else {
             title = seq.source;
         }
         title+=String.format(" %d..%d",this.startIfs,this.startIfs+this.lengthIfs );
         setTitle(title);
    }

    /**
     * Left click zooms into the quadrant under the cursor, right click zooms back out by one
     * letter; both recount, animate and move the pointer.
     */
    private void UIcgrMouseClicked(MouseEvent evt) {
        JPanel p = (JPanel) evt.getSource();

        String s = "";
        // The rightmost 30 pixels are the colour strip, so width-30 spans the image.
        int x = (int) (((float) MEMMASK + 1) * ((float) evt.getX() / (p.getWidth() - 30)));
        int y = (int) (((float) MEMMASK + 1) * ((float) evt.getY() / p.getHeight()));

        // suffixText comes from UIcgrMouseMoved, and its first letter is the quadrant clicked.
        // Doubling and masking drops that quadrant bit, giving the cell's place after the zoom:
        // with MEM 8, x 200 becomes 400 & 255 = 144.
        if (evt.getButton() == MouseEvent.BUTTON1) {
            this.prefixText += suffixText.substring(0, 1);
            s = suffixText.substring(0, 1);

            x <<= 1;
            x &= this.MEMMASK;
            y <<= 1;
            y &= this.MEMMASK;
        }


        // Halving and setting the top bit according to the removed letter undoes the zoom-in step:
        // x 144 with a removed layout[1] gives 72 | 128 = 200.
        if (evt.getButton() == MouseEvent.BUTTON3) {
            if (this.prefixText.length() <= 0) {
                return;
            }
            s = prefixText.substring(prefixText.length() - 1, prefixText.length());
            prefixText = prefixText.substring(0, prefixText.length() - 1);

            x >>>= 1;
            y >>>= 1;

            if (s.charAt(0) == seq.layout.charAt(2)) {
                y |= (1 + this.MEMMASK) >> 1;
            } else if (s.charAt(0) == seq.layout.charAt(3)) {
                x |= (1 + this.MEMMASK) >> 1;
                y |= (1 + this.MEMMASK) >> 1;
            } else if (s.charAt(0) == seq.layout.charAt(1)) {
                x |= (1 + this.MEMMASK) >> 1;
            }
        }
        // Any other button leaves s empty and changes nothing.
        if (s.length() <= 0) {
            return;
        }




        // The repaint this requests runs after the handler returns, so animateZoom still sees the
        // old image_off.
        this.setPrefix(this.prefixText);


        // layout[0..3] mean top-left, top-right, bottom-left and bottom-right, the same as the
        // corner letters drawn by redrawCGR.
        if (s.charAt(0) == seq.layout.charAt(0)) {
            animateZoom(0, 0, evt);
        }
        if (s.charAt(0) == seq.layout.charAt(1)) {
            animateZoom(1, 0, evt);
        }
        if (s.charAt(0) == seq.layout.charAt(3)) {
            animateZoom(1, 1, evt);
        }
        if (s.charAt(0) == seq.layout.charAt(2)) {
            animateZoom(0, 1, evt);
        }


        MainCtrl.updateCgr(this);


        
        // Puts the pointer back over the clicked cell's new place; if no Robot can be made, the
        // pointer stays where it was.
        try {
            java.awt.Point pt = p.getLocationOnScreen ();
            int xs,ys;
            xs = pt.x + (int) (((float)x/(float) (MEMMASK + 1)) * (p.getWidth () - 30)) ;
            ys = pt.y + (int) (((float)y/(float) (MEMMASK + 1)) * (p.getHeight ())) ;
            
            Robot robot = new java.awt.Robot();
            robot.mouseMove(xs,ys);
        } catch (AWTException xc) {
            
        }
        

    }

    /**
     * Draws 21 frames straight onto the panel, outside the paint cycle. With the left button,
     * quarter (xi, yi) of image_off grows to fill the panel; otherwise the whole image shrinks
     * into that quarter.
     */
    public void animateZoom(int xi, int yi, MouseEvent e) {
        JPanel p = (JPanel) e.getSource();
        Graphics g = p.getGraphics();
        Image imgtmp;


        // Top-left corner of the quarter in panel pixels, e.g. 370 pixels wide with xi 1 gives
        // 170.
        int x = xi * (p.getWidth() - 30) / 2;
        int y = yi * (p.getHeight()) / 2;

        int xs, ys, xd, yd;
        int ws, hs, wd, hd;

        if (e.getButton() == MouseEvent.BUTTON1) {
            xs = x;
            ys = y;

            xd = 0;
            yd = 0;

            ws = (p.getWidth() - 30) / 2;
            hs = (p.getHeight()) / 2;

            wd = p.getWidth() - 30;
            hd = p.getHeight();
            // crop the original image
            int half = (this.MEMMASK + 1) / 2;

            // With MEM 8, half is 128, so xi 1 and yi 0 crop pixels 128..255 by 0..127.
            imgtmp = this.image_off.getSubimage(xi * half, yi * half, half, half);
        } else {
            xs = 0;
            ys = 0;

            xd = x;
            yd = y;

            wd = (p.getWidth() - 30) / 2;
            hd = (p.getHeight()) / 2;

            ws = p.getWidth() - 30;
            hs = p.getHeight();
            imgtmp = this.image_off;
        }


        // Frame i sits at start + (end - start) * i / 20, so frame 0 is the start rectangle and
        // frame 20 the end one.
        int count = 20;
        double st = 1.0 / count;


        g.setColor(Color.YELLOW);

        for (int i = 0; i <= count; i++) {
            g.drawImage(imgtmp, (int) (xs + st * (xd - xs) * i), (int) (ys + st * (yd - ys) * i),
                    (int) (ws + st * (wd - ws) * i), (int) (hs + st * (hd - hs) * i), this);
            g.drawRect((int) (xs + st * (xd - xs) * i), (int) (ys + st * (yd - ys) * i),
                    (int) (ws + st * (wd - ws) * i), (int) (hs + st * (hd - hs) * i));
            try {
                Thread.sleep(1);
            } catch (Exception ex) {
            }



        }
        // getGraphics created this context, so it is released here.
        g.dispose();
    }

    private void UIcgrMouseMoved(MouseEvent evt) {
        Insets in = UIcgr.getInsets();
        // Unlike the click handler, this subtracts the panel insets.
        int x = (int) (((float) MEMMASK + 1) * ((float) evt.getX() / (UIcgr.getWidth() - 30 - in.left - in.right)));
        int y = (int) (((float) MEMMASK + 1) * ((float) evt.getY() / (UIcgr.getHeight() - in.top - in.bottom)));

        // Positions over the colour strip give coordinates past MEMMASK and are ignored.
        if (x > this.MEMMASK || y > this.MEMMASK) {
            return;
        }


        {
            String actual = "";
            // Read before the loop, because the loop shifts x and y to zero.
            String cnt = String.valueOf(count[(x & this.MEMMASK) << this.MEM | y & this.MEMMASK]);
            // Each pass turns the low bits of x and y into a letter and puts it in front, so bit 0
            // is the last letter. With MEM 2, x 2 and y 1 give layout[1] then layout[2].
            for (int j = 0; j < MEM; j++) {
                if ((x & 1) == 1 && (y & 1) == 0) {
                    actual = seq.layout.charAt(1) + actual;
                }
                if ((x & 1) == 0 && (y & 1) == 1) {
                    actual = seq.layout.charAt(2) + actual;
                }
                if ((x & 1) == 0 && (y & 1) == 0) {
                    actual = seq.layout.charAt(0) + actual;
                }
                if ((x & 1) == 1 && (y & 1) == 1) {
                    actual = seq.layout.charAt(3) + actual;
                }
                x >>= 1;
                y >>= 1;
            }
            // Kept so a left click knows which quadrant letter to add to the prefix.
            this.suffixText = actual;
            UIinfo.setText("Frequency of " + actual + " is " + cnt + ". Zoom prefix:" + prefixText);
        }
    }

    private void UIsaveImageActionPerformed(ActionEvent evt) {
        FileDialog fdlg = new FileDialog(this, "Save imato to *.png file", FileDialog.SAVE);
        fdlg.setFile("*.png");

        fdlg.setModal(true);
        fdlg.setVisible(true);

        // A null file means the dialog was cancelled.
        if (fdlg.getFile() == null) {
            return;
        }


        // Only image_off is written, at one pixel per cell, without the strip or labels.
        String filename = fdlg.getDirectory() + fdlg.getFile();
        System.out.print(filename);
        File f = new File(filename);

        try {
            javax.imageio.ImageIO.write(image_off, "png", f);
        } catch (IOException er) {
            javax.swing.JOptionPane.showMessageDialog(this, "Cannot save " + filename, "Save image", javax.swing.JOptionPane.ERROR_MESSAGE);
        }

    }

    private void formWindowGainedFocus(WindowEvent evt) {
        if (MainCtrl != null) {
            MainCtrl.updateCgr(this);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new CGRWindow().setVisible(true);
            }
        });

    }

    public void assignSequence(DNASequence seq) {
        this.seq = seq;
        this.startIfs = 0;
        // Starts on the first tenth, e.g. 10,000 bases give range 0..1000; fewer than 10 bases
        // give length 0.
        this.lengthIfs = seq.length / 10;

        recalculateIfs();
    }

    /**
     * Replaces count and image_off, so old counts are lost; depth 8 gives 65536 counts and 256x256
     * pixels.
     */
    public void setMem(int depth) {
        this.MEM = depth;
        this.count = new int[(int) Math.pow(4, MEM)];

        this.MEMMASK = (int) Math.pow(2, MEM) - 1;

        image_off = new BufferedImage(MEMMASK + 1, MEMMASK + 1, BufferedImage.TYPE_INT_RGB);

        recalculateIfs();
    }

    /**
     * Counts each word in the selected range and returns the largest count, or 1 when no sequence
     * is set.
     */
    public float recalculateIfs() {
        if (this.seq == null) {
            return 1;
        }

        for (int i = 0; i < this.count.length; i++) {
            count[i] = 0;
        }

        boolean have = true;

        int ytmp = 0;
        int xtmp = 0;
        int y = 0;
        int x = 0;

        int endcycle = startIfs + lengthIfs;
        // The cap also makes room for the prefix letters that follow the word.
        if (endcycle > seq.length - MEM - 1 - prefixText.length()) {  // step i reads bases i+2 .. i+MEM+1 and the prefix after them
            endcycle = seq.length - MEM - 1 - prefixText.length();
        }

        // floorDiv rounds down to a multiple of 32 at least 30 steps before startIfs: 0 gives -32,
        // 100 gives 64. So by step startIfs, bits 0..30 of both registers hold data.
        for (int i = Math.floorDiv(startIfs - 30, 32) * 32; i < endcycle; i++) {  // starts early enough to fill the register before startIfs

            // A new 32-bit word is loaded at each multiple of 32, and the +1 offset makes i = -32
            // read entry 0. Past the last full word nothing is loaded, and the drained xtmp feeds
            // zeros.
            if ((i % 32 == 0) && (i + 32 <= this.seq.length)) {
                xtmp = this.seq.x_data[1 + i / 32];
                ytmp = this.seq.y_data[1 + i / 32];
            }

            // Each new bit enters at bit 31 and the shift leaves it at bit 30, so bit k holds the
            // bit read 30-k steps earlier and bit 31 stays 0.
            x |= (xtmp & 1) << 31;
            y |= (ytmp & 1) << 31;

            xtmp >>>= 1;
            ytmp >>>= 1;

            x >>>= 1;
            y >>>= 1;
            if (this.displayList != null) {
                have = false;
                for (int k = 0; k < displayList.size(); k += 2) {
                    if ((i > (Integer) displayList.get(k)) && (i < (Integer) displayList.get(k + 1))) {
                        have = true;
                        break;
                    }
                }
            }

            // The bits just above the MEM word bits must match the prefix, so only words preceded
            // by the prefix are counted.
            if (i >= startIfs && have && ((this.prefixMask & (x >> this.MEM)) == this.x_prefix) && ((this.prefixMask & (y >> this.MEM)) == this.y_prefix)) {
                // & binds tighter than |, so this is ((x & MEMMASK) << MEM) | (y & MEMMASK).
                count[(x & this.MEMMASK) << this.MEM | y & this.MEMMASK]++;
            }
        }

        this.maximumIfs = 0;
        for (x = 0; x < this.MEMMASK + 1; x++) {
            for (y = 0; y < this.MEMMASK + 1; y++) {
                if (this.maximumIfs < count[(x & this.MEMMASK) << this.MEM | y & this.MEMMASK]) {
                    this.maximumIfs = count[(x & this.MEMMASK) << this.MEM | y & this.MEMMASK];
                }
            }
        }
        UIcgr.repaint();
        return this.maximumIfs;
    }

    /**
     * Piecewise-linear colour scale on 1-x: input 0 gives dark blue (b 0.5), 0.5 gives (0.5, 1,
     * 0.5) and 1 gives dark red (r 0.5).
     */
    protected Color getColor(float x) {
        float r = 0, g = 0, b = 0;

        x = 1 - x;

        if ((x >= 0.375f) && (x < 0.625f)) {
            b = 4 * x - 1.5f;
        }
        if ((x >= 0.625f) && (x < 0.875f)) {
            b = 1.0f;
        }
        if (x >= 0.875f) {
            b = -4 * x + 4.5f;
        }

        if ((x >= 0.125f) && (x < 0.375f)) {
            g = 4 * x - 0.5f;
        }
        if ((x >= 0.375f) && (x < 0.625f)) {
            g = 1.0f;
        }
        if ((x >= 0.625f) && (x < 0.875f)) {
            g = -4 * x + 3.5f;
        }

        if (x < 0.125f) {
            r = 4 * x + 0.5f;
        }
        if ((x >= 0.125f) && (x < 0.375f)) {
            r = 1.0f;
        }
        if ((x >= 0.375f) && (x < 0.625f)) {
            r = -4 * x + 2.5f;
        }

        return new Color(r, g, b);
    }

    /**
     * Only shading changes, so the counts are not recomputed.
     */
    public void setColorInvert(Boolean b) {
        this.invert = b;
        this.repaint();
    }

    public void setAutoAdjust(Boolean b) {
        this.autoadjust = b;
        this.repaint();
    }

    /**
     * Shades every cell into image_off, draws it scaled into the panel minus a 30-pixel strip,
     * then fills the strip with a colour bar whose width follows the histogram, adds value labels
     * and corner letters, and updates the title.
     */
    public void redrawCGR(Graphics g) {
        int hist[] = new int[500 + 1];

        for (int x = 0; x < this.MEMMASK + 1; x++) {
            for (int y = 0; y < this.MEMMASK + 1; y++) {
                if (count != null) {
                    double c1 = count[(x & this.MEMMASK) << this.MEM | y & this.MEMMASK];
                    // With log shading and a maximum of 999, redIfs becomes 3, so a count of 9
                    // (log 1) lands in bucket 500*1/3 = 166.
                    if (this.linScale == 0) {
                        c1 = Math.log10(c1 + 1);
                        if (this.autoadjust) {
                            redIfs = (float) Math.log10(this.maximumIfs + 1);
                        }
                    } else {
                        if (this.autoadjust) {
                            redIfs = this.maximumIfs;
                        }
                    }

                    // All-zero counts with autoadjust give log10(1) = 0 = blueIfs; setting redIfs
                    // to 1 keeps the divisor from being zero.
                    if (redIfs == blueIfs) {
                        redIfs = 1;
                    }

                    int c = (int) (500 * ((c1 - blueIfs) / (redIfs - blueIfs)));
                    if (c > 500) {
                        c = 500;
                    }
                    if (c < 0) {
                        c = 0;
                    }

                    // The histogram is taken before inversion, so it follows values, not colours.
                    hist[c]++;
                    if (invert) {
                        c = 500 - c;
                    }

                    image_off.setRGB(x, y, color[c]);
                }
            }
        }


        Dimension d = UIcgr.getSize();

        g.drawImage(image_off, 0, 0, d.width - 30, d.height, this);


        int c;
        double max;
        int lastc = -1;

        // lastc becomes the largest bucket size, and each empty bucket takes the previous bucket's
        // size.
        for (int j = 0; j <= 500; j++) {
            if (hist[j] > lastc) {
                lastc = hist[j];
            }
            if ((j > 0) && (hist[j] == 0)) {
                hist[j] = hist[j - 1];
            }
        }

        for (int y = 0; y < d.height; y++) {
            max = redIfs;
            // Equals 500*(f*redIfs - blueIfs)/(redIfs - blueIfs) for row fraction f from the
            // bottom, so the top row reaches redIfs and bucket 500.
            c = (int) (500 * (((float) (d.height - y) / d.height) - (float) (blueIfs / max)) / ((redIfs - blueIfs) / max));

            if (c > 500) {
                c = 500;
            }
            if (c < 0) {
                c = 0;
            }

            // Gray covers xi pixels at the right, leaving 30-xi = 5 + 25*hist/lastc pixels of
            // colour: the fullest bucket shows all 30.
            int xi = (25 - (int) (25 * ((float) hist[c] / (float) lastc)));

            if (invert) {
                c = 500 - c;
            }
            g.setColor(new Color(color[c]));


            g.drawRect(d.width - 30, y, 30, 1);
            g.setColor(Color.LIGHT_GRAY);
            g.drawLine(d.width - xi, y, d.width, y);
        }

        g.setColor(Color.WHITE);

        // Label step is a power of ten near redIfs/10: redIfs 3 gives step 1, 1000 gives 100, 0.5
        // gives 0.1.
        double rad = Math.round(0.23 + Math.log10(redIfs));
        double step = Math.pow(10, rad - 1);

        FontMetrics fm = g.getFontMetrics();


        // log10(0) is negative infinity, which makes step 0, so the redIfs check keeps the loop
        // from running.
        for (double y = 0; redIfs != 0 && y <= redIfs; y += step) {
            String txt;
            if (y != Math.round(y)) {
                txt = String.format("%2.1f", y);
            } else {
                txt = String.format("%d", Math.round(y));
            }

            Rectangle2D rct = fm.getStringBounds(txt, g);
            
            g.drawString(txt, d.width - 15 - (int) (rct.getWidth()/2), ((int) (d.height - y * (d.height - 10) / redIfs)));
        }

        Font f = new Font("Verdana", Font.BOLD, 20);

        g.setFont(f);

        g.drawString(seq.layout.substring(0, 1).toLowerCase(), 0, 20);
        g.drawString(seq.layout.substring(1, 2).toLowerCase(), d.width - 50, 20);
        g.drawString(seq.layout.substring(2, 3).toLowerCase(), 0, d.height);
        g.drawString(seq.layout.substring(3, 4).toLowerCase(), d.width - 50, d.height);

        updateTitle();

    }

    /**
     * Each letter shifts one bit into all three values, first letter highest. A prefix of
     * layout[3] then layout[1] gives mask 3, x_prefix 3 and y_prefix 2; any letter not matching
     * layout[1..3] counts as layout[0].
     */
    public void setPrefix(String prefix) {
        this.prefixText = prefix;
        this.prefixMask = 0;
        y_prefix = 0;
        x_prefix = 0;


        for (int i = 0; i < prefix.length(); i++) {
            this.prefixMask <<= 1;
            this.prefixMask |= 1;

            x_prefix <<= 1;
            y_prefix <<= 1;

            if (prefix.charAt(i) == seq.layout.charAt(2)) {
                y_prefix |= 1;
            } else if (prefix.charAt(i) == seq.layout.charAt(3)) {
                x_prefix |= 1;
                y_prefix |= 1;
            } else if (prefix.charAt(i) == seq.layout.charAt(1)) {
                x_prefix |= 1;
            }

        }

        this.recalculateIfs();
    }

    private JPanel UIcgr;
    private JLabel UIinfo;
    private JButton UIsaveImage;

}
