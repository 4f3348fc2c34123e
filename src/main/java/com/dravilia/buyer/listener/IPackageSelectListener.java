/*
 * Callback that receives the integer type of a selected package.
 */
package com.dravilia.buyer.listener;

public interface IPackageSelectListener {
    public void onPackageSelect(int selectType);
}
