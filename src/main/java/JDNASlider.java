/*
 * Slider that keeps its MainControl and paints through JDNASliderUI.
 */
import javax.swing.JSlider;

public class JDNASlider extends JSlider{
	
	MainControl ctrl;
	
	public JDNASlider(MainControl par){
		ctrl = par;
		JDNASliderUI myUI = new JDNASliderUI(this);
		setUI(myUI);
		}
	
	}
