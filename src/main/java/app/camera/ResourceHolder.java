/*
 * Holds the Resources of the Context it was built with, fetched once in the constructor.
 */
package app.camera;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHolder 
{
	public Resources resources = null;
	
	public ResourceHolder(Context context)
	{
		resources = context.getResources();
	}
}
