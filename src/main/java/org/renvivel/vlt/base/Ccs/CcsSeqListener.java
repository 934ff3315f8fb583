package org.renvivel.vlt.base.Ccs;

/**
 * A command listener of a sequence: a CcsException it throws on an EVENT command sends no error
 * reply (see CcsCommandMonitor).
 */
public interface CcsSeqListener extends CcsCommandListener {
}
