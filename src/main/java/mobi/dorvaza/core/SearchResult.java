/*
 * Immutable value that pairs a category number with a component and its display label; the
 * dispatcher's category search returns lists of these.
 */
package mobi.dorvaza.core;

import android.content.ComponentName;

//-------------------------------------------------------------------------------------------------
public final class SearchResult
{
	//---------------------------------------------------------------------------------------------
	private final int category;
	private final ComponentName component;
	private final CharSequence label;

	//---------------------------------------------------------------------------------------------
	public SearchResult(int category, ComponentName component, CharSequence label)
	{
		this.category = category;
		this.component = component;
		this.label = label;
	}

	//---------------------------------------------------------------------------------------------
	public ComponentName getComponent()
	{
		return component;
	}

	//---------------------------------------------------------------------------------------------
	public int getCategory()
	{
		return category;
	}

	//---------------------------------------------------------------------------------------------
	public CharSequence getLabel()
	{
		return label;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public String toString()
	{
		// For example, category 3 with package org.example, class org.example.Main and label Maps
		// gives category=3 ComponentInfo{org.example/org.example.Main} -> Maps.
		return String.format("category=%d %s -> %s", category, component, label);
	}
}
