package ch.nortetia.obs.nsts.structures;

/**
 * An acquisition template: points the telescope at the target; first child of its bloc.
 */
public class AcquisitionTemplate extends AbstractTemplate {

	public AcquisitionTemplate(String name, boolean texpComputable) {
		super(name, texpComputable);
	}

	@Override
	public AcquisitionTemplate copy() {
		// The copy keeps the name and the texpComputable flag.
		return copyTo(new AcquisitionTemplate(getName(), isTexpComputable()));
	}
}
