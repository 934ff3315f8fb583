package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.computations.ExposureTimeCalculator;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.gui.XTCHelpFrame;
import ch.nortetia.obs.nsts.gui.XTCInputFrame;
import ch.nortetia.obs.nsts.io.LogWriter;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.XTCDataModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.AcquisitionTemplate;
import ch.nortetia.obs.nsts.utils.Tools;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Controller of the exposure time calculator: fills {@link XTCDataModel} from an Observation
 * Bloc, takes the edits of {@link XTCInputFrame} and recomputes the model after each one.
 */
public class XTCController {

	private XTCDataModel model;
	private XTCInputFrame inputFrame;
	private XTCHelpFrame helpFrame;
	// True while the model is changed, so the frame's echo of the new values is ignored
	private boolean updating;

	/**
	 * Class constructor.
	 * 
	 * @param model
	 *            the data model of the calculator
	 */
	public XTCController(XTCDataModel model) {
		this.model = model;
	}

	/**
	 * Fills the model from the Observation Bloc and its templates, computes and shows the XTC frame.
	 */
	public void showXTCFrame(AbstractObservationBloc observationBloc) {
		// The frame is built on the first call only and then reused. The model's listener is set
		// once, with it.
		if (this.inputFrame == null) {
			this.inputFrame = new XTCInputFrame(this, model.getEfficiencySeries(),
					model.getObjectFluxSeries(), model.getSkyFluxSeries(),
					model.getMaxFluxSeries(), model.getSnrSeries());
			model.setModelListener(this.inputFrame);
		}

		// First acquisition and first other template of the bloc
		AbstractTemplate acquisition = null;
		AbstractTemplate observation = null;
		// Going from last to first, each match overwrites the one kept before, which leaves the
		// first of each kind. With children Acq, ObsA, ObsB, observation ends as ObsA.
		for (int i = observationBloc.getChildCount() - 1; i >= 0; i--) {
			AbstractTemplate template = (AbstractTemplate) observationBloc.getChildAt(i);
			if (template instanceof AcquisitionTemplate) {
				acquisition = template;
			} else {
				observation = template;
			}
		}

		// While true, the frame's echo of the new values goes through apply and is ignored.
		// finally clears it even if a step throws.
		this.updating = true;
		try {
			model.setForTheOrder(InstrumentConfiguration.DEFAULT_ORDER);
			model.setObjectId(observationBloc.getKeywordValue(Parameter.TARGETNAME.getKeywordMapping()));
			if (acquisition != null) {
				String spectralType = acquisition.getKeywordValue(Parameter.SPECTRALTYPE.getKeywordMapping());
				String dprType = acquisition.getKeywordValue(Parameter.DPRTYPE.getKeywordMapping());
				if (spectralType == null && dprType != null) {
					// Takes the text after the last comma, so "A,B" gives "B". With no comma,
					// lastIndexOf gives -1 and the whole string is kept.
					spectralType = dprType.substring(dprType.lastIndexOf(',') + 1);
				}
				model.setSpectralType(ExposureTimeCalculator.nearestSpectralType(spectralType));
				// The model's magnitude is kept when the keyword is missing or not a number.
				model.setObjectMagnitude(number(acquisition, Parameter.MAGNITUDE, model.getObjectMagnitude()));
				model.setAirmass(Tools.truncateDouble(acquisition.getAirmass(), 2));
				// Only "hr", in any case, sets HR mode. A missing keyword gives false.
				model.setHrMode("hr".equalsIgnoreCase(acquisition.getKeywordValue(Parameter.INSFIBER
						.getKeywordMapping())));
			}
			double texp = -1;
			if (observation != null) {
				String readMode = observation.getKeywordValue(Parameter.DETREADMODE.getKeywordMapping());
				if (readMode != null) {
					// The frame names the bloc's read speed (Low, High) with its rate
					model.setCcdReadMode(readMode.toLowerCase().startsWith("high") ? "High, 500kHz" : "Low, 50kHz");
				}
				// A desired SNR of zero or less keeps the model's SNR.
				if (observation.getDesiredSnr() > 0) {
					model.setSnr(observation.getDesiredSnr());
				}
				// -1 marks a missing or unparsable TEXP.
				texp = number(observation, Parameter.TEXP, -1);
			}
			// SNR from the bloc's TEXP, or TEXP from its SNR when it has none
			if (texp >= 0) {
				model.setExposureTime(texp);
			}
			compute(texp < 0);
		} finally {
			this.updating = false;
		}
		this.inputFrame.setVisible(true);
	}

	/**
	 * Sets a field typed in the frame: 0 ID, 1 spectral type, 2 magnitude, 3 airmass, 4 CCD mode,
	 * 5 exposure, 6 SNR, 7 moon days, 8 seeing. A number that does not parse is refused.
	 */
	public void setValueInModel(int field, String value) {
		// Fields 0, 1 and 4 are text. The 0 passed with them is not used.
		if (field == 0 || field == 1 || field == 4) {
			apply(field, value, 0);
		} else {
			try {
				apply(field, null, Double.parseDouble(value.trim()));
			} catch (NumberFormatException e) {
				LogWriter.getInstance().printWarningLog("\"" + value + "\" is not a valid number.");
			}
		}
	}

