/*
 * Robolectric tests of the daily special screen, the events list and detail screen, and the media
 * library with its downloads and file viewers. Tests clear GenericConstants.configV5 before
 * starting so each gets a fresh copy, then edit its sessions or documents lists in place before
 * opening a feature by its menu id. Rows are built straight from a list's adapter through row, and
 * the image a view shows is read from ImageLoader's static map instead of from pixels. storage
 * points external storage at the parent of LibraryFragment's folder and empties that folder, so
 * file checks see only the current test's downloads.
 */
package com.tortenix.optimusmobile;

import static com.tortenix.optimusmobile.AppRunner.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import com.tortenix.optimusmobile.model.*;
import com.tortenix.optimusmobile.presenter.utilities.ImageLoader;
import com.tortenix.rammp.mrmikes.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SpecialEventsLibraryTest {

	/**
	 * Base address of the site the config points to; image, page and media addresses in the checks
	 * are built on it.
	 */
	private static final String SITE = "http://www.restaurant.example/";
	private static final int NAME = R.id.eventListItemTextViewEventName, TIMES = R.id.eventListItemTextViewEventTimings,
			DATE = R.id.eventListItemTextViewEventDate;
	/**
	 * Today's weekday name in English, which matches the spinner's entries and, lower-cased, the
	 * special image names.
	 */
	private static final String TODAY = new SimpleDateFormat("EEEE", Locale.US).format(new Date());

	@Test
	public void dailySpecialTileShowsTodayThenChosenDayAndSharesDailyDose() {
		MainActivity activity = start();
		ListView home = (ListView) activity.findViewById(R.id.homeListView);
		waitFor(() -> home.getAdapter() != null);
		// The left tile of home row 0 opens the daily special page.
		row(home, 0).findViewById(R.id.homeImageButtonLeft).performClick();
		waitFor(() -> false, 200);
		Spinner days = (Spinner) activity.findViewById(R.id.specialOfferSpinner);
		ImageView image = (ImageView) activity.findViewById(R.id.executiveInformationImageExecutive);
		assertEquals(TODAY, days.getSelectedItem());
		waitFor(() -> special(TODAY, "port").equals(shown(image)));

		// Moves three days on within the week: from position 5 the new one is (5 + 3) % 7 = 1.
		int other = (days.getSelectedItemPosition() + 3) % 7;
		days.setSelection(other);
		// The position is fixed before the lambda runs, so the wait compares against that day's
		// portrait image.
		waitFor(() -> special((String) days.getItemAtPosition(other), "port").equals(shown(image)));

		shadowOf(activity).clickMenuItem(R.id.emailShareButton);
		// Sharing from this page mails the daily-dose page under SITE, not the image address.
		assertEquals(SITE + "features/daily-dose/", AppRunner.mail(activity).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "land")
	public void dailySpecialLandscapeEmptyListAndNoNetwork() {
		MainActivity activity = start();
		AppRunner.openMenuFeature(activity, 11);
		ImageView image = (ImageView) activity.findViewById(R.id.executiveInformationImageExecutive);
		// In landscape the same page asks for today's image with the land suffix.
		waitFor(() -> special(TODAY, "land").equals(shown(image)));

		((ExecutiveInformationFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.currentTag)).dailySpecials = new JSONArray();
		Spinner days = (Spinner) activity.findViewById(R.id.specialOfferSpinner);
		// With the fragment's specials emptied above, picking the next day finds no entry and
		// shows the invalid-data toast.
		days.setSelection((days.getSelectedItemPosition() + 1) % 7);
		AppRunner.waitToast(activity.getString(R.string.invalid_data_present));

		// With the default network inactive, opening feature 26 stops at the no-network toast.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
		AppRunner.openMenuFeature(activity, 26);
		assertEquals("No Network Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventsListUpcomingSessionsWithTimesAndDates() {
		// Each row's name, times and date joined by |; only sessions still to come are listed,
		// ordered by date.
		assertEquals(Arrays.asList("Annual General Meeting 2037|9:30 AM - 11:30 AM PDT|Jun 03,2037",
				"Burger Festival|11:00 AM - 9:00 PM PDT|Aug 14,2037",
				"Investor Day 2038|1:00 PM - 5:00 PM MST|Feb 22,2038"), texts(events(start()), NAME, TIMES, DATE));
	}

	@Test
	public void eventsSortByDateTimeTitleDropPastAndToastWhenNoneLeft() {
		MainActivity activity = start();
		List<ConfigV5Model.Sessions> all = GenericConstants.configV5.sessions;
		// Sessions are added at both ends so list order cannot decide the sort: on one day 9:45
		// comes first, then the two 10:15 sessions by title, Early before Late, and the duplicate
		// Early is shown once.
		all.add(0, session("Late", "2036-05-01", "10", "15"));
		all.add(1, session("Breakfast", "2036-05-01", "9", "45"));
		all.add(session("Early", "2036-05-01", "10", "15"));
		all.add(session("Early", "2036-05-01", "10", "15")); // twice: shown once
		assertEquals(Arrays.asList("Breakfast", "Early", "Late", "Annual General Meeting 2037", "Burger Festival",
				"Investor Day 2038"), texts(events(activity), NAME));

		// start hours count with their AM or PM: at 6 in the morning, 1 PM today is still to come
		TimeZone zone = TimeZone.getDefault();
		// Offset in minutes that puts local time at 6:00 AM: now is the UTC minute of the day, and
		// adding 2160 keeps the value positive before the modulo, so the result lies in -720 to
		// 719. At UTC 10:00 (600) it gives (360 - 600 + 2160) % 1440 - 720 = -240.
		int minutes = (int) (6 * 60 - System.currentTimeMillis() / 60000 % 1440 + 2160) % 1440 - 720;
		// Builds a zone id from the signed minutes, so -240 becomes GMT-04:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
				Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
		try {
			all.clear();
			// Lunch at 1:00 PM today is still to come at 6:00 AM local time; read as 1:00 without
			// its PM it would fall before 6:00.
			ConfigV5Model.Sessions lunch = session("Lunch", new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "1", "00");
			lunch.startampm = "PM";
			all.add(lunch);
			AppRunner.openMenuFeature(activity, 1);
			assertEquals(Arrays.asList("Lunch"), texts(events(activity), NAME));
		} finally {
			// The default zone is shared by the whole JVM, so it is put back even when the check
			// fails.
			TimeZone.setDefault(zone);
		}

		all.clear();
		// A single session long past leaves the list empty and brings the events-not-available
		// toast.
		all.add(session("Over", "2013-01-01", "9", "00"));
		AppRunner.openMenuFeature(activity, 1);
		assertEquals(0, events(activity).getAdapter().getCount());
		assertEquals(activity.getString(R.string.string_events_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventRowOpensDetailWithItsMediaAndSavesThem() {
		MainActivity activity = start();
		// The folder is emptied before the click so the file check below sees only this download.
		File root = storage();
		// Row 1 is the second upcoming event, whose location, date, description and image are
		// checked.
		row(events(activity), 1).performClick();
		EventDetailActivity detail = AppRunner.open(activity, EventDetailActivity.class);
		View page = detail.getWindow().getDecorView();
		assertEquals("Restaurant Example, Robson Street, Vancouver", text(page, R.id.eventDetailTextViewLocation));
		assertEquals("Aug 14,2037", text(page, R.id.eventDetailTextViewTime));
		assertTrue(text(page, R.id.eventDetailTextViewDescription).startsWith("A weekend of"));
		assertEquals(SITE + "images/events/event2.png", shown((ImageView) detail.findViewById(R.id.eventDetailImageView)));

		ViewGroup media = (ViewGroup) detail.findViewById(R.id.eventDetailLinaerLayoutAssciatedMedia);
		assertEquals(1, media.getChildCount());
		View row = media.getChildAt(0);
		assertEquals("Festival menu", text(row, R.id.libraryListItemTextViewTitle));
		assertEquals(R.drawable.pdf_icon, icon(row));
		assertEquals("Save", state(row));
		// Save switches at once to Downloading.. and to Saved when the background download ends;
		// the file lands in the library folder under the media's file name.
		row.findViewById(R.id.libraryListItemButtonSave).performClick();
		assertEquals("Downloading..", state(row));
		waitFor(() -> "Saved".equals(state(row)));
		assertTrue(new File(root, "menu-guide.pdf").exists());
		// The row is taken from the container again so the check lays out the row as it is after
		// saving.
		assertSavedRowLaidOut(media.getChildAt(0), media.getWidth());
	}

	@Test
	public void librarySavesThenOpensFailedOrEscapingDownloadLeaveNoFile() throws Exception {
		MainActivity activity = start();
		File root = storage();
		// A name with no file behind it and a name that climbs out of the folder are added to the
		// Menus category; both appear as rows, and category headers take positions too.
		GenericConstants.configV5.documents.add(media("missing.pdf", "Menus"));
		GenericConstants.configV5.documents.add(media("../escape.pdf", "Menus"));
		AppRunner.openMenuFeature(activity, 15);
		ListView list = (ListView) activity.findViewById(R.id.libraryListViewMain);
		assertEquals(Arrays.asList("Reports", "Annual Report 2012", "Q1 2013 Results", "Q1 2013 Conference Call",
				"Presentations", "Investor Presentation 2013", "Podcasts", "An Interview with our Chef", "Menus",
				"Menu Guide", "Allergen Guide", "missing.pdf", "../escape.pdf", "Franchising", "Franchise Information"),
				texts(list, R.id.libraryHeaderTextView, R.id.libraryListItemTextViewTitle));

		// Counting the headers, position 10 is Allergen Guide, 11 missing.pdf and 12
		// ../escape.pdf.
		row(list, 10).findViewById(R.id.libraryListItemButtonSave).performClick();
		assertEquals("Downloading..", state(row(list, 10)));
		waitFor(() -> "Saved".equals(state(row(list, 10))));
		assertSavedRowLaidOut(row(list, 10), list.getWidth());
		File saved = new File(root, "allergen-guide.pdf");
		// The saved copy must be as long as the source file, and no copy may remain in the Temp
		// folder once it is done.
		assertEquals(new File("stubs/data/sites/www.restaurant.example/media/allergen-guide.pdf").length(), saved.length());
		assertFalse(new File(root, "Temp/allergen-guide.pdf").exists());
		row(list, 10).performClick();
		// Once saved, a click on the row opens the local file instead of downloading again.
		assertEquals(Uri.fromFile(saved), shadowOf(activity).getNextStartedActivity().getData());

		// missing.pdf fails: the toast shows, the row goes back to Save, and no file remains in
		// the folder or in Temp.
		row(list, 11).findViewById(R.id.libraryListItemButtonSave).performClick();
		AppRunner.waitToast("Download failed");
		assertEquals("Save", state(row(list, 11)));
		assertFalse(new File(root, "missing.pdf").exists() || new File(root, "Temp/missing.pdf").exists());

		ShadowToast.reset();
		// The escaping name fails without any wait, and nothing is written into the folder's
		// parent.
		row(list, 12).findViewById(R.id.libraryListItemButtonSave).performClick();
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(root.getParentFile(), "escape.pdf").exists());
	}

	@Test
	public void libraryIconsAndViewerTypesByExtension() throws Exception {
		MainActivity activity = start();
		File root = storage();
		// Mixed-case extensions; each file gets one byte on disk so a click on its row opens a
		// viewer.
		String[] names = { "a.PDF", "b.docx", "c.ppt", "d.xlsx", "e.wma" };
		for (String name : names) {
			GenericConstants.configV5.documents.add(media(name, "Z"));
			Files.write(new File(root, name).toPath(), new byte[] { 1 });
		}
		AppRunner.openMenuFeature(activity, 15);
		ListView list = (ListView) activity.findViewById(R.id.libraryListViewMain);
		// Parallel to names: the icon and MIME type expected for each extension, where the
		// upper-case PDF still maps to pdf.
		int[] icons = { R.drawable.pdf_icon, R.drawable.word_icon, R.drawable.ppt_icon, R.drawable.excel_icon, R.drawable.audio_icon };
		String[] types = { "application/pdf", "application/msword", "application/vnd.ms-powerpoint", "application/vnd.ms-excel", "audio/*" };
		for (int i = 0; i < names.length; i++) {
			// Positions start at 1 because position 0 is the header of category Z.
			View row = row(list, i + 1);
			assertEquals(names[i], icons[i], icon(row));
			row.performClick();
			Intent open = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(types[i], open.getType());
		}
	}

	@Test
	public void pdfViewerShowsFileUnderTintedBarAndUpGoesBack() throws Exception {
		MainActivity activity = start();
		File pdf = new File(storage(), "menu-guide.pdf");
		Files.write(pdf.toPath(), new byte[] { 1 });
		PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class,
				new Intent(activity, PDFViewerActivity.class).putExtra("FilePath", pdf.getPath())).setup().get();
		assertEquals(pdf, getField(viewer.findViewById(R.id.pdfView), "mFile"));
		// The action bar's background, reached through private fields, must carry the config's
		// primary colour.
		GradientDrawable bar = getField(getField(viewer.getActionBar(), "mContainerView"), "mBackground");
		assertEquals(Color.parseColor(GenericConstants.config.generalConfig.primaryColor), bar.getColor().getDefaultColor());
		// The Up item finishes the viewer.
		shadowOf(viewer).clickMenuItem(android.R.id.home);
		assertTrue(viewer.isFinishing());
	}

	/** Starts the app; config v5 comes fresh from the stub (tests change it). */
	private static MainActivity start() {
		GenericConstants.configV5 = null;
		return AppRunner.start();
	}

	/** The SocialAppV5 folder, emptied; storage goes where LibraryFragment fixed it on loading. */
	private static File storage() {
		File root = new File(LibraryFragment.MAIN_DIR_PATH);
		// mkdirs runs before listFiles, so the folder exists and the listing is never null.
		ShadowEnvironment.setExternalStorageDirectory(root.getParentFile().toPath());
		root.mkdirs();
		for (File old : root.listFiles()) {
			old.delete();
		}
		return root;
	}

	private static ListView events(MainActivity activity) {
		AppRunner.openMenuFeature(activity, 14);
		return (ListView) activity.findViewById(R.id.lvEvent);
	}

	/** Per row, the texts of those of the views that it has, joined by "|". */
	private static List<String> texts(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String row = "";
			for (int id : ids) {
				// A view missing from a row adds nothing and | goes only between texts present, so
				// header rows and item rows can be read with one id list.
				TextView view = row(list, i).findViewById(id);
				row += view == null ? "" : (row.isEmpty() ? "" : "|") + view.getText();
			}
			rows.add(row);
		}
		return rows;
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String state(View row) {
		TextView saved = row.findViewById(R.id.libraryListItemTextViewSaved);
		// Downloading.. shows in the saved label too, so this yields the label's text when it is
		// visible, else Save when the button is visible, else an empty string.
		return saved.getVisibility() == View.VISIBLE ? saved.getText().toString()
				: row.findViewById(R.id.libraryListItemButtonSave).getVisibility() == View.VISIBLE ? "Save" : "";
	}

	/** Laid out at the list's width, a saved row shows icon, title on one line, then "Saved". */
	private static void assertSavedRowLaidOut(View row, int width) {
		// Exact width and unbounded height, then a layout pass, so getLeft, getRight and getWidth
		// hold real positions.
		row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, width, row.getMeasuredHeight());
		TextView title = row.findViewById(R.id.libraryListItemTextViewTitle);
		View saved = row.findViewById(R.id.libraryListItemTextViewSaved);
		assertTrue(row.findViewById(R.id.libraryListItemImageView).getRight() <= title.getLeft());
		assertTrue(title.getRight() <= saved.getLeft());
		// The title's width must hold its whole text as measured with its own paint.
		assertTrue("title on one line", title.getWidth() >= title.getPaint().measureText(title.getText().toString()));
	}

	private static int icon(View row) {
		// The resource id the shown drawable was created from.
		return shadowOf(((ImageView) row.findViewById(R.id.libraryListItemImageView)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The address ImageLoader was last asked to show in this view. */
	private static String shown(ImageView view) {
		// ImageLoader keeps a static map from each view to a key whose part before the first | is
		// the address asked for.
		Map<ImageView, String> keys = getStaticField(ImageLoader.class, "imageViews");
		String key = keys.get(view);
		return key == null ? null : key.substring(0, key.indexOf('|'));
	}

	private static String special(String day, String side) {
		// Monday with side port gives SITE + images/specials/monday_port.png.
		return SITE + "images/specials/" + day.toLowerCase(Locale.US) + "_" + side + ".png";
	}

	private static ConfigV5Model.Sessions session(String title, String date, String hour, String minute) {
		// Sets only title, date and start time; startampm is left for the caller to set.
		ConfigV5Model.Sessions s = new ConfigV5Model.Sessions();
		s.title = title;
		s.date = date;
		s.starthour = hour;
		s.startminute = minute;
		return s;
	}

	private static ConfigV5Model.AssociatedMedia media(String name, String category) {
		ConfigV5Model.AssociatedMedia m = new ConfigV5Model.AssociatedMedia();
		// Name and display name are the same, so the row title is the file name.
		m.name = m.displayname = name;
		m.baseUrl = SITE + "media/";
		m.category = category;
		return m;
	}
}
