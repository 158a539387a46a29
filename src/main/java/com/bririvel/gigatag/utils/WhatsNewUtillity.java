/*
 * Holds an ordered list of pages, each an image with its text, for a paged "what's new" or sharing
 * introduction. The constructor chooses which list to build and records its size, and callers then
 * read pages by index.
 */
package com.bririvel.gigatag.utils;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.ImageResource;
import com.bririvel.gigatag.dao.PageResource;

import java.util.LinkedList;
import java.util.List;

public class WhatsNewUtillity {
	 
    /**
     * Selector values for the int constructor. Any other value builds no list and leaves pageList
     * null and numberOfPages 0.
     */
    public static final int FOR_WHATS_NEW = 1;
    public static final int FOR_SHARED_NEW = 2;
 

	private List<PageResource> pageList;
	
    private int numberOfPages = 0;
  

    public WhatsNewUtillity(){
    	populatePageData();
    }
    
    public WhatsNewUtillity(int whatsNewType){
    	if(whatsNewType == FOR_WHATS_NEW){
    		populatePageData();
    	}else if(whatsNewType == FOR_SHARED_NEW){
    		populateListForSharing();
    	}
    }
    
    /**
     * Method to populate page details
     */
    private void populatePageData(){
    	 pageList = new LinkedList<PageResource>();
    	 // Insertion order is page order, so pages are numbered from 0 in this sequence.
    	 pageList.add(new ImageResource(R.drawable.whats_new_feature_2, R.string.whats_new_feature_2));
         pageList.add(new ImageResource(R.drawable.whats_new_feature_1, R.string.whats_new_feature_1));
         pageList.add(new ImageResource(R.drawable.whats_new_feature_share, R.string.whats_new_feature_3));
         pageList.add(new ImageResource(R.drawable.img_list_split_android, R.string.whats_new_list_split));
         pageList.add(new ImageResource(R.drawable.img_map_android, R.string.whats_new_map_overview));
         pageList.add(new ImageResource(R.drawable.img_refresh_android, R.string.whats_new_refresh));
         pageList.add(new ImageResource(R.drawable.img_navigation_android, R.string.whats_new_header));
         pageList.add(new ImageResource(R.drawable.img_edit_delete_android, R.string.whats_new_edit_delete));

    	 // Only this method and populateListForSharing set numberOfPages; setPageList leaves it
    	 // unchanged.
    	 numberOfPages = pageList.size();
    }
    
    
    private void populateListForSharing(){
    	pageList = new LinkedList<PageResource>();
        pageList.add(new ImageResource(R.drawable.whats_new_feature_1, R.string.whats_new_feature_1));
        pageList.add(new ImageResource(R.drawable.whats_new_feature_2, R.string.whats_new_feature_2));        
       
        numberOfPages = pageList.size();
    }
    
	public List<PageResource> getPageList() {
		return pageList;
	}
	public void setPageList(List<PageResource> pageList) {
		this.pageList = pageList;
	}
	
	public PageResource getPageResource(int pageNo){
   	 // Returns null for a null or empty list or for an index at or past the end. A negative index
   	 // passes this check and makes get throw IndexOutOfBoundsException.
   	 if(pageList!=null && !pageList.isEmpty()){
   		 if(pageNo < pageList.size()){
   			return pageList.get(pageNo);
   		 }
   	 }
   	 return null;
	}
	
	public int getNumberOfPages(){
		return this.numberOfPages;
	}
	 
}
