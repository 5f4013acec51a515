// Stand-in for iFlytek MSC (com.iflytek.cloud.InitListener): not served by any registry.
package com.iflytek.cloud;

public interface InitListener {

	/** code 0: the synthesizer is ready */
	void onInit(int code);
}
