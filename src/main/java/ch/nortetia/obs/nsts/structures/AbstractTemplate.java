package ch.nortetia.obs.nsts.structures;

import java.util.Date;

/**
 * A template of an observation bloc (a leaf of the observations tree): its keywords, its
 * overheads in seconds, the desired SNR, and the start time and airmass that the model check
 * works out.
 */
public abstract class AbstractTemplate extends AbstractKeywordNode {

	/**
	 * Fixed when the template is built; copies pass it on through their constructor.
	 */
	private boolean texpComputable;

	// Overheads in seconds
	private double telescopePointing;
	private double instrumentSetup;
	private double ccdFlush;
	private double highRead;
	private double lowRead;
	private double saveDisk;

	/**
	 * Desired SNR when none is set.
	 */
	private double desiredSnr = 100;
	private double airmass;
	private Date startTime;
	private String comment = "";

	/**
	 * @param texpComputable
	 *            true when the exposure time of the template can be computed
	 */
	public AbstractTemplate(String name, boolean texpComputable) {
		super(name);
		this.texpComputable = texpComputable;
	}

	/** @return an independent copy of this template, its keywords copied */
	public abstract AbstractTemplate copy();

	/** Gives the template a copy of every value of this one; returns it. */
	protected <T extends AbstractTemplate> T copyTo(T template) {
		// Templates are leaves, so the keywords and colour plus the fields below make up the whole
		// copy.
		copyKeywordsTo(template);
		template.setTelescopePointing(telescopePointing);
		template.setInstrumentSetup(instrumentSetup);
		template.setCcdFlush(ccdFlush);
		template.setHighRead(highRead);
		template.setLowRead(lowRead);
		template.setSaveDisk(saveDisk);
		template.setDesiredSnr(desiredSnr);
		template.setAirmass(airmass);
		// The same Date object is stored in both templates, since setStartTime keeps the reference
		// it is given.
		template.setStartTime(startTime);
		template.setComment(comment);
		return template;
	}

	public boolean isTexpComputable() {
		return texpComputable;
	}

	public double getTelescopePointing() {
		return telescopePointing;
	}

	public void setTelescopePointing(double telescopePointing) {
		this.telescopePointing = telescopePointing;
	}

	public double getInstrumentSetup() {
		return instrumentSetup;
	}

	public void setInstrumentSetup(double instrumentSetup) {
		this.instrumentSetup = instrumentSetup;
	}

	public double getCcdFlush() {
		return ccdFlush;
	}

	public void setCcdFlush(double ccdFlush) {
		this.ccdFlush = ccdFlush;
	}

	public double getHighRead() {
		return highRead;
	}

	public void setHighRead(double highRead) {
		this.highRead = highRead;
	}

	public double getLowRead() {
		return lowRead;
	}

	public void setLowRead(double lowRead) {
		this.lowRead = lowRead;
	}

	public double getSaveDisk() {
		return saveDisk;
	}

	public void setSaveDisk(double saveDisk) {
		this.saveDisk = saveDisk;
	}

	public double getDesiredSnr() {
		return desiredSnr;
	}

	public void setDesiredSnr(double desiredSnr) {
		this.desiredSnr = desiredSnr;
	}

	/** @return the airmass at the start of the template, as the model check set it */
	public double getAirmass() {
		return airmass;
	}

	public void setAirmass(double airmass) {
		this.airmass = airmass;
	}

	/** @return the start time the model check set, null until then */
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
