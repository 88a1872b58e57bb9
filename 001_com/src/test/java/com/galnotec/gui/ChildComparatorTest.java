/*
 * Sorts three wobs with ChildComparator on column 0, first with the flag false and then true, and
 * compares the resulting name order as one joined string.
 */
package com.galnotec.gui;

import static org.junit.Assert.assertEquals;

import com.galnotec.project.WobModel;

import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

/** Sorting the list view of a folder's wobs by their name column. */
public class ChildComparatorTest {

	private static WobModel wob(String name) {
		WobModel wob = new WobModel();
		wob.setName(name);
		return wob;
	}

	/**
	 * Joins the names, each followed by ';', for example alpha;beta;Gamma;.
	 */
	private static String names(Vector wobs) {
		String names = "";
		for (int i = 0; i < wobs.size(); i++)
			names += ((WobModel) wobs.elementAt(i)).getName() + ";";
		return names;
	}

	@Test
	public void sortsByNameIgnoringCaseBothWays() {
		Vector wobs = new Vector();
		wobs.add(wob("beta"));
		wobs.add(wob("Gamma"));
		wobs.add(wob("alpha"));
		Collections.sort(wobs, new ChildComparator(null, 0, false));
		// Case is ignored here: a plain String order would put Gamma first, since uppercase G
		// sorts before lowercase letters.
		assertEquals("alpha;beta;Gamma;", names(wobs));
		Collections.sort(wobs, new ChildComparator(null, 0, true));
		assertEquals("Gamma;beta;alpha;", names(wobs));
	}
}
