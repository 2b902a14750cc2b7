/*
 * Each item is an ImageView in its own overlay window, sized by the caller and stacked down the
 * right edge by index. reset flips hintEnabled and reloads the matching on or off picture.
 */
package com.android.motionelf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One of the five key items on the right edge; item 0 switches the key hint.
 */
public class KeyItem
{
	public ImageView view;
	public boolean hintEnabled = true;
	private final Context context;
	private final int index;
	private final FloatPositioner positioner = new FloatPositioner();
	
	public KeyItem(FloatingWindow window, Context context, int index, float width, float height)
	{
		this.context = context;
		this.index = index;
		view = new ImageView(context);
		positioner.params.width = (int) width;
		positioner.params.height = (int) height;
		positioner.attach(context, view);
		// Item 2 with width 80 and height 60 on a 1280 px screen sits at x 1200, y 120.
		positioner.moveTo(Globals.screenWidth - (int) width, (int) (index * height));
		Globals.loadImage(context.getResources(), view, Globals.imagePath(index, hintEnabled));
		// Items start hidden and appear only through setActive(true).
		view.setVisibility(View.INVISIBLE);
	}
	
	public void reset()
	{
		hintEnabled = !hintEnabled;
		Globals.loadImage(context.getResources(), view, Globals.imagePath(index, hintEnabled));
	}
	
	public void setActive(boolean active)
	{
		view.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
	}
}
