/*
 * Tests the second pager page, which lists other apps from a served JSON list and the served store
 * pages. The site helper writes files into a temporary folder and serves it; selecting the page
 * starts the load, and idle() runs it to its end, since tasks run inline. Between selecting and
 * idling, the page shows a loading text and an animated navigator icon.
 */
package com.solvefen.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

import whatsapp.update.actualizar.R;

public class MoreAppsTest extends AppTestBase {

	@Test
	public void thePageListsEachAppWithItsIcon() throws Exception {
		site("more-apps.json", "[\"org.example.notes\",\"org.example.maps\"]",
				"store/apps/details/org.example.notes", "<div itemprop=\"name\">Notes</div>"
						+ "<div itemprop=\"description\">Short notes</div><img itemprop=\"image\" src=\"/notes.png\">",
				"store/apps/details/org.example.maps", "<div itemprop=\"name\">Maps</div><div itemprop=\"description\">Maps</div>");
		// A real drawable from the app is copied as the icon so BitmapFactory can decode it; the
		// second app's page has no image element and gets the default.
		Files.copy(new File("src/main/res/drawable/ic_nav_2.png").toPath(), new File(folder.getRoot(), "notes.png").toPath());
		MainActivity activity = openMoreApps();
		ImageView navigator = (ImageView) activity.findViewById(R.id.img_main_nav_screen);
		assertTrue(navigator.getBackground() instanceof AnimationDrawable);
		// Read before idle(), while the load result has not been delivered yet.
		assertEquals("Loading apps…", text(activity, R.id.txt_list_info));
		idle();

		assertEquals("2 apps", text(activity, R.id.txt_list_info));
		// After loading, the navigator background is the still icon again instead of the
		// animation.
		assertEquals(R.drawable.ic_nav_2, shadowOf(navigator.getBackground()).getCreatedFromResId());
		ListAdapter list = ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
		assertEquals("Notes", ((TextView) list.getView(0, null, null).findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Short notes", ((TextView) list.getView(0, null, null).findViewById(R.id.tvDescription)).getText().toString());
		// A decoded bitmap has no resource id, so -1 marks the icon taken from the page; the
		// second app falls back to the launcher drawable.
		assertEquals(-1, icon(list, 0));
		assertEquals(R.drawable.ic_launcher, icon(list, 1));

		// Selected again, even twice before a load ends, the page lists each app once.
		activity.mViewPager.setCurrentItem(0);
		activity.mViewPager.setCurrentItem(1);
		activity.mViewPager.setCurrentItem(0);
		activity.mViewPager.setCurrentItem(1);
		idle();
		// Re-selecting must replace the list rather than append to it: two apps, not four or six.
		assertEquals(2, list.getCount());
	}

	private static int icon(ListAdapter list, int position) {
		ImageView icon = (ImageView) list.getView(position, null, null).findViewById(R.id.ivIcon);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void anEmptyListAndAnUnreachableOneSaySo() throws Exception {
		site("more-apps.json", "[]");
		MainActivity activity = openMoreApps();
		idle();
		assertEquals("There are no apps to show", text(activity, R.id.txt_list_info));

		// Clearing the address makes the next load throw, and the page must report the failure
		// instead of keeping the earlier empty-list text.
		System.clearProperty("more.apps.url");
		activity.mViewPager.setCurrentItem(0);
		activity.mViewPager.setCurrentItem(1);
		idle();
		assertEquals("The apps could not be loaded", text(activity, R.id.txt_list_info));
	}

	@Test
	public void thePageStillLoadsAfterTheScreenIsRecreated() throws Exception {
		site("more-apps.json", "[]");
		// recreate() tears down and rebuilds the activity before the page is selected, so the load
		// must reach the new instance's views.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		activity.mViewPager.setCurrentItem(1);
		idle();
		assertEquals("There are no apps to show", text(activity, R.id.txt_list_info));
	}

	private MainActivity openMoreApps() {
		MainActivity activity = launch();
		activity.mViewPager.setCurrentItem(1);
		return activity;
	}
}
