/*
 * Turns a JSON reply listing ACLs into a vector of ACLReader objects and orders them by name.
 * parseReader reads the "acls" object, builds one ACLReader per key by copying each permission
 * with optString, and appends it to the aclReader vector. getAclReader hands out that same vector
 * as a live object. The class doubles as a Comparator<ACLReader> whose compare uses no instance
 * state, so any instance can sort that vector. The inner ACLWriter holds a separate, differently
 * named set of acl_ permission strings with plain accessors.
 */
package com.obrevel.whmapp.resellerfunctions.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Implementing Comparator on the model lets callers pass the model itself to a sort, for example
 * Collections.sort(model.getAclReader(), model), once parseReader has filled the vector.
 */
public class ACLlistModel implements Comparator<ACLReader> {
    /**
     * Starts empty and is never cleared: parseReader only appends, so calling it twice with the
     * same reply leaves each ACL in the vector twice. Vector synchronizes each single call, but
     * iterating over it while another thread adds is not covered by that.
     */
    Vector<ACLReader> aclReader=new Vector<>();


    /**
     * Expects a JSON object holding an "acls" object whose keys are ACL names. Any parse error
     * ends the loop. Entries added before the failure stay in the list, the entry being built is
     * dropped, and the error is only logged, so the caller cannot tell a partial result from a
     * full one.
     */
    public void parseReader(String resp){
        try {
            // The whole reply must parse as one JSON object; otherwise this throws before anything
            // is added, and the vector stays as it was.
            JSONObject jobj=new JSONObject(resp);
            // A reply without an "acls" object throws here. Entries arrive in whatever order the
            // JSON object yields its keys, not by name, so the vector keeps that order until it is
            // sorted with compare.
            Iterator<String> iter=jobj.getJSONObject("acls").keys();
            while (iter.hasNext()){
                // A fresh ACLReader for each key, so no permission value carries over from the
                // previous ACL.
                ACLReader temp= new ACLReader();
                temp.setName(iter.next());
                // The value under each ACL name is fetched as text, after looking "acls" up again
                // from jobj, and parsed a second time into its own object. If that text is not a
                // JSON object the constructor throws, which ends the loop and drops this entry.
                JSONObject acllist=new JSONObject(jobj.getJSONObject("acls").getString(temp.getName()));
                // A permission that the entry lacks reads as an empty string, so the entry is kept.
                temp.setAdd_pkg(acllist.optString("add-pkg"));
                temp.setAdd_pkg_ip(acllist.optString("add-pkg-ip"));
                temp.setAdd_pkg_shell(acllist.optString("add-pkg-shell"));
                temp.setAll(acllist.optString("all"));
                temp.setAllow_addoncreate(acllist.optString("allow-addoncreate"));
                temp.setAllow_parkedcreate(acllist.optString("allow-parkedcreate"));
                temp.setAllow_unlimited_bw_pkgs(acllist.optString("allow-unlimited-bw-pkgs"));
                temp.setAllow_unlimited_pkgs(acllist.optString("allow-unlimited-pkgs"));
                temp.setAllow_unlimited_disk_pkgs(acllist.optString("allow-unlimited-disk-pkgs"));
                temp.setClustering(acllist.optString("clustering"));
                temp.setCreate_acct(acllist.optString("create-acct"));
                temp.setCreate_dns(acllist.optString("create-dns"));
                temp.setDemo(acllist.optString("demo"));
                temp.setDemo_setup(acllist.optString("demo-setup"));
                temp.setDisallow_shell(acllist.optString("disallow-shell"));
                temp.setEdit_account(acllist.optString("edit-account"));
                temp.setEdit_dns(acllist.optString("edit-dns"));
                temp.setEdit_mx(acllist.optString("edit-mx"));
                temp.setEdit_pkg(acllist.optString("edit-pkg"));
                temp.setFrontpage(acllist.optString("frontpage"));
                temp.setKill_acct(acllist.optString("kill-acct"));
                temp.setKill_dns(acllist.optString("kill-dns"));
                temp.setLimit_bandwidth(acllist.optString("limit-bandwidth"));
                temp.setList_accts(acllist.optString("list-accts"));
                temp.setNews(acllist.optString("news"));
                temp.setPark_dns(acllist.optString("park-dns"));
                temp.setPasswd(acllist.optString("passwd"));
                temp.setQuota(acllist.optString("quota"));
                temp.setRearrange_accts(acllist.optString("rearrange-accts"));
                temp.setRes_cart(acllist.optString("res-cart"));
                temp.setResftp(acllist.optString("resftp"));
                temp.setRestart(acllist.optString("restart"));
                temp.setShow_bandwidth(acllist.optString("show-bandwidth"));
                temp.setSsl(acllist.optString("ssl"));
                temp.setSsl_buy(acllist.optString("ssl-buy"));
                temp.setSsl_gencrt(acllist.optString("ssl-gencrt"));
                temp.setStats(acllist.optString("stats"));
                temp.setStatus(acllist.optString("status"));
                temp.setSuspend_acct(acllist.optString("suspend-acct"));
                temp.setThirdparty(acllist.optString("thirdparty"));
                temp.setUpgrade_account(acllist.optString("upgrade-account"));
                temp.setViewglobalpackages(acllist.optString("viewglobalpackages"));
                // mailcheck is read last although its field sits mid-list; the order of these
                // calls does not matter because each sets one independent field.
                temp.setMailcheck(acllist.optString("mailcheck"));
                // Added only after every field is set, so an exception while building this entry
                // never leaves a half-filled ACLReader in the vector.
                aclReader.add(temp);
            }
            // Shrinks the vector's capacity to its current size; this runs only when the whole
            // loop finishes, and a later add grows the array again.
            aclReader.trimToSize();
        }
        catch (Exception e){
            // Only the message is passed to Logger.debugE, without the stack trace, and no
            // exception leaves the method.
            Logger.debugE(""+e.getMessage().toString());
        }
    }

