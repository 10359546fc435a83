/*
 * Serializable class with a fixed version id and no fields or methods.
 */
package com.welsanex.candylepu.model;

import java.io.Serializable;

public class ShopOrder implements Serializable{
	private static final long serialVersionUID = 1L;
}
