/*
 * Tests for the report screens: the disk-usage list and the monthly bandwidth search. Both log in
 * as root, open a row of the reports menu and read the rendered list rows through row(), which
 * builds an adapter row and collects the text of the given TextViews. search() taps Search and
 * waits until the list has a new adapter, so each check sees that search's results and not the
 * previous ones. The tests vary the stub data in server.data and check the query in the server
 * log.
 */
package com.obrevel.whmapp.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.obrevel.whmapp.AppTestBase;
import com.obrevel.whmapp.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;

public class ReportTest extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void showsTheDiskUsageOfEachPartition() throws Exception {
		((Map<String, JSONObject>) server.data.get("partitions")).get("/").put("used", "" + 15L * 1024 * 1024 * 1024);
		// Root's partition was just given 15 × 1024³ bytes used, stored as text.
		loginAsRoot();
		openMenu(R.id.llMenuReportFunctions, 0);
		ListView list = view(R.id.lvReportDiskUsage);
		waitFor(() -> list.getAdapter() != null);
		// The stub reports two partitions.
		assertEquals(2, list.getAdapter().getCount());
		// Values are shown in GB, so with a total of 20 GB the 15 GB used leaves 5 GB available
		// and 15 / 20 = 75 percent.
		assertEquals(List.of("/dev/sda1", "ext4", "/", "20 GB", "15 GB", "5 GB", "75"), row(list, 0, R.id.txtListReportDiskUsageDisk,
				R.id.txtListReportDiskUsageFileSystem, R.id.txtListReportDiskUsageMount, R.id.txtListReportDiskUsageTotal,
				R.id.txtListReportDiskUsageUsed, R.id.txtListReportDiskUsageAvailable, R.id.txtListReportDiskUsagePercent));
		// Checks the label attached to the percent field of the rendered row.
		assertEquals("Percent used", label(list.getAdapter().getView(0, null, list).findViewById(R.id.txtListReportDiskUsagePercent)));
	}

	@Test
	public void showsTheBandwidthOfTheChosenMonthYearAndSearch() {
		loginAsRoot();
		openMenu(R.id.llMenuReportFunctions, 1);
		// The screen starts on the current month and year; the month spinner is zero-based, so
		// month m sits at position m − 1.
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1, year = now.get(Calendar.YEAR);
		Spinner spnMonth = view(R.id.spnReportShowBWMonth), spnYear = view(R.id.spnReportShowBWYear);
		assertEquals(month - 1, spnMonth.getSelectedItemPosition());
		assertEquals("" + year, spnYear.getSelectedItem());
		((Spinner) view(R.id.spnReportShowBWSearchTypes)).setSelection(1);
		((EditText) view(R.id.edReportShowBWListingSearch)).setText("alice");
		ListView list = search();
		// A search of type 1 for "alice" returns her row: 256 MB used of a 1024 MB limit, which is
		// 25%.
		assertEquals(List.of("alice", "root", "1024 MB", "256 MB", "25%", "No", month + "-" + year), row(list, 0, R.id.txtListReportUsername,
				R.id.txtListReportOwner, R.id.txtListReportBandwidthLimit, R.id.txtListReportTotalUsage, R.id.txtListReportPercent,
				R.id.txtListReportDeleted, R.id.txtListReportMonthYear));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Deleted", label(list.getAdapter().getView(0, null, list).findViewById(R.id.txtListReportDeleted)));

		// Month position 0 is January and year position 1 is the year before, as the logged query
		// confirms.
		spnMonth.setSelection(0);
		spnYear.setSelection(1);
		((Spinner) view(R.id.spnReportShowBWSearchTypes)).setSelection(2);
		((EditText) view(R.id.edReportShowBWListingSearch)).setText("bob");
		list = search();
		synchronized (server) {
			// Search type 2 is sent as searchtype=owner, along with the chosen month and year.
			assertTrue(server.log.contains("showbw?searchtype=owner&search=bob&month=1&year=" + (year - 1)));
		}
		// bob's user carol has no usage in that month, so she shows 0 MB and 0%.
		assertEquals(List.of("carol", "0 MB", "0%", "1-" + (year - 1)), row(list, 0, R.id.txtListReportUsername,
				R.id.txtListReportTotalUsage, R.id.txtListReportPercent, R.id.txtListReportMonthYear));
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	/** Taps Search and waits for the new list. */
	private ListView search() {
		ListView list = view(R.id.lvReportShowBW);
		// Keeps the current adapter so that the wait ends only once a different one is set.
		Object before = list.getAdapter();
		view(R.id.btnSearch).performClick();
		// The first condition covers the first search, when the list may have no adapter yet.
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != before);
		return list;
	}

	private static List<String> row(ListView list, int position, int... ids) {
		// A fresh row view is built for the position, with no recycled view passed in.
		View row = list.getAdapter().getView(position, null, list);
		List<String> texts = new ArrayList<>();
		for (int id : ids) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
