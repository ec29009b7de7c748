package com.mibenia.tzapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.baofoo.sdk.vip.BaofooPayActivity;
import com.mibenia.tzapp.AppTestBase;

/** What the verification, bank card and money tests share: a verified user with money, and the payment SDK's part. */
public abstract class PayTestBase extends AppTestBase {
	/**
	 * BankCardTest's masked ID and card depend on these lengths: 18 and 19 characters.
	 */
	static final String NAME = "张三", ID = "11010519491231002X", CARD = "6222020200001234567";

	/**
	 * The paid flag is static and outlives a test, so it is cleared on both sides. A test failing
	 * mid-payment would otherwise leave it set for the next one.
	 */
	@Before
	public void unpaidBefore() {
		BaofooPayActivity.setPaidForTest(false);
	}

	@After
	public void unpaidAfter() {
		BaofooPayActivity.setPaidForTest(false);
	}

	/** Signs the phone in, binds NAME/ID/CARD and counts a paid first recharge of the amount: a verified user with money. */
	String verifiedWithCard(String phone, String amount) throws Exception {
		String token = signedIn(phone);
		// "1" is the only accepted answer, and any other state stops the setup here.
		assertEquals("1", bf("checkinfo", "Mobile", phone, "IdCard", ID, "IdHolder", NAME, "bankid", "ICBC", "bankcard", CARD).getString("state"));
		recharge(phone, amount);
		return token;
	}

	/** The payment SDK's part: starts the stand-in from the app's intent, has the server count the trade if paid, returns the result. */
	void pay(Activity app, boolean paid) {
		BaofooPayActivity.setPaidForTest(paid);
		BaofooPayActivity standIn = next(app, BaofooPayActivity.class);
		if (paid) {
			assertTrue(server.tradePaid(BaofooPayActivity.lastToken));
		}
		shadowOf(app).receiveResult(standIn.getIntent(), shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	static <T extends Activity> T start(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come as key and value pairs, and an odd count throws on the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return launch(type, intent);
	}

	static void waitImage(ImageView view) {
		waitFor("the logo", () -> view.getDrawable() != null);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	double balance(String phone) {
		// The server keeps the balance as a Double, so any other number type fails this cast.
		return (Double) server.user(phone).get("balance");
	}
}
