/*
 * getShop builds a fresh list of three ShopGood entries, each with a fixed id and a drawable
 * resource id, so every call returns new objects in the same order.
 */
package com.welsanex.candylepu.net;

import android.test.AndroidTestCase;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.ShopGood;

import java.util.ArrayList;

public class LoginTest extends AndroidTestCase{
	
	public static ArrayList<ShopGood> getShop(){
		ArrayList<ShopGood> goods = new ArrayList<ShopGood>();
		ShopGood shopGood = new ShopGood();
		
		shopGood.setGoodId("f6905610140e45739032d20a1d8527e5");
		// Appending "" turns the int resource id into its decimal text, so the value passed is a
		// resource number, not a web address.
		shopGood.setGoodImageUrl(R.drawable.p32+"");
		goods.add(shopGood);
		
		ShopGood shopGood1 = new ShopGood();
		
		shopGood1.setGoodId("219863ab590540f28fbd786e88e5893e");
		shopGood1.setGoodImageUrl(R.drawable.p42+"");
		goods.add(shopGood1);
		
		ShopGood shopGood2 = new ShopGood();
		
		shopGood2.setGoodId("8bd9afc7a286450a92aae9465b6cda43");
		shopGood2.setGoodImageUrl(R.drawable.p52+"");
		goods.add(shopGood2);
		
		
		return goods;
	}
}
