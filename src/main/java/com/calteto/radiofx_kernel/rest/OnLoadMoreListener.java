/*
 * Single-method callback interface; implementers supply onLoadMore, which takes and returns
 * nothing.
 */
package com.calteto.radiofx_kernel.rest;

public interface OnLoadMoreListener {
    public void onLoadMore();
}
