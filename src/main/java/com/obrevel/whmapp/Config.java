/*
 * Holds app-wide settings as static fields that every screen reads and writes: SharedPreferences
 * key names, the login details of the account in use, WHM and cPanel JSON API command strings, and
 * user-facing messages. The command strings are relative pieces, not whole URLs, and go with
 * BASEURL or BASEURL_PLUGIN once the #DOMAIN# and #PORT# tokens in those bases are replaced.
 * Nothing here is synchronized or saved on its own; the mutable fields keep whatever a screen last
 * wrote, and pref stays null until some caller assigns it.
 */
package com.obrevel.whmapp;

import android.content.SharedPreferences;

public class Config {

	////////////////////////////////
	////////////Testing/////////////
	////////////////////////////////

	public static final boolean isTesting = false; // This is used for testing the app.

	//////////////////////////////////
	////////////Constants/////////////
	//////////////////////////////////

	public static SharedPreferences pref; // used to for shared preference data
	/**
	 * Name of the SharedPreferences file; the pref_ constants below are the keys inside it, so
	 * renaming any key leaves values already stored under the old name unread.
	 */
	public static final String pref_file = "WHMX";	
	public static final String pref_pass = "pass";	
	public static final String pref_domain = "domain";
	public static final String pref_serverid = "serverid";	
	public static final String pref_username = "username";
	public static final String pref_PORT = "port";
	public static final String pref_isRoot = "isRoot";
	public static final String pref_version = "version";
	/**
	 * Key holding the hash of the security PIN; PINActivity compares SimpleCrypto.md5 of the
	 * entered PIN with this value and overwrites it with an empty string when the user chooses to
	 * reset.
	 */
	public static final String pref_crypt = "isCrypt";
	/**
	 * The three alert flags are stored under these keys; any reader must use the same strings to
	 * find them.
	 */
	public static final String pref_alert_server_load = "alertServerLoad";
	public static final String pref_alert_sent_mail = "alertSentMail";
	public static final String pref_alert_email_queue = "alertEmailQueue";

	/**
	 * Session state for the account being used; these statics are shared by every screen in the
	 * process and hold only the last values written, so screens cannot work with two accounts at
	 * once.
	 */
	public static String pass; //Password of selected account
	public static String DOMAIN; // Domain of selected account
	public static String ServerID; // ServerID of selected account
	/**
	 * Read by PasswordDialog.onStart to choose the root or reseller analytics label, so the label
	 * is only accurate if this is set before that dialog starts.
	 */
	public static boolean isRoot; // save user type
	public static String username; // Username used to login
	public static String PORT; // Port used to login
	/**
	 * Set by PasswordDialog from its save-password checkbox just before it passes the login to
	 * ServerListActivity.onLogin.
	 */
	public static boolean savePassword; // Save password for next login if checked
	public static boolean isPasswordSaved;
	/**
	 * Starts as false, and nothing in this class detects the device type, so it stays false until
	 * a caller sets it.
	 */
	public static boolean isTablet = false;

	public static String version; // String to save version name

	/**
	 * Placeholder tokens embedded in the two base URLs, to be replaced by the selected account's
	 * domain and port; the '#' delimiters keep them from matching ordinary host text.
	 */
	public static final String KEY_PORT = "#PORT#";
	public static final String KEY_DOMAIN = "#DOMAIN#";	
	public static final String BASEURL = "https://"+ KEY_DOMAIN +":"+ KEY_PORT +"/json-api/";
	public static final String BASEURL_PLUGIN = "https://"+ KEY_DOMAIN +":"+ KEY_PORT +"/cgi/configserver/csf.cgi";

	////////////////////////////////
	////////////SEVER URLS//////////
	////////////////////////////////

	public static final String URL_HOME_SCREEN_SERVER_INFO = "&command=gethostname&command=version&command=getdiskusage&all=0&command=getlongtermsupport";

	/**
	 * Already carries api.version=1, so any further parameter must start with '&'. The home-screen
	 * fragment above opens with '&' and repeats command=, which only forms a valid query after a
	 * string that already has '?', such as URL_BATCH.
	 */
	public static final String URL_SERVER_GET_LONG_TERM_SUPPORT = "getlongtermsupport?api.version=1";