    /**
     * Returns the field itself, not a copy, so sorting or removing through the result changes what
     * this model holds and what a later parseReader appends to.
     */
    public Vector<ACLReader> getAclReader() {
        return aclReader;
    }

    /**
     * Replaces the vector wholesale; a later parseReader appends to the vector given here rather
     * than starting a new one.
     */
    public void setAclReader(Vector<ACLReader> aclReader) {
        this.aclReader = aclReader;
    }

    @Override
    public int compare(ACLReader lhs, ACLReader rhs) {
        // Orders by name ignoring case. "Alpha" against "beta" gives a negative number, so Alpha
        // sorts first, while "abc" against "ABC" gives 0, so a stable sort keeps such names in
        // their earlier relative order. A null name on either side throws NullPointerException.
        return lhs.getName().compareToIgnoreCase(rhs.getName());
    }

    /**
     * Non-static inner class, so an instance needs an enclosing model, as in model.new
     * ACLWriter(). Its forty acl_ fields differ from ACLReader's: it adds mod_subdomains and
     * onlyselfandglobalpkgs and lacks five of the reader's fields. Every field, like name, is null
     * until its setter is called.
     */
    public class ACLWriter{
        String name;
        /**
         * Each field is the reader's field name with an acl_ prefix, for example acl_add_pkg
         * beside ACLReader.add_pkg. Code that maps between the two must handle the names that have
         * no partner on the other side.
         */
        String
                acl_add_pkg ,
                acl_add_pkg_ip ,
                acl_add_pkg_shell ,
                acl_all ,
                acl_allow_addoncreate ,
                acl_allow_parkedcreate ,
                acl_allow_unlimited_disk_pkgs ,
                acl_allow_unlimited_pkgs ,
                acl_clustering ,
                acl_create_acct ,
                acl_create_dns ,
                acl_demo_setup ,
                acl_disallow_shell ,
                acl_edit_account ,
                acl_edit_dns ,
                acl_edit_mx ,
                acl_edit_pkg ,
                acl_frontpage ,
                acl_kill_acct ,
                acl_kill_dns ,
                acl_limit_bandwidth ,
                acl_list_accts ,
                acl_mailcheck ,
                acl_mod_subdomains ,
                acl_news ,
                acl_onlyselfandglobalpkgs ,
                acl_park_dns ,
                acl_passwd ,
                acl_quota ,
                acl_rearrange_accts ,
                acl_res_cart ,
                acl_status ,
                acl_resftp ,
                acl_restart ,
                acl_show_bandwidth ,
                acl_ssl ,
                acl_ssl_gencrt ,
                acl_stats ,
                acl_suspend_acct ,
                acl_upgrade_account;

        public String getAcl_add_pkg() {
            return acl_add_pkg;
        }

