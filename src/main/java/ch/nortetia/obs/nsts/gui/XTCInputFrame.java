/*
 * Builds the calculator window: a left half of five JFreeChart tabs that draw the series passed in
 * by the caller, and a right half of input widgets for object, instrument and sky parameters plus
 * table options. Every user edit goes to the XTCController as setValueInModel with an integer slot
 * index, and the three buttons call the controller's help, table and close methods. When notified
 * through XTCDataModelListener, inputDataChanged writes the model's values back into the fields,
 * combo boxes and sliders. Charts are never redrawn here; they follow the XYSeries objects shared
 * with the caller.
 */
package ch.nortetia.obs.nsts.gui;

import ch.nortetia.obs.nsts.controllers.XTCController;
import ch.nortetia.obs.nsts.listeners.XTCDataModelListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The frame is its own listener for all widgets, so actionPerformed and stateChanged tell widgets
 * apart by comparing the event source with the fields.
 */
public class XTCInputFrame extends JFrame implements ActionListener, ChangeListener, XTCDataModelListener
{
	/**
	 * Fixed window size. The frame is not resizable, so each GridLayout half stays at about 625
	 * pixels wide.
	 */
	private static final int                WIDTH  = 1250;
	private static final int                HEIGHT = 800;
	/**
	 * Receives every edit. It is assigned first in the constructor, before any listener can fire.
	 */
	private              XTCController       controller;
	private              JTextField         objectIdField, magnitudeField, airmassField, exposureTimeField, snrField, daysFromNewMoonField, seeingField;
	/**
	 * Sliders hold integer positions. inputDataChanged maps model values onto them with fixed
	 * factors: airmass x100, exposure time x10, seeing x10, while SNR and days are not scaled.
	 */
	private              JSlider            airmassSlider, exposureTimeSlider, snrSlider, daysFromNewMoonSlider, seeingSlider;
	private              JComboBox          spectralTypeComboxBox, ccdReadModeComboxBox;
	private              JButton            closeButton, showTableButton, showHelpButton;
	/**
	 * These have no listeners; their states are read only when the Show Table button is pressed.
	 */
	private              JCheckBox          spectralFormatCheckBox, efficiencyCheckBox, objectCountsCheckBox, skyCountsCheckBox, maxFluxCheckBox, snrCheckBox;
	/**
	 * Filled by inputDataChanged with the RV precision; it stays empty until the first
	 * notification.
	 */
	private              JLabel             rvPrecisionLabel;
	
	
	/**
	 * The five series are drawn as given, one per chart tab. All widgets are created and wired to
	 * listeners before createRightPanel places them, which it needs because it adds these fields
	 * to its panels.
	 */
	public XTCInputFrame(XTCController controller, XYSeries efficiencySeries, XYSeries objectFluxSeries, XYSeries skyFluxSeries, XYSeries maxFluxSeries, XYSeries snrSeries)
	{
		this.controller = controller;
		
		objectIdField               = new JTextField(10);        objectIdField              .addActionListener(this);
		magnitudeField              = new JTextField( 5);        magnitudeField             .addActionListener(this);
		airmassField                = new JTextField( 5);        airmassField               .addActionListener(this);
		exposureTimeField           = new JTextField( 5);        exposureTimeField          .addActionListener(this);
		snrField                    = new JTextField( 5);        snrField                   .addActionListener(this);
		// Display-only: the field is not editable and gets no action listener, so the day count
		// changes only through its slider.
		daysFromNewMoonField        = new JTextField( 5);        daysFromNewMoonField       .setEditable(false);
		seeingField                 = new JTextField( 5);        seeingField                .addActionListener(this);
		// Under the x100 scaling in inputDataChanged, 100..300 stands for airmass 1.00 to 3.00,
		// with minor ticks every 0.25.
		airmassSlider               = new JSlider(100, 300);     airmassSlider              .setMajorTickSpacing(100);     airmassSlider              .setMinorTickSpacing(25);     airmassSlider              .setPaintTicks(true);     airmassSlider              .addChangeListener(this);
		// Under the x10 scaling, 50..432000 stands for 5 s to 43200 s, with major ticks every 6000
		// s and minor ticks every 600 s.
		exposureTimeSlider          = new JSlider( 50, 432000);  exposureTimeSlider         .setMajorTickSpacing(60000);   exposureTimeSlider         .setMinorTickSpacing(6000);   exposureTimeSlider         .setPaintTicks(true);     exposureTimeSlider         .addChangeListener(this);
		snrSlider                   = new JSlider( 10, 300);     snrSlider                  .setMajorTickSpacing(50);      snrSlider                  .setMinorTickSpacing(10);     snrSlider                  .setPaintTicks(true);     snrSlider                  .addChangeListener(this);
		daysFromNewMoonSlider       = new JSlider(  0,  14);     daysFromNewMoonSlider      .setMajorTickSpacing(1);                                                                   daysFromNewMoonSlider      .setPaintTicks(true);     daysFromNewMoonSlider      .addChangeListener(this);
		// Under the x10 scaling, 1..100 stands for seeing 0.1 to 10.0 arcsec.
		seeingSlider                = new JSlider(  1, 100);     seeingSlider               .setMajorTickSpacing(20);      seeingSlider               .setMinorTickSpacing(1);      seeingSlider               .setPaintTicks(true);     seeingSlider               .addChangeListener(this);
		// The item strings go verbatim to the model, and inputDataChanged selects by equal value.
		// On this non-editable box, a model value not in the list leaves the selection unchanged.
		spectralTypeComboxBox       = new JComboBox(new String[] {"F0", "G0", "K0", "M0"});                                    spectralTypeComboxBox      .addActionListener(this);
		ccdReadModeComboxBox        = new JComboBox(new String[] {"High, 500kHz", "Low, 50kHz"});                              ccdReadModeComboxBox       .addActionListener(this);
		closeButton                 = new JButton("Close");                                                                    closeButton                .addActionListener(this);
		showTableButton             = new JButton("Show Table");                                                               showTableButton            .addActionListener(this);
		showHelpButton              = new JButton("Show Table Legend");                                                        showHelpButton             .addActionListener(this);
		spectralFormatCheckBox      = new JCheckBox("Spectral Format");
		efficiencyCheckBox          = new JCheckBox("Efficiency");
		objectCountsCheckBox        = new JCheckBox("Object C.");
		skyCountsCheckBox           = new JCheckBox("Sky C.");
		maxFluxCheckBox             = new JCheckBox("Total C.");
		snrCheckBox                 = new JCheckBox("SNR");
		rvPrecisionLabel            = new JLabel("");
		
		this.setTitle("Extended Exposure Time Calculator");
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setSize(new Dimension(WIDTH, HEIGHT));
		// Centres the window: on a 1920x1080 screen the location is (960 - 625, 540 - 400) = (335,
		// 140).
		this.setLocation((int)(screenSize.getWidth()/2 - this.getSize().getWidth()/2), (int)(screenSize.getHeight()/2 - this.getSize().getHeight()/2));
		this.setResizable(false);
		// GridLayout fills cells in add order, so the chart panel must be added before the input
		// panel for the charts to sit on the left.
		this.setLayout(new GridLayout(1, 2));
		createLeftPanel (efficiencySeries, objectFluxSeries, skyFluxSeries, maxFluxSeries, snrSeries);
		createRightPanel();
	}
	
	
	/**
	 * Every tab follows the same steps. The series goes into its own collection, a vertical XY
	 * line chart is created, a LineRenderer is swapped in, the default legend is replaced by a
	 * LegendTitle over a CustomLegend, and the ChartPanel is added as a tab. In tab order the
	 * renderers get 0, 1, 1, 1, 2 and the legends get 0 to 4.
	 */
	private void createLeftPanel(XYSeries efficiencySeries, XYSeries objectFluxSeries, XYSeries skyFluxSeries, XYSeries maxFluxSeries, XYSeries snrSeries)
	{
		JTabbedPane graphTabbedPane = new JTabbedPane();
		XYSeriesCollection efficiencyDataset = new XYSeriesCollection();
		efficiencyDataset.addSeries(efficiencySeries);
		// The collection holds the caller's series itself. Points the caller later adds to or
		// clears from it therefore show in the chart without any call on this frame.
		JFreeChart efficiencyChart = ChartFactory.createXYLineChart("Efficiency", "Lambda [\u00c5]", "Total Efficiency [%]", efficiencyDataset, PlotOrientation.VERTICAL, true, true, false);
		efficiencyChart.getXYPlot().setRenderer(new LineRenderer(efficiencyDataset, 0));
		efficiencyChart.removeLegend();
		efficiencyChart.addLegend(new LegendTitle(new CustomLegend(0)));
		ChartPanel efficiencyPanel = new ChartPanel(efficiencyChart);
		graphTabbedPane.addTab("Efficiency", efficiencyPanel);
		
		XYSeriesCollection objectcountsDataset = new XYSeriesCollection();
		objectcountsDataset.addSeries(objectFluxSeries);
		JFreeChart objectcountsChart = ChartFactory.createXYLineChart("Object Counts", "Lambda [\u00c5]", "Object Counts [Photoelectrons]", objectcountsDataset, PlotOrientation.VERTICAL, true, true, false);
		objectcountsChart.getXYPlot().setRenderer(new LineRenderer(objectcountsDataset, 1));
		objectcountsChart.removeLegend();
		objectcountsChart.addLegend(new LegendTitle(new CustomLegend(1)));
		ChartPanel objectcountsPanel = new ChartPanel(objectcountsChart);
		graphTabbedPane.addTab("Object Counts", objectcountsPanel);
		
		XYSeriesCollection skycountsDataset = new XYSeriesCollection();
		skycountsDataset.addSeries(skyFluxSeries);
		JFreeChart skycountsChart = ChartFactory.createXYLineChart("Sky Counts", "Lambda [\u00c5]", "Sky Counts [Photoelectrons]", skycountsDataset, PlotOrientation.VERTICAL, true, true, false);
		skycountsChart.getXYPlot().setRenderer(new LineRenderer(skycountsDataset, 1));
		skycountsChart.removeLegend();
		skycountsChart.addLegend(new LegendTitle(new CustomLegend(2)));
		ChartPanel skycountsPanel = new ChartPanel(skycountsChart);
		graphTabbedPane.addTab("Sky Counts", skycountsPanel);
		
		XYSeriesCollection maxcountsDataset = new XYSeriesCollection();
		maxcountsDataset.addSeries(maxFluxSeries);
		JFreeChart maxFluxChart = ChartFactory.createXYLineChart("Total Counts", "Lambda [\u00c5]", "Total Counts [Photoelectrons]", maxcountsDataset, PlotOrientation.VERTICAL, true, true, false);
		maxFluxChart .getXYPlot().setRenderer(new LineRenderer(maxcountsDataset, 1));
		maxFluxChart.removeLegend();
		maxFluxChart.addLegend(new LegendTitle(new CustomLegend(3)));
		ChartPanel maxFluxPanel = new ChartPanel(maxFluxChart);
		graphTabbedPane.addTab("Total Counts", maxFluxPanel);
		
		XYSeriesCollection snrDataset = new XYSeriesCollection();
		snrDataset.addSeries(snrSeries);
		JFreeChart snrChart = ChartFactory.createXYLineChart("SNR", "Lambda [\u00c5]", "SNR", snrDataset, PlotOrientation.VERTICAL, true, true, false);
		snrChart.getXYPlot().setRenderer(new LineRenderer(snrDataset, 2));
		snrChart.removeLegend();
		snrChart.addLegend(new LegendTitle(new CustomLegend(4)));
		ChartPanel snrPanel = new ChartPanel(snrChart);
		graphTabbedPane.addTab("SNR", snrPanel);
		
		this.add(graphTabbedPane);
	}
	
	
	/**
	 * Stacks four titled MigLayout sections in a 4x1 grid above a centred row that holds Close and
	 * Show Table. Each slider gets a fixed 350 pixel width (min:pref:max), and its text field
	 * comes right after it, so the field shows the exact value beside the slider.
	 */
	private void createRightPanel()
	{
		JPanel rightPanel = new JPanel(new BorderLayout());
		
		JPanel centerPanel = new JPanel(new GridLayout(4, 1));
		
		JPanel objectParametersPanel = new JPanel(new MigLayout());
		objectParametersPanel.setBorder(BorderFactory.createTitledBorder("  Object Parameters  "));
		objectParametersPanel.add(new JLabel("Object ID:"));
		objectParametersPanel.add(objectIdField, "wrap");
		objectParametersPanel.add(new JLabel("Spectral Type:"));
		objectParametersPanel.add(spectralTypeComboxBox, "wrap");
		objectParametersPanel.add(new JLabel("Object Magnitude:"));
		objectParametersPanel.add(magnitudeField, "wrap");
		objectParametersPanel.add(new JLabel("Airmass:"));
		objectParametersPanel.add(airmassSlider, "width 350:350:350");
		objectParametersPanel.add(airmassField);
		
		JPanel instrumentSetupPanel = new JPanel(new MigLayout());
		instrumentSetupPanel.setBorder(BorderFactory.createTitledBorder("  Instrument Setup  "));
		instrumentSetupPanel.add(new JLabel("CCD Read Mode:"));
		instrumentSetupPanel.add(ccdReadModeComboxBox, "wrap");
		instrumentSetupPanel.add(new JLabel("Exposure Time [sec]:"));
		instrumentSetupPanel.add(exposureTimeSlider, "width 350:350:350");
		instrumentSetupPanel.add(exposureTimeField, "wrap");
		instrumentSetupPanel.add(new JLabel("SNR:"));
		instrumentSetupPanel.add(snrSlider, "width 350:350:350");
		instrumentSetupPanel.add(snrField);
		
		JPanel skyConditionsPanel = new JPanel(new MigLayout());
		skyConditionsPanel.setBorder(BorderFactory.createTitledBorder("  Sky conditions  "));
		skyConditionsPanel.add(new JLabel("Days From New Moon:"));
		skyConditionsPanel.add(daysFromNewMoonSlider, "width 350:350:350");
		skyConditionsPanel.add(daysFromNewMoonField, "wrap");
		skyConditionsPanel.add(new JLabel("Seeing [arcsec]:"));
		skyConditionsPanel.add(seeingSlider, "width 350:350:350");
		skyConditionsPanel.add(seeingField);
		
		JPanel resultPanel = new JPanel(new MigLayout());
		resultPanel.setBorder(BorderFactory.createTitledBorder("  Results in tables "));
		resultPanel.add(spectralFormatCheckBox);
		resultPanel.add(efficiencyCheckBox);
		resultPanel.add(objectCountsCheckBox);
		resultPanel.add(skyCountsCheckBox);
		resultPanel.add(maxFluxCheckBox);
		resultPanel.add(snrCheckBox, "wrap");
		// Empty panels on their own rows act as vertical spacers around the legend button.
		resultPanel.add(new JPanel(), "wrap");
		resultPanel.add(showHelpButton, "wrap");
		resultPanel.add(new JPanel(), "wrap");
		// span 2 lets the precision text spread over two cells instead of being squeezed into the
		// first checkbox column's width.
		resultPanel.add(rvPrecisionLabel, "span 2");
		
		centerPanel.add(objectParametersPanel);
		centerPanel.add(instrumentSetupPanel);
		centerPanel.add(skyConditionsPanel);
		centerPanel.add(resultPanel);
		
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		
		southPanel.add(closeButton);
		// Fixed 20 pixel gap between the two buttons.
		southPanel.add(Box.createRigidArea(new Dimension(20, 1)));
		southPanel.add(showTableButton);
		
		rightPanel.add(centerPanel, BorderLayout.CENTER);
		rightPanel.add(southPanel,  BorderLayout.SOUTH);
		
		this.add(rightPanel);
	}
	
	
	/**
	 * Text fields fire only when the user presses Enter in them, and they send their raw text, so
	 * any parsing happens past the controller call. Combo boxes send the selected item string.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		// Fixed slot map: 0 object ID, 1 spectral type, 2 magnitude, 3 airmass, 4 CCD read mode, 5
		// exposure time, 6 SNR, 7 days from new moon, 8 seeing.
		if(source == objectIdField)                        controller.setValueInModel(0, objectIdField.getText());
		else if(source == spectralTypeComboxBox)           controller.setValueInModel(1, (String)spectralTypeComboxBox.getSelectedItem());
		else if(source == magnitudeField)                  controller.setValueInModel(2, magnitudeField.getText());
		else if(source == airmassField)                    controller.setValueInModel(3, airmassField.getText());
		else if(source == ccdReadModeComboxBox)            controller.setValueInModel(4, (String)ccdReadModeComboxBox.getSelectedItem());
		else if(source == exposureTimeField)               controller.setValueInModel(5, exposureTimeField.getText());
		else if(source == snrField)                        controller.setValueInModel(6, snrField.getText());
		else if(source == daysFromNewMoonField)            controller.setValueInModel(7, daysFromNewMoonField.getText());
		else if(source == seeingField)                     controller.setValueInModel(8, seeingField.getText());
		else if(source == showHelpButton)                  controller.showHelpFrame();
		else if(source == showTableButton)                 controller.showTable(spectralFormatCheckBox.isSelected(), efficiencyCheckBox.isSelected(), objectCountsCheckBox.isSelected(), 
				                                                                skyCountsCheckBox.isSelected(),      maxFluxCheckBox.isSelected(),     snrCheckBox.isSelected());
		else if(source == closeButton)                     controller.closeXTCInputFrame();
	}
	
	
	/**
	 * Sliders use the same slot numbers as their text fields but pass the raw integer position.
	 * The controller therefore gets slider units, for example 120 for airmass 1.20. A slider fires
	 * while it is being dragged, so each intermediate position is sent.
	 */
	public void stateChanged(ChangeEvent e)
	{
		Object source = e.getSource();
		
		if(source == airmassSlider)                        controller.setValueInModel(3, airmassSlider.getValue());
		else if(source == exposureTimeSlider)              controller.setValueInModel(5, exposureTimeSlider.getValue());
		else if(source == snrSlider)                       controller.setValueInModel(6, snrSlider.getValue());
		else if(source == daysFromNewMoonSlider)           controller.setValueInModel(7, daysFromNewMoonSlider.getValue());
		else if(source == seeingSlider)                    controller.setValueInModel(8, seeingSlider.getValue());
	}
	
	
	/**
	 * Ignores computed data; the charts here read only the series given to the constructor.
	 */
	public void computedDataChanged(double[][] computedData) {}
	
