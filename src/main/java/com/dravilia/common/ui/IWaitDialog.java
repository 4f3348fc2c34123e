package com.dravilia.common.ui;

/**
 * Loading dialog shown and hidden around long-running work.
 */
public interface IWaitDialog {
	
	/**
	 * 显示对话框。
	 */
	void showLoadingDialog();
	
	/**
	 * 显示对话框,用户可控制是否可取消该对话框。
	 * @param bCancelEnable 是否可以取消该对话框。
	 */
	void showLoadingDialog(boolean bCancelEnable);

	/**
	 * 关闭对话框。
	 */
	void hideLoadingDialog();
}
