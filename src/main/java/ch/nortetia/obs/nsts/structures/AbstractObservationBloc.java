package ch.nortetia.obs.nsts.structures;

import ch.nortetia.obs.nsts.enums.CheckState;
import ch.nortetia.obs.nsts.enums.ProcessingState;
import ch.nortetia.obs.nsts.structures.keywords.AbstractKeyword;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * An observation bloc (OB) of the observations tree: its keywords, its templates as children, a
 * unique id, its processing state towards the sequencer, the pause flag and the check state that
 * the model check sets.
 */
public abstract class AbstractObservationBloc extends DefaultMutableTreeTableNode {

	private static final AtomicInteger lastObId = new AtomicInteger();

	private String name;
	private int obId;
	private List<AbstractKeyword> keywordsList = new ArrayList<AbstractKeyword>();
	private ProcessingState processingState = ProcessingState.NOTSENT;
	private CheckState checkState = CheckState.OK;
	private boolean paused = false;
	private Color displayedColor = Color.BLACK;

	public AbstractObservationBloc(String name) {
		super(name);
		this.name = name;
		this.obId = lastObId.incrementAndGet();
	}

	/**
	 * @return a new bloc (new id, not sent) with copies of the keywords and templates of this one
	 */
	public abstract AbstractObservationBloc copy();

	/** Gives the bloc copies of the keywords and templates of this one; returns it. */
	protected <T extends AbstractObservationBloc> T copyTo(T bloc) {
		for (AbstractKeyword keyword : keywordsList) {
			bloc.addKeyword(keyword.copy());
		}
		Enumeration<?> templates = children();
		while (templates.hasMoreElements()) {
			bloc.add(((AbstractTemplate) templates.nextElement()).copy());
		}
		bloc.setDisplayedColor(displayedColor);
		return bloc;
	}

	public String getName() {
		return name;
	}

	/** @return the id of the bloc, unique in the session */
	public int getObId() {
		return obId;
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

	public ProcessingState getProcessingState() {
		return processingState;
	}

	public void setProcessingState(ProcessingState processingState) {
		this.processingState = processingState;
	}

	public CheckState getCheckState() {
		return checkState;
	}

	public void setCheckState(CheckState checkState) {
		this.checkState = checkState;
	}

	/** @return true when play mode stops at this bloc */
	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public Color getDisplayedColor() {
		return displayedColor;
	}

	public void setDisplayedColor(Color displayedColor) {
		this.displayedColor = displayedColor;
	}
}
