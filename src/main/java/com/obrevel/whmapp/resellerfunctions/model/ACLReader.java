/*
 * Plain holder for one named ACL: a name plus forty-three permission strings, each with its own
 * getter and setter. ACLlistModel.parseReader creates one instance per ACL key and fills every
 * field from the JSON key spelled like the field name with underscores turned into hyphens. It
 * then appends the instance to its vector, and ACLlistModel.compare later orders instances by name
 * alone. No state is shared between instances and no call order is required. The class defines no
 * equals or hashCode, so two entries with the same name are still distinct objects.
 */
package com.obrevel.whmapp.resellerfunctions.model;

/**
 * One ACL entry from a parsed response: the ACL name plus one raw string per permission key.
 * Values are kept as text exactly as optString returned them, with no conversion to booleans, so
 * callers compare the strings themselves.
 */
public class ACLReader {
    /**
     * Key under the "acls" object that this entry came from, copied verbatim. It is the only value
     * ACLlistModel.compare looks at, and compare throws a NullPointerException when it is null on
     * either side, so an instance built by hand must get a name before it is sorted.
     */
    String name;
    /**
     * One field per permission key, named after the JSON key with each hyphen turned into an
     * underscore; for example, the key "add-pkg-ip" fills add_pkg_ip. After parseReader none of
     * them is null, but on a fresh instance all of them are, so string comparisons should put the
     * literal first or check for null.
     */
    String add_pkg,
            add_pkg_ip,
            add_pkg_shell,
            all,
            allow_addoncreate,
            allow_parkedcreate,
            allow_unlimited_disk_pkgs,
            allow_unlimited_bw_pkgs,
            allow_unlimited_pkgs,
            clustering,
            create_acct,
            create_dns,
            demo,
            demo_setup,
            disallow_shell,
            edit_account,
            edit_dns,
            edit_mx,
            edit_pkg,
            frontpage,
            kill_acct,
            kill_dns,
            limit_bandwidth,
            list_accts,
            mailcheck,
            park_dns,
            passwd,
            quota,
            rearrange_accts,
            news,
            stats,
            res_cart,
            resftp,
            restart,
            ssl,
    show_bandwidth,
    thirdparty,
            ssl_buy,
            ssl_gencrt,status,
    suspend_acct,
    upgrade_account,
            viewglobalpackages;

    /**
     * Returns the ACL key exactly as stored; nothing trims or changes its case, so keys differing
     * only in case stay separate entries.
     */
    public String getName() {
        return name;
    }

    /**
     * Setters accept any string, including null, with no check; each replaces only its own field
     * and leaves the rest of the object as it was.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getKill_dns() {
        return kill_dns;
    }

    public void setKill_dns(String kill_dns) {
        this.kill_dns = kill_dns;
    }

    public String getEdit_dns() {
        return edit_dns;
    }

    public void setEdit_dns(String edit_dns) {
        this.edit_dns = edit_dns;
    }

    public String getEdit_mx() {
        return edit_mx;
    }

    public void setEdit_mx(String edit_mx) {
        this.edit_mx = edit_mx;
    }

    /**
     * status is declared on the same line as ssl_gencrt but is its own field, filled from the JSON
     * key "status" like the others.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAdd_pkg() {
        return add_pkg;
    }

    public void setAdd_pkg(String add_pkg) {
        this.add_pkg = add_pkg;
    }

    public String getSuspend_acct() {
        return suspend_acct;
    }

    public void setSuspend_acct(String suspend_acct) {
        this.suspend_acct = suspend_acct;
    }

    public String getAdd_pkg_shell() {
        return add_pkg_shell;
    }

    public void setAdd_pkg_shell(String add_pkg_shell) {
        this.add_pkg_shell = add_pkg_shell;
    }

    public String getViewglobalpackages() {
        return viewglobalpackages;
    }

    public void setViewglobalpackages(String viewglobalpackages) {
        this.viewglobalpackages = viewglobalpackages;
    }

    public String getResftp() {
        return resftp;
    }

    public void setResftp(String resftp) {
        this.resftp = resftp;
    }

    public String getList_accts() {
        return list_accts;
    }

    public void setList_accts(String list_accts) {
        this.list_accts = list_accts;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    /**
     * Holds the text of the "all" key as parsed; nothing here derives the other permissions from
     * it, so a caller treating it as a master switch must check it alongside the individual field.
     */
    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public String getPark_dns() {
        return park_dns;
    }

    public void setPark_dns(String park_dns) {
        this.park_dns = park_dns;
    }

    public String getRearrange_accts() {
        return rearrange_accts;
    }

