package ch.nortetia.obs.nsts.enums;

/**
 * Processing state of an observation bloc towards the sequencer.
 */
public enum ProcessingState {
	/**
	 * The names are written in saved lists and read back with valueOf, so renaming one makes older
	 * lists unreadable.
	 */
	NOTSENT, SENT, DONE
}
