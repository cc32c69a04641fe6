/*
 * Holds one service's name, display name and four flags (enabled, installed, monitored, running),
 * each set separately. The flags start false, so any flag never set reads as off.
 */
package com.obrevel.whmapp.service.model;

public class ServiceStatus {
	String name;
	String displayName;
	boolean enabled;
	boolean installed;
	boolean monitered;
	/**
	 * Running is kept apart from enabled, so a service can be enabled yet stopped, or the reverse.
	 */
	boolean running;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public boolean isMonitered() {
		return monitered;
	}

	public void setMonitered(boolean monitered) {
		this.monitered = monitered;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
