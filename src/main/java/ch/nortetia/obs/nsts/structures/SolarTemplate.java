package ch.nortetia.obs.nsts.structures;

/**
 * A solar template; goes only into solar observation blocs.
 */
public class SolarTemplate extends AbstractTemplate {

	public SolarTemplate(String name, boolean texpComputable) {
		super(name, texpComputable);
	}

	@Override
	public SolarTemplate copy() {
		// The copy keeps the name and the texpComputable flag.
		return copyTo(new SolarTemplate(getName(), isTexpComputable()));
	}
}
