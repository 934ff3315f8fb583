package ch.nortetia.obs.skops.util;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting the directories and the files of the added extensions.
 */
public class FileFilterGeneral extends FileFilter {

	private ArrayList<String> extensions = new ArrayList<String>();

	private String description = "";

	/**
	 * Adds an extension, without its dot, e.g. "rdb".
	 */
	public void addExtension(String extension) {
		// Stored lowercase and compared lowercase, so "RDB" and "rdb" both match.
		extensions.add(extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean accept(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Directories always pass so the chooser can browse them. Only the text after the last dot
		// counts: "a.tar.gz" matches "gz".
		return file.isDirectory() || (dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase()));
	}
}
