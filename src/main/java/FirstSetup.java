/*
 * Shows a dialog where the user picks one of three four-letter base orders from a combo box and
 * sees the letters laid out in a 2x2 preview grid. Picking an entry relabels the grid, and
 * Continue stores the choice in answer and hides the dialog. The constructor itself shows the
 * dialog, so when it is modal the constructor returns only after the dialog is hidden or closed,
 * and the caller reads answer then.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FirstSetup extends JDialog implements ActionListener{
	private JButton UIcontinue;
	private JPanel jPanel1;
	private JLabel l1;
	private JLabel l2;
	private JLabel l3;
	private JLabel l4;
	private JComboBox let;
	/**
	 * Stays null when the window is closed without pressing Continue.
	 */
	public String answer;

	public FirstSetup(JFrame frame, boolean modal) {
		super(frame, modal);
		initComponents();
		setLocationRelativeTo(frame);
		setTitle("Visualisation layout");
		// For a modal dialog this call blocks until Continue hides it or the window closes.
		setVisible(true);
		}
	
	private void initComponents() {
		let = new JComboBox();
		jPanel1 = new JPanel();
		l2 = new JLabel();
		l3 = new JLabel();
		l4 = new JLabel();
		l1 = new JLabel();
		UIcontinue = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Each string gives the letters for the top-left, top-right, bottom-left and bottom-right
		// cells, in that order.
		let.setModel(new DefaultComboBoxModel(new String[] {"ACGT", "GCAT","ATGC" }));
		let.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {letActionPerformed(evt);}
			});

		jPanel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

		l2.setHorizontalAlignment(SwingConstants.CENTER);
		l2.setText("C");

		l3.setHorizontalAlignment(SwingConstants.CENTER);
		l3.setText("G");

		l4.setHorizontalAlignment(SwingConstants.CENTER);
		l4.setText("T");

		l1.setHorizontalAlignment(SwingConstants.CENTER);
		// The starting labels match the first combo entry, ACGT.
		l1.setText("A");

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// l1 and l3 form the left column and l2 and l4 the right, with a 54-pixel gap between
		// them.
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
						.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
								.add(l3, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
								.add(l1, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE))
								.add(54, 54, 54)
								.add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
										.add(l2, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, l4, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE))));
		// l1 and l2 make the top row and l4 and l3 the bottom, so l1 to l4 read top-left,
		// top-right, bottom-left, bottom-right.
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(jPanel1Layout.createSequentialGroup()
						.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
								.add(l1, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE)
								.add(l2, GroupLayout.PREFERRED_SIZE, 29, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED, 45, Short.MAX_VALUE)
								.add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
										.add(l4, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
										.add(l3, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))));

		UIcontinue.setText("Continue");
		UIcontinue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {UIcontinueActionPerformed(evt);}
			});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The combo box and preview panel sit side by side, with Continue below them at the right.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(layout.createSequentialGroup()
										.add(let, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED, 56, Short.MAX_VALUE)
										.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.add(GroupLayout.TRAILING, UIcontinue))
										.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(let, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
								.add(UIcontinue, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
				);
		pack();
		}
	
	private void UIcontinueActionPerformed(ActionEvent evt) {
		System.err.println("User chose yes.");
		answer = (String)let.getSelectedItem();
		// Hiding rather than disposing lets a modal constructor return while the chosen value
		// stays readable.
		setVisible(false);
		}
	
	private void letActionPerformed(ActionEvent evt) {
		int i = let.getSelectedIndex();
		// An index of -1 means nothing is selected, so the labels are left as they are.
		if (i >= 0){
			String val = (String)let.getSelectedItem();
			// Character k of the chosen string goes to label k+1, so 'GCAT' puts G top-left and T
			// bottom-right.
			l1.setText(val.substring(0,1));
			l2.setText(val.substring(1,2));
			l3.setText(val.substring(2,3));
			l4.setText(val.substring(3,4));
			}
		}
	
	public void actionPerformed(ActionEvent e) {
		}
																																	
	}
