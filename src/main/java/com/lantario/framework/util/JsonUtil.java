/*
 * Serializes any object to JSON text with a fresh default Gson.
 */
package com.lantario.framework.util;

import com.google.gson.Gson;

public class JsonUtil {
	
	public static String convertObjectToJson(Object object){
		return new Gson().toJson(object);
	}

}
