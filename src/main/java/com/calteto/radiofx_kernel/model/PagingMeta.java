/*
 * Paging values of a list answer: the current page, the total pages and an int cursor, each 0 when
 * absent.
 */
package com.calteto.radiofx_kernel.model;

public class PagingMeta {

    private int page;
    private int pages;
    private int cursor;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getCursor() {
        return cursor;
    }
}
