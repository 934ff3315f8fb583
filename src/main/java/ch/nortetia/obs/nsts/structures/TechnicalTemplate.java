package ch.nortetia.obs.nsts.structures;

/**
 * A technical template; goes only into technical observation blocs.
 */
public class TechnicalTemplate extends AbstractTemplate {

	public TechnicalTemplate(String name, boolean texpComputable) {
		super(name, texpComputable);
	}

	@Override
	public TechnicalTemplate copy() {
		// The copy keeps the name and the texpComputable flag.
		return copyTo(new TechnicalTemplate(getName(), isTexpComputable()));
	}
}
