/*
 * Joins a module id and method name with the server settings into one request URL.
 */
package com.lantario.framework.util;

import com.lantario.framework.constant.ConnectionConstant;

public class ServiceURL {
	
	protected String moduleId;
	
	protected String method;
	
	public ServiceURL(String moduleId,String method){
		this.moduleId = moduleId;
		this.method = method;
	}
	
	protected String populateUrl(){
		 // For moduleId "user" and method "login" this gives the base URL followed by
		 // "Ecare/userJ!login.htm"; null parts become "null".
		 return ConnectionConstant.SERVER_URL + ConnectionConstant.SERVER_NAME + "/" + moduleId + ConnectionConstant.SERVICE_SUFFIX
		 + method + ConnectionConstant.URL_SUFFIX;
	}
	
	public String getURL(){
		
		return populateUrl();
	}

}
