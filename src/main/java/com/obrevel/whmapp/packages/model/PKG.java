/*
 * Holds one hosting package's settings as plain strings, with numeric limits and flags kept as
 * text. PackageListingModel.parse fills one PKG per JSON entry through the setters, and callers
 * read the values back through the getters. FeatureList and BWLimit start as empty strings. Every
 * other field stays null until its setter runs. FullName keeps the raw package name, while Name
 * keeps the shortened form that PackageListingModel sorts by.
 */
package com.obrevel.whmapp.packages.model;

public class PKG {

	/**
	 * Holds the unmodified "name" value. Name, below, holds only the part after the first
	 * underscore.
	 */
	String FullName;
	String FrontPage;
	String CPMOD;
	/**
	 * Starts as an empty string rather than null, so getFeatureList returns "" on an object that
	 * was never filled.
	 */
	String FeatureList = "";
	/**
	 * Like FeatureList, this defaults to "" instead of null.
	 */
	String BWLimit = "";
	
	String CGI;
	/**
	 * PackageListingModel.compare orders packages by this field, ignoring case, so a null here
	 * would throw there.
	 */
	String Name;
	String Quota;
	String IP;
	String MAXFTP;
	String MAXSUB;
	String MAXSQL;
	String MAXPark;
	String MAXAddon;
	String HASShell;
	String MaxLST;
	String MaxPop;
	String Lang;
	
	public String getFullName() {
		return FullName;
	}
	public void setFullName(String fullName) {
		this.FullName = fullName;
	}
	public String getFrontPage() {
		return FrontPage;
	}
	public void setFrontPage(String frontPage) {
		this.FrontPage = frontPage;
	}
	public String getCPMOD() {
		return CPMOD;
	}
	public void setCPMOD(String cPMOD) {
		this.CPMOD = cPMOD;
	}
	public String getFeatureList() {
		return FeatureList;
	}
	public void setFeatureList(String featureList) {
		this.FeatureList = featureList;
	}
	public String getBWLimit() {
		return BWLimit;
	}
	public void setBWLimit(String bWLimit) {
		this.BWLimit = bWLimit;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		this.IP = iP;
	}
	public String getCGI() {
		return CGI;
	}
	public void setCGI(String cGI) {
		this.CGI = cGI;
	}
	public String getMAXSUB() {
		return MAXSUB;
	}
	public void setMAXSUB(String mAXSUB) {
		this.MAXSUB = mAXSUB;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		this.Name = name;
	}
	public String getMAXSQL() {
		return MAXSQL;
	}
	public void setMAXSQL(String mAXSQL) {
		this.MAXSQL = mAXSQL;
	}
	public String getMAXFTP() {
		return MAXFTP;
	}
	public void setMAXFTP(String mAXFTP) {
		this.MAXFTP = mAXFTP;
	}
	public String getQuota() {
		return Quota;
	}
	public void setQuota(String quota) {
		this.Quota = quota;
	}
	public String getMAXPark() {
		return MAXPark;
	}
	public void setMAXPark(String mAXPark) {
		this.MAXPark = mAXPark;
	}
	public String getHASShell() {
		return HASShell;
	}
	public void setHASShell(String hASShell) {
		this.HASShell = hASShell;
	}
	public String getMAXAddon() {
		return MAXAddon;
	}
	public void setMAXAddon(String mAXAddon) {
		this.MAXAddon = mAXAddon;
	}
	public String getMaxPop() {
		return MaxPop;
	}
	public void setMaxPop(String maxPop) {
		this.MaxPop = maxPop;
	}
	public String getMaxLST() {
		return MaxLST;
	}
	public void setMaxLST(String maxLST) {
		this.MaxLST = maxLST;
	}
	public String getLang() {
		return Lang;
	}
	public void setLang(String lang) {
		this.Lang = lang;
	}
	
	
}
