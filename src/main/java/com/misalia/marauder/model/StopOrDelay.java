/*
 * Holds an entity name and an int result. setEntity_name copies baidu_entityName from the
 * application's app_baiduUtil at call time instead of taking an argument.
 */
package com.misalia.marauder.model;

import com.misalia.marauder.MarauderApplication;

public class StopOrDelay {

    private String entity_name;
    private int bresult;

    public void setEntity_name() {
        this.entity_name = ((MarauderApplication) MarauderApplication.getAppContext()).app_baiduUtil.baidu_entityName;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public void setBresult(int bresult) {
        this.bresult = bresult;
    }

    public int getBresult() {
        return bresult;
    }
}
