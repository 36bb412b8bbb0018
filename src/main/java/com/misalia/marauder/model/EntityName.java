/*
 * Holds one entity name string, read and written through a plain getter and setter.
 */
package com.misalia.marauder.model;

public class EntityName {

    private String entity_name;

    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public String getEntity_name() {
        return entity_name;
    }
}
