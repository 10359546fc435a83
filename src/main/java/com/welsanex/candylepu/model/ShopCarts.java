package com.welsanex.candylepu.model;

import java.util.List;

/**
 * 购物车实体类
 */
public class ShopCarts {
	public  List<ShoppingCartList> shoppingCartList;
	public String head;

	public class ShoppingCartList {
		public String CART_ID;//购物车ID
		public String UUID;//提供商ID
		public int PRODUCT_NUM;//商品购买数量
		public String STATUS;//产品状态
		public String PRODUCT_ID;//商品ID
		public int PRODUCT_SELL_SUM;//商品售卖数量
		public String PRODUCT_NAME;//商品名字
		public int PRICE;//商品价格
		public String PRODUCT_PRICE_ID;//商品规格id
		public String PRODUCT_TITLE;//商品描述
		public String SMALL_ICON_URL;//商品小图
	}

}
