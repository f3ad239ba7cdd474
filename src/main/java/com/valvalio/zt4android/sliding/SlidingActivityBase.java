package com.valvalio.zt4android.sliding;

import android.view.View;
import android.view.ViewGroup;

/**
 * Functionality that is shared across all Activities that implement SlidingMenu.
 */
public interface SlidingActivityBase {


	/**
	 * Show slide menu
	 */
	public void showMenu();
	
	/**
	 * Show slide menu with the second layer
	 */
	public void showSecondaryMenu();
	
	/**
	 * Just show the center of the screen
	 */
	public void showContent();
	
	

	/**
	 * Open or close the slide menu
	 */
	public void toggle();

	/**
	 * Get the sliding menu attached to this Activity
	 * @return the SlidingMenu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Set the sliding content view
	 * @param v the View to be used as the content view
	 */
	public void setBehindContentView(View v);
	
	/**
	 * Set the sliding content view
	 * @param v the View to be used as the content view
	 * @param params the layout parameters for the view
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);
	
	/**
	 * Set the sliding content view
	 * @param id the layout resource id to be used as the content view
	 */
	public void setBehindContentView(int id);

    /**
     * Sets whether the action bar slides along with the content or stays fixed while the menu
     * opens; the flag is passed through as given.
     */
    public void setSlidingActionBarEnabled(boolean b);
}
