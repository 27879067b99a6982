/*
 * Holds a parsed result. readList fills items and readSingle fills item, so the other one stays
 * null. extras starts as an empty map.
 */
package mobi.zenraria.ru.serverapi.vk.requests;

import java.io.Serializable;
import java.util.HashMap;

import mobi.zenraria.ru.util.IndexedList;

public class ApiResponse<T> implements Serializable 
{
	public IndexedList<T> items;
	
	public T item;
	
	public HashMap<String, Object> extras = new HashMap<String, Object>();
}