	/**
	 * These numbers match the literals written into the strings: api.version=1 in the WHM commands
	 * and cpanel_jsonapi_version=2 in the cPanel ones. Changing these ints alone leaves those
	 * strings unchanged.
	 */
	public static final int API_VERSION = 1;
	public static final int API_VERSION_CPANEL = 2;

	/**
	 * Commands with no trailing '?' take no parameters as written; those ending in '?' expect
	 * key=value pairs to be appended directly, with no separator added by the caller.
	 */
	public static final String URL_VERSION = "version";

	////////////////////////////////
	////////////////////////////////

	public static final String URL_SERVER_GET_HOSTNAME = "gethostname";
	public static final String URL_SERVER_LOAD_AVERAGE = "loadavg";
	public static final String URL_SERVER_FETCH_EMAIL_QUEUE = "fetch_mail_queue?";
	public static final String URL_NOTIFICATION_URL = "emailtrack_stats?";


	////////////////////////////////
	////////////////////////////////
	// Server Administration Section

	public static final String URL_SERVER_ADMIN_REBOOT = "reboot?";
	public static final String URL_SERVER_ADMIN_SET_RESOLVER = "setresolvers?";
	/**
	 * listips has no '?', so a caller that adds parameters to it must supply the separator itself.
	 */
	public static final String URL_SERVER_ADMIN_LIST_IP = "listips";
	public static final String URL_SERVER_ADMIN_ADD_IPS = "addips?";
	public static final String URL_SERVER_ADMIN_ACCESS_HASH = "accesshash?";
	public static final String URL_SERVER_ADMIN_IP_DELETE = "delip?";
	public static final String URL_SERVER_SET_HOSTNAME = "sethostname?";
	public static final String URL_SERVER_CPANEL_UPDATE = "set_cpanel_updates?";
	////////////////////////////////
	////////////////////////////////

	////////////////////////////////
	////////////////////////////////
	// Service Configuration

	public static final String URL_SERVICE_STATUS_LIST = "servicestatus";
	public static final String URL_SERVICE_PASSWORD_STRENGTH = "setminimumpasswordstrengths?";
	public static final String URL_RESTART_SERVICE = "restartservice?";
	public static final String URL_SERVICE_CONFIGURE = "configureservice?";

	////////////////////////////////
	////////////////////////////////

	////////////////////////////////////
	////////////////////////////////////
	// Reseller Administration
	public static final String URL_RESELLER_LIST = "listresellers";
	/**
	 * Reseller commands use both forms: the listing calls (listresellers, listacls) end without
	 * '?', while the rest end in '?' and are ready for parameters.
	 */
	public static final String URL_RESELLER_ACCOUNT_INFO = "resellerstats?";
	public static final String URL_RESELLER_ADD_PRIVILAGE = "setupreseller?";
	public static final String URL_RESELLER_TERMINATE = "terminatereseller?";
	public static final String URL_RESELLER_SET_ACL_LIST = "setacls?";
	public static final String URL_RESELLER_SUSPEND = "suspendreseller?";
	public static final String URL_RESELLER_UNSUSPEND = "unsuspendreseller?";
	public static final String URL_RESELLER_SET_NAME_SERVER = "setresellernameservers?";
	public static final String URL_RESELLER_VIEW_INFO_ABT_ACC = "acctcounts?";
	public static final String URL_RESELLER_SET_LIMITS = "setresellerlimits?";
	public static final String URL_RESELLER_SET_IP = "setresellerips?";
	public static final String URL_RESELLER_IP = "getresellerips?";
	public static final String URL_RESELLER_ACL_LIST = "listacls";
	public static final String URL_RESELLER_ACL_CREATE = "saveacllist?";
	public static final String URL_RESELLER_REMOVE_PRIVILAGE = "unsetupreseller?";

	////////////////////////////////////
	////////////////////////////////////

	///////////////////////////////
	////////////////////////////////
	////////Package Section/////////

