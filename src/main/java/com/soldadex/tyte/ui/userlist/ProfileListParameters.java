/*
 * Describes one profile list tab: its tag, title, tab icon, option menu icons, one or more search
 * parameter maps, and whether premium access is required, along with the title and message for
 * that case. The two constructors without premium text set isPremiumRequired to false and the
 * premium strings to null, and the two that take premium text set it to true. Single-map
 * constructors wrap the map in a one-item list and use no option icons. profileOperations is
 * transient, so it comes back null after deserialisation and has to be set again.
 */
package com.soldadex.tyte.ui.userlist;

import com.soldadex.tyte.data.api.model.UserListItemOperation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ProfileListParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Not set by any constructor; it is assigned separately before the operations are used.
	 */
	public transient List<UserListItemOperation> profileOperations = null;

	public final String title;

	public final List<Map<String, String>> searchParametersVariants;

	public final int[] optionMenuIconIds;

	public final boolean isPremiumRequired;

	public final String premiumRequiredTitle;

	public final String premiumRequiredMessage;

	public final String tag;

	public final int tabIconId;

	/**
	 * Not set by any constructor; false unless a caller changes it.
	 */
	public boolean showLocationPicker = false;

	/**
	 * Create instance
	 * 
	 * @param title used for the title of list
	 * @param searchParametersVariants parameters
	 * @param optionMenuIconIds options that are available
	 */
	public ProfileListParameters(String tag, String title,
		List<Map<String, String>> searchParametersVariants, int[] optionMenuIconIds,
		int tabIconId) {
		this.title = title;
		// Read-only wrapper over the caller's list; the maps inside can still be changed.
		this.searchParametersVariants = Collections
			.unmodifiableList(searchParametersVariants);
		this.optionMenuIconIds = optionMenuIconIds;

		this.isPremiumRequired = false;
		this.premiumRequiredTitle = null;
		this.premiumRequiredMessage = null;

		this.tag = tag;
		this.tabIconId = tabIconId;
	}

	public ProfileListParameters(String tag, String title,
		Map<String, String> searchParameters, int tabIconId) {
		this.title = title;

		ArrayList<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
		// The map is stored by reference, so later changes to it show through this list.
		tmp.add(searchParameters);

		this.searchParametersVariants = Collections.unmodifiableList(tmp);
		this.optionMenuIconIds = new int[] {};

		this.isPremiumRequired = false;
		this.premiumRequiredTitle = null;
		this.premiumRequiredMessage = null;

		this.tag = tag;
		this.tabIconId = tabIconId;
	}

	public ProfileListParameters(String tag, String title,
		Map<String, String> searchParameters, String premiumRequiredTitle,
		String premiumRequiredMessage, int tabIconId) {
		this.title = title;
		ArrayList<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
		tmp.add(searchParameters);
		this.searchParametersVariants = Collections.unmodifiableList(tmp);
		this.optionMenuIconIds = new int[] {};

		this.isPremiumRequired = true;
		this.premiumRequiredTitle = premiumRequiredTitle;
		this.premiumRequiredMessage = premiumRequiredMessage;

		this.tag = tag;
		this.tabIconId = tabIconId;
	}

	public ProfileListParameters(String tag, String title,
		List<Map<String, String>> searchParametersVariants, int[] optionMenuIconIds,
		String premiumRequiredTitle, String premiumRequiredMessage, int tabIconId) {
		this.title = title;
		this.searchParametersVariants = Collections
			.unmodifiableList(searchParametersVariants);
		this.optionMenuIconIds = optionMenuIconIds;

		this.isPremiumRequired = true;
		this.premiumRequiredTitle = premiumRequiredTitle;
		this.premiumRequiredMessage = premiumRequiredMessage;

		this.tag = tag;
		this.tabIconId = tabIconId;
	}
}
