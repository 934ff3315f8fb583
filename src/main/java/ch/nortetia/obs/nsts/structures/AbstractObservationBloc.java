package ch.nortetia.obs.nsts.structures;

import ch.nortetia.obs.nsts.enums.CheckState;
import ch.nortetia.obs.nsts.enums.ProcessingState;

import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An observation bloc (OB) of the observations tree: its keywords, its templates as children, a
 * unique id, its processing state towards the sequencer, the pause flag and the check state that
 * the model check sets.
 */
public abstract class AbstractObservationBloc extends AbstractKeywordNode {

	/**
	 * One counter shared by all blocs; ids start at 1 and are never reused. Being atomic, blocs
	 * made on several threads still get distinct ids.
	 */
	private static final AtomicInteger lastObId = new AtomicInteger();

	private int obId;
	private ProcessingState processingState = ProcessingState.NOTSENT;
	private CheckState checkState = CheckState.OK;
	private boolean paused = false;

	public AbstractObservationBloc(String name) {
		super(name);
		// A copy runs this constructor as well, so it gets a new id.
		this.obId = lastObId.incrementAndGet();
	}

	/**
	 * @return a new bloc (new id, not sent) with copies of the keywords and templates of this one
	 */
	public abstract AbstractObservationBloc copy();

	/** Gives the bloc copies of the keywords and templates of this one; returns it. */
	protected <T extends AbstractObservationBloc> T copyTo(T bloc) {
		copyKeywordsTo(bloc);
		// Every child must be an AbstractTemplate, or the cast throws ClassCastException.
		// Processing state, check state and pause are not carried over: the copy starts NOTSENT,
		// OK and not paused.
		Enumeration<?> templates = children();
		while (templates.hasMoreElements()) {
			bloc.add(((AbstractTemplate) templates.nextElement()).copy());
		}
		return bloc;
	}

	/** @return the id of the bloc, unique in the session */
	public int getObId() {
		return obId;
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
}
