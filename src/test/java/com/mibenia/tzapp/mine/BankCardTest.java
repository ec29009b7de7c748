/*
 * Tests, under Robolectric, the screens that list the supported banks and show the user's bound
 * card. The first test reaches the bank list from the verification screen. The other two seed a
 * user on the test server through the shared base helpers and then start the card screen. Data
 * arrives asynchronously, so each assertion waits with waitFor until the views are filled. The
 * last test also stores a bad token to check that the app sends the user back to login.
 */
package com.mibenia.tzapp.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibenia.tzapp.R;

public class BankCardTest extends PayTestBase {

	@Test
	public void supportedBanksAndTheirLimits() throws Exception {
		RenZActivity renz = start(RenZActivity.class);
		click(renz, R.id.renz_activity_tv_xesm);
		XESMActivity xesm = next(renz, XESMActivity.class);
		ListView list = (ListView) xesm.findViewById(R.id.xesm_activity_listview);
		// The adapter is set only after the bank list arrives, so the test polls for it; it then
		// expects exactly five banks.
		waitFor("the banks", () -> list.getAdapter() != null);
		ListAdapter banks = list.getAdapter();
		assertEquals(5, banks.getCount());

		// getChildAt only sees rows the ListView has already laid out, so this waits until at
		// least one row exists.
		waitFor("the rows on screen", () -> list.getChildCount() > 0);
		View icbc = list.getChildAt(0);
		assertEquals("中国工商银行", ((TextView) icbc.findViewById(R.id.xesm_itme_tv_name)).getText().toString());
		assertEquals("单笔5万", ((TextView) icbc.findViewById(R.id.xesm_itme_tv_db)).getText().toString());
		assertEquals("单日5万", ((TextView) icbc.findViewById(R.id.xesm_itme_tv_dr)).getText().toString());
		assertEquals(View.GONE, icbc.findViewById(R.id.xesm_item_tv_tj).getVisibility());
		waitImage((ImageView) icbc.findViewById(R.id.xesm_itme_iv_logo));

		// getView with a null convertView builds row 3 directly, so the check works even if that
		// row is not laid out on screen.
		View boc = banks.getView(3, null, list);
		assertEquals("中国银行", ((TextView) boc.findViewById(R.id.xesm_itme_tv_name)).getText().toString());
		assertEquals("单日不限额", ((TextView) boc.findViewById(R.id.xesm_itme_tv_dr)).getText().toString());
		assertEquals(View.VISIBLE, boc.findViewById(R.id.xesm_item_tv_tj).getVisibility());
	}

	@Test
	public void myBankCardShowsTheBoundCardMasked() throws Exception {
		verifiedWithCard("13900000821", "50");
		MyBankActivity bank = start(MyBankActivity.class);
		// The fields start empty and are filled after the request, so a non-empty bank name marks
		// the load as done.
		waitFor("the card", () -> !text(bank, R.id.mybank_activity_tv_bankname).isEmpty());
		assertEquals("中国工商银行", text(bank, R.id.mybank_activity_tv_bankname));
		// Masking keeps only the first name character, the first and last four ID characters
		// (4+10+4=18), and the first and last four card digits (4+11+4=19).
		assertEquals("张*", text(bank, R.id.mybank_activity_tv_name));
		assertEquals("1101**********002X", text(bank, R.id.mybank_activity_tv_idcard));
		assertEquals("6222***********4567", text(bank, R.id.mybank_activity_tv_banknum));
		waitImage((ImageView) bank.findViewById(R.id.mybank_activity_iv_bankimg));
	}

	@Test
	public void myBankCardWithoutCardOrWithInvalidToken() throws Exception {
		signedIn("13900000822");
		MyBankActivity blank = start(MyBankActivity.class);
		// The loading dialog closing marks the answer; with no card bound the fields stay empty
		// and the screen stays open.
		waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(blank, R.id.mybank_activity_tv_banknum));
		assertFalse(blank.isFinishing());
		// Cleared so the toast check below sees only the message caused by the bad token.
		ShadowToast.reset();

		// commit writes synchronously, so the next activity reads the overwritten token.
		blank.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
		MyBankActivity bank = start(MyBankActivity.class);
		toast("登录已失效，请重新登录");
		// On the bad token the screen starts the login activity and finishes itself, without
		// filling the bank name.
		Intent login = shadowOf(bank).getNextStartedActivity();
		assertEquals("com.mibenia.tzapp.LoginActivity", login.getComponent().getClassName());
		assertTrue(bank.isFinishing());
		assertEquals("", text(bank, R.id.mybank_activity_tv_bankname));
	}
}
