/*
 * Observation template whose copy keeps its name and computable flag; copyTo then copies keywords,
 * overheads, SNR, airmass, start time and comment.
 */
package ch.nortetia.obs.nsts.structures;

/**
 * An observation template: exposes on the target.
 */
public class ObservationTemplate extends AbstractTemplate {

	public ObservationTemplate(String name, boolean texpComputable) {
		super(name, texpComputable);
	}

	@Override
	public ObservationTemplate copy() {
		return copyTo(new ObservationTemplate(getName(), isTexpComputable()));
	}
}
