/*
 * Carries one order for display and checkout: public text fields for the order header, private
 * fields reached through getters and setters, and three loaders that rebuild the pickup-point,
 * freight-coupon and selectable-coupon lists from JSON arrays. Each loader clears its list first,
 * then appends one bean per array element and skips elements that throw JSONException.
 * loadConfirmCoupons also records the selected coupon's id and amount in public fields, and
 * getSelectedPickupPoint searches the loaded pickup points for the one marked selected. The nested
 * OrderFlags and OrderExtra types are plain holders with accessors and no parsing.
 */
package app.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单Bean
 */
public class OrderBean implements Serializable {

	/**
	 * Declared explicitly, so adding a field does not by itself change the stream identity the JVM
	 * checks on deserialization.
	 */
	private static final long serialVersionUID = 1L;
	
	// 订单来源
	public String source = "";
	
	// 交易订单号
	public String tradeNo = "";
	
	// 门店名称
	public String storeName = "";
	
	// 店铺name
	public String shopName = "";

	// 客户姓名
	public String customerName = "";

	// 客户地址
	public String address = "";

	/** The chosen pick-up store address from the cart check (check_pick.pick_address). */
	public String pickAddress = "";

	// 联系电话
	public String phone = "";

	// 联系人
	public String contactName = "";

	// 买家留言
	public String note = "";

	// 订单状态
	public String status = "";
	
	// 店铺图片
	private String shopImage;

	// 可选优惠券列表
	private ArrayList<ConfirmCoupon> confirmCoupons = new ArrayList<>();
	
	// 订单总额
	public String total = "";
	
	// 支付方式
    public String payType = "0";
	
	// 配送费用
	public String deliveryFee = "0";
	
	// 商品数量
	public int itemCount;

	// 选中优惠券的金额
	public String selectedCouponExmoney = "";

	// 选中优惠券的id
	public String selectedCouponId = "";

	// 单位
	public String unit = "";

	// 折扣
	public String discount = "";
	
	// 税
	public String tax = "";

	// 优惠券
	public ArrayList<Freight> coupons = new ArrayList<>();
	
	// 店铺名称
	private String shopTitle;
	
	// 店铺ID
	private String shopId;
	
	// 支付信息
	private CouponInfo paymentInfo;

	// 退款信息
	private CouponInfo refundInfo;
	
	// 自提点--选择自提点
	private ArrayList<PickupPoint> pickupPoints = new ArrayList<PickupPoint>();
	
	// 已同步次数
	private int syncCount = 0;

	// 其他使用
	public String extraInfo = "";

	// 订单标识
	public static class OrderFlags {

		/**
		 * Every field here starts null or false except mode, which starts as "1"; only the setters
		 * change them. OrderFlags, unlike OrderExtra, does not implement Serializable.
		 */
		private String address;

		private String title;

		private String url;

		private String icon;

		private String tag;

