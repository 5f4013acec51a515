// Stand-in for iFlytek MSC (com.iflytek.cloud.SpeechError): not served by any registry. The stand-in synthesizer
// does not fail, so it reports no error (onCompleted(null)).
package com.iflytek.cloud;

public class SpeechError {

	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}
}
