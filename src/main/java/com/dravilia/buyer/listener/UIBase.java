/*
 * Holds two nested interfaces, one for setting up an action bar and one for building and
 * refreshing the UI.
 */
package com.dravilia.buyer.listener;

public class UIBase {
    public interface IActionbar {
        public void initActionbar();
    }

    public interface IRefreshLayout {
        public void initUI();
        public void refreshUI();
    }
}
