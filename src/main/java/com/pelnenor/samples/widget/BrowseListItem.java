/*
 * Adds no members to ListItem; each constructor passes its arguments straight to the ListItem
 * constructor with the same parameters.
 */
package com.pelnenor.samples.widget;

public class BrowseListItem extends ListItem {
    
    public BrowseListItem(String text1) {
        super(text1);
    }
	
	public BrowseListItem(String text1, String text2) {
		super(text1, text2);
	}
	
    public BrowseListItem(String text1, String text2, boolean showArrow) {
        super(text1, text2, showArrow);
    }
}
