package com.pelvarix.mediation;

import com.vpon.pojo.VponObstructView;

import java.util.HashMap;
import java.util.List;

/**
 * Holds obstruction views per pub id for PelvarixAdapter to add to its requests.
 */
public class VponObstruction {
	
	private HashMap<String, List<VponObstructView>> map = new HashMap<String, List<VponObstructView>>();
	
	/**
	 * 新增UI元件報告與廣告之遮蔽關係
	 * @param pubId 該廣告所屬之licenseKey
	 * @param views 廣告位置上統計之UI元件 
	 */
	public void addViews(String pubId, List<VponObstructView> views) {
		// This replaces any earlier list for the same pub id. The list is stored by reference.
		map.put(pubId, views);
	}
	
	private List<VponObstructView> views;

	/**
	 * Returns null for an unknown pub id.
	 */
	List<VponObstructView> getViewsByLicenseKey(String pubId) {
		return map.get(pubId);
	}

}