	/**
	 * Mirrors the model into every widget. A slider setValue that changes the position fires a
	 * ChangeEvent, so stateChanged sends that position back to the controller during this update;
	 * setText on the fields raises no action event.
	 */
	public void inputDataChanged(String objectId, String spectralType, double magnitude, double airmass, String ccdReadMode, 
			                     double exposureTime, double snr, int daysFromNewMoon, double seeing, double rvPrecision)
	{
		objectIdField.setText(objectId);
		spectralTypeComboxBox.setSelectedItem(spectralType);
		// String concatenation uses Java's default double text, so a magnitude of 12 shows as
		// 12.0.
		magnitudeField.setText("" + magnitude);
		airmassField.setText("" + airmass);
		// The cast truncates: 1.257 gives 125, and 1.15 * 100 evaluates to 114.99999999999999,
		// giving 114. Values outside 1.00..3.00 are clamped to the slider's limits.
		airmassSlider.setValue((int)(airmass * 100));
		ccdReadModeComboxBox.setSelectedItem(ccdReadMode);
		exposureTimeField.setText("" + exposureTime);
		// 3600 s becomes 36000. Above 43200 s the slider stays at its maximum, while the field
		// still shows the exact value.
		exposureTimeSlider.setValue((int)(exposureTime * 10));
		snrField.setText("" + snr);
		// SNR is not scaled, and 55.9 truncates to 55.
		snrSlider.setValue((int)snr);
		daysFromNewMoonField.setText("" + daysFromNewMoon);
		daysFromNewMoonSlider.setValue(daysFromNewMoon);
		seeingField.setText("" + seeing);
		// 0.8 arcsec becomes 8. Below 0.1 arcsec the slider sits at its minimum of 1.
		seeingSlider.setValue((int)(seeing * 10));
		// The double is printed with Java's default conversion, with no fixed number of decimals.
		rvPrecisionLabel.setText("Average RV Precision [m/s]: " + rvPrecision);
	}
}
