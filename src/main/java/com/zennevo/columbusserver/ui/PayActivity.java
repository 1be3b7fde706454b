/*
 * Pays for a customer's order on their behalf. onCreate wires the views and sends an order inquiry
 * for the "code" extra. When the inquiry succeeds, its result is stored and the customer's
 * portrait, nickname, account and fee are shown. The pay button builds a URL from the consultant
 * id, that stored order data and a digest of the login name and the typed password, then sends it.
 * Both replies come back through onRequestSuccess, which routes them by service tag. Until the
 * inquiry has answered, paying does nothing.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.OrderInquiryResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.security.NoSuchAlgorithmException;

/**
 * 代客支付
 */
public class PayActivity extends BaseFragmentActivity {

	private RoundedImageView header;
	private TextView nick,phone,total;
	private Button bt_no, bt_yes;
	private EditText password;
	/**
	 * The order code from the launching intent, appended to the inquiry URL.
	 */
	private String code;
	private Context context = PayActivity.this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		setTitleBar(true, "代客支付", null);

		code = getIntent().getStringExtra("code");
		init();
		loadData();
	}

	private void init() {
		header = (RoundedImageView) findViewById(R.id.header);
		 nick  = (TextView) findViewById(R.id.nick);
		 phone  = (TextView) findViewById(R.id.phone);
		 total  = (TextView) findViewById(R.id.total);
		 bt_yes = (Button) findViewById(R.id.bt_yes);
		 password = (EditText) findViewById(R.id.password);
		bt_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payMoney();
			}
		});
		bt_no = (Button) findViewById(R.id.bt_no);
		bt_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void payMoney() {
		// The order inquiry has not answered yet: there is no order to pay.
		if (baseResult == null) {
			return;
		}
		String inputPassword = password.getText().toString();
		if (inputPassword == null || inputPassword.equals("")
				|| inputPassword.length() < 1) {
			// An empty password stops the payment here with a prompt, and nothing is sent.
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 咨询师用户名
		String name = DataUtils.getString("key_loginname");
		// Derived by VellanexUtils.getMd from the login name and the typed password, and sent in
		// place of the raw password.
		String mpassword;
		try {
			mpassword = VellanexUtils.getMd(name, inputPassword);

			// Path segments in order: consultant id, customer id, fee, order number, digest. For
			// example, consultant 7, customer 42 and fee 100 give
			// ".../7/42/100/<order_no>/<digest>".
			String url = ServiceMap2.DAIKECHONGZHI + "/"
					+ DataUtils.getInt("key_consultantid") + "/"
					+ baseResult.data.customer_id + "/" + baseResult.data.fee
					+ "/" + baseResult.data.order_no + "/" + mpassword;

			// The reply comes back to onRequestSuccess under the DAIKEZHIFU tag.
			TaskManager.getInstance().startRequest(context,
					ServiceMap.DAIKEZHIFU, url, null,
					DataUtils.getString("key_token"), this, false);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until the inquiry succeeds; payMoney reads it to get the customer, fee and order
	 * number.
	 */
	private OrderInquiryResult baseResult;

	private void loadData() {
		// The inquiry goes through startRequest2, which unlike the payment call takes no body
		// argument.
		String url = ServiceMap2.ORDER_INQUIRY + "/" + code;
		TaskManager.getInstance().startRequest2(context,
				ServiceMap.Order_inquiry, url,
				DataUtils.getString("key_token"), this, false);
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		// 拉取订单详情
		case Order_inquiry:
			// An inquiry that is not "success" shows the server's message, if there is one, and
			// closes the screen, because there is no order to pay.
			if (responseInfo == null || responseInfo.baseResult == null
					|| !responseInfo.baseResult.result.equals("success")) {
				if (responseInfo.baseResult != null) {
					Toast.makeText(context, responseInfo.baseResult.msg,
							Toast.LENGTH_SHORT).show();
				}
				finish();
				return;
			}
			// Inquiry replies carry an OrderInquiryResult, and storing it here is what lets
			// payMoney proceed.
			baseResult = (OrderInquiryResult) responseInfo.baseResult;

			// 下载图片
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Universal Image Loader must be initialized before displayImage, so it is set up with
			// a default configuration here.
			ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
			// 初始化图片下载组件
			imageLoader.init(configuration);
			imageLoader.displayImage(baseResult.data.customer_portrait, header);
			
			nick.setText(baseResult.data.customer_nickname);
			phone.setText(baseResult.data.customer_account);
			// The fee is shown as received, with the yuan sign added.
			total .setText(baseResult.data.fee+"元");
			break;		
		// 代客支付
		case DAIKEZHIFU:
			// A failed payment shows the server's message but keeps the screen open, so the user
			// can retry.
			if (responseInfo == null || responseInfo.baseResult == null
					|| !responseInfo.baseResult.result.equals("success")) {
				if (responseInfo.baseResult != null) {
					Toast.makeText(context, responseInfo.baseResult.msg,
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			Toast.makeText(context, responseInfo.baseResult.msg,
					Toast.LENGTH_SHORT).show();
			finish();
			break;			
		default:
			break;
		}

	}

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		// Both requests show the same timeout message. If the inquiry fails, the order data stays
		// null and the pay button does nothing.
		Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
	}
}