	public static final String URL_PKG_PACKAGE_LIST = "listpkgs";
	public static final String URL_PKG_PACKAGE_DELETE = "killpkg?";
	public static final String URL_PKG_EDIT_PACKAGE = "editpkg?";
	/**
	 * Unlike its neighbours, getfeaturelist has no trailing '?', so it is used as a bare command.
	 */
	public static final String URL_PKG_PACKAGE_FEATURE_LISTING = "getfeaturelist"; 
	public static final String URL_PKG_ADD_PACKAGE = "addpkg?";

	///////////////////////////////////
	//////////////////////////////////
	////////FireWall Section//////////

	public static final String URL_CHECK_FIREWALL = "get_appconfig_application_list?api.version=1";
	/**
	 * Plugin actions go onto BASEURL_PLUGIN rather than BASEURL; since each already opens the
	 * query, any further parameters must follow with '&'.
	 */
	public static final String URL_FIREWALL_ALLOW_IP = "?action=qallow";
	public static final String URL_FIREWALL_DENY_IP = "?action=qdeny";
	public static final String URL_FIREWALL_ENABLE = "?action=enable";
	public static final String URL_FIREWALL_DISABLE = "?action=disable";
	public static final String URL_FIREWALL_RESTART = "?action=restart";
	public static final String URL_FIREWALL_REMOVE_BLOCK = "?action=kill";
	public static final String URL_FIREWALL_FLUSH_BLOCK = "?action=denyf";

	///////////////////////////
	/////////////////////////
	////////Backup Section////

	public static final String URL_BACKUP_RESTORE_USER_LIST = "backup_set_list?";
	public static final String URL_BACKUP_RESTORE_ACCOUNT_RESTORE = "restoreaccount?";

	///////////////////////////////
	////////////////////////////////
	/////////DNS Section/////////////

	public static final String URL_DNS_ZONE_LIST = "listzones";
	public static final String URL_DNS_ADD_ZONE = "adddns?";
	public static final String URL_DNS_RESET = "resetzone?";
	public static final String URL_DNS_DELETE = "killdns?";
	public static final String URL_DNS_DUMP_ZONE_LIST = "dumpzone?";
	public static final String URL_DNS_ADD_RECORD = "addzonerecord?";
	public static final String URL_DNS_DUMP_EDIT = "editzonerecord?";
	public static final String	URL_DNS_DELETE_RECORD = "removezonerecord?";
	public static final String URL_DNS_ADD_MX = "savemxs?";	

	/////////////////////////////////////
	//////////////Account Section///////////
	////////////////////////////////////
	
	public static final String URL_AF_ACCOUNT_CREATE = "createacct?";
	public static final String URL_AF_ACCOUNT_TEMINATE_ACCOUNT = "removeacct?";
	public static final String URL_AF_ACCOUNT_SUSPEND_ACCOUNT = "suspendacct?";
	public static final String URL_AF_ACCOUNT_UNSUSPEND = "unsuspendacct?";	
	public static final String URL_AF_ACCOUNT_MODIFY = "modifyacct?";
	public static final String URL_AF_ACCOUNT_CHANGE_PASSWORD = "passwd?";
	public static final String URL_AF_ACCOUNT_EDIT_QUOTA = "editquota?";
	public static final String URL_AF_ACCOUNT_SUSPENDED_LIST = "listsuspended"; 
	public static final String URL_AF_ACCOUNT_UPGRADE_DOWNGRADE = "changepackage?";
	public static final String URL_AF_ACCOUNT_CHANGE_IP = "setsiteip?";
	public static final String URL_AF_ACCOUNT_LIST = "listaccts?";
	public static final String URL_AF_ACCOUNT_HAS_DIGEST = "has_digest_auth?";
	public static final String URL_AF_ACCOUNT_SET_DIGEST = "set_digest_auth?";
	public static final String URL_AF_ACCOUNT_DATA_FOR_DOMAIN = "domainuserdata?";
	public static final String URL_AF_ACCOUNT_LIMIT_BANDWIDTH_USAGE = "limitbw?";
	public static final String URL_AF_ACCOUNT_SHOW_BWIDTH = "showbw?";
	public static final String URL_AF_ACCOUNT_USER_PRIVILAGE = "myprivs";
	
	
	public static final String URL_FORCE_PWD_CHANGE = "forcepasswordchange?";
	
	
	public static final String URL_BACKGROUND_PROCESS_KILLER = "configurebackgroundprocesskiller?";

