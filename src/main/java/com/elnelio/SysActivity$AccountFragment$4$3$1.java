/*
 * Handles the server's reply to an email change. On result 1 it stores the new email as the
 * in-memory account's userid, then replaces that account's database row by deleting it by primid
 * and inserting the updated copy. Every result is then passed to the fragment's
 * updateEmailHandler.
 */
package com.elnelio;

import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

/** 修改邮箱回调事件 */
class SysActivity$AccountFragment$4$3$1 implements SyncHome.UpdateEmailCallBack {
	final SysActivity$AccountFragment$4$3 okListener;

	SysActivity$AccountFragment$4$3$1(SysActivity$AccountFragment$4$3 listener) {
		this.okListener = listener;
	}

	@Override
	public void OnUpdateEmailCallBack(int result) {
		SysActivity.AccountFragment fragment = okListener.emailListener.fragment;
		if (result == 1) {
			// 更新用户数据
			Setting.userAccount.userid = fragment.email;
			// initDB runs before dbUserAccount is used, so the static database helper is set up
			// for this fragment's activity.
			SysActivity.initDB(fragment.getActivity());
			SysActivity.dbUserAccount.deleteByPrimid(Setting.userAccount.primid);
			SysActivity.dbUserAccount.newUserAccount(Setting.userAccount);
		}
		fragment.updateEmailHandler.obtainMessage(result).sendToTarget();
	}
}