	/**
	 * Sets a field from its slider position: airmass x100, exposure time and seeing x10.
	 */
	public void setValueInModel(int field, int position) {
		// Airmass position 153 gives 1.53, exposure or seeing position 125 gives 12.5, other
		// fields take the position as it is.
		apply(field, null, field == 3 ? position / 100.0 : field == 5 || field == 8 ? position / 10.0 : position);
	}

	private void apply(int field, String text, double value) {
		// A change made while the model is updating is ignored, which stops the echo loop.
		if (this.updating) {
			return;
		}
		this.updating = true;
		try {
			switch (field) {
			case 0: model.setObjectId(text); break;
			case 1: model.setSpectralType(text); break;
			case 2: model.setObjectMagnitude(value); break;
			case 3: model.setAirmass(value); break;
			case 4: model.setCcdReadMode(text); break;
			case 5: model.setExposureTime(value); break;
			case 6: model.setSnr(value); break;
			// The cast drops the fraction: 7.9 days gives 7.
			case 7: model.setDaysFromNewMoon((int) value); break;
			default: model.setSeeing(value);
			}
			// An SNR edit computes the exposure time. Every other edit computes the SNR from the
			// exposure time.
			compute(field == 6);
		} finally {
			this.updating = false;
		}
	}

	/**
	 * Computes the orders' data, and the exposure time from the SNR (fromSnr) or the SNR at the
	 * centre of the model's order from the exposure time.
	 */
	private void compute(boolean fromSnr) {
		double[][] data = computeData();
		// The row whose order (column 0) is nearest the model's order. On a tie the earlier row is
		// kept. data must have at least one row.
		double[] row = data[0];
		for (double[] order : data) {
			if (Math.abs(order[0] - model.getForTheOrder()) < Math.abs(row[0] - model.getForTheOrder())) {
				row = order;
			}
		}
		if (fromSnr) {
			model.setExposureTime(Tools.truncateDouble(ExposureTimeCalculator.computeTexp(
					model.getForTheOrder(), row[8], model.getSpectralType(), model.getAirmass(),
					model.getObjectMagnitude(), model.getDaysFromNewMoon(), model.getCcdReadMode(),
					model.getSnr(), model.getSeeing(), model.getHrMode()), 2));
			// Computed again with the new exposure time, so the table matches it.
			data = computeData();
		} else {
			model.setSnr(Tools.truncateDouble(row[13], 2));
		}
		model.setComputedData(data);
		model.setRvPrecision(Tools.truncateDouble(ExposureTimeCalculator.computeRvPrecision(data), 3));
	}

	private double[][] computeData() {
		return ExposureTimeCalculator.computeData(model.getSpectralType(), model.getAirmass(),
				model.getObjectMagnitude(), model.getDaysFromNewMoon(), model.getCcdReadMode(),
				model.getExposureTime(), model.getSeeing(), model.getHrMode());
	}

	private static double number(AbstractTemplate template, Parameter parameter, double value) {
		try {
			return Double.parseDouble(template.getKeywordValue(parameter.getKeywordMapping()));
		} catch (NumberFormatException | NullPointerException e) {
			return value;
		}
	}

	/**
	 * Shows a table of the model with the chosen column groups (the order number always).
	 */
	public void showTable(boolean spectralFormat, boolean efficiency, boolean objectCounts,
			boolean skyCounts, boolean totalCounts, boolean snr) {
		boolean[] shown = { spectralFormat, efficiency, objectCounts, skyCounts, totalCounts, snr };
		JTable table = new JTable(model);
		// Columns 2..19 repeat lambda, Eff, Obj, Sky, Total, SNR at three wavelengths; 1 and
		// 20..23 are spectral format
		for (int column = model.getColumnCount() - 1; column > 0; column--) {
			if (!shown[column == 1 || column > 19 ? 0 : (column - 2) % 6]) {
				table.removeColumn(table.getColumnModel().getColumn(column));
			}
		}
		JFrame frame = new JFrame("XTC Table");
		// Each call opens a new table frame, which is disposed of on close.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.add(new JScrollPane(table));
		frame.setSize(1000, 600);
		frame.setVisible(true);
	}

	/**
	 * Shows the legend of the table's columns.
	 */
	public void showHelpFrame() {
		if (this.helpFrame == null) {
			this.helpFrame = new XTCHelpFrame();
		}
		this.helpFrame.setVisible(true);
	}

	/**
	 * Hides the XTC frame.
	 */
	public void closeXTCInputFrame() {
		this.inputFrame.setVisible(false);
	}
}
