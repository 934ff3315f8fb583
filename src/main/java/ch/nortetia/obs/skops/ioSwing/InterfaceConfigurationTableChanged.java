package ch.nortetia.obs.skops.ioSwing;

/**
 * Owner of a {@link TargetSelectionToolFrame}, told when the frame rebuilt its table after a
 * change of the displayed columns.
 */
public interface InterfaceConfigurationTableChanged<E extends Enum<E>> {

	/**
	 * The frame replaced its table and model.
	 */
	void configurationTableChanged(TargetSelectionToolFrame<E> targetSelectionToolFrame);
}
