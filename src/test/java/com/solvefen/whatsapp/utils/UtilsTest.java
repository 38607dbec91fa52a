/*
 * Checks the version helpers of Utils against values saved through HandleSharePref: comparing a
 * local version with a remote one, telling whether either remote source is newer than the
 * installed version, and choosing which source counts as latest.
 */
package com.solvefen.whatsapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvefen.whatsapp.AppTestBase;
import com.solvefen.whatsapp.preferences.HandleSharePref;

import org.junit.Test;

public class UtilsTest extends AppTestBase {

	@Test
	public void compareVersionsIsTrueOnlyForANewerRemoteVersion() {
		// True only when the second argument is newer: 2.12 beats 2.11.5, and a leading "Version "
		// label is ignored.
		assertTrue(Utils.compareVersions("2.11.5", "2.12"));
		assertTrue(Utils.compareVersions("2.11.0", "Version 2.11.1"));
		assertFalse(Utils.compareVersions("2.12", "2.11.5"));
		// Parts compare as numbers, not as text, so 2.10 does not count as older than 2.9.
		assertFalse(Utils.compareVersions("2.10", "2.9"));
		assertFalse(Utils.compareVersions("2.11.1", "2.11.1"));
		// Strings with no digits give false rather than an error.
		assertFalse(Utils.compareVersions("", "beta"));
	}

	@Test
	public void updateStatusTellsWhetherEitherSourceIsNewer() {
		HandleSharePref.saveWhatsAppLocalVersion(app, "2.11.1");
		HandleSharePref.saveWhatsAppGooplePlayVersion(app, "2.11.1");
		HandleSharePref.saveWhatsAppWhatsAppComVersion(app, "Version 2.11.0");
		// Local 2.11.1 against 2.11.1 on Play and 2.11.0 on the site: neither source is newer.
		assertFalse(Utils.updateStatus(app));
		HandleSharePref.saveWhatsAppWhatsAppComVersion(app, "Version 2.11.2");
		assertTrue(Utils.updateStatus(app));
	}

	@Test
	public void latestVersionPrefersThePlayStoreOnlyWhenItIsNewer() {
		HandleSharePref.saveWhatsAppWhatsAppComVersion(app, "Version 2.11.1");
		HandleSharePref.saveWhatsAppGooplePlayVersion(app, "2.11.2");
		Utils.latestVersion(app);
		// Play's 2.11.2 beats the site's 2.11.1, so Play is flagged as latest and its version is
		// saved.
		assertTrue(HandleSharePref.getGooglePlayIsLatest(app));
		assertEquals("2.11.2", HandleSharePref.getLatestVersionAvailable(app));

		HandleSharePref.saveWhatsAppGooplePlayVersion(app, "2.11.1");
		Utils.latestVersion(app);
		// With equal versions the site is taken as latest, and its version is saved without the
		// label.
		assertFalse(HandleSharePref.getGooglePlayIsLatest(app));
		assertEquals("2.11.1", HandleSharePref.getLatestVersionAvailable(app));
	}
}
