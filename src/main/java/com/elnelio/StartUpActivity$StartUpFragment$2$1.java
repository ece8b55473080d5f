package com.elnelio;

import com.elnelio.service.ElneLioService;

/**
 * Download outcome from the service: the status and the saved file's path go to DownloadHandler,
 * which opens the installer on 1.
 */
class StartUpActivity$StartUpFragment$2$1 implements ElneLioService.DownloadNewVersionCallBack {
	final StartUpActivity$StartUpFragment$2 downloadListener;
	private StartUpActivity.StartUpFragment.DownloadHandler downloadHandler = null;

	StartUpActivity$StartUpFragment$2$1(StartUpActivity$StartUpFragment$2 listener) {
		this.downloadListener = listener;
		downloadHandler = new StartUpActivity.StartUpFragment.DownloadHandler(listener.fragment);
	}

	@Override
	public void onDownloadNewVersionCallBack(int result, String message, String filepath) {
		downloadHandler.obtainMessage(result, filepath).sendToTarget();
	}
}
