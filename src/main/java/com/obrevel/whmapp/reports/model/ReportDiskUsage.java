/*
 * Holds one disk's usage line (available, disk, file system, mount point, percent, total and
 * used), all kept as the strings received, with no unit conversion.
 */
package com.obrevel.whmapp.reports.model;

public class ReportDiskUsage {
	String available;
	String disk;
	String fileSysem;
	String mount;
	/**
	 * Percent is stored as given rather than worked out from used and total, so the values can
	 * disagree if they are set separately.
	 */
	String percent;
	String total;
	String used;

	public String getAvailable() {
		return available;
	}
	public void setAvailable(String available) {
		this.available = available;
	}
	public String getDisk() {
		return disk;
	}
	public void setDisk(String disk) {
		this.disk = disk;
	}
	public String getFileSysem() {
		return fileSysem;
	}
	public void setFileSysem(String fileSysem) {
		this.fileSysem = fileSysem;
	}
	public String getMount() {
		return mount;
	}
	public void setMount(String mount) {
		this.mount = mount;
	}
	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String used) {
		this.used = used;
	}
}
