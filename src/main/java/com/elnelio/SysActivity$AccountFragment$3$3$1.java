/*
 * Handles the server's reply to a phone change. On result 1 it writes the new number into the
 * in-memory account, then replaces that account's database row by deleting it by primid and
 * inserting the updated copy. Every result, whether success or not, is then passed to the
 * fragment's updateMobileHandler.
 */
package com.elnelio;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

/** 修改手机号码回调事件 */
class SysActivity$AccountFragment$3$3$1 implements SyncHome.UpdateMobileCallBack {
	final SysActivity$AccountFragment$3$3 okListener;

	SysActivity$AccountFragment$3$3$1(SysActivity$AccountFragment$3$3 listener) {
		this.okListener = listener;
	}

	@Override
	public void OnUpdateMobileCallBack(int result) {
		SysActivity.AccountFragment fragment = okListener.mobileListener.fragment;
		if (result == 1) {
			// 更新用户数据
			Setting.userAccount.mobile = fragment.mobile;
			// initDB runs before dbUserAccount is used, so the static database helper is set up
			// for this fragment's activity.
			SysActivity.initDB(fragment.getActivity());
			SysActivity.dbUserAccount.deleteByPrimid(Setting.userAccount.primid);
			SysActivity.dbUserAccount.newUserAccount(Setting.userAccount);
		}
		fragment.updateMobileHandler.obtainMessage(result).sendToTarget();
	}
}
