package ch.nortetia.obs.nsts.controllers;

import ch.nortetia.obs.nsts.computations.ModelChecker;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.skops.astro.Airmass;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.Date;
import java.util.TimeZone;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * This controller draws the elevation of the listed targets (coordinates of each bloc's
 * acquisition) from sun set to sun rise, with a line at the current time.
 */
public class ElevationPlotController {

	/**
	 * One sample every 10 minutes.
	 */
	private static final long STEP = 10 * 60000L;

	private ObservationsListModel observationsListModel;
	private ObserverModel observerModel;
	private XYSeriesCollection dataset = new XYSeriesCollection();
	private DateAxis timeAxis = new DateAxis("UT");
	private ValueMarker nowMarker = new ValueMarker(0, Color.RED,
			new BasicStroke(1.5f));
	private ChartPanel elevationPlotPanel;

	/**
	 * Class constructor.
	 * 
	 * @param observationsListModel
	 *            list whose targets are drawn
	 * @param observerModel
	 *            observer giving the site, the night and the current time
	 */
	public ElevationPlotController(ObservationsListModel observationsListModel,
			ObserverModel observerModel) {
		this.observationsListModel = observationsListModel;
		this.observerModel = observerModel;
		// The axis is labelled UT, so its times show in UTC and not the default zone.
		this.timeAxis.setTimeZone(TimeZone.getTimeZone("UTC"));
		NumberAxis elevationAxis = new NumberAxis("Elevation (deg)");
		elevationAxis.setRange(0, 90);
		XYPlot plot = new XYPlot(this.dataset, this.timeAxis, elevationAxis,
				new XYLineAndShapeRenderer(true, false));
		plot.addDomainMarker(this.nowMarker);
		this.elevationPlotPanel = new ChartPanel(new JFreeChart("Elevation",
				JFreeChart.DEFAULT_TITLE_FONT, plot, true));
		// Drawn once before the listeners are added.
		refresh();

		// Each job ends with a new root: the targets are drawn again.
		observationsListModel.addTreeModelListener(new StructureListener(this::refresh));
		// Any observer change redraws with the new night and current time.
		observerModel.addChangeListener(event -> refresh());
	}

	/**
	 * @return the chart panel
	 */
	public ChartPanel getElevationPlotPanel() {
		return this.elevationPlotPanel;
	}

	private void refresh() {
		long start = this.observerModel.getSunSet().getTime();
		long end = this.observerModel.getSunRise().getTime();

		// All series are rebuilt on each refresh.
		this.dataset.removeAllSeries();
		for (int index = 0; index < this.observationsListModel.getRoot()
				.getChildCount(); index++) {
			AbstractObservationBloc obBloc = (AbstractObservationBloc) this.observationsListModel
					.getRoot().getChildAt(index);
			// A bloc whose coordinates are missing or not set yet is not drawn.
			double[] target = ModelChecker.getTarget(obBloc);
			if (target != null) {
				// Named by target name and OB id. No auto sort: samples are added in increasing
				// time already.
				XYSeries series = new XYSeries(obBloc.getKeywordValue(Parameter.TARGETNAME
						.getKeywordMapping()) + " (" + obBloc.getObId() + ")", false);
				// The last sample is at sunrise only when the night is a whole number of steps;
				// otherwise it falls up to 10 minutes before.
				for (long time = start; time <= end; time += STEP) {
					series.add(time, Airmass.getElevation(target[0], target[1], new Date(time)));
				}
				this.dataset.addSeries(series);
			}
		}
		// The axis always spans the whole night, whatever the targets.
		this.timeAxis.setRange(start, end);
		this.nowMarker.setValue(this.observerModel.getCurrentTime().getTime());
	}
}
