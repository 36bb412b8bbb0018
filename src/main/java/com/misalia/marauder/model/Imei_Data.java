/*
 * Data holder for one record: a hash code, an entity name, an alias, a memo, an int status, a long
 * expire time and a child hash code, each behind a plain getter and setter. The fields are
 * protected, so TracingByImeiData, which extends this class, can reach them directly. No value is
 * validated or converted on the way in or out. Unset strings stay null and unset numbers stay 0.
 */
package com.misalia.marauder.model;

public class Imei_Data {

    protected String imei_hash_code;
    protected String imei_entity_name;
    protected String imei_entity_alias;
    protected String imei_entity_memo;
    protected int imei_status;
    protected long imei_expire_time;
    protected String imei_child_hash_code;


    public void setImei_hash_code(String imei_hash_code) {
        this.imei_hash_code = imei_hash_code;
    }

    public String getImei_hash_code() {
        return imei_hash_code;
    }

    public void setImei_entity_name(String imei_entity_name) {
        this.imei_entity_name = imei_entity_name;
    }

    public String getImei_entity_name() {
        return imei_entity_name;
    }

    public void setImei_entity_alias(String imei_entity_alias) {
        this.imei_entity_alias = imei_entity_alias;
    }

    public String getImei_entity_alias() {
        return imei_entity_alias;
    }

    public void setImei_entity_memo(String imei_entity_memo) {
        this.imei_entity_memo = imei_entity_memo;
    }

    public String getImei_entity_memo() {
        return imei_entity_memo;
    }

    public void setImei_status(int imei_status) {
        this.imei_status = imei_status;
    }

    public int getImei_status() {
        return imei_status;
    }

    public void setImei_expire_time(long imei_expire_time) {
        this.imei_expire_time = imei_expire_time;
    }

    public long getImei_expire_time() {
        return imei_expire_time;
    }

    public void setImei_child_hash_code(String imei_child_hash_code) {
        this.imei_child_hash_code = imei_child_hash_code;
    }

    public String getImei_child_hash_code() {
        return imei_child_hash_code;
    }
}
