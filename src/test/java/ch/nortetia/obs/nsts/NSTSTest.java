/*
 * Starts the program from an empty ~/.NSTS and checks the result. The default configuration must
 * be the one named, and a preferences file must be written. Inserting an observation block must
 * give its first template a start time, write the temporary save and exactly one log file, and
 * show no message dialog.
 */
package ch.nortetia.obs.nsts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.nortetia.obs.nsts.controllers.MainFrameController;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The start joins the program: the default configuration is parsed and the models reach the
 * controller, the checker and the list files.
 */
public class NSTSTest {

	@Test
	public void startJoinsTheProgram() throws Exception {
		// This is called first so that a dialog opened during start is recorded instead of
		// blocking; the last assertion then requires that there were none.
		Dialogs.autoClose();
		// an account with no ~/.NSTS
		File home = new File(System.getProperty("user.home"), ".NSTS");
		if (home.exists()) {
			// Reverse order deletes files before the directories that hold them, since File.delete
			// fails on a non-empty directory.
			Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		MainFrameController controller = NSTS.start();
		assertEquals("HARPS-N", InstrumentConfiguration.getInstance().getConfigName());
		assertTrue(new File(home, "preferences.properties").exists());

		AbstractObservationBloc bloc = InstrumentConfiguration.getInstance().getObservationByName("OB_Star_objA");
		// invokeAndWait runs the insertion on the event thread and returns after it, so the checks
		// below see its results.
		SwingUtilities.invokeAndWait(() -> controller.insertNewObservation(bloc));
		assertNotNull(((AbstractTemplate) bloc.getChildAt(0)).getStartTime());
		assertTrue(new File(home, "temporarySave.xml").exists());
		assertTrue(new File(home, "log").list().length == 1);
		assertTrue(Dialogs.messages.isEmpty());
	}
}
