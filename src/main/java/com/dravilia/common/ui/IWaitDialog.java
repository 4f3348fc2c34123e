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
	 * 显示对话框,可重新创建对话框以刷新文案。
	 * @param needRefresh 是否需要刷新文案。
	 */
	void showLoadingDialog(boolean needRefresh);

	/**
	 * 关闭对话框。
	 */
	void hideLoadingDialog();
}