		public void setPinned(boolean pinned) {
			this.pinned = pinned;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void setLocked(boolean locked) {
			this.locked = locked;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		private boolean pinned;

		private boolean visible;

		private boolean enabled;

		private boolean locked;

		private boolean hidden;

		// 姓名
		private String name;

		// 电话
		private String phone;

		// 编号
		private String code;

		// 备注
		private String remark;

		// 订单类型
		private String mode = "1";

		public String getAddress() {
			return address;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getIcon() {
			return icon;
		}

		public String getTag() {
			return tag;
		}

		public boolean isPinned() {
			return pinned;
		}

		public boolean isVisible() {
			return visible;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public boolean isLocked() {
			return locked;
		}

		public boolean isHidden() {
			return hidden;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public String getCode() {
			return code;
		}

		public String getRemark() {
			return remark;
		}

		public String getMode() {
			return mode;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}


		public void setMode(String mode) {
			this.mode = mode;
		}
	}

	// 数量键
	public static final String KEY_NUM = "num";

	// 商品id键
	public static final String KEY_PRODUCT_ID = "product_id";

	/**
	 * Text "1", the same value getSelectedPickupPoint compares each selected field against.
	 */
	public static final String VALUE_ONE = "1";

	public static final String VALUE_ZERO = "0";

	// 支付码
	private String payCode;

	// 是否有优惠券
	private int hasCoupons = 0;

	// 价格信息
	public PriceItem info;

	// 额外要修改的元素
	private ArrayList<OrderExtra> extras;

	/**
	 * Implements Serializable so that an order whose extras list is filled can still be serialized
	 * along with OrderBean.
	 */
	public static class OrderExtra implements Serializable {

		// 标题
		private String title;

		// 内容
		private String content;

		// 类型
		private String kind;

		// 提示
		private String hint;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getKind() {
			return kind;
		}

		public String getHint() {
			return hint;
		}

		public String getExtraCode() {
			return extraCode;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setKind(String kind) {
			this.kind = kind;
		}

		public void setHint(String hint) {
			this.hint = hint;
		}

		public void setExtraCode(String extraCode) {
			this.extraCode = extraCode;
		}

		// 额外值
		private String extraCode;
	}
	
	/**
	 * Stores the caller's list itself, not a copy. extras is null until this is called, so
	 * getExtras can return null.
	 */
	public void setExtras(ArrayList<OrderExtra> extras) {
		this.extras = extras;
	}
	
	public void setRefundInfo(CouponInfo refundInfo) {
		this.refundInfo = refundInfo;
	}

	/**
	 * checked and allChecked are independent flags; setting one never changes the other.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void setAllChecked(boolean allChecked) {
		this.allChecked = allChecked;
	}
	
	public void setDeliver(boolean deliver) {
		this.deliver = deliver;
	}
	
	public void setShopTitle(String shopTitle) {
		this.shopTitle = shopTitle;
	}
	
	public ArrayList<OrderExtra> getExtras() {
		return extras;
	}
	
	public void setShopImage(String shopImage) {
		this.shopImage = shopImage;
	}
	
	/**
	 * goodsList has no initializer, so this returns null until setGoodsList has run.
	 */
	public ArrayList<GoodsBean2> getGoodsList() {
		return goodsList;
	}
	
	public int getHasCoupons() {
		return hasCoupons;
	}
	
	/**
	 * deliveryTime starts as an empty string, not null, while memo and tableNo start null.
	 */
	public String getDeliveryTime() {
		return deliveryTime;
	}
	
	public String getShopId() {
		return shopId;
	}
	
	public String getShopTitle() {
		return shopTitle;
	}
	
	public ArrayList<PickupPoint> getPickupPoints() {
		return pickupPoints;
	}
	
	public CouponInfo getRefundInfo() {
		return refundInfo;
	}
	
	/**
	 * Returns the first pickup point whose selected value equals "1", ignoring case. Returns null when
	 * the list is empty or nothing is selected, so callers must check for null. Each entry's
	 * selected must be non-null.
	 */
	public PickupPoint getSelectedPickupPoint() {

		for (int i = 0; i < pickupPoints.size(); i++) {

			if (pickupPoints.get(i).selected.equalsIgnoreCase("1")) {
				return pickupPoints.get(i);
			}
		}

		return null;
	}
	
	public String getPickupNotice() {
		return pickupNotice;
	}
	
	public int getSyncCount() {
		return syncCount;
	}
	
	public String getShopImage() {
		return shopImage;
	}
	
	public String getMemo() {
		return memo;
	}
	
	public boolean isPrinted() {
		return printed;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public boolean isAllChecked() {
		return allChecked;
	}
	
	public boolean isAutoPrint() {
		return autoPrint;
	}
	
	public boolean isDeliver() {
		return deliver;
	}

	public void setAutoPrint(boolean autoPrint) {
		this.autoPrint = autoPrint;
	}
	
	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public void setTableNo(String tableNo) {
		this.tableNo = tableNo;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	// 店铺ID
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	
	public int getQueueNo() {
		return queueNo;
	}
	
	public void setPickupNotice(String pickupNotice) {
		this.pickupNotice = pickupNotice;
	}
	
	/**
	 * Returns the live list that loadCoupons clears and refills, so a reference taken earlier
	 * changes with each load.
	 */
	public ArrayList<Freight> getCoupons() {
		return coupons;
	}
	
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public void setQueueNo(int queueNo) {
		this.queueNo = queueNo;
	}
	
	public void setGoodsList(ArrayList<GoodsBean2> goodsList) {
		this.goodsList = goodsList;
	}
	
	/**
	 * syncCount changes only through this setter; no method here increments it.
	 */
	public void setSyncCount(int syncCount) {
		this.syncCount = syncCount;
	}
	
	public CouponInfo getPaymentInfo() {
		return paymentInfo;
	}
	
	public String getTableNo() {
		return tableNo;
	}
	
	public void setPaymentInfo(CouponInfo paymentInfo) {
		this.paymentInfo = paymentInfo;
	}
	
	// 加载自提点
	public void loadPickupPoints(JSONArray points) {
		
		// Clears before loading, so each call replaces the previous pickup points instead of
		// appending. A null points empties the list and then throws NullPointerException at
		// points.length().
		this.pickupPoints.clear();
		
		for (int i = 0; i < points.length(); i++) {
			
			// An entry that is not a JSON object is skipped and the loop goes on. For example, 3
			// valid entries plus 1 bad one leaves 3 pickup points.
			try {
				
				JSONObject point = points.getJSONObject(i);
				
				PickupPoint pickupPoint = new PickupPoint(point);
				
				// Entries keep the array's order, which is the order getSelectedPickupPoint scans,
				// so the first selected entry in the JSON wins.
				this.pickupPoints.add(pickupPoint);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
	}
	
	public String getPayCode() {
		return payCode;
	}

	// 排队号
	private int queueNo;
	
	// 取货提示
	private String pickupNotice = "30\u5206\u949f\u4e4b\u540e\u63d0\u53d6";

	// 是否已打印
	private boolean printed;
	
	// 是否选中
	private boolean checked;
	
	// 是否已确认
	private boolean allChecked;

	/**
	 * null until setTableNo; getTableNo passes that null on.
	 */
	private String tableNo;

	// 自动打印
	private boolean autoPrint;
	
	// 是否是送货
	private boolean deliver;
	
	// 订单商品列表
	private ArrayList<GoodsBean2> goodsList;

	// 打单时间
	private String deliveryTime = "";

	// 买家备注
	private String memo;

	// 代理会员名称 (agent_member_data.name)
	private String agentMemberName = "";

	/**
	 * Like getCoupons, this returns the live list that loadConfirmCoupons clears and refills.
	 */
	public ArrayList<ConfirmCoupon> getConfirmCoupons() {
		return confirmCoupons;
	}

	public String getAgentMemberName() {
		return agentMemberName;
	}

	/**
	 * Passing null makes getAgentMemberName return null instead of the empty default.
	 */
	public void setAgentMemberName(String agentMemberName) {
		this.agentMemberName = agentMemberName;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}
	
	/**
	 * hasCoupons is set only here and is not derived from either coupon list.
	 */
	public void setHasCoupons(int hasCoupons) {
		this.hasCoupons = hasCoupons;
	}
	
	// 加载优惠券信息
	public void loadCoupons(JSONArray coupons) {
		
		// Each element becomes one Freight. Elements that throw JSONException are dropped and the
		// rest are kept, so [object, 5, object] yields two freights. A null array throws after the
		// list has been cleared.
		this.coupons.clear();
		
		for (int i = 0; i < coupons.length(); i++) {
			
			try {
				
				JSONObject couCode = coupons.getJSONObject(i);
				
				Freight freight = new Freight(couCode);

				this.coupons.add(freight);
				
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

	// 加载可选优惠券，记录选中的优惠券
	public void loadConfirmCoupons(JSONArray coupons){

		// Clears the coupons but not selectedCouponId or selectedCouponExmoney. If no coupon has
		// isSelect == 1, the values from an earlier call remain.
		this.confirmCoupons.clear();
		// Each parsed element is checked for isSelect before it is added, so selection tracking
		// and list order come from the same pass.
		for (int i = 0; i < coupons.length(); i++) {
			try {
				JSONObject item = coupons.getJSONObject(i);
				ConfirmCoupon coupon = new ConfirmCoupon(item);
				// Later selected coupons overwrite earlier ones, so the last coupon with
				// isSelect == 1 wins. The amount comes from couponsExmoney, and the id is turned
				// into a string, so an id of 7 becomes "7".
				if (coupon.isSelect == 1){
					selectedCouponId = coupon.id + "";
					selectedCouponExmoney = coupon.couponsExmoney;
				}
				// Selected coupons are added as well, so confirmCoupons keeps every parsed coupon
				// in array order whatever its isSelect.
				this.confirmCoupons.add(coupon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
