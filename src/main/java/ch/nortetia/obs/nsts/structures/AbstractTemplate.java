package ch.nortetia.obs.nsts.structures;

import ch.nortetia.obs.nsts.structures.keywords.AbstractKeyword;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * A template of an observation bloc (a leaf of the observations tree): its keywords, its
 * overheads in seconds, the desired SNR, and the start time and airmass that the model check
 * works out.
 */
public abstract class AbstractTemplate extends DefaultMutableTreeTableNode {

	private String name;
	private boolean texpComputable;
	private List<AbstractKeyword> keywordsList = new ArrayList<AbstractKeyword>();

	// Overheads in seconds
	private double telescopePointing;
	private double instrumentSetup;
	private double ccdFlush;
	private double highRead;
	private double lowRead;
	private double saveDisk;

	private double desiredSnr = 100;
	private double airmass;
	private Date startTime;
	private String comment = "";
	private Color displayedColor = Color.BLACK;

	/**
	 * @param texpComputable
	 *            true when the exposure time of the template can be computed
	 */
	public AbstractTemplate(String name, boolean texpComputable) {
		super(name);
		this.name = name;
		this.texpComputable = texpComputable;
	}

	/** @return an independent copy of this template, its keywords copied */
	public abstract AbstractTemplate copy();

	/** Gives the template a copy of every value of this one; returns it. */
	protected <T extends AbstractTemplate> T copyTo(T template) {
		for (AbstractKeyword keyword : keywordsList) {
			template.addKeyword(keyword.copy());
		}
		template.setTelescopePointing(telescopePointing);
		template.setInstrumentSetup(instrumentSetup);
		template.setCcdFlush(ccdFlush);
		template.setHighRead(highRead);
		template.setLowRead(lowRead);
		template.setSaveDisk(saveDisk);
		template.setDesiredSnr(desiredSnr);
		template.setAirmass(airmass);
		template.setStartTime(startTime);
		template.setComment(comment);
		template.setDisplayedColor(displayedColor);
		return template;
	}

	public String getName() {
		return name;
	}

	public boolean isTexpComputable() {
		return texpComputable;
	}

	/** Adds a keyword at the end; null (a keyword of unknown type) is left out. */
	public void addKeyword(AbstractKeyword keyword) {
		if (keyword != null) {
			keywordsList.add(keyword);
		}
	}

	public List<AbstractKeyword> getKeywordsList() {
		return keywordsList;
	}

	public boolean containsKeyword(String keywordName) {
		return getKeyword(keywordName) != null;
	}

	/** @return the keyword of that name, null when absent */
	public AbstractKeyword getKeyword(String keywordName) {
		for (AbstractKeyword keyword : keywordsList) {
			if (keyword.getName().equals(keywordName)) {
				return keyword;
			}
		}
		return null;
	}

	/** @return the value of the keyword of that name, null when absent */
	public String getKeywordValue(String keywordName) {
		AbstractKeyword keyword = getKeyword(keywordName);
		return keyword == null ? null : keyword.getCurrentValueToString();
	}

	/** Sets the value of the keyword of that name through its rule; nothing when absent. */
	public void setKeywordValue(String keywordName, String value) {
		AbstractKeyword keyword = getKeyword(keywordName);
		if (keyword != null) {
			keyword.setCurrentValueFromString(value);
		}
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

	public Color getDisplayedColor() {
		return displayedColor;
	}

	public void setDisplayedColor(Color displayedColor) {
		this.displayedColor = displayedColor;
	}
}
