/*
 * Fixed connection settings, from the server base URL to the suffixes, used to build request
 * addresses.
 */
package com.lantario.framework.constant;

public class ConnectionConstant {
	
	public static final String HTTP_CLIENT = "HttpClient";
	
	public static final String HTTP_URL_CONNECTION = "HttpURLConnection";
	
	public static final String CONNECT_METHOD = HTTP_CLIENT;
	
	/**
	 * Read once at class load from the candylepu.server property, else the default, then given a
	 * trailing slash.
	 */
	public static final String SERVER_URL = System.getProperty("candylepu.server", "http://203.0.113.10:8080") + "/";//服务器IP
	
	public static final String SERVER_ENCODING = "utf-8";
	
	public static final String SERVER_NAME = "Ecare";
	
	public static final String SERVICE_SUFFIX = "J!";
	
	public static final String URL_SUFFIX = ".htm";

}
