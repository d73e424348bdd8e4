/*
 * Pairs a piece of text with a drawable, taking each one either directly or from resource ids
 * through the Context's Resources. The constructor that takes only a Context and text sets the
 * text and leaves icon null.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconText 
{
	public CharSequence   text;
	public Drawable       icon;
	
	public IconText(Drawable d, CharSequence m)
	{
		this.icon = d;
		this.text = m;		
	}
	
	public IconText(Context c, int nameId, int imageId)
	{
		this.text = c.getResources().getText(nameId);
		this.icon = c.getResources().getDrawable(imageId);
	}
	
	public IconText(Context c, CharSequence m, int imageId)
	{
		this.text = m;
		this.icon = c.getResources().getDrawable(imageId);
	}
	
	public IconText(Context c, CharSequence m)
	{
		this.text = m;
	}
}
