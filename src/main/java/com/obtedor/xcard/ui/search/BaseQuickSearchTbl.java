/*
 * Filters lists by a per-item search string that a subclass builds once; this class caches it in a
 * HashMap keyed by the item itself. search() keeps the items that isFit() accepts. isFit() takes
 * the cached string from getSearchKey(), building it on first use, and hands it to isFound() from
 * BaseSearch. The cache relies on T's equals and hashCode, and is refreshed only through
 * updateNode().
 */
package com.obtedor.xcard.ui.search;

import com.ralbera.middleware.ui.BaseSearch;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseQuickSearchTbl<T> extends BaseSearch {
	
	//############################################
	// Attributes													
	//############################################
	protected HashMap<T, String> mQuickSearchTbl = null;
	
	
	
	
	//############################################
	// Constructor													
	//############################################
	public BaseQuickSearchTbl(){
		super();
		//#### Create New ####
		mQuickSearchTbl = new HashMap<T, String>();
	}
	
	
	
	
	//############################################
	// Public Function													
	//############################################
	public List<T> search(List<T> lists, String keyStr){
		if (lists == null){
			// A null list gives null, and an empty key returns the same list instance, unfiltered.
			return null;
		}
		if ( (keyStr == null) || (keyStr.length() <= 0)){
			return lists;
		}
		//#### new List ####
		List<T> newLists = new LinkedList<T>();
		if (newLists == null){
			return lists;
		}
		//#### Search ####
		for (T node : lists){
			if (isFit(node, keyStr)){
				newLists.add(node);
			}		
		}
		return newLists;
	}
	
	public boolean isFit(T node, String keyStr){
		if (node == null){
			return false;
		}
		if ( (keyStr == null) || (keyStr.length() <= 0)){
			return true;
		}
		String searchKey = getSearchKey(node);
		return isFound(searchKey, keyStr);
	}
		
	
	
	
	protected abstract String buildSearchKey(T node);
	
	
	
	protected String getSearchKey(T node){
		if ( (mQuickSearchTbl == null) || (node == null)){
			return null;
		}
		// A null key from buildSearchKey is cached too, so it is not rebuilt on later lookups.
		if (false == mQuickSearchTbl.containsKey(node)){
			buildSearchTblNode(node);
		}
		return mQuickSearchTbl.get(node);
	}
	
	protected void buildSearchTblNode(T node){
		if (node == null){
			return;
		}
		String searchStr = buildSearchKey(node);
		updateNode(node, searchStr);
	}
	
	protected void updateNode(T node, String searchStr){
		if ( (mQuickSearchTbl == null) || (node ==null) ){
			return;
		}
		if (mQuickSearchTbl.containsKey(node)){
			mQuickSearchTbl.remove(node);
		}
		mQuickSearchTbl.put(node, searchStr);
	}
	
}
