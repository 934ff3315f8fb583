package ch.nortetia.obs.nsts.computations;

import ch.nortetia.obs.nsts.enums.CheckState;
import ch.nortetia.obs.nsts.enums.Constraint;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.model.ObservationsListModel;
import ch.nortetia.obs.nsts.model.ObserverModel;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.AcquisitionTemplate;
import ch.nortetia.obs.skops.astro.Airmass;
import ch.nortetia.obs.skops.util.TimeConversion;

import java.util.Date;

/**
 * Singleton that lays the not sent observation blocs out in time, in list order from the current
 * time, sets the start time and airmass of each of their templates and the check state of each
 * bloc from the constraints that are set.
 */
public class ModelChecker {

	private static ModelChecker instance;

	private ObservationsListModel observationsListModel;
	private ObserverModel observerModel;

	private ModelChecker() {
	}

	/**
	 * @return the unique instance
	 */
	public static ModelChecker getInstance() {
		if (instance == null) {
			instance = new ModelChecker();
		}
		return instance;
	}

	/**
	 * Sets the list to check and the observer giving the current time.
	 */
	public void setModels(ObservationsListModel observationsListModel,
			ObserverModel observerModel) {
		this.observationsListModel = observationsListModel;
		this.observerModel = observerModel;
	}

	/**
	 * Checks the list. A template lasts its overheads, its exposure time (TEXP) and the read time
	 * of its read mode. The target of a bloc is the alpha and delta of its acquisition (first
	 * template); a bloc without one gets no airmass and stays OK.
	 */
	public void checkModel() {
		// Not sent blocs are laid back to back from now. SENT and DONE blocs keep their times and
		// state and take no time here.
		long time = observerModel.getCurrentTime().getTime();
		for (int index = 0; index < observationsListModel.getRoot().getChildCount(); index++) {
			AbstractObservationBloc obBloc = (AbstractObservationBloc) observationsListModel
					.getRoot().getChildAt(index);
			if (obBloc.getProcessingState() != ProcessingState.NOTSENT) {
				continue;
			}
			double[] target = getTarget(obBloc);
			CheckState checkState = CheckState.OK;
			for (int child = 0; child < obBloc.getChildCount(); child++) {
				AbstractTemplate template = (AbstractTemplate) obBloc.getChildAt(child);
				// Each template starts where the previous one ended.
				Date start = new Date(time);
				template.setStartTime(start);
				// Airmass 0 marks a template whose bloc has no target.
				template.setAirmass(target == null ? 0 : Airmass.getAirmass(target[0],
						target[1], start));
				if (target != null) {
					checkState = check(checkState, Constraint.AIRMASS,
							template.getAirmass());
					checkState = check(checkState, Constraint.HOUR_ANGLE,
							Airmass.getHourAngle(target[0], start));
				}
				// Milliseconds are truncated: 12.3456 s adds 12345 ms.
				time += (long) (getDuration(template) * 1000);
			}
			obBloc.setCheckState(checkState);
		}
	}

	/**
	 * @return the state worsened to the constraint's state type when the constraint is set and
	 *         the value is out of its bounds
	 */
	private static CheckState check(CheckState checkState, Constraint constraint,
			double value) {
		// Bounds are inclusive. The state only worsens, by CheckState declaration order, so the
		// worst broken constraint wins.
		if (constraint.isSet()
				&& (value < constraint.getMinValue() || value > constraint.getMaxValue())
				&& constraint.getStateType().compareTo(checkState) > 0) {
			return constraint.getStateType();
		}
		return checkState;
	}

	/**
	 * @return alpha and delta of the bloc's target in degrees, null when it has none
	 */
	public static double[] getTarget(AbstractObservationBloc obBloc) {
		// Only a first child that is an acquisition gives a target.
		if (obBloc.getChildCount() == 0
				|| !(obBloc.getChildAt(0) instanceof AcquisitionTemplate)) {
			return null;
		}
		AbstractTemplate acquisition = (AbstractTemplate) obBloc.getChildAt(0);
		String alpha = acquisition.getKeywordValue(Parameter.ALPHA.getKeywordMapping());
		String delta = acquisition.getKeywordValue(Parameter.DELTA.getKeywordMapping());
		if (alpha == null || delta == null) {
			return null;
		}
		try {
			// Hours are turned into seconds of time; times 15 / 3600 gives degrees (1 h is 15
			// deg). Delta seconds of arc / 3600 give degrees.
			return new double[] {
					TimeConversion.convertFormattedHourToSecOfTime(alpha) * 15 / 3600,
					TimeConversion.convertFormattedAngleToSecOfAngle(delta) / 3600 };
		} catch (NumberFormatException e) {
			// Coordinates not readable
			return null;
		}
	}

	/**
	 * @return the duration of a template in seconds
	 */
	private static double getDuration(AbstractTemplate template) {
		// A missing or unreadable TEXP counts as 0 s.
		double texp = 0;
		String texpValue = template.getKeywordValue(Parameter.TEXP.getKeywordMapping());
		if (texpValue != null) {
			try {
				texp = Double.parseDouble(texpValue);
			} catch (NumberFormatException e) {
				// Not readable: the template lasts its overheads and read time
			}
		}
		String readMode = template.getKeywordValue(Parameter.DETREADMODE
				.getKeywordMapping());
		double readTime = readMode != null
				&& readMode.toLowerCase().startsWith("high") ? template
				.getHighRead() : template.getLowRead();
		return template.getTelescopePointing() + template.getInstrumentSetup()
				+ template.getCcdFlush() + texp + readTime + template.getSaveDisk();
	}
}
