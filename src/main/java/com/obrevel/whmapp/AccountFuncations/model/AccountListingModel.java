/*
 * Turns a JSON account-listing response into a Vector of Acct objects held in the acct field, and
 * also acts as a Comparator that orders those accounts by domain, ignoring case. parse and
 * parseAll both start a fresh list, skip the entry whose user equals Config.username, copy each
 * field as a string and reuse the shared cal field to turn epoch-second timestamps into
 * day-month-year text. parse also filters on displaySuspended and displayOnlyLocked, so those
 * flags must be set before it is called; parseAll ignores them and strips the plan prefix instead.
 * When an exception is thrown, its message is logged and acct keeps whatever entries were added
 * before the failure.
 */
package com.obrevel.whmapp.AccountFuncations.model;

import android.text.TextUtils;

import com.obrevel.whmapp.Config;
import com.obrevel.whmapp.util.Logger;

import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountListingModel implements Comparator<Acct> {
	/**
	 * Scratch calendar in the device's default time zone, recreated on each parse call; every
	 * timestamp conversion overwrites its time.
	 */
	Calendar cal;
	/**
	 * Neither parse method touches status; only setStatus changes it.
	 */
	String status = "";
	String statusMsg = "";
	/**
	 * Read only by parse: false keeps entries whose suspended value is not "1", true keeps entries
	 * whose value is not "0".
	 */
	boolean displaySuspended = false;
	/**
	 * Read only by parse: when true, only entries whose is_locked text is not "0" are kept.
	 */
	boolean displayOnlyLocked=false;
	/**
	 * Replaced by a new Vector at the start of each parse, so getAcct returns the live list of the
	 * latest call.
	 */
	Vector<Acct> acct = new Vector<Acct>();

	public boolean isDisplayOnlyLocked() {
		return displayOnlyLocked;
	}

	public void setDisplayOnlyLocked(boolean displayOnlyLocked) {
		this.displayOnlyLocked = displayOnlyLocked;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public Vector<Acct> getAcct() {
		return acct;
	}

	public void setAcct(Vector<Acct> acct) {
		this.acct = acct;
	}

	public boolean isDisplaySuspended() {
		return displaySuspended;
	}

	public void setDisplaySuspended(boolean displaySuspended) {
		this.displaySuspended = displaySuspended;
	}

	public void parse(String resp) {

		try {
			cal = Calendar.getInstance(TimeZone.getDefault());

			acct = new Vector<Acct>();
			JSONObject jobj = new JSONObject(resp);
			this.statusMsg = jobj.getString("statusmsg");

			// The "acct" value is read as text and parsed again as an array.
			JSONArray jArray = new JSONArray(jobj.getString("acct"));
			// Each kept entry must have every key read below; a missing key throws JSONException,
			// which ends the loop.
			for (int i = 0; i < jArray.length(); i++) {
				// filter account with same username

				if (!jArray.getJSONObject(i).getString("user")
						.equals(Config.username)) {

					// With displaySuspended false, suspended "1" is skipped and "0" is kept; a
					// value such as "2" passes in both modes.
					if (!displaySuspended ? !jArray.getJSONObject(i)
							.getString("suspended").equals("1")
							: !jArray.getJSONObject(i).getString("suspended")
									.equals("0")) {
						// When the flag is off the ternary yields true, so every entry passes this
						// test.
						if (displayOnlyLocked
								? !jArray.getJSONObject(i)
								.getString("is_locked").equals("0")
								: true) {

							Acct temp = new Acct();
							temp.setDisklimit(jArray.getJSONObject(i)
									.getString("disklimit"));
							temp.setDiskused(jArray.getJSONObject(i)
									.getString("diskused"));
							temp.setEmail(jArray.getJSONObject(i).getString(
									"email"));
							temp.setIp(jArray.getJSONObject(i).getString("ip"));
							temp.setMaxaddons(jArray.getJSONObject(i)
									.getString("maxaddons"));
							temp.setMaxftp(jArray.getJSONObject(i).getString(
									"maxftp"));
							temp.setMaxlst(jArray.getJSONObject(i).getString(
									"maxlst"));
							temp.setMaxparked(jArray.getJSONObject(i)
									.getString("maxparked"));
							temp.setMaxpop(jArray.getJSONObject(i).getString(
									"maxpop"));
							temp.setMaxsub(jArray.getJSONObject(i).getString(
									"maxsub"));
							temp.setOwner(jArray.getJSONObject(i).getString(
									"owner"));
							temp.setPartition(jArray.getJSONObject(i)
									.getString("partition"));
							String str = jArray.getJSONObject(i).getString(
									"plan");
							// Stored unchanged here, whereas parseAll keeps only the text after
							// the first underscore.
							temp.setPlan(str);
							temp.setShell(jArray.getJSONObject(i).getString(
									"shell"));
							temp.setStartDate(jArray.getJSONObject(i)
									.getString("startdate"));
							temp.setSuspended(jArray.getJSONObject(i)
									.getString("suspended"));
							temp.setSuspendrason(jArray.getJSONObject(i)
									.getString("suspendreason"));
							temp.setTheme(jArray.getJSONObject(i).getString(
									"theme"));
							temp.setUser(jArray.getJSONObject(i).getString(
									"user"));
							temp.setDomain(jArray.getJSONObject(i).getString(
									"domain"));
							temp.setMaxsql(jArray.getJSONObject(i).getString(
									"maxsql"));
							// Only a non-empty, all-digit value is converted: seconds times 1000
							// gives milliseconds, and Calendar months start at 0, hence the +1.
							// For example, 86400 in a UTC zone becomes "2-1-1970", with no zero
							// padding. A digit string too long for a long makes parseLong throw,
							// which ends the parse.
							if (!TextUtils.isEmpty(jArray.getJSONObject(i).getString("unix_startdate"))
									&& TextUtils.isDigitsOnly(jArray
									.getJSONObject(i)
									.getString("unix_startdate"))) {
								cal.setTimeInMillis(Long.parseLong(jArray
										.getJSONObject(i).getString(
												"unix_startdate")) * 1000);
								// day-month-year
								temp.setUnix_startdate(cal.get(Calendar.DATE)
										+ "-" + (cal.get(Calendar.MONTH) + 1)
										+ "-" + cal.get(Calendar.YEAR));
							}

							// Same conversion as the start date; "0" gives the epoch date, such as
							// "1-1-1970" in UTC.
							if (!TextUtils.isEmpty(jArray.getJSONObject(i).getString("suspendtime"))
									&& TextUtils.isDigitsOnly(jArray
									.getJSONObject(i).getString("suspendtime"))) {
								cal.setTimeInMillis(Long.parseLong(jArray
										.getJSONObject(i).getString(
												"suspendtime")) * 1000);
								// day-month-year
								temp.setSuspendTime(cal.get(Calendar.DATE) + "-"
										+ (cal.get(Calendar.MONTH) + 1) + "-"
										+ cal.get(Calendar.YEAR));
							}

							// Locked is true only when is_locked is present and holds the integer
							// 1; the string "1" gives false.
							if (jArray.getJSONObject(i).has("is_locked")
									&& jArray.getJSONObject(i).get("is_locked")
											.equals(1)) {
								temp.setLocked(true);
							} else {
								temp.setLocked(false);
							}

							acct.add(temp);
						}

					}
				}
			}

		} catch (Exception e) {
			// statusMsg may already be updated and acct may hold a partial list at this point.
			Logger.debugE("" + e.getMessage().toString());
		}

	}

	/**
	 * Same flow as parse, but every entry except the Config.username one is kept, isLocked is
	 * never set, and the list is trimmed afterwards.
	 */
	public void parseAll(String resp) {

		try {
			cal = Calendar.getInstance(TimeZone.getDefault());

			acct = new Vector<Acct>();
			JSONObject jobj = new JSONObject(resp);
			this.statusMsg = jobj.getString("statusmsg");

			JSONArray jArray = new JSONArray(jobj.getString("acct"));
			for (int i = 0; i < jArray.length(); i++) {

				// filter account with same username

				if (!jArray.getJSONObject(i).getString("user")
						.equals(Config.username)) {

					Acct temp = new Acct();
					temp.setDisklimit(jArray.getJSONObject(i).getString(
							"disklimit"));
					temp.setDiskused(jArray.getJSONObject(i).getString(
							"diskused"));
					temp.setEmail(jArray.getJSONObject(i).getString("email"));
					temp.setIp(jArray.getJSONObject(i).getString("ip"));
					temp.setMaxaddons(jArray.getJSONObject(i).getString(
							"maxaddons"));
					temp.setMaxftp(jArray.getJSONObject(i).getString("maxftp"));
					temp.setMaxlst(jArray.getJSONObject(i).getString("maxlst"));
					temp.setMaxparked(jArray.getJSONObject(i).getString(
							"maxparked"));
					temp.setMaxpop(jArray.getJSONObject(i).getString("maxpop"));
					temp.setMaxsub(jArray.getJSONObject(i).getString("maxsub"));
					temp.setOwner(jArray.getJSONObject(i).getString("owner"));
					temp.setPartition(jArray.getJSONObject(i).getString(
							"partition"));
					String str = jArray.getJSONObject(i).getString("plan");
					// Example: "res_gold" becomes "gold"; with no underscore indexOf returns -1,
					// so the whole string is kept.
					temp.setPlan(str.substring(str.indexOf("_") + 1));
					temp.setShell(jArray.getJSONObject(i).getString("shell"));
					temp.setStartDate(jArray.getJSONObject(i).getString(
							"startdate"));
					temp.setSuspended(jArray.getJSONObject(i).getString(
							"suspended"));
					temp.setSuspendrason(jArray.getJSONObject(i).getString(
							"suspendreason"));
					temp.setTheme(jArray.getJSONObject(i).getString("theme"));
					temp.setUser(jArray.getJSONObject(i).getString("user"));
					temp.setDomain(jArray.getJSONObject(i).getString("domain"));
					temp.setMaxsql(jArray.getJSONObject(i).getString("maxsql"));
					if (!TextUtils.isEmpty(jArray.getJSONObject(i).getString("unix_startdate"))
							&& TextUtils.isDigitsOnly(jArray.getJSONObject(i)
							.getString("unix_startdate"))) {
						cal.setTimeInMillis(Long.parseLong(jArray
								.getJSONObject(i).getString("unix_startdate")) * 1000);
						// day-month-year
						temp.setUnix_startdate(cal.get(Calendar.DATE) + "-"
								+ (cal.get(Calendar.MONTH) + 1) + "-"
								+ cal.get(Calendar.YEAR));
					}

					if (!TextUtils.isEmpty(jArray.getJSONObject(i).getString("suspendtime"))
							&& TextUtils.isDigitsOnly(jArray.getJSONObject(i)
							.getString("suspendtime"))) {
						cal.setTimeInMillis(Long.parseLong(jArray
								.getJSONObject(i).getString("suspendtime")) * 1000);
						// day-month-year
						temp.setSuspendTime(cal.get(Calendar.DATE) + "-"
								+ (cal.get(Calendar.MONTH) + 1) + "-"
								+ cal.get(Calendar.YEAR));
					}
					acct.add(temp);
				}
			}
			// Reached only when the whole array parses; after an exception the list stays
			// untrimmed.
			acct.trimToSize();
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}

	}

	@Override
	public int compare(Acct o1, Acct o2) {
		// Example: "alpha.com" against "Beta.com" gives a negative result, so alpha sorts first; a
		// null domain would throw here.
		return o1.getDomain().compareToIgnoreCase(o2.getDomain());
	}
}
