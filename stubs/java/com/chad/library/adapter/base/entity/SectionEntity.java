// Stand-in for BaseRecyclerViewAdapterHelper 2.x's SectionEntity (not served by any registry):
// an entry of a BaseSectionQuickAdapter, either a header with a title or an item carrying t.
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
