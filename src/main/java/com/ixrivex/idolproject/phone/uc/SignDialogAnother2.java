/*
 * A full-screen result dialog that shows the amount won in a draw. Tapping the button or the root
 * layout shows a toast saying the reward was stored and dismisses the dialog. BindData must follow
 * show(), since the views it uses are found in onCreate.
 */
package com.ixrivex.idolproject.phone.uc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivex.idolproject.R;

public class SignDialogAnother2 extends Dialog {
	private TextView idolCountTextView;
	Context context;

	public SignDialogAnother2(Context context) {
		super(context, R.style.Dialog);
		this.context = context;
	}

	private TextView giveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign_anothers);
		    
	    idolCountTextView = (TextView) findViewById(R.id.tv_get);
		this.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "爱豆已经存入您的账户中",Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
		
		giveButton = ((TextView) findViewById(R.id.btn));
		giveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "爱豆已经存入您的账户中",Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
	}

	public void BindData(long amount) {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.image);
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		ViewGroup.LayoutParams bgImageLayout = rl.getLayoutParams();
		// The root layout is stretched to the display's full height and width, like the sign-in
		// dialog before it.
		bgImageLayout.height = display.getHeight();
		bgImageLayout.width=display.getWidth();
		rl.setLayoutParams(bgImageLayout); 
		// The amount is shown as plain decimal text, so 20 appears as "20".
		idolCountTextView.setText(amount+"");
	}
}
