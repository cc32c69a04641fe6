/*
 * Holds a single reseller account name behind a plain getter and setter; it stays null until
 * setName is called.
 */
package com.obrevel.whmapp.resellerfunctions.model;

public class ResellerAccount {
   String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
