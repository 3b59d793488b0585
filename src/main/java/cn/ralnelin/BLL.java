/*
 * Base class whose constructor replaces a static context shared by every subclass instance.
 */
package cn.ralnelin;

import android.content.Context;

public abstract class BLL{

	protected static Context _context;
	public String API;
	
	public BLL(Context context){
		_context = context;
	}
}
