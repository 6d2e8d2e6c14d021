/*
 * Provides a Swing panel for a colour gradient attribute. Five colour buttons set the stops of a
 * linear gradient at 0, 25, 50, 75 and 100 percent, a checkbox and a button choose a separate zero
 * colour, and a ColorCanvas paints the gradient with value labels. Button backgrounds are the only
 * store of the colours; getColors and setColors translate between them and an array by turning
 * each segment fraction into an action command such as "25". All colour buttons share one action
 * that finds its button by action command, opens a chooser and repaints the canvas.
 * loadAttributeOptions and writeAttributeOptions copy between the widgets and the ColorAttribute
 * options.
 */
package torriLio.gui.assignmentGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;

import torriLio.Settings;
import torriLio.Settings.typeCategory;
import torriLio.abstractDataClasses.AbstractAttribute;
import torriLio.abstractDataClasses.AbstractEditAttribute;
import torriLio.assignment.ColorAttribute;

public class EditColorGradientAttribute extends AbstractEditAttribute {

	private AbstractAction abstractActionColor;
	private JButton jButtonZero;
	private typeCategory sourceType;
	private JPanel jPanelButtons;
	private JButton jButton100;
	private JButton jButton75;
	private JButton jButton50;
	private JButton jButton25;
	private JButton jButton0;
	private AbstractAction abstractActionZero;
	private JCheckBox jcbZero;
  private ColorCanvas jPanelGradient;
	
  /**
   * Value at the right-hand end of the gradient labels; each label is round(f*maxColor), so 1024
   * gives 0, 256, 512, 768 and 1024.
   */
  private int maxColor = 1024;
	/**
	 * Gradient stop positions given to LinearGradientPaint, which needs strictly increasing values
	 * from 0 to 1 and one colour for each. Multiplied by 100, they are the button action commands.
	 */
	private final float[] segments = new float[] {0.0f, 0.25f, 0.5f, 0.75f, 1.0f};
  /**
   * Default stop colours, one for each segment in order.
   */
  private final Color[] initColors = new Color[] { Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA };
  
	public static Object getGUIBuilderInstance() {
		return new EditColorGradientAttribute(Boolean.FALSE);
	}

	// Builds no components; used for the GUI builder instance.
	public EditColorGradientAttribute(Boolean initGUI) {

	}

