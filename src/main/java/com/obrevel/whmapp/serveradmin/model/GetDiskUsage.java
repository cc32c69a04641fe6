/*
 * An empty class: it declares no fields or methods, so its instances carry no data.
 */
package com.obrevel.whmapp.serveradmin.model;

public class GetDiskUsage {

}