    public void setRearrange_accts(String rearrange_accts) {
        this.rearrange_accts = rearrange_accts;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getAllow_addoncreate() {
        return allow_addoncreate;
    }

    public void setAllow_addoncreate(String allow_addoncreate) {
        this.allow_addoncreate = allow_addoncreate;
    }

    public String getDemo() {
        return demo;
    }

    public void setDemo(String demo) {
        this.demo = demo;
    }

    public String getEdit_account() {
        return edit_account;
    }

    public void setEdit_account(String edit_account) {
        this.edit_account = edit_account;
    }

    public String getAllow_unlimited_disk_pkgs() {
        return allow_unlimited_disk_pkgs;
    }

    public void setAllow_unlimited_disk_pkgs(String allow_unlimited_disk_pkgs) {
        this.allow_unlimited_disk_pkgs = allow_unlimited_disk_pkgs;
    }

    public String getAllow_parkedcreate() {
        return allow_parkedcreate;
    }

    public void setAllow_parkedcreate(String allow_parkedcreate) {
        this.allow_parkedcreate = allow_parkedcreate;
    }

    public String getFrontpage() {
        return frontpage;
    }

    public void setFrontpage(String frontpage) {
        this.frontpage = frontpage;
    }

    public String getRestart() {
        return restart;
    }

    public void setRestart(String restart) {
        this.restart = restart;
    }

    public String getSsl_gencrt() {
        return ssl_gencrt;
    }

    public void setSsl_gencrt(String ssl_gencrt) {
        this.ssl_gencrt = ssl_gencrt;
    }

    public String getAdd_pkg_ip() {
        return add_pkg_ip;
    }

    public void setAdd_pkg_ip(String add_pkg_ip) {
        this.add_pkg_ip = add_pkg_ip;
    }

    public String getAllow_unlimited_pkgs() {
        return allow_unlimited_pkgs;
    }

    public void setAllow_unlimited_pkgs(String allow_unlimited_pkgs) {
        this.allow_unlimited_pkgs = allow_unlimited_pkgs;
    }

    public String getSsl_buy() {
        return ssl_buy;
    }

    public void setSsl_buy(String ssl_buy) {
        this.ssl_buy = ssl_buy;
    }

    public String getDisallow_shell() {
        return disallow_shell;
    }

    public void setDisallow_shell(String disallow_shell) {
        this.disallow_shell = disallow_shell;
    }

    public String getRes_cart() {
        return res_cart;
    }

    public void setRes_cart(String res_cart) {
        this.res_cart = res_cart;
    }

    public String getKill_acct() {
        return kill_acct;
    }

    public void setKill_acct(String kill_acct) {
        this.kill_acct = kill_acct;
    }

    public String getCreate_dns() {
        return create_dns;
    }

    public void setCreate_dns(String create_dns) {
        this.create_dns = create_dns;
    }

    /**
     * Read from "allow-unlimited-bw-pkgs". ACLlistModel.ACLWriter has no matching field for this
     * one, nor for demo, ssl_buy, thirdparty or viewglobalpackages, so copying field by field into
     * a writer loses these five.
     */
    public String getAllow_unlimited_bw_pkgs() {
        return allow_unlimited_bw_pkgs;
    }

    public void setAllow_unlimited_bw_pkgs(String allow_unlimited_bw_pkgs) {
        this.allow_unlimited_bw_pkgs = allow_unlimited_bw_pkgs;
    }

    public String getClustering() {
        return clustering;
    }

    public void setClustering(String clustering) {
        this.clustering = clustering;
    }

    public String getMailcheck() {
        return mailcheck;
    }

    public void setMailcheck(String mailcheck) {
        this.mailcheck = mailcheck;
    }

    public String getSsl() {
        return ssl;
    }

    public void setSsl(String ssl) {
        this.ssl = ssl;
    }

    public String getEdit_pkg() {
        return edit_pkg;
    }

    public void setEdit_pkg(String edit_pkg) {
        this.edit_pkg = edit_pkg;
    }

    public String getUpgrade_account() {
        return upgrade_account;
    }

    public void setUpgrade_account(String upgrade_account) {
        this.upgrade_account = upgrade_account;
    }

    public String getShow_bandwidth() {
        return show_bandwidth;
    }

    public void setShow_bandwidth(String show_bandwidth) {
        this.show_bandwidth = show_bandwidth;
    }

    public String getThirdparty() {
        return thirdparty;
    }

    public void setThirdparty(String thirdparty) {
        this.thirdparty = thirdparty;
    }

    public String getLimit_bandwidth() {
        return limit_bandwidth;
    }

    public void setLimit_bandwidth(String limit_bandwidth) {
        this.limit_bandwidth = limit_bandwidth;
    }

    public String getCreate_acct() {
        return create_acct;
    }

    public void setCreate_acct(String create_acct) {
        this.create_acct = create_acct;
    }

    public String getDemo_setup() {
        return demo_setup;
    }

    public void setDemo_setup(String demo_setup) {
        this.demo_setup = demo_setup;
    }

    public String getStats() {
        return stats;
    }

    /**
     * The accessors follow neither the field order nor the parse order. Adding a permission means
     * adding the field, its getter and setter, and a matching optString line in parseReader.
     */
    public void setStats(String stats) {
        this.stats = stats;
    }
}
