// Stand-in for Mob SMSSDK (cn.smssdk.EventHandler): not served by any registry. Apps subclass it to hear results.
package cn.smssdk;

public class EventHandler {

	/**
	 * event: SMSSDK.EVENT_*; result: SMSSDK.RESULT_COMPLETE, or another value with a Throwable as data.
	 * Called on the main looper.
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
