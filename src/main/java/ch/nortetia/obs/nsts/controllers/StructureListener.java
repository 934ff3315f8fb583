package ch.nortetia.obs.nsts.controllers;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Runs a job each time the observations list has a new root, as each refresh gives it.
 */
class StructureListener implements TreeModelListener {

	/**
	 * Run on the thread that fires the event, before the next listener is told.
	 */
	private Runnable job;

	StructureListener(Runnable job) {
		this.job = job;
	}

	/**
	 * Only a structure change runs the job. Inserted, changed and removed nodes are ignored.
	 */
	@Override
	public void treeStructureChanged(TreeModelEvent event) {
		this.job.run();
	}

	@Override
	public void treeNodesChanged(TreeModelEvent event) {
	}

	@Override
	public void treeNodesInserted(TreeModelEvent event) {
	}

	@Override
	public void treeNodesRemoved(TreeModelEvent event) {
	}
}
