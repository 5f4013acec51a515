// Stand-in for iFlytek MSC (com.iflytek.cloud.SynthesizerListener): not served by any registry.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

	void onSpeakBegin();

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onSpeakPaused();

	void onSpeakResumed();

	/** percent spoken; beginPos/endPos: the part of the text spoken since the last report */
	void onSpeakProgress(int percent, int beginPos, int endPos);

	/** error is null when the whole text was spoken */
	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
