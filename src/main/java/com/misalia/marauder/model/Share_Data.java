/*
 * Data holder for an entity record: its name, alias and expire time, a second entity name and
 * alias, a timestamp, an int status, a hash code and a list of Imei_Data records, each behind a
 * plain getter and setter. Fields are protected and unchecked, so unset strings stay null and
 * unset numbers stay 0.
 */
package com.misalia.marauder.model;

import java.util.List;

public class Share_Data {

    protected String entity_name;
    protected String entity_alias;
    protected long expire_time;
    protected String rec_entity;
    protected String rec_alias;
    protected long timestamp;
    protected int entity_status;
    protected String hash_code;

    /**
     * Null until setImei_list is called. The setter keeps the given reference and the getter
     * returns that same list, so changes made through either side are seen by both.
     */
    protected List<Imei_Data> imei_list;


    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public void setEntity_alias(String entity_alias) {
        this.entity_alias = entity_alias;
    }

    public String getEntity_alias() {
        return entity_alias;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public void setRec_entity(String rec_entity) {
        this.rec_entity = rec_entity;
    }

    public String getRec_entity() {
        return rec_entity;
    }

    public void setRec_alias(String rec_alias) {
        this.rec_alias = rec_alias;
    }

    public String getRec_alias() {
        return rec_alias;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEntity_status(int entity_status) {
        this.entity_status = entity_status;
    }

    public int getEntity_status() {
        return entity_status;
    }

    public void setHash_code(String hash_code) {
        this.hash_code = hash_code;
    }

    public String getHash_code() {
        return hash_code;
    }

    public void setImei_list(List<Imei_Data> imei_list) {
        this.imei_list = imei_list;
    }

    public List<Imei_Data> getImei_list() {
        return imei_list;
    }
}
