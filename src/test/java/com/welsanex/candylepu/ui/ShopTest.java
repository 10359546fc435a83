/*
 * Drives the shop screens under Robolectric against the in-process HTTP backend that Backend.start
 * launches. Backend.start launches it at most once per JVM, so carts and addresses changed by one
 * test are still there for the next. Each test begins with a freshly built main shop that has
 * logged in. Robolectric records started activities instead of running them, so the helpers build
 * each further screen by hand from the intent the previous screen started. Replies arrive
 * asynchronously, so every check of loaded data goes through await, which idles the main looper
 * until a condition holds.
 */
package com.welsanex.candylepu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.lantario.framework.util.ConnectionManager;
import com.welsanex.candylepu.HostSetup;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.ShopCarts.ShoppingCartList;
import com.welsanex.candylepu.net.ContextUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Rebuilt before each test by openShop; page() and the orders test look through its view
	 * pager.
	 */
	private MainShopActivity shop;

	@BeforeClass
	public static void backend() {
		// Returns at once when an earlier start in this JVM has already set the server property,
		// so every test class shares one backend.
		Backend.start();
	}

	/** Every job runs in the session that opening the shop logs in. */
	@Before
	public void openShop() throws Exception {
		HostSetup.allowLocalActivityManager();
		shop = Robolectric.buildActivity(MainShopActivity.class).setup().get();
		// Blocks until the login reply's toast appears, which takes up to about five seconds.
		await(() -> "会话成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// The condition is checked before each wait, so one that already holds costs nothing.
		// Otherwise up to 250 rounds of a 20 ms sleep plus a main-looper idle, about 5 s in all,
		// let background replies post their results.
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Turns a timeout into a test failure instead of letting the test go on with unloaded
		// data.
		assertTrue(done.call());
	}

	/** The last activity started for the given class (any, for Activity) since the previous call. */
	private static Intent started(Class<?> cls) {
		Intent found = null;
		// Drains the whole queue of started intents, so each intent is seen only once. Callers
		// must read it right after the action that started it, and a later call sees only newer
		// starts.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			// When several intents match, the last one wins.
			if (cls == Activity.class || i.getComponent().getClassName().equals(cls.getName())) found = i;
		}
		return found;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The shop's pager page holding the view; each page is a child activity's own window. */
	private View page(int id) {
		ViewGroup pager = (ViewGroup) shop.findViewById(R.id.shopViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(id) != null) return pager.getChildAt(i);
		}
		return null;
	}

	private static ListAdapter adapter(View root, int listId) {
		return ((ListView) root.findViewById(listId)).getAdapter();
	}

	private static View row(View root, int listId, int position) {
		ListView list = (ListView) root.findViewById(listId);
		// Passing no convertView makes the adapter inflate a fresh row on each call. The row is
		// built from the adapter's current data, and clicks on it act on that data even though the
		// row is not attached to the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static ShopGoodsDetailActivity detail(String productId) throws Exception {
		final ShopGoodsDetailActivity d = start(ShopGoodsDetailActivity.class,
				new Intent().putExtra("productId", productId));
		// The product name appears only once the product request has answered, so its text marks
		// the detail as loaded.
		await(() -> text(root(d), R.id.shop_goods_detail_name).length() > 0);
		return d;
	}

	/**
	 * Clicks the style button at the given index inside the detail's style strip; most buy and
	 * cart actions need one picked first.
	 */
	private static void style(Activity detail, int index) {
		((LinearLayout) detail.findViewById(R.id.shop_goods_detail_color)).getChildAt(index).performClick();
	}

	@Test
	public void openingTheShopLogsInAndAWrongLoginShowsTheServersMessage() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", "test1");
		map.put("password", "wrong");
		// Sends a login with a wrong password straight through the connection manager, with the
		// shop as the reply's receiver. The toast that follows carries the body of the failing
		// reply.
		ConnectionManager.getInstance().send("FN01060WL00", "onMobileLogin", map, "su", shop);
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void goodsListOpensTheDetailWithStylesQuantityAndDescription() throws Exception {
		// The seeded catalogue lists three goods; row 1 is the test strips checked below.
		assertEquals(3, adapter(page(R.id.shopGoodsListView), R.id.shopGoodsListView).getCount());
		row(page(R.id.shopGoodsListView), R.id.shopGoodsListView, 1).findViewById(R.id.shop_good_item).performClick();
		Intent intent = started(ShopGoodsDetailActivity.class);
		ShopGoodsDetailActivity d = detail(intent.getStringExtra("productId"));
		View v = root(d);
		assertEquals("血糖试纸", text(v, R.id.shop_goods_detail_name));
		assertEquals("配套试纸", text(v, R.id.shop_goods_detail_desc));
		assertEquals("500", text(v, R.id.shop_goods_detail_proNumTotal));
		// Before a style is picked, the price shows the lowest and highest style price, 39 and 69.
		assertEquals("￥ 39~69", text(v, R.id.shop_goods_detail_price));
		assertEquals(2, ((ViewGroup) v.findViewById(R.id.shop_goods_detail_color)).getChildCount());
		style(d, 1);
		// Picking the second style narrows both price and stock to that style alone.
		assertEquals("￥ 69", text(v, R.id.shop_goods_detail_price));
		assertEquals("200盒", text(v, R.id.shop_goods_detail_proNumTotal));
		// Decreasing at quantity 1 leaves it at 1, so the quantity never drops below one; the next
		// add makes it 2.
		click(v, R.id.shop_goods_detail_num_decrease);
		assertEquals("1", text(v, R.id.shop_goods_detail_num));
		click(v, R.id.shop_goods_detail_num_add);
		assertEquals("2", text(v, R.id.shop_goods_detail_num));

		click(v, R.id.topbar_right_text);
		// The top bar's right text opens the description screen, which loads its spec rows and
		// HTML asynchronously.
		final ShopGoodsDetailDescActivity desc = start(ShopGoodsDetailDescActivity.class, started(ShopGoodsDetailDescActivity.class));
		final ViewGroup specs = (ViewGroup) desc.findViewById(R.id.shop_desc_ll);
		await(() -> specs.getChildCount() == 2);
		assertEquals("规格   25片/50片", ((TextView) ((ViewGroup) specs.getChildAt(0)).getChildAt(0)).getText().toString());
		String html = shadowOf((WebView) desc.findViewById(R.id.shop_desc_webview)).getLastLoadDataWithBaseURL().data;
		// The description's image path is shown with the host name in front of it.
		assertTrue(html.contains(ContextUtils.HOST_NAME + "/Ecare/upload/p2.png"));
	}

	@Test
	public void cartCountsEachRowAtItsQuantityChecksOutAndDeletes() throws Exception {
		ShopGoodsDetailActivity d = detail("219863ab590540f28fbd786e88e5893e");
		// With no style picked, adding only shows a toast and opens no cart.
		click(root(d), R.id.shop_goods_detail_addCart);
		assertEquals("请选择款式", ShadowToast.getTextOfLatestToast());
		assertNull(started(ShopCartActivity.class));
		style(d, 1);
		// Two adds take the 69 style of this product from quantity 1 to 3.
		click(root(d), R.id.shop_goods_detail_num_add);
		click(root(d), R.id.shop_goods_detail_num_add);
		click(root(d), R.id.shop_goods_detail_addCart);
		// Waiting for this toast makes sure the first add has been stored before the second
		// product is added.
		await(() -> "加入购物车".equals(ShadowToast.getTextOfLatestToast()));
		d = detail("8bd9afc7a286450a92aae9465b6cda43");
		style(d, 0);
		click(root(d), R.id.shop_goods_detail_addCart);
		// Loops by hand instead of using await, because started() consumes the intent and the
		// intent is needed to build the cart.
		Intent intent = null;
		for (int i = 0; i < 250 && intent == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			intent = started(ShopCartActivity.class);
		}

		ShopCartActivity cart = start(ShopCartActivity.class, intent);
		final View v = root(cart);
		await(() -> adapter(v, R.id.shopCartListView) != null);
		ListAdapter rows = adapter(v, R.id.shopCartListView);
		assertEquals(2, rows.getCount());
		// The cart's row order is not fixed, so the 69 row is found by price: strips is its
		// position and 1 - strips is the other row.
		int strips = ((ShoppingCartList) rows.getItem(0)).PRICE == 69 ? 0 : 1;
		// Strips row: 3 + 1 = 4, and 4 × 69 gives 276. Other row: 1 + 1 + 1 − 1 = 2 at 25 each
		// gives 50. Cart total: 276 + 50 = 326.
		row(v, R.id.shopCartListView, strips).findViewById(R.id.shop_goods_cart_num_add).performClick();
		row(v, R.id.shopCartListView, 1 - strips).findViewById(R.id.shop_goods_cart_num_add).performClick();
		row(v, R.id.shopCartListView, 1 - strips).findViewById(R.id.shop_goods_cart_num_add).performClick();
		row(v, R.id.shopCartListView, 1 - strips).findViewById(R.id.shop_goods_cart_num_decrease).performClick();
		assertEquals("4", text(row(v, R.id.shopCartListView, strips), R.id.shop_goods_cart_num));
		assertEquals("￥ 276", text(row(v, R.id.shopCartListView, strips), R.id.shop_goods_cart_Totalprice));
		assertEquals("2", text(row(v, R.id.shopCartListView, 1 - strips), R.id.shop_goods_cart_num));
		assertEquals("￥ 50", text(row(v, R.id.shopCartListView, 1 - strips), R.id.shop_goods_cart_Totalprice));
		assertEquals("￥ 326", text(v, R.id.shop_cart_Totalprice));

		// Checking out turns both cart rows into order lines; the order screen shows the same 326
		// total with one decimal.
		click(v, R.id.shop_cart_go_check);
		await(() -> "添加订单成功".equals(ShadowToast.getTextOfLatestToast()));
		ShopAccountActivity account = start(ShopAccountActivity.class, started(ShopAccountActivity.class));
		final View a = root(account);
		await(() -> adapter(a, R.id.shop_order_goodsItem) != null);
		assertEquals(2, adapter(a, R.id.shop_order_goodsItem).getCount());
		assertEquals("￥ 326.0", text(a, R.id.shop_order_goodsPrice));

		// Ticks the other row, then rebinds its view to the strips position. The recycled checkbox
		// must show that row's own unchecked state, so a tick does not travel with the view;
		// ticking it then selects the second row too.
		View ticked = row(v, R.id.shopCartListView, 1 - strips);
		((CheckBox) ticked.findViewById(R.id.shop_goods_cart_check)).setChecked(true);
		CheckBox recycled = (CheckBox) rows.getView(strips, ticked, null).findViewById(R.id.shop_goods_cart_check);
		assertTrue(!recycled.isChecked());
		recycled.setChecked(true);
		// With both rows ticked, the top bar button empties the cart and its total goes to 0.
		click(v, R.id.topbar_right_button);
		await(() -> rows.getCount() == 0);
		assertEquals("￥ 0", text(v, R.id.shop_cart_Totalprice));
	}

	@Test
	public void buyingAtOnceShowsTheOrderAndSubmittingReturnsToTheShop() throws Exception {
		ShopGoodsDetailActivity d = detail("f6905610140e45739032d20a1d8527e5");
		click(root(d), R.id.shop_goods_detail_buy);
		assertEquals("请选择款式", ShadowToast.getTextOfLatestToast());
		style(d, 0);
		// Sets quantity 2 of style 0; the order total of 398.0 is 2 × 199.
		click(root(d), R.id.shop_goods_detail_num_add);
		click(root(d), R.id.shop_goods_detail_buy);
		ShopAccountActivity account = start(ShopAccountActivity.class, started(ShopAccountActivity.class));
		final View a = root(account);
		await(() -> adapter(a, R.id.shop_order_goodsItem) != null && adapter(a, R.id.shop_address_default) != null);
		assertEquals(1, adapter(a, R.id.shop_order_goodsItem).getCount());
		assertEquals("￥ 398.0", text(a, R.id.shop_order_goodsPrice));
		assertEquals(1, adapter(a, R.id.shop_address_default).getCount());
		click(a, R.id.shop_account_send);
		assertEquals(View.VISIBLE, a.findViewById(R.id.shop_account_send_).getVisibility());

		click(a, R.id.shop_order_account_submit);
		// Submitting finishes the order screen and starts the countdown dialog.
		await(() -> account.isFinishing());
		ShopAccountDialogActivity done = start(ShopAccountDialogActivity.class, started(ShopAccountDialogActivity.class));
		assertEquals("3秒后返回主页...", text(root(done), R.id.shopAccountDialog));
		// At 2.5 s the 3 s countdown has not yet closed the dialog. await then waits for it to
		// finish and for the main shop to be started again.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!done.isFinishing());
		await(() -> done.isFinishing());
		assertTrue(started(MainShopActivity.class) != null);
	}

	@Test
	public void submittingWithoutAnAddressAsksForOne() throws Exception {
		View list = root(start(ShopGuanliAddcessActivity.class, new Intent()));
		await(() -> adapter(list, R.id.shop_guanli_listview) != null);
		// Empties the address list first. Each delete is a round trip behind a confirm dialog, so
		// the loop waits for the count to drop by one before deleting the next.
		for (int n; (n = adapter(list, R.id.shop_guanli_listview).getCount()) > 0;) {
			click(row(list, R.id.shop_guanli_listview, 0), R.id.shop_address_add_delete);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Copied into a final local so the lambda can use it.
			final int left = n - 1;
			await(() -> adapter(list, R.id.shop_guanli_listview).getCount() == left);
		}
		ShopGoodsDetailActivity d = detail("f6905610140e45739032d20a1d8527e5");
		style(d, 0);
		click(root(d), R.id.shop_goods_detail_buy);
		ShopAccountActivity account = start(ShopAccountActivity.class, started(ShopAccountActivity.class));
		View a = root(account);
		await(() -> adapter(a, R.id.shop_order_goodsItem) != null && adapter(a, R.id.shop_address_default) != null);
		click(a, R.id.shop_order_account_submit);
		// No request is needed for this check, so the toast is there at once and the order screen
		// stays open.
		assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
		assertTrue(!account.isFinishing());
		// Re-adds one address so the shared backend is not left without one; the buying test
		// expects exactly one default address.
		click(list, R.id.topbar_right_text);
		save(started(ShopAddAddcessActivity.class), "北京市", "北京市", "朝阳区", "王芳");
	}

	@Test
	public void ordersPageCategoriesDoNothingAndOpenAddressManagement() throws Exception {
		// Taken before switching pages; the orders page is found by a view only it holds.
		View page = page(R.id.no_pay);
		((ViewGroup) shop.findViewById(R.id.shopMenuBar)).getChildAt(1).performClick();
		assertEquals(1, ((android.support.v4.view.ViewPager) shop.findViewById(R.id.shopViewPager)).getCurrentItem());
		for (int id : new int[] {R.id.no_pay, R.id.no_send, R.id.yes_send, R.id.yes_finish}) {
			click(page, id);
		}
		// The four category buttons start nothing. This call also drains any earlier starts, so
		// any start at all would fail it.
		assertNull(started(Activity.class));
		click(page, R.id.topbar_right_text);
		assertTrue(started(ShopGuanliAddcessActivity.class) != null);
	}

	/** Walks one step of the region picker and returns the intent of the next step. */
	private static Intent pick(Class<? extends Activity> cls, Intent intent, int listId, String name) throws Exception {
		// Picks every row whose label equals name, then returns whatever that started: the next
		// picker, or after the last step the intent back to the form.
		final View v = root(start(cls, intent));
		await(() -> adapter(v, listId) != null);
		for (int i = 0; i < adapter(v, listId).getCount(); i++) {
			View row = row(v, listId, i);
			if (name.equals(text(row, R.id.shop_addcess_address_item))) click(row, R.id.shop_addcess_address_ll);
		}
		return started(Activity.class);
	}

	/**
	 * Fills the form, picks the region, saves and returns the reopened address list. The picker's
	 * last intent reaches the open form if single top, else (as Android does) a new form.
	 */
	private static View save(Intent form, String province, String city, String area, String name) throws Exception {
		// Keeps the controller so that the last picker intent can be delivered to this same form
		// through newIntent.
		ActivityController<ShopAddAddcessActivity> c = Robolectric.buildActivity(ShopAddAddcessActivity.class, form).setup();
		View f = root(c.get());
		((TextView) f.findViewById(R.id.add_addcess_name)).setText(name);
		((TextView) f.findViewById(R.id.add_addcess_phone)).setText("13900000000");
		((TextView) f.findViewById(R.id.add_addcess_del)).setText("科技路1号");
		click(f, R.id.add_addcess_address);
		Intent next = pick(ShopAddcessProActivity.class, started(ShopAddcessProActivity.class), R.id.shop_address_pro_lv, province);
		next = pick(ShopAddcessCityActivity.class, next, R.id.shop_address_city_lv, city);
		next = pick(ShopAddcessAreaActivity.class, next, R.id.shop_address_area_lv, area);
		// Android hands a single-top intent to the running form through onNewIntent; otherwise it
		// makes a new form instance, which is mirrored here.
		f = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? root(c.newIntent(next).get()) : root(start(ShopAddAddcessActivity.class, next));
		// The chosen region is shown as the three names joined by single spaces.
		assertEquals(province + " " + city + " " + area, text(f, R.id.add_addcess_address));
		click(f, R.id.topbar_right_text);
		Intent list = started(ShopGuanliAddcessActivity.class);
		Thread.sleep(300);
		// Saving starts a new address list; building it makes the list load the saved data from
		// the backend again.
		return root(start(ShopGuanliAddcessActivity.class, list));
	}

	@SuppressWarnings("unchecked")
	private static int find(View list, String name) throws Exception {
		await(() -> adapter(list, R.id.shop_guanli_listview) != null);
		ListAdapter rows = adapter(list, R.id.shop_guanli_listview);
		for (int i = 0; i < rows.getCount(); i++) {
			if (name.equals(((Map<String, String>) rows.getItem(i)).get("CONSIGNEE_NAME"))) return i;
		}
		// -1 means no row has that consignee name.
		return -1;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void addressesAreAddedEditedInPlaceAndDeleted() throws Exception {
		View list = root(start(ShopGuanliAddcessActivity.class, new Intent()));
		await(() -> adapter(list, R.id.shop_guanli_listview) != null);
		int before = adapter(list, R.id.shop_guanli_listview).getCount();
		click(list, R.id.topbar_right_text);
		View added = save(started(ShopAddAddcessActivity.class), "广东省", "深圳市", "南山区", "张三");
		int at = find(added, "张三");
		assertTrue(at >= 0);
		assertEquals(before + 1, adapter(added, R.id.shop_guanli_listview).getCount());
		View shown = row(added, R.id.shop_guanli_listview, at);
		assertEquals("深圳市", text(shown, R.id.shop_address_cityAs));
		// The UUID is kept to prove that the later edit updates this address instead of adding a
		// new one.
		String uuid = ((Map<String, String>) adapter(added, R.id.shop_guanli_listview).getItem(at)).get("UUID");

		// The update button opens the form for this address; saving it goes through the same
		// region picker as adding.
		click(shown, R.id.shop_address_add_update);
		View edited = save(started(ShopAddAddcessActivity.class), "北京市", "北京市", "海淀区", "李四");
		at = find(edited, "李四");
		assertEquals(-1, find(edited, "张三"));
		assertEquals(before + 1, adapter(edited, R.id.shop_guanli_listview).getCount());
		Map<String, String> address = (Map<String, String>) adapter(edited, R.id.shop_guanli_listview).getItem(at);
		// The same UUID and an unchanged count show that the edit replaced the address in place.
		assertEquals(uuid, address.get("UUID"));
		assertEquals("海淀区", address.get("AREA_NAME"));

		click(row(edited, R.id.shop_guanli_listview, at), R.id.shop_address_add_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting brings the count back to its value before this test.
		await(() -> adapter(edited, R.id.shop_guanli_listview).getCount() == before);
		assertEquals(-1, find(edited, "李四"));
	}
}
