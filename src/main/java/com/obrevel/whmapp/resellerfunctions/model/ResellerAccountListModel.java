/*
 * Holds a list of reseller names parsed from a server reply and uses it to filter other account
 * listings. parse fills the list. removeNonReseller and removeSuspendedAccount replace it with a
 * filtered copy built against a suspended-account listing. removeNonResellerAccount and
 * removeResellerAccount leave it unchanged and return a new AccountListingModel. All matching is
 * exact, case-sensitive equality between a reseller name and an account's user; only compare
 * ignores case.
 */
package com.obrevel.whmapp.resellerfunctions.model;

import com.obrevel.whmapp.AccountFuncations.model.AccountListingModel;
import com.obrevel.whmapp.AccountFuncations.model.AccountSuspendedListingModel;
import com.obrevel.whmapp.AccountFuncations.model.Acct;
import com.obrevel.whmapp.util.Logger;

import java.util.Comparator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResellerAccountListModel implements Comparator<ResellerAccount> {

	Vector<ResellerAccount> list = new Vector<ResellerAccount>();

	public Vector<ResellerAccount> getList() {
		return list;
	}

	public void setList(Vector<ResellerAccount> list) {
		this.list = list;
	}

	/**
	 * Names are appended to whatever the list already holds, since it is not cleared first. The
	 * value under "reseller" is read as text and parsed as a JSON array, one name per entry. On
	 * any failure the exception message is logged, and names added before the failure stay in the
	 * list.
	 */
	public void parse(String resp) {
		try {
			JSONObject jobj = new JSONObject(resp);
			JSONArray jArray = new JSONArray(jobj.getString("reseller"));
			ResellerAccount temp;
			for (int i = 0; i < jArray.length(); i++) {
				temp = new ResellerAccount();
				temp.setName(jArray.getString(i));
				list.add(temp);
			}
			list.trimToSize();
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}

	}

	public void removeNonReseller(AccountSuspendedListingModel aslm) {
		Vector<ResellerAccount> temp = new Vector<ResellerAccount>();
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < aslm.getAcct().size(); j++) {
				if (list.get(i).getName()
						.equals(aslm.getAcct().get(j).getUser())) {
					temp.add(list.get(i));
					break;
				}
			}
		}
		list = temp;
		list.trimToSize();
	}

	/**
	 * Keeps only names that match no user in aslm. The inner loop reaching the end, leaving j
	 * equal to the size, means no match was found.
	 */
	public void removeSuspendedAccount(AccountSuspendedListingModel aslm) {
		Vector<ResellerAccount> temp = new Vector<ResellerAccount>();
		for (int i = 0; i < list.size(); i++) {
			int j = 0;
			for (j = 0; j < aslm.getAcct().size(); j++) {
				if (list.get(i).getName()
						.equals(aslm.getAcct().get(j).getUser())) {
					break;
				}
			}
			if (j == aslm.getAcct().size())
				temp.add(list.get(i));
		}
		list = temp;
		list.trimToSize();
	}

	public AccountListingModel removeNonResellerAccount(AccountListingModel alm) {
		AccountListingModel temp = new AccountListingModel();
		for (int i = 0; i < alm.getAcct().size(); i++) {
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).getName()
						.equals(alm.getAcct().get(i).getUser())) {
					temp.getAcct().add(alm.getAcct().get(i));
					break;
				}
			}
		}
		return temp;
	}

	/**
	 * Returns the accounts of alm whose user matches no reseller name, in alm's order. For
	 * example, names [a, b] and users [a, c] give a result holding only c.
	 */
	public AccountListingModel removeResellerAccount(AccountListingModel alm) {
		AccountListingModel temp = new AccountListingModel();
		for (int i = 0; i < alm.getAcct().size(); i++) {
			int j = 0;
			for (j = 0; j < list.size(); j++) {
				if (list.get(j).getName().equals(alm.getAcct().get(i).getUser())) {
					break;
				}
			}
			if (j == list.size())
				temp.getAcct().add(alm.getAcct().get(i));
		}
		return temp;
	}
	
	public ResellerAccount getRootAccount(){
		ResellerAccount ra = new ResellerAccount();
		ra.setName("root");
		return ra;
		
	}

	/**
	 * Orders by name ignoring case, so "bob" sorts before "Carol". Both names must be non-null.
	 */
	@Override
	public int compare(ResellerAccount lhs, ResellerAccount rhs) {
		return lhs.getName().compareToIgnoreCase(rhs.getName());
	}
}
