/*
 * Holds a list of selectable background process names. The names come from a built-in array, not
 * from a server response. parse turns each name into an unselected entry, and
 * BackgroundProcessListAdapter later sets isSelected on those entries as the user ticks
 * checkboxes.
 */
package com.obrevel.whmapp.serveradmin.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

public class BackgroundProcessListModel {
	/**
	 * parse appends these names in this order.
	 */
	String[] defaultProcessNames={"BitchX","bnc","eggdrop","generic-sniffers","guardservices","ircd","psyBNC","ptlink","services"};
	Vector<BackgroundProcess> processlist=new Vector<BackgroundProcess>();
	

	public Vector<BackgroundProcess> getProcesslist() {
		return processlist;
	}

	public void setProcesslist(Vector<BackgroundProcess> processlist) {
		this.processlist = processlist;
	}

	/**
	 * Takes no input and does not clear the vector first, so each call appends another full set of
	 * nine entries.
	 */
	public void parse() {
		try {
		
			for (int i = 0; i < defaultProcessNames.length; i++) {
				BackgroundProcess temp =new BackgroundProcess();
				temp.setName(""+defaultProcessNames[i]);
				temp.setSelected(false);
				processlist.add(temp);
			}
			processlist.trimToSize();
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}
	/**
	 * This is an inner, non-static class, so each instance is tied to an enclosing model instance.
	 */
	public class BackgroundProcess
	{
		String name;
		boolean isSelected;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isSelected() {
			return isSelected;
		}
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		
	}

}
