/*
 * Parses a JSON response whose zone member holds a list of objects into a vector of Zones, each
 * with a domain and a zone file string. parse swaps in a new vector before reading, so callers
 * should fetch it through getZone after the call.
 */
package com.obrevel.whmapp.dns.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DNSZoneListingModel {
    Vector<Zones> zone = new Vector<Zones>();

    public Vector<Zones> getZone() {
        return zone;
    }

    public void setZone(Vector<Zones> zone) {
        this.zone = zone;
    }

    public void parse(String resp){
        try{
            this.zone = new Vector<Zones>();
            JSONObject jobj = new JSONObject(resp);
            // zone is read as a string and parsed again. Any missing key or non-object element
            // ends the loop, keeping the entries added so far.
            JSONArray jArray = new JSONArray(jobj.getString("zone"));

            for(int i=0;i<jArray.length();i++){
                Zones temp = new Zones();
                temp.setDomain(jArray.getJSONObject(i).getString("zonefile"));
                temp.setZoneFile(jArray.getJSONObject(i).getString("domain"));
                zone.add(temp);
            }
            this.zone.trimToSize();
        }catch (Exception e){
            Logger.debugE("" + e.getMessage().toString());
        }
    }

    public class Zones{
        String ZoneFile;
        String Domain;

        public String getZoneFile() {
            return ZoneFile;
        }

        public void setZoneFile(String zoneFile) {
            ZoneFile = zoneFile;
        }

        public String getDomain() {
            return Domain;
        }

        public void setDomain(String domain) {
            Domain = domain;
        }
    }
}
