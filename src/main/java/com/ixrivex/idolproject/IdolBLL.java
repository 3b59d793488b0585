/*
 * Holds an Android context and an IPAJAX instance built from that same context when constructed.
 */
package com.ixrivex.idolproject;

import android.content.Context;

public class IdolBLL {
	Context context;
	IPAJAX IPAJAX;
	public IdolBLL(Context context) {
		this.context = context;
		IPAJAX = new IPAJAX(context);
	}


}
