/*
 * Data holder for an entity name, an alias, detail text, a long time value and a hash id, each
 * behind a plain getter and setter. Nothing is validated or defaulted, so unset strings stay null
 * and rec_time stays 0.
 */
package com.misalia.marauder.model;

public class Get_Rec_Trace {

    private String entity_name;
    private String rec_alias;
    private String rec_detail;
    private long rec_time;
    private String hash_id;


    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public void setRec_alias(String rec_alias) {
        this.rec_alias = rec_alias;
    }

    public String getRec_alias() {
        return rec_alias;
    }

    public void setRec_detail(String rec_detail) {
        this.rec_detail = rec_detail;
    }

    public String getRec_detail() {
        return rec_detail;
    }

    public void setRec_time(long rec_time) {
        this.rec_time = rec_time;
    }

    public long getRec_time() {
        return rec_time;
    }

    public void setHash_id(String hash_id) {
        this.hash_id = hash_id;
    }

    public String getHash_id() {
        return hash_id;
    }
}
