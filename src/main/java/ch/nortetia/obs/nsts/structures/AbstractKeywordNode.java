package ch.nortetia.obs.nsts.structures;

import ch.nortetia.obs.nsts.structures.keywords.AbstractKeyword;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;

/**
 * A node of the observations tree that holds keywords: an observation bloc or a template.
 */
public abstract class AbstractKeywordNode extends DefaultMutableTreeTableNode {

	private String name;
	private List<AbstractKeyword> keywordsList = new ArrayList<AbstractKeyword>();
	private Color displayedColor = Color.BLACK;

	public AbstractKeywordNode(String name) {
		// The node's user object is the name too.
		super(name);
		this.name = name;
	}

	/** Gives the node a copy of each keyword and the colour of this one. */
	protected void copyKeywordsTo(AbstractKeywordNode node) {
		// Each keyword is duplicated through copy(), so values set on the new node leave this one
		// unchanged.
		for (AbstractKeyword keyword : keywordsList) {
			node.addKeyword(keyword.copy());
		}
		node.setDisplayedColor(displayedColor);
	}

	public String getName() {
		return name;
	}

	/** Adds a keyword at the end; null (a keyword of unknown type) is left out. */
	public void addKeyword(AbstractKeyword keyword) {
		if (keyword != null) {
			keywordsList.add(keyword);
		}
	}

	public List<AbstractKeyword> getKeywordsList() {
		// The live list: changes made to it change the node.
		return keywordsList;
	}

	public boolean containsKeyword(String keywordName) {
		return getKeyword(keywordName) != null;
	}

	/** @return the keyword of that name, null when absent */
	public AbstractKeyword getKeyword(String keywordName) {
		// With two keywords of the same name, the first one added wins.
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
			// A refused value leaves the old one and logs a warning.
			keyword.setCurrentValueFromString(value);
		}
	}

	public Color getDisplayedColor() {
		return displayedColor;
	}

	public void setDisplayedColor(Color displayedColor) {
		this.displayedColor = displayedColor;
	}
}
