/*
 * Keeps a list of ImeiAdapter objects keyed by an int position and can tell all of them to
 * refresh. addAdapter replaces the adapter already stored under a position or appends a new pair.
 * removeAdapter drops the entry for a position. dataChangeRefresh calls notifyDataSetChanged on
 * each stored adapter in list order.
 */
package com.misalia.marauder.model;

import com.misalia.marauder.adapter.ImeiAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImeiAdapterManagement {

    List<ImeiAdapterClass> imeiAdapterLists = new ArrayList<>();

    /**
     * Replaces the adapter of the entry whose pos matches; with none, a new entry is kept.
     */
    public void addAdapter(int pos, ImeiAdapter adapter) {
        if (null != imeiAdapterLists) {
            for (int index = 0; index < imeiAdapterLists.size(); index++) {
                if (imeiAdapterLists.get(index).pos == pos) {
                    imeiAdapterLists.get(index).adapter = adapter;
                    return;
                }
            }
        }

        ImeiAdapterClass imeiAdapterClass = new ImeiAdapterClass();
        imeiAdapterClass.pos = pos;
        imeiAdapterClass.adapter = adapter;
        imeiAdapterLists.add(imeiAdapterClass);
    }

    public void removeAdapter(int pos) {

        if (null != imeiAdapterLists) {
            for (int index = 0; index < imeiAdapterLists.size(); index++) {
                if (imeiAdapterLists.get(index).pos == pos) {
                    imeiAdapterLists.remove(index);
                }
            }
        }
    }

    public void dataChangeRefresh() {
        if (null != imeiAdapterLists) {
            for (int index = 0; index < imeiAdapterLists.size(); index++) {
                // Each stored adapter must be non-null, since it is called here without a check.
                imeiAdapterLists.get(index).adapter.notifyDataSetChanged();
            }
        }
    }

    protected void ImeiAdapterManagement() {
    }


    /**
     * Pairs a position with its adapter; addAdapter keeps pos unique.
     */
    private class ImeiAdapterClass {
        public int pos;
        public ImeiAdapter adapter;
    }
}
