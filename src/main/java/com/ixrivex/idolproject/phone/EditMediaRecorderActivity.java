/*
 * Changes only the preview class that the parent recorder uses.
 */
package com.ixrivex.idolproject.phone;

/** 录制申请视频：同 MediaRecorderActivity，下一步把录好的视频交给 EditMediaPreviewActivity */
public class EditMediaRecorderActivity extends MediaRecorderActivity {

	public EditMediaRecorderActivity() {
		preview = EditMediaPreviewActivity.class;
	}
}
