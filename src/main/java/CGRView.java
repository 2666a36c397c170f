/*
 * Panel that draws nothing itself: every paint request passes its Graphics to the owning
 * CGRWindow's redrawCGR, so the window's counts decide what appears. The layout only gives a
 * 342x342 starting size that may grow.
 */
import java.awt.Graphics;

/**
 * Class that connects UIcgr JPanel repaint mechanism with CGR drawing function stored
 * in CGRWindow.
 */
public class CGRView extends javax.swing.JPanel {

    CGRWindow parent;
    
    public CGRView(CGRWindow parent) {
        this.parent=parent;
        initComponents();
    }

    private void initComponents() {

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 342, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 342, Short.MAX_VALUE)
        );
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        // parent must be set, since a null one fails on the first paint.
        parent.redrawCGR(g);
    }


}
