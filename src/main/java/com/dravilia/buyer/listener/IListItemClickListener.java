/*
 * Callback that receives a clicked list row's position and its item object.
 */
package com.dravilia.buyer.listener;

public interface IListItemClickListener {
    void onListItemClick(int position, Object item);
}
