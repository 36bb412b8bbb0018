/*
 * Holds an entity name, an alias, detail text and an int flag. setEntity_name takes no argument.
 * It copies baidu_entityName from the application's app_baiduUtil at call time, so later changes
 * to that name are not seen until it is called again.
 */
package com.misalia.marauder.model;

import com.misalia.marauder.MarauderApplication;

public class Rec_Tracks {

    private String entity_name;
    private String trace_alias;
    private String trace_detail;
    private int update_or_insert;

    public void setEntity_name() {
        this.entity_name = ((MarauderApplication) MarauderApplication.getAppContext()).app_baiduUtil.baidu_entityName;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public void setTrace_alias(String trace_alias) {
        this.trace_alias = trace_alias;
    }

    public String getTrace_alias() {
        return trace_alias;
    }

    public void setTrace_detail(String trace_detail) {
        this.trace_detail = trace_detail;
    }

    public String getTrace_detail() {
        return trace_detail;
    }

    public void setUpdate_or_insert(int update_or_insert) {
        this.update_or_insert = update_or_insert;
    }

    public int getUpdate_or_insert() {
        return update_or_insert;
    }
}