        public void setAcl_add_pkg(String acl_add_pkg) {
            this.acl_add_pkg = acl_add_pkg;
        }

        public String getAcl_add_pkg_ip() {
            return acl_add_pkg_ip;
        }

        public void setAcl_add_pkg_ip(String acl_add_pkg_ip) {
            this.acl_add_pkg_ip = acl_add_pkg_ip;
        }

        public String getAcl_add_pkg_shell() {
            return acl_add_pkg_shell;
        }

        public void setAcl_add_pkg_shell(String acl_add_pkg_shell) {
            this.acl_add_pkg_shell = acl_add_pkg_shell;
        }

        public String getAcl_all() {
            return acl_all;
        }

        public void setAcl_all(String acl_all) {
            this.acl_all = acl_all;
        }

        public String getAcl_allow_addoncreate() {
            return acl_allow_addoncreate;
        }

        public void setAcl_allow_addoncreate(String acl_allow_addoncreate) {
            this.acl_allow_addoncreate = acl_allow_addoncreate;
        }

        public String getAcl_allow_parkedcreate() {
            return acl_allow_parkedcreate;
        }

        public void setAcl_allow_parkedcreate(String acl_allow_parkedcreate) {
            this.acl_allow_parkedcreate = acl_allow_parkedcreate;
        }

        public String getAcl_allow_unlimited_disk_pkgs() {
            return acl_allow_unlimited_disk_pkgs;
        }

        public void setAcl_allow_unlimited_disk_pkgs(String acl_allow_unlimited_disk_pkgs) {
            this.acl_allow_unlimited_disk_pkgs = acl_allow_unlimited_disk_pkgs;
        }

        public String getAcl_allow_unlimited_pkgs() {
            return acl_allow_unlimited_pkgs;
        }

        public void setAcl_allow_unlimited_pkgs(String acl_allow_unlimited_pkgs) {
            this.acl_allow_unlimited_pkgs = acl_allow_unlimited_pkgs;
        }

        public String getAcl_clustering() {
            return acl_clustering;
        }

        public void setAcl_clustering(String acl_clustering) {
            this.acl_clustering = acl_clustering;
        }

        public String getAcl_create_acct() {
            return acl_create_acct;
        }

        public void setAcl_create_acct(String acl_create_acct) {
            this.acl_create_acct = acl_create_acct;
        }

        public String getAcl_create_dns() {
            return acl_create_dns;
        }

        public void setAcl_create_dns(String acl_create_dns) {
            this.acl_create_dns = acl_create_dns;
        }

        public String getAcl_demo_setup() {
            return acl_demo_setup;
        }

        public void setAcl_demo_setup(String acl_demo_setup) {
            this.acl_demo_setup = acl_demo_setup;
        }

        public String getAcl_disallow_shell() {
            return acl_disallow_shell;
        }

        public void setAcl_disallow_shell(String acl_disallow_shell) {
            this.acl_disallow_shell = acl_disallow_shell;
        }

        public String getAcl_edit_account() {
            return acl_edit_account;
        }

        public void setAcl_edit_account(String acl_edit_account) {
            this.acl_edit_account = acl_edit_account;
        }

        public String getAcl_edit_dns() {
            return acl_edit_dns;
        }

        public void setAcl_edit_dns(String acl_edit_dns) {
            this.acl_edit_dns = acl_edit_dns;
        }

        public String getAcl_edit_mx() {
            return acl_edit_mx;
        }

        public void setAcl_edit_mx(String acl_edit_mx) {
            this.acl_edit_mx = acl_edit_mx;
        }

        public String getAcl_edit_pkg() {
            return acl_edit_pkg;
        }

        public void setAcl_edit_pkg(String acl_edit_pkg) {
            this.acl_edit_pkg = acl_edit_pkg;
        }

        public String getAcl_frontpage() {
            return acl_frontpage;
        }

        public void setAcl_frontpage(String acl_frontpage) {
            this.acl_frontpage = acl_frontpage;
        }

        public String getAcl_kill_acct() {
            return acl_kill_acct;
        }

        public void setAcl_kill_acct(String acl_kill_acct) {
            this.acl_kill_acct = acl_kill_acct;
        }

        public String getAcl_kill_dns() {
            return acl_kill_dns;
        }

        public void setAcl_kill_dns(String acl_kill_dns) {
            this.acl_kill_dns = acl_kill_dns;
        }

        public String getAcl_limit_bandwidth() {
            return acl_limit_bandwidth;
        }

