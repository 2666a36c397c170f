/*
 * Draws two position bars in a DNA slider's tick area, scaling sequence positions to the tick
 * width.
 */
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JSlider;
import javax.swing.plaf.metal.MetalSliderUI;

public class JDNASliderUI extends MetalSliderUI{
	JDNASlider s;
	public int Fstart,Flen;
	public JDNASliderUI(JSlider input){
		s = (JDNASlider)input;
		}
	
	@Override
	public void calculateTrackRect() {
        super.calculateTrackRect();
        }

	@Override
	public void paintTicks(Graphics g) {
        super.paintTicks(g);
        
        //Sanity checks
        if(this.s == null) return;
        if(this.s.ctrl == null) return;
        if(this.s.ctrl.cgr == null) return;

        // The upper half marks the span Fstart..Fstart+Flen in the dark shadow color, drawn only
        // when both are nonzero; e.g. Fstart 500 of a 1000-base sequence on a 200-pixel track
        // starts 100 pixels in.
        if (Fstart != 0 && Flen != 0){
            int x1 = (int)(((float)Fstart/(float)s.ctrl.cgr.seq.length) * (float)tickRect.width);
            int x2 = (int)(((float)Flen/(float)s.ctrl.cgr.seq.length) * (float)tickRect.width);
            //Do not write outside the track rect....
            if( (x1 + x2) > (tickRect.x + tickRect.width) ) x2 = (tickRect.x+tickRect.width) - x1;
            g.setColor(darkShadowColor);
            g.fillRect(tickRect.x+x1, tickRect.y, x2+1, tickRect.height/2);
        	}

        // The lower half always shows the red span taken from the controller's startIfs and
        // lengthIfs.
        int x1 = (int)(((float)s.ctrl.cgr.startIfs/(float)s.ctrl.cgr.seq.length) * (float)tickRect.width);
        int x2 = (int)(((float)s.ctrl.cgr.lengthIfs/(float)s.ctrl.cgr.seq.length) * (float)tickRect.width);
        //Do not write outside the track rect....
        if( (x1 + x2) > (tickRect.x + tickRect.width) ) x2 = (tickRect.x+tickRect.width) - x1;
        g.setColor(Color.RED);
        g.fillRect(tickRect.x+x1, tickRect.y+(tickRect.height/2), x2+1, tickRect.height/2);

        }
	}
