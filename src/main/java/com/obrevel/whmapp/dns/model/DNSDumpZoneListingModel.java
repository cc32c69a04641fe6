/*
 * Turns a JSON zone-dump response into two lists of DNS record objects. parse reads the text at
 * result[0].record and parses it again as an array. It copies each element's fields into a
 * DumpZones through getString, which turns absent keys into empty strings. Only SOA, MX, A and
 * CNAME records go into dumpZone; MX records are also added to dumpMXZones, so both lists hold the
 * same objects for them. Callers must run parse before the getters, since dumpMXZones stays null
 * until then.
 */
package com.obrevel.whmapp.dns.model;

import com.obrevel.whmapp.util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNSDumpZoneListingModel {
    /**
     * Starts as an empty vector, unlike dumpMXZones, so getDumpZone is non-null before parse.
     * parse assigns a new vector rather than clearing this one, so a vector handed out earlier
     * keeps its old contents.
     */
    Vector<DumpZones> dumpZone = new Vector<DumpZones>();
    /**
     * Holds the MX subset of dumpZone; null until parse runs or the setter is called.
     */
    Vector<DumpZones> dumpMXZones;

    public Vector<DumpZones> getDumpZone() {
        return dumpZone;
    }

    public void setDumpZone(Vector<DumpZones> dumpZone) {
        this.dumpZone = dumpZone;
    }

    public Vector<DumpZones> getDumpMXZones() {
        return dumpMXZones;
    }

    public void setDumpMXZones(Vector<DumpZones> dumpMXZones) {
        this.dumpMXZones = dumpMXZones;
    }

    public void parse(String resp){
        try{
            // Both lists are replaced before any reading. A failed parse therefore keeps only the
            // records added before the failure, never the results of an earlier call.
            this.dumpZone = new Vector<DumpZones>();
            this.dumpMXZones = new Vector<DumpZones>();
            JSONObject jobj = new JSONObject(resp);
            // The record member is read as a string and parsed again as an array. A missing result
            // array, an empty one or a missing record key throws and lands in the catch with both
            // lists empty.
            JSONArray jArray = new JSONArray(jobj.getJSONArray("result").getJSONObject(0).getString("record"));

            for(int i=0;i<jArray.length();i++){
                DumpZones temp = new DumpZones();
                temp.setAddress(getString(i, "address", jArray));
                temp.setCname(getString(i, "cname", jArray));
                temp.setExchange(getString(i, "exchange", jArray));
                temp.setExpire(getString(i, "expire", jArray));
                // The keys Line and Lines are capitalised here and the lookup is case-sensitive,
                // so lowercase keys in the response would give empty strings.
                temp.setLine(getString(i, "Line", jArray));
                temp.setLines(getString(i, "Lines", jArray));
                temp.setMinimum(getString(i, "minimum", jArray));
                temp.setMname(getString(i, "mname", jArray));
                temp.setName(getString(i, "name", jArray));
                temp.setNsdname(getString(i, "nsdname", jArray));
                temp.setPreference(getString(i, "preference", jArray));
                temp.setRaw(getString(i, "raw", jArray));
                temp.setRefresh(getString(i, "refresh", jArray));
                temp.setRetry(getString(i, "retry", jArray));
                temp.setRname(getString(i, "rname", jArray));
                temp.setSerial(getString(i, "serial", jArray));
                temp.setTtl(getString(i, "ttl", jArray));
                temp.setTxtdata(getString(i, "txtdata", jArray));
                temp.setType(getString(i, "type", jArray));
                // type is never null, because getString returns an empty string for a missing key.
                // Records with no type, or with any type outside these four (for example NS or
                // TXT), are dropped. An MX record goes into both lists as one shared object.
                if(temp.getType().equals("SOA") || temp.getType().equals("MX") || temp.getType().equals("A") || temp.getType().equals("CNAME")){
                    dumpZone.add(temp);
                    if(temp.getType().equals("MX")){
                        dumpMXZones.add(temp);
                    }
                }
            }
            // Skipped when an exception aborts the loop.
            this.dumpMXZones.trimToSize();
            this.dumpZone.trimToSize();;
        }catch (Exception e){
            Logger.debugE("" + e.getMessage().toString());
        }
    }

    String getString(int pos, String name, JSONArray arr) throws JSONException {
        // Returns an empty string rather than throwing when the key is absent. It throws
        // JSONException if the element at pos is not an object, which aborts the whole parse.
        return arr.getJSONObject(pos).has(name)?arr.getJSONObject(pos).getString(name):"";
    }

        /**
         * Inner, non-static holder of one record's fields, all kept as the strings returned by
         * getString. Each instance is tied to the model that created it.
         */
        public class DumpZones{
            String address;
            String cname;
            String exchange;
            String expire;
            String Line;
            String Lines;
            String minimum;
            String mname;
            String name;
            String nsdname;
            String preference;
            String raw;
            String refresh;
            String retry;
            String rname;
            String serial;
            String ttl;
            String txtdata;
            String type;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLine() {
                return Line;
            }

            public void setLine(String line) {
                Line = line;
            }

            public String getLines() {
                return Lines;
            }

            public void setLines(String lines) {
                Lines = lines;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getExchange() {
                return exchange;
            }

            public void setExchange(String exchange) {
                this.exchange = exchange;
            }

            public String getPreference() {
                return preference;
            }

            public void setPreference(String preference) {
                this.preference = preference;
            }

            public String getExpire() {
                return expire;
            }

            public void setExpire(String expire) {
                this.expire = expire;
            }

            public String getMinimum() {
                return minimum;
            }

            public void setMinimum(String minimum) {
                this.minimum = minimum;
            }

            public String getMname() {
                return mname;
            }

            public void setMname(String mname) {
                this.mname = mname;
            }

            public String getNsdname() {
                return nsdname;
            }

            public void setNsdname(String nsdname) {
                this.nsdname = nsdname;
            }

            public String getCname() {
                return cname;
            }

            public void setCname(String cname) {
                this.cname = cname;
            }

            public String getRaw() {
                return raw;
            }

            public void setRaw(String raw) {
                this.raw = raw;
            }

            public String getRefresh() {
                return refresh;
            }

            public void setRefresh(String refresh) {
                this.refresh = refresh;
            }

            public String getRetry() {
                return retry;
            }

            public void setRetry(String retry) {
                this.retry = retry;
            }

            public String getRname() {
                return rname;
            }

            public void setRname(String rname) {
                this.rname = rname;
            }

            public String getSerial() {
                return serial;
            }

            public void setSerial(String serial) {
                this.serial = serial;
            }

            public String getTtl() {
                return ttl;
            }

            public void setTtl(String ttl) {
                this.ttl = ttl;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTxtdata() {
                return txtdata;
            }

            public void setTxtdata(String txtdata) {
                this.txtdata = txtdata;
            }
        }
}
