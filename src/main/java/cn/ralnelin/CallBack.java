/*
 * Callback used by dialogs, network calls and pickers: isError marks failure or cancel, and data
 * carries the result.
 */
package cn.ralnelin;

public interface CallBack {
	void run(boolean isError, Object data);
}
