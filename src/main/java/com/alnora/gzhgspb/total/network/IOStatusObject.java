package com.alnora.gzhgspb.total.network;

import com.alnora.gzhgspb.tts.VoiceDataReturn;

/**
 * 服务器连接/下载的返回结果
 * status: 111 成功（已读取内容），222 网络或IO异常，333 服务器返回非200
 */
public class IOStatusObject {
	public String url = "";
	public String savePath = "";

	private int status = -1;
	private String raw = "";
	private boolean downloadFailed = false;
	private VoiceDataReturn voiceDataReturn = null;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRaw() {
		return raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public void setDownloadFailed(boolean downloadFailed) {
		this.downloadFailed = downloadFailed;
	}

	public VoiceDataReturn getVoiceDataReturn() {
		return voiceDataReturn;
	}

	public void setVoiceDataReturn(VoiceDataReturn voiceDataReturn) {
		this.voiceDataReturn = voiceDataReturn;
	}
}
