package com.alnora.gzhgspb.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnora.gzhgspb.Device;
import com.alnora.gzhgspb.R;
import com.alnora.gzhgspb.happytour.utils.OtherAppUtil;
import com.alnora.gzhgspb.total.DetailActivity;
import com.alnora.gzhgspb.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * The licence job as a trial user meets it: an activation code typed into the app's code dialog is refused, and buying
 * on the phone path ends unpaid (the stand-ins grant nothing); either way the app stays a trial.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/** the scenic area 黄果树瀑布景区 */
	private static final double LAT = 25.9917;
	private static final double LNG = 105.6678;

	@Test
	public void anActivationCodeIsRefusedAndTheAppStaysATrial() throws Exception {
		Device.start();
		MainActivity home = Device.home(LAT, LNG);
		// entering a scenic area's guide as a trial user: the trial's dialogs, then "buy" opens the code dialog
		Device.tapCard(home.getWindow().getDecorView(), "黄果树瀑布景区", 30000);
		DetailActivity detail = Device.next(DetailActivity.class, 5000);
		Device.tap(detail.findViewById(R.id.btn_enter_guide));
		Device.tapInDialog("进入导游");
		Device.tapInDialog("购买");

		Dialog codeDialog = dialogShowing("输入激活码");
		((EditText) codeDialog.findViewById(R.id.et_input)).setText("A1B2C3D4");
		Device.tapInDialog("输入激活码");
		assertTrue("the code dialog did not say the code is wrong", Device.until(10000,
				() -> Device.find(codeDialog.getWindow().getDecorView(), "激活码错误，请重新输入") != null));
		assertTrue(OtherAppUtil.isTrialApp());

		// the home's top message tells a trial, never an expiry
		Set<String> shown = topMessages(home, 12000);
		assertTrue("the home's top message: " + shown, shown.contains(home.getString(R.string.txt_msg_trial_version)));
		for (String message : shown) {
			assertFalse("the home's top message: " + shown, message.contains("到期") || message.contains("有效期"));
		}
	}

	@Test
	public void payingOnThePhonePathEndsUnpaid() throws Exception {
		Device.start();
		MainActivity home = Device.home(LAT, LNG);
		// the home's trial marquee opens the code dialog; "buy now" goes to the phone path
		TextView marquee = (TextView) home.findViewById(R.id.tv_top_msg_body);
		String trial = home.getString(R.string.txt_msg_trial_version);
		assertTrue("the marquee never said " + trial, Device.until(15000,
				() -> marquee.isShown() && trial.equals(marquee.getText().toString())));
		Device.tap(marquee);
		Device.tapInDialog("立即购买");

		LoginByPhoneCompareActivity phonePage = Device.next(LoginByPhoneCompareActivity.class, 5000);
		((EditText) phonePage.findViewById(R.id.et_phone)).setText("13900000008");
		((EditText) phonePage.findViewById(R.id.et_phone_1)).setText("13900000008");
		Device.tap(phonePage.findViewById(R.id.btn_next_step));

		// the product list of the app's group, from the server
		PayMethodSelectGroupActivity pay = Device.next(PayMethodSelectGroupActivity.class, 10000);
		View products = pay.findViewById(R.id.rvproduct);
		assertTrue("no products listed", Device.until(10000, () -> Device.find(products, "黄果树瀑布语音导游（永久）") != null));
		assertTrue(Device.texts(products).contains("黄果树瀑布语音导游（一年）"));
		View forever = Device.find(products, "黄果树瀑布语音导游（永久）");
		while (forever.findViewById(R.id.checkBox_adapter) == null) {
			forever = (View) forever.getParent();
		}
		Device.tap(forever.findViewById(R.id.checkBox_adapter));
		Device.tapText(pay.findViewById(R.id.rvpaymethod), "支付宝", 0);

		assertTrue("no 支付失败", Device.until(10000, () -> ShadowToast.showedToast("支付失败")));
		Device.run(2000);
		assertFalse(ShadowToast.showedToast("支付成功"));
		assertNull("the app went on to " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(OtherAppUtil.isTrialApp());
	}

	/** the shown dialog whose texts include text */
	private static Dialog dialogShowing(String text) throws Exception {
		final Dialog[] shown = new Dialog[1];
		assertTrue("no dialog shows " + text, Device.until(10000, () -> (shown[0] = ShadowDialog.getLatestDialog()) != null
				&& shown[0].isShowing() && Device.find(shown[0].getWindow().getDecorView(), text) != null));
		return shown[0];
	}

	/** the messages the home's top marquee shows within ms */
	private static Set<String> topMessages(Activity home, long ms) throws Exception {
		TextView marquee = (TextView) home.findViewById(R.id.tv_top_msg_body);
		Set<String> shown = new HashSet<String>();
		Device.until(ms, () -> {
			if (marquee.isShown()) {
				shown.add(marquee.getText().toString());
			}
			return false;
		});
		return shown;
	}
}
