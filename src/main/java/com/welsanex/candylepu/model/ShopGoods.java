/*
 * Holds one product's information, split into a summary, the product itself and an introduction,
 * plus lists of attribute details, images and prices; each part is an inner class of public fields
 * with no behaviour.
 */
package com.welsanex.candylepu.model;

import java.util.List;

/**
 * 商品详细信息
 */
public class ShopGoods {

	public ProductSummary productSummary;
	public Product product;
	public ProductIntroduction productIntroduction;
	/**
	 * These three lists stay null until assigned.
	 */
	public List<ProductDetail> productDetail;
	public List<ProductImage> productImage;
	public List<ProductPrice> productPrice;

	/**
	 * The inner classes are not static, so each instance has to be created through an enclosing
	 * ShopGoods, for example goods.new ProductSummary().
	 */
	public class ProductSummary {
		public String UUID;// 提供商ID
		public String SUPPLY_MODE;// 供货方式
		public String BRAND;// 品牌
		public String FREIGHT_MODE_CODE;// 运费方式
		public String FREIGHT_MODE;// 运费方式
		public String DELIVERY_ADDRESS;// 发货地址

	}

	public class Product {
		public String PRODUCT_NAME;// 商品名称
		public String TRAN_ID;// 商品ID
		public String USER_ID;// 用户ID
		public String STATUS;// 商品状态
		/**
		 * Prices and counts here and in ProductPrice are int, so they hold whole numbers only;
		 * every other value is text.
		 */
		public int MIN_PRICE;// 商品最低价格
		public int PRODUCT_NUM;// 商品浏览数量
		public String PRODUCT_TITLE;// 商品描述
		public int MAX_PRICE;// 商品最高价格
		public String EFFECTIVE_TIME;// 商品有效期
		public String PRODUCT_TYPE;//商品类型
		public int ATTENTION;//关注数量
		public String UUID;//提供商ID
	}

	public class ProductIntroduction {
		public String CONTENT;
		public String UUID;// 提供商ID

	}

	public class ProductDetail {
		public String UUID;// 提供商ID
		public String ATTRIBUTE_CONTENT;
		public String ATTRIBUTE;
	}

	public class ProductImage {
		public String UUID;// 提供商ID
		public String SMALL_ICON_URL;// 图片地址
		public String BIG_ICON_URL;// 大图标
	}

	public class ProductPrice {
		public int PRODUCT_NUM;// 产品数量
		public String UUID;// 提供商ID
		public String PRODUCT_TYPE_NAME;//规格名称
		public String UNIT;
		public String UNIT_CODE;
		public int PRICE;//商品价格
	}
}
