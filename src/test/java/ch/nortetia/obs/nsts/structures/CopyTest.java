/*
 * Checks that copy on a template and on a science bloc gives objects that share no state with the
 * original. After the copy is edited, the original's keyword values, telescope pointing and
 * children are unchanged. The acquisition helper builds a template with one text keyword, one
 * numeric keyword, a pointing and a color, and it is used both on its own and as a bloc child.
 */
package ch.nortetia.obs.nsts.structures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import ch.nortetia.obs.nsts.structures.keywords.DoubleKeyword;
import ch.nortetia.obs.nsts.structures.keywords.RegexpKeyword;

import java.awt.Color;

import org.junit.Test;

public class CopyTest {

	private static AcquisitionTemplate acquisition() {
		AcquisitionTemplate template = new AcquisitionTemplate("X_acq", true);
		template.addKeyword(new RegexpKeyword("TEL.TARG.NAME", "Target", "true", "HD1", ".+", "true"));
		template.addKeyword(new DoubleKeyword("DET.WIN1.UIT1", "TEXP", "true", 100, 0, 3600, "true"));
		template.setTelescopePointing(120);
		template.setDisplayedColor(Color.RED);
		return template;
	}

	@Test
	public void templateCopyIsIndependent() {
		AcquisitionTemplate original = acquisition();
		AcquisitionTemplate copy = original.copy();
		assertEquals("HD1", copy.getKeywordValue("TEL.TARG.NAME"));
		assertEquals(120, copy.getTelescopePointing(), 0);
		assertEquals(Color.RED, copy.getDisplayedColor());

		copy.setKeywordValue("TEL.TARG.NAME", "HD2");
		((DoubleKeyword) copy.getKeyword("DET.WIN1.UIT1")).setCurrentValue(5);
		copy.setTelescopePointing(0);
		assertEquals("HD1", original.getKeywordValue("TEL.TARG.NAME"));
		// DoubleKeyword prints its value as 100.0, so the original still holds 100 although the
		// copy's value was set to 5.
		assertEquals("100.0", original.getKeywordValue("DET.WIN1.UIT1"));
		assertEquals(120, original.getTelescopePointing(), 0);
	}

	@Test
	public void blocCopyIsIndependentWithItsTemplates() {
		ScienceObservationBloc original = new ScienceObservationBloc("OB_Science");
		original.addKeyword(new RegexpKeyword("OBS.TARG.NAME", "Target", "true", "T1", ".+", "true"));
		original.add(acquisition());
		original.add(new ObservationTemplate("X_obs", true));

		ScienceObservationBloc copy = original.copy();
		// Each copy gets its own OB id.
		assertNotEquals(original.getObId(), copy.getObId());
		assertEquals(2, copy.getChildCount());
		// A copied child has the copy as its parent, not the original.
		assertSame(copy, copy.getChildAt(0).getParent());
		assertNotSame(original.getChildAt(0), copy.getChildAt(0));
		// The child keeps its concrete class, ObservationTemplate, through the copy.
		assertEquals(ObservationTemplate.class, copy.getChildAt(1).getClass());

		copy.setKeywordValue("OBS.TARG.NAME", "T2");
		((AbstractTemplate) copy.getChildAt(0)).setKeywordValue("TEL.TARG.NAME", "HD2");
		// Removing a child from the copy must not shrink the original, as checked below.
		copy.remove(1);
		assertEquals("T1", original.getKeywordValue("OBS.TARG.NAME"));
		assertEquals("HD1", ((AbstractTemplate) original.getChildAt(0)).getKeywordValue("TEL.TARG.NAME"));
		assertEquals(2, original.getChildCount());
	}
}
