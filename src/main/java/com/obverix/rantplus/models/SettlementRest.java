/*
 * Holds one store's id and name and whether it is the current one; all of them are read-only.
 */
package com.obverix.rantplus.models;

/**
 * A store the user may settle for; IsSelected marks the current one.
 */
public class SettlementRest {
    private String OId;
    private String Name;
    private boolean IsSelected;

    public String getOId() {
        return OId;
    }

    public String getName() {
        return Name;
    }

    public boolean isSelected() {
        return IsSelected;
    }
}