        public void setAcl_limit_bandwidth(String acl_limit_bandwidth) {
            this.acl_limit_bandwidth = acl_limit_bandwidth;
        }

        public String getAcl_list_accts() {
            return acl_list_accts;
        }

        public void setAcl_list_accts(String acl_list_accts) {
            this.acl_list_accts = acl_list_accts;
        }

        public String getAcl_mailcheck() {
            return acl_mailcheck;
        }

        public void setAcl_mailcheck(String acl_mailcheck) {
            this.acl_mailcheck = acl_mailcheck;
        }

        /**
         * mod_subdomains has no counterpart in ACLReader, so a writer filled from a parsed entry
         * gets no value for it from there.
         */
        public String getAcl_mod_subdomains() {
            return acl_mod_subdomains;
        }

        public void setAcl_mod_subdomains(String acl_mod_subdomains) {
            this.acl_mod_subdomains = acl_mod_subdomains;
        }

        public String getAcl_news() {
            return acl_news;
        }

        public void setAcl_news(String acl_news) {
            this.acl_news = acl_news;
        }

        /**
         * onlyselfandglobalpkgs likewise has no ACLReader field; it stays null unless set
         * directly.
         */
        public String getAcl_onlyselfandglobalpkgs() {
            return acl_onlyselfandglobalpkgs;
        }

        public void setAcl_onlyselfandglobalpkgs(String acl_onlyselfandglobalpkgs) {
            this.acl_onlyselfandglobalpkgs = acl_onlyselfandglobalpkgs;
        }

        public String getAcl_park_dns() {
            return acl_park_dns;
        }

        public void setAcl_park_dns(String acl_park_dns) {
            this.acl_park_dns = acl_park_dns;
        }

        public String getAcl_passwd() {
            return acl_passwd;
        }

        public void setAcl_passwd(String acl_passwd) {
            this.acl_passwd = acl_passwd;
        }

        public String getAcl_quota() {
            return acl_quota;
        }

        public void setAcl_quota(String acl_quota) {
            this.acl_quota = acl_quota;
        }

        public String getAcl_rearrange_accts() {
            return acl_rearrange_accts;
        }

        public void setAcl_rearrange_accts(String acl_rearrange_accts) {
            this.acl_rearrange_accts = acl_rearrange_accts;
        }

        public String getAcl_res_cart() {
            return acl_res_cart;
        }

        public void setAcl_res_cart(String acl_res_cart) {
            this.acl_res_cart = acl_res_cart;
        }

        public String getAcl_status() {
            return acl_status;
        }

        public void setAcl_status(String acl_status) {
            this.acl_status = acl_status;
        }

        public String getAcl_resftp() {
            return acl_resftp;
        }

        public void setAcl_resftp(String acl_resftp) {
            this.acl_resftp = acl_resftp;
        }

        public String getAcl_restart() {
            return acl_restart;
        }

        public void setAcl_restart(String acl_restart) {
            this.acl_restart = acl_restart;
        }

        public String getAcl_show_bandwidth() {
            return acl_show_bandwidth;
        }

        public void setAcl_show_bandwidth(String acl_show_bandwidth) {
            this.acl_show_bandwidth = acl_show_bandwidth;
        }

        public String getAcl_ssl() {
            return acl_ssl;
        }

        public void setAcl_ssl(String acl_ssl) {
            this.acl_ssl = acl_ssl;
        }

        public String getAcl_ssl_gencrt() {
            return acl_ssl_gencrt;
        }

        public void setAcl_ssl_gencrt(String acl_ssl_gencrt) {
            this.acl_ssl_gencrt = acl_ssl_gencrt;
        }

        public String getAcl_stats() {
            return acl_stats;
        }

        public void setAcl_stats(String acl_stats) {
            this.acl_stats = acl_stats;
        }

        public String getAcl_suspend_acct() {
            return acl_suspend_acct;
        }

        public void setAcl_suspend_acct(String acl_suspend_acct) {
            this.acl_suspend_acct = acl_suspend_acct;
        }

        public String getAcl_upgrade_account() {
            return acl_upgrade_account;
        }

        public void setAcl_upgrade_account(String acl_upgrade_account) {
            this.acl_upgrade_account = acl_upgrade_account;
        }

        /**
         * The writer's name is kept apart from the acl_ fields and, unlike ACLReader's, takes part
         * in no comparison here.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