	/////////////////////////////////////
	//////////////CPANEL API Section///
	////////////////////////////////////

	// Email Account Manage
	public static final String URL_CPANEL_EMAIL_CREATE_ACCOUNT = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=addpop&cpanel_jsonapi_version=2";
	/**
	 * Each cPanel string already names module, function and JSON API version in its query, so
	 * call-specific arguments must be appended with '&'.
	 */
	public static final String URL_CPANEL_EMAIL_LIST = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=listpopswithdisk&cpanel_jsonapi_version=2";
	public static final String URL_CPANEL_EMAIL_EDIT_PASSWORD = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=passwdpop&cpanel_jsonapi_version=2";
	public static final String URL_CPANEL_EMAIL_EDIT_QUOTA = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=editquota&cpanel_jsonapi_version=2";
	public static final String URL_CPANEL_EMAIL_DELETE_ACCOUNT = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=delpop&cpanel_jsonapi_version=2";
	public static final String URL_CPANEL_EMAIL_REBUILD_CACHE = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=clearpopcache&cpanel_jsonapi_version=2";

	// Email forwarder Manage

	public static final String URL_CPANEL_EMAIL_FORWERDER_ADD = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=addforward&cpanel_jsonapi_version=2";
	public static final String URL_CPANEL_EMAIL_FORWERDER_LIST = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=listforwards&cpanel_jsonapi_version=2";
	public static final String URL_CPANEL_EMAIL_FORWERDER_DOMAIN_LIST = "cpanel?cpanel_jsonapi_module=Email&cpanel_jsonapi_func=listdomainforwards&cpanel_jsonapi_version=2";

	// park subdomian/top level domain 
	public static final String URL_CPANEL_PARK_DOMAIN_LIST = "cpanel?cpanel_jsonapi_module=Park&cpanel_jsonapi_func=listparkeddomains&cpanel_jsonapi_version=2";
	/**
	 * PARK_DOMAIN_CREATE and PARK_DOMAIN_TOP_LEVEL are the same string, as are the two unpark
	 * constants, so either member of a pair sends the same request.
	 */
	public static final String URL_CPANEL_PARK_DOMAIN_CREATE = "cpanel?cpanel_jsonapi_module=Park&cpanel_jsonapi_func=park&cpanel_jsonapi_version=2"; 
	public static final String URL_CPANEL_PARK_DOMAIN_UNPARK_SUBDOMAIN = "cpanel?cpanel_jsonapi_module=Park&cpanel_jsonapi_func=unpark&cpanel_jsonapi_version=2";
	public static final String URL_CPANEL_PARK_DOMAIN_TOP_LEVEL = "cpanel?cpanel_jsonapi_module=Park&cpanel_jsonapi_func=park&cpanel_jsonapi_version=2";
	public static final String URL_CPANEL_PARK_DOMAIN_UNPARK = "cpanel?cpanel_jsonapi_module=Park&cpanel_jsonapi_func=unpark&cpanel_jsonapi_version=2";


	/////////Additional URLS//////

	public static final String URL_BATCH = "batch?api.version=1";

	/////////////////////
	// Error Message
	//////////////////

	public static final String MSG_ALERT_TITLE = "WHMApp";
	/**
	 * Fixed English text kept as constants rather than string resources, so the device locale
	 * never changes it.
	 */
	public static final String MSG_NETWORK_ERROR = "We are experiencing bad connectivity. Please try again.";
	public static final String MSG_SERVER_ERROR = "Oops! Something just went wrong on the server! Please try again.";
	public static final String MSG_NETWORK_NO_INTERNET = "Please connect to the Internet and try again.";
	public static final String MSG_INVALID_TOKEN = "Login failed due to Invalid Username or Password. Please try again with appropriate information.";

}