	/**
	 * Auto-generated main method to display this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new EditColorGradientAttribute());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public EditColorGradientAttribute() {
		initGUI();
		setButtonColor("zero", Color.BLACK);
    setColors(initColors);
	}

	public EditColorGradientAttribute(typeCategory sourceType) {
		this.sourceType = sourceType;
		initGUI();
		// Runs before the default colours are applied. The values written here therefore carry the
		// buttons' creation colour, black, for every stop and for zero, with setZero false and
		// maxColor 1024.
		writeAttributeOptions();
		setButtonColor("zero", Color.BLACK);
    setColors(initColors);
	}

	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(this);
			this.setLayout(thisLayout);
			// Vertical stack: the checkbox and zero button share one row, the stop buttons sit 19
			// px below, then comes the 80 px canvas.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup().addContainerGap(29, 29)
					.addGroup(thisLayout.createParallelGroup()
							.addComponent(getJcbZero(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 23,
									GroupLayout.PREFERRED_SIZE)
							.addComponent(getJButtonZero(), Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 23,
									GroupLayout.PREFERRED_SIZE))
					.addGap(19)
					.addComponent(getJPanelButtons(), GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        	.addComponent(getJPanelGradient(), GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
          .addContainerGap(83, 83));
			// The stop buttons and canvas share the full width, shrinking to 0 or growing without
			// limit, while the zero row keeps fixed widths.
			thisLayout.setHorizontalGroup(thisLayout
					.createParallelGroup()
					.addGroup(thisLayout.createParallelGroup()
							.addComponent(getJPanelButtons(), Alignment.LEADING, 0, 217, Short.MAX_VALUE)
							.addComponent(getJPanelGradient(), Alignment.LEADING, 0, 217, Short.MAX_VALUE))
					.addGroup(thisLayout.createSequentialGroup().addGap(12)
							.addComponent(getJcbZero(), GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(getJButtonZero(), GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
							.addContainerGap(92, 92)));
			this.setPreferredSize(new java.awt.Dimension(217, 263));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public AbstractAttribute getAttribute() {
		if (this.attribute == null) this.attribute = new ColorAttribute();
		return attribute;
	}

	@Override
	public typeCategory getAttributeType() {
		return typeCategory.COLOR;
	}

	@Override
	public void loadAttributeOptions() {
		ColorAttribute.AttributeOptions options = ((ColorAttribute) getAttribute()).getOptions();
		sourceType = options.sourceType;
		getJcbZero().setSelected(options.setZero);
		setButtonColor("zero", options.zeroColor);
		maxColor = options.maxColor;
    // Widgets are updated from the options; the canvas shows the new maxColor and stops on its
    // next paint.
    setColors(options.colorSet);
    
	}

	@Override
	public void writeAttributeOptions() {
		ColorAttribute.AttributeOptions options = ((ColorAttribute) getAttribute()).getOptions();
		options.sourceType = this.sourceType;
		options.setZero = getJcbZero().isSelected();
		options.zeroColor = getButtonColor("zero");
		options.maxColor = maxColor;
    // getColors reads the five button backgrounds, so the stored array always has one entry per
    // segment.
    options.colorSet = getColors();
    
	}

	private JButton getJButtonZero() {
		if (jButtonZero == null) {
			jButtonZero = new JButton();
			jButtonZero.setAction(getAbstractActionColor());
			jButtonZero.setForeground(new java.awt.Color(0, 0, 0));
			jButtonZero.setBackground(new java.awt.Color(0, 0, 0));
			jButtonZero.setBorderPainted(false);
			// Set after setAction, because setAction takes the action command from the action,
			// which has none, and would clear it.
			jButtonZero.setActionCommand("zero");
		}
		return jButtonZero;
	}

	// Maps an action command ("zero" or a segment percentage) to its button.
	private JButton getButton(String actionCommand) {
		if (actionCommand == null || actionCommand.equals("")) {
			return null;
		} else {
			if (actionCommand.equals("zero")) return getJButtonZero();
			// Any other text must parse as an int, or a NumberFormatException is thrown; a number
			// without a case, e.g. "30", falls through to null.
			switch (Integer.parseInt(actionCommand)) {
				case 0: return getJButton0();
				case 25: return getJButton25();
				case 50: return getJButton50();
				case 75: return getJButton75();
				case 100: return getJButton100();
			}
		}
		return null;
	}

	private void setButtonColor(String actionCommand, Color c) {
		// A null colour, as from a cancelled chooser, or an unknown command leaves every button
		// unchanged.
		if (c != null) {
			JButton b = getButton(actionCommand);
			if (b == null) return;
			b.setBackground(c);
			b.setForeground(c);
		}
	}

	private Color getButtonColor(String actionCommand) {
		JButton b = getButton(actionCommand);
		if (b == null) return null;
		return b.getBackground();
	}

	
  private void setColors(Color[] colorSet) {
 		// A shorter array is logged and ignored, leaving all stops as they were; entries past the
 		// fifth are never read.
 		if (colorSet.length < this.segments.length) {
      Settings.log.error("Color array to small: "+colorSet.length);
      return;
    }
   	int i = 0;
		for (float f : segments) {
      // Maps the stop index to its button: 0.25f gives Math.round(25.0f) = 25 and the command
      // "25".
      setButtonColor(Long.toString(Math.round(f*100)), colorSet[i]);
      i++;
		}
  }

  private Color[] getColors() {
    Color[] c = new Color[this.segments.length];
  	int i = 0;
		for (float f : segments) {
      c[i] = getButtonColor(Long.toString(Math.round(f*100)));
      i++;
    }
    return c;
  }

	private AbstractAction getAbstractActionColor() {
		if (abstractActionColor == null) {
			abstractActionColor = new AbstractAction("", null) {
				public void actionPerformed(ActionEvent evt) {
					// The command of the pressed button picks which colour is edited, and the
					// chooser opens with that colour.
					String ac = evt.getActionCommand();
					setButtonColor(ac, JColorChooser.showDialog(EditColorGradientAttribute.this, "Choose Color",
							getButtonColor(ac)));
          // Repaints so the canvas reads the new button colours.
          getJPanelGradient().repaint();
				};
			};
		}
		return abstractActionColor;
	}

  private JPanel getJPanelGradient() {
    if (jPanelGradient == null) {
      jPanelGradient = new ColorCanvas();
    }
    return jPanelGradient;
  }

	private JCheckBox getJcbZero() {
		if (jcbZero == null) {
			jcbZero = new JCheckBox();
			jcbZero.setText("Set Zero:");
			// setAction replaces the text with the action name, which is also "Set Zero:".
			// Toggling runs the action, which repaints so that labels rounding to 0 switch between
			// 0 and 1.
			jcbZero.setAction(getAbstractActionZero());
		}
		return jcbZero;
	}

	private JButton getJButton0() {
		if (jButton0 == null) {
			jButton0 = new JButton();
			jButton0.setAction(getAbstractActionColor());
			jButton0.setBorderPainted(false);
			jButton0.setBackground(new java.awt.Color(0, 0, 0));
			jButton0.setForeground(new java.awt.Color(0, 0, 0));
			jButton0.setActionCommand("0");
			// These bounds are replaced by the GroupLayout of the button panel when it lays the
			// buttons out.
			jButton0.setBounds(0, 0, 39, 23);
			jButton0.setSize(23, 23);
		}
		return jButton0;
	}

	private JButton getJButton25() {
		if (jButton25 == null) {
			jButton25 = new JButton();
			jButton25.setAction(getAbstractActionColor());
			jButton25.setBackground(new java.awt.Color(0, 0, 0));
			jButton25.setForeground(new java.awt.Color(0, 255, 0));
			jButton25.setBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1, false));
			jButton25.setBorderPainted(false);
			jButton25.setActionCommand("25");
			jButton25.setBounds(44, 0, 39, 23);
			jButton25.setSize(23, 23);
		}
		return jButton25;
	}

	private JButton getJButton50() {
		if (jButton50 == null) {
			jButton50 = new JButton();
			jButton50.setAction(getAbstractActionColor());
			jButton50.setBorderPainted(false);
			jButton50.setBackground(new java.awt.Color(0, 0, 0));
			jButton50.setForeground(new java.awt.Color(0, 0, 0));
			jButton50.setActionCommand("50");
			jButton50.setBounds(88, 0, 39, 23);
			jButton50.setSize(23, 23);
		}
		return jButton50;
	}

	private JButton getJButton75() {
		if (jButton75 == null) {
			jButton75 = new JButton();
			jButton75.setAction(getAbstractActionColor());
			jButton75.setBorderPainted(false);
			jButton75.setBackground(new java.awt.Color(0, 0, 0));
			jButton75.setForeground(new java.awt.Color(0, 0, 0));
			jButton75.setActionCommand("75");
			jButton75.setBounds(132, 0, 39, 23);
			jButton75.setSize(23, 23);
		}
		return jButton75;
	}

	private JButton getJButton100() {
		if (jButton100 == null) {
			jButton100 = new JButton();
			jButton100.setAction(getAbstractActionColor());
			jButton100.setBorderPainted(false);
			jButton100.setBackground(new java.awt.Color(0, 0, 0));
			jButton100.setForeground(new java.awt.Color(0, 0, 0));
			jButton100.setActionCommand("100");
			jButton100.setBounds(176, 0, 39, 23);
			jButton100.setSize(23, 23);
		}
		return jButton100;
	}

	private AbstractAction getAbstractActionZero() {
		if (abstractActionZero == null) {
			abstractActionZero = new AbstractAction("Set Zero:", null) {
				public void actionPerformed(ActionEvent evt) {
          getJPanelGradient().repaint();
				};
			};
		}
		return abstractActionZero;
	}

	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			GroupLayout jPanelButtonsLayout = new GroupLayout(jPanelButtons);
			jPanelButtons.setLayout(jPanelButtonsLayout);
			// Gaps of 33 px, up to 32 px and up to 31 px separate the buttons; only the gap before
			// the 75 button can grow with the panel.
			jPanelButtonsLayout.setHorizontalGroup(jPanelButtonsLayout
					.createSequentialGroup()
					.addComponent(getJButton0(), GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addGap(33)
					.addComponent(getJButton25(), GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addGap(0, 32, GroupLayout.PREFERRED_SIZE)
					.addComponent(getJButton50(), GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 0, Short.MAX_VALUE)
					.addComponent(getJButton75(), GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
					.addGap(0, 31, GroupLayout.PREFERRED_SIZE)
					.addComponent(getJButton100(), GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE));
			jPanelButtonsLayout.setVerticalGroup(jPanelButtonsLayout.createParallelGroup(Alignment.BASELINE)
          .addComponent(getJButton0(), Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
          .addComponent(getJButton25(), Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
          .addComponent(getJButton50(), Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
          .addComponent(getJButton75(), Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
          .addComponent(getJButton100(), Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE));
		}
		return jPanelButtons;
	}

	// Paints the colour gradient with a tick and value label at each segment.
	class ColorCanvas extends JPanel {
						
		@Override
		public void paint(Graphics g) {
			// Horizontal margin on each side of the gradient.
			final int hGap = 11;
			final int vLine = 2;
			Graphics2D g2d = (Graphics2D) g;
			// super.paint first draws the panel's background, border and children, and the
			// gradient is then drawn over them.
			super.paint(g2d);
      int fs = g2d.getFont().getSize();
			// Room above the gradient for one line of label text plus the tick overhang; e.g. a
			// 12-point font gives vGap 14.
			int vGap = vLine+fs;

			// Same component as this canvas, so d is its own size.
			Dimension d = getJPanelGradient().getSize();
			int gWidth = d.width-2*hGap;
			// Gradient rectangle: e.g. a 217 px wide canvas gives a 195 px wide bar from x 11 to
			// 206.
			int gHeight = d.height-vGap;

			// Stops are read from the buttons on every paint, so colour changes show after a
			// repaint.
			LinearGradientPaint gradient = new LinearGradientPaint(hGap, vGap, hGap+gWidth, vGap, segments, getColors());
			g2d.setPaint(gradient);
			g2d.fillRect(hGap, vGap, gWidth, gHeight);
      g2d.setPaint(Color.BLACK);
      for(float f: segments) {
        // Tick position: at f 0.5 with gWidth 195, xPos = 11 + 97 = 108.
        int xPos = hGap + (int)(gWidth*f);
        String vText = Long.toString(Math.round(f*maxColor));
        // With the zero box ticked, any label that rounds to 0 is shown as 1.
        if (getJcbZero().isSelected() && vText.equals("0")) vText= "1";
        // Shifts the label left by roughly a quarter of its width per character. With font size
        // 12, "512" moves 3*16/4 = 12 px to x 96, and its baseline sits at vGap-4, 10 px from the
        // top.
        g2d.drawString(vText, xPos-vText.length()*(fs+4)/4, vGap-vLine-2);
				// Each tick runs from 2 px above the gradient's top edge to 4 px inside it.
				g2d.drawLine(xPos, vGap-vLine, xPos, vGap+2*vLine);
      }
		} 
	}
}
