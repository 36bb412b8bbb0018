/*
 * Extends Imei_Data with a second entity name and alias, so one object carries the inherited
 * record fields plus these two.
 */
package com.misalia.marauder.model;

public class TracingByImeiData extends Imei_Data {

    protected String rec_entity;
    protected String rec_alias;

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
}
