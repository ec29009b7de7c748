// Replacement of the app's server for tests and the start: one method per endpoint of api/p2p/ and baofupayment/.
package stubserver;

import static stubserver.State.f2;
import static stubserver.State.fmt;
import static stubserver.State.pct;
import static stubserver.State.r2;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibenia.tzapp.util.DesUtil;

import stubserver.State.Bank;
import stubserver.State.Bid;
import stubserver.State.Coll;
import stubserver.State.Holding;
import stubserver.State.Loan;
import stubserver.State.Msg;
import stubserver.State.Plan;
import stubserver.State.Rec;
import stubserver.State.Ticket;
import stubserver.State.Trade;
import stubserver.State.User;

class Handlers {
	static final int PAGE = 10;
	static final String[][] BANNERS = { // title, text of the page behind it
			{"新手专享", "新用户注册即送10000元体验券，新手专享产品年化9%，100元起投。"},
			{"关于我们", "示例平台是一家演示用的互联网理财平台。"},
			{"安全保障", "风险准备金、资金存管与实名认证，多重保障您的资金安全。"}};
	private final P2PServer srv;
	private final SecureRandom random = new SecureRandom();
	private State s;
	private Map<String, String> q;
	private long now;

	Handlers(P2PServer srv) { this.srv = srv; }

	/** The answer to api/p2p/{name} (or baofupayment/{name} as "bf/{name}"), or null for an unknown name. */
	Object handle(String name, Map<String, String> params, byte[] file) {
		s = srv.state; q = params; now = System.currentTimeMillis();
		switch (name) {
		case "GethomePageforLicai": return home();
		case "getBestbiao": return best();
		case "isRechargeOK": { User u = s.byToken(q.get("token")); return u == null ? r("-1", null) : r(u.verified ? "1" : "-2", null); }
		case "gettokenbypwd": return login();
		case "getuserinfo": return userInfo();
		case "checkTel": { String tel = des("Tel"); return r(!phone(tel) ? "-2" : s.users.containsKey(tel) ? "-1" : "1", null); }
		case "sendCode": return sendCode();
		case "regist": return regist();
		case "forgot": return forgot();
		case "GetPersonInfo": return personInfo();
		case "UpdatePersonInfo": return updatePerson();
		case "iconchange": return icon(file);
		case "changPWD": return changePwd();
		case "AddFeedBack": return feedback();
		case "Newbie2": return newbie();
		case "Getsx": return sxList();
		case "GetsxDetail": return sxDetail();
		case "GetAccountforLicai": return account();
		case "sxbuy": return buyPlan(false);
		case "Newbiebuy": return buyPlan(true);
		case "getticketbuy": return ticketBuy();
		case "getCollectionList": return collList();
		case "getCollectionDetail": return collDetail();
		case "sdbuy": return collBuy();
		case "GetLiCaiListDetail": return loanDetail();
		case "buy": return loanBuy();
		case "GetBidder": return bidders();
		case "huankuanplan": return plan();
		case "GetBuyMoneyAtsanbiao": { Loan l = s.loans.get(q.get("pid")); return l == null ? r("-2", null) : r("1", obj("money", f2(l.dis))); }
		case "bf/SDK": return sdk();
		case "bf/checkinfo": return checkInfo();
		case "systemMsgState": return msgState();
		case "systemMsg": return msgList();
		case "systemMsgToYD": { User u = user("tokenId"); if (u == null) return r("-1", null); for (Msg m : msgs(u)) u.read.add(m.id); return r("1", null); }
		case "GetmoneyRecord": return moneyRecords();
		case "Getsxrecord": return sxRecords();
		case "GetBuyingOrhad2": return loanRecords();
		case "Getyjqing": return loanGroup();
		case "GetCashoutRecords": return cashouts();
		case "getticketList": return tickets();
		case "GetbankBelong": return bankBelong();
		case "getbanklist": return bankList();
		case "GetBankInfo": return bankInfo();
		case "checkCode": return checkCode();
		case "withdraw": return withdraw();
		default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers
	static JSONObject r(String state, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("state", state);
		if (data != null) o.put("data", data);
		return o;
	}
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return o;
	}
	private User user(String param) { return s.byToken(q.get(param)); }
	private int page() {
		try { return Math.max(1, Integer.parseInt(q.get("page").trim())); } catch (RuntimeException e) { return 1; }
	}
	private <T> List<T> page(List<T> all) {
		int from = (page() - 1) * PAGE;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}
	private static double amount(String v) {
		try { double d = Double.parseDouble(v.trim()); return Double.isNaN(d) || Double.isInfinite(d) ? Double.NaN : r2(d); } catch (RuntimeException e) { return Double.NaN; }
	}
	private static boolean phone(String tel) { return tel != null && tel.matches("1\\d{10}"); }
	private static String plain(double v) { return new java.math.BigDecimal(f2(v)).stripTrailingZeros().toPlainString(); }
	private static String jindu(double total, double remain) { return String.valueOf(Math.round((total - remain) / total * 10000) / 10000.0); }

	/** Decrypts a parameter that the app sends as DesUtil.DesEncrypt(x, DesUtil.DesKey); null when missing or not decryptable. */
	private String des(String param) {
		String v = q.get(param);
		if (v == null) return null;
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(DesUtil.DesKey.getBytes(StandardCharsets.UTF_8))));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(v.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
	/** Takes the last SMS code of the phone if it matches and is at most 10 minutes old. */
	private boolean useCode(String tel, String code) {
		String c = tel == null ? null : s.codes.get(tel);
		if (c == null || !c.equals(code) || now - s.codeTime.get(tel) > 10 * 60000L) return false;
		s.codes.remove(tel);
		return true;
	}
	private Bank bankOf(String card) {
		if (card == null || !card.matches("\\d{16,19}")) return null;
		for (Bank b : s.banks) for (String bin : b.bins) if (card.startsWith(bin)) return b;
		return null;
	}

	// ---------------------------------------------------------------- home, sign-in and account
	private Object home() {
		JSONArray list = new JSONArray();
		for (int i = 0; i < BANNERS.length; i++)
			list.add(obj("title", BANNERS[i][0], "webUrl", "127.0.0.1:" + srv.port() + "/web/" + (i + 1) + ".html", "imgUrl", "img/banner" + (i + 1) + ".png"));
		return r("1", obj("gonggao", "示例平台公告：新用户注册即送10000元体验券，新手专享年化9%。", "list", list));
	}
	private Object best() {
		JSONArray a = new JSONArray();
		for (Loan l : s.loans.values()) {
			if (l.dis <= 0 || l.gone || s.expired(l, now) || a.size() == 3) continue;
			a.add(obj("pid", l.pid, "lilv", String.valueOf(l.lilv), "qixian", "" + l.qx, "count", "" + (l.history.size() + 1), "level", l.level,
					"money", f2(l.total), "realname", l.name, "yuanyin", l.reason));
		}
		return r("1", a.isEmpty() ? "" : a);
	}
	private Object login() {
		String tel = des("Tel"), pwd = des("Pwd");
		User u = tel == null ? null : s.users.get(tel);
		if (u == null || !u.pwd.equals(pwd)) return r("-1", "账号或密码错误");
		u.token = UUID.randomUUID().toString();
		s.settle(u);
		return r("1", u.token);
	}
	private Object userInfo() {
		User u = user("Token");
		if (u == null) return r("-1", "登录已失效");
		return r("1", obj("tel", u.tel, "gander", u.gender, "email", u.email, "icon", u.icon, "signature", u.sign, "address", u.address, "nickName", u.nick));
	}
	private Object sendCode() {
		String tel = des("Tel");
		if (!phone(tel)) return r("-2", null);
		List<Long> sent = s.codeSends.computeIfAbsent(tel, k -> new ArrayList<>());
		sent.removeIf(t -> now - t > State.DAY);
		if (sent.size() >= 10) return r("-6", null);
		sent.add(now);
		String code = String.format("%06d", random.nextInt(1000000));
		s.codes.put(tel, code);
		s.codeTime.put(tel, now);
		System.out.println("[stubserver] SMS " + q.get("tag") + " to " + tel + ": code " + code);
		return r("1", null);
	}
	private Object regist() {
		String tel = des("Tel"), pwd = des("Pwd"), code = des("Code");
		if (!phone(tel)) return r("-3", "手机号格式错误");
		if (s.users.containsKey(tel)) return r("-1", "手机号已注册");
		if (!useCode(tel, code)) return r("-2", "验证码错误");
		if (pwd == null || pwd.length() < 6) return r("-3", "密码长度至少为6位");
		return r("1", s.register(tel, pwd).token);
	}
	private Object forgot() {
		String tel = des("tel"), code = des("code"), pwd = des("pwd");
		User u = tel == null ? null : s.users.get(tel);
		if (u == null) return r("-2", "账号不存在");
		if (!useCode(tel, code)) return r("-1", "验证码错误");
		if (pwd == null || pwd.length() < 6) return r("-3", "密码长度至少为6位");
		u.pwd = pwd;
		u.token = UUID.randomUUID().toString(); // signs out the old sessions
		return r("1", null);
	}
	private Object personInfo() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		return r("1", obj("touxiangUrl", u.icon, "QQ", u.qq, "nickName", u.nick, "signature", u.sign, "address", u.address, "tel", u.tel,
				"email", u.email, "gender", u.gender));
	}
	private Object updatePerson() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		String nick = q.get("nickName");
		if (nick == null || nick.trim().isEmpty() || nick.length() > 20) return r("-2", "昵称不能为空");
		u.nick = nick.trim();
		if (q.get("qq") != null) u.qq = q.get("qq");
		if (q.get("gender") != null) u.gender = q.get("gender");
		if (q.get("signature") != null) u.sign = q.get("signature");
		if (q.get("address") != null) u.address = q.get("address");
		return r("1", null);
	}
	private Object icon(byte[] file) {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		if (file == null || file.length == 0) return r("-2", "上传失败");
		String path = "upload/icon_" + u.id + "_" + s.ids++ + ".jpg";
		s.uploads.put(path, file);
		u.icon = path;
		return r("1", path);
	}
	private Object changePwd() {
		User u = user("Token");
		if (u == null) return r("-1", null);
		String old = des("old"), n1 = des("new1"), n2 = des("new2");
		if (!u.pwd.equals(old)) return r("-2", "原密码错误");
		if (n1 == null || !n1.equals(n2) || n1.length() < 6) return r("-3", "新密码有误");
		u.pwd = n1;
		return r("1", null);
	}
	private Object feedback() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		String c = q.get("content");
		if (c == null || c.trim().isEmpty()) return r("-2", null);
		s.feedback.add(new String[] {u.tel, c, q.get("linkway"), fmt("yyyy-MM-dd HH:mm:ss", now)});
		return r("1", null);
	}

	// ---------------------------------------------------------------- 新手, 省心, the trial coupon
	private Object newbie() {
		User u = user("tokenId");
		Ticket t = u == null ? null : u.ticket;
		JSONArray list = new JSONArray();
		List<Plan> all = new ArrayList<>();
		for (Plan p : s.plans) if (p.newbie) all.add(p);
		for (Plan p : page(all))
			list.add(obj("pid", p.pid, "qitou", plain(p.qitou), "qixian", "" + p.qx, "lilv", String.valueOf(p.lilv), "jindu", jindu(p.total, p.remain),
					"title", p.title, "money", plain(p.total)));
		Ticket shown = t != null ? t : new Ticket();
		if (t == null) shown.issued = now;
		return r("1", obj("state", u == null || t != null && "0".equals(t.state(now)) ? "1" : "0", "time", fmt("yyyy-MM-dd", shown.over()),
				"shouyi", f2(shown.lixi()), "qixian", "" + shown.days, "list", list));
	}
	private Object sxList() {
		JSONArray a = new JSONArray();
		List<Plan> all = new ArrayList<>();
		for (Plan p : s.plans) if (!p.newbie && String.valueOf(p.qx).equals(q.get("qixian"))) all.add(p);
		for (Plan p : page(all))
			a.add(obj("pid", p.pid, "qitou", plain(p.qitou), "type", p.type, "qixian", "" + p.qx, "lilv", String.valueOf(p.lilv),
					"jindu", jindu(p.total, p.remain), "title", p.title, "money", plain(p.total), "lilvadd", String.valueOf(p.add)));
		return r("1", a);
	}
	private Plan planOf(String pid) {
		for (Plan p : s.plans) if (p.pid.equals(pid)) return p;
		return null;
	}
	private Object sxDetail() {
		Plan p = planOf(q.get("pid"));
		if (p == null) return r("-1", null);
		return r("1", obj("symoney", f2(p.remain), "starttime", fmt("yyyy-MM-dd HH:mm", p.start), "jindu", jindu(p.total, p.remain)));
	}
	private Object account() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		return r("1", obj("money", f2(s.total(u, now)), "allmoney", f2(s.received(u, now)), "kymoney", f2(u.balance), "dsmoney", f2(s.pending(u, now))));
	}
	private Object buyPlan(boolean newbie) {
		User u = user("tokenId");
		if (u == null) return r("-1", "登录已失效,请重新登录");
		Plan p = planOf(q.get("pid"));
		if (p == null || p.newbie != newbie) return r("-3", "产品不存在");
		if (!u.tel.equals(q.get("tel"))) return r("-2", "用户信息不符");
		if (!u.verified) return r("-4", "请先完成实名认证");
		double m = amount(q.get("money"));
		if (newbie) for (Holding h : u.holdings) if (h.plan != null && h.plan.newbie) return r("-7", "亲,新手标每人限购一次哦!");
		double step = newbie ? 100 : 1000;
		if (Double.isNaN(m) || m < p.qitou) return r("-5", "起投金额为" + plain(p.qitou) + "元");
		if (m % step != 0) return r("-5", "投资金额须为" + plain(step) + "的整数倍");
		if (newbie && m > 10000) return r("-5", "新手标最高限额为10000元");
		if (m > p.remain) return r("-6", "剩余可投金额不足");
		if (m > u.balance) return r("-8", "账户余额不足");
		u.balance = r2(u.balance - m);
		p.remain = r2(p.remain - m);
		Holding h = new Holding(); h.plan = p; h.p = m; h.time = now;
		u.holdings.add(0, h);
		s.record(u, "购买-" + p.title, m, false);
		return r("1", "购买成功");
	}
	private Object ticketBuy() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		String st = u.ticket == null ? "none" : u.ticket.state(now);
		if ("1".equals(st)) return r("2", "您的体验标正在收益中");
		if (!"0".equals(st)) return r("-3", "体验券已使用或已过期");
		u.ticket.used = now;
		return r("1", "参与成功");
	}
	private Object tickets() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		JSONArray a = new JSONArray();
		Ticket t = u.ticket;
		if (t != null) {
			String iso = "yyyy-MM-dd'T'HH:mm:ss";
			a.add(obj("tianshu", "" + t.days, "lixi", f2(t.lixi()), "yslixi", f2(t.settled ? t.lixi() : 0), "state", t.state(now),
					"overtime", fmt(iso, t.over()), "shouyitime", t.used == 0 ? "" : fmt(iso, t.used + t.days * State.DAY)));
		}
		return r("1", a);
	}

	// ---------------------------------------------------------------- collections and loans
	private Object collList() {
		JSONArray a = new JSONArray();
		for (Coll c : page(s.colls)) {
			double total = 0, remain = 0; int avail = 0;
			for (Loan l : c.loans) { total += l.total; remain += l.dis; if (l.dis > 0) avail++; }
			a.add(obj("date", c.date, "term", "" + c.term, "title", c.date.replace("-", "") + "期", "progress", (int) ((total - remain) * 100 / total) + "%",
					"totalNum", "" + c.loans.size(), "remainMoney", f2(remain), "interestRate", pct(c.loans.get(0).lilv) + "%", "availableNum", "" + avail));
		}
		return r("1", a);
	}
	private Coll collOf() {
		for (Coll c : s.colls) if (c.date.equals(q.get("date")) && String.valueOf(c.term).equals(q.get("term"))) return c;
		return null;
	}
	private double repaid(Loan l) { return l.full == 0 ? 0 : r2(State.annuity(l.total, l.lilv, l.qx) * State.months(l.full, now, l.qx)); }
	private Object collDetail() {
		Coll c = collOf();
		if (c == null) return r("-1", null);
		JSONArray list = new JSONArray();
		StringBuilder ids = new StringBuilder();
		double total = 0, remain = 0;
		for (Loan l : c.loans) {
			total += l.total; remain += l.dis;
			ids.append(ids.length() == 0 ? "" : ",").append(l.pid);
			list.add(obj("proid", l.pid, "huji", l.huji, "sddid", l.code, "hkmoney", f2(repaid(l)), "count", "" + (l.history.size() + 1),
					"totalMoney", f2(l.total), "remainMoney", f2(l.dis)));
		}
		return r("1", obj("proids", ids.toString(), "term", "" + c.term, "interestRate", pct(c.loans.get(0).lilv) + "%", "remainMoney", f2(remain),
				"totalMoney", f2(total), "productList", list));
	}
	private void buyLoan(User u, Loan l, double m) {
		s.bid(l, State.mask(u.tel), m, now);
		Holding h = new Holding(); h.loan = l; h.p = m; h.time = now;
		u.holdings.add(0, h);
		u.balance = r2(u.balance - m);
		s.record(u, "投标-" + l.title, m, false);
	}
	private Object collBuy() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		if (!u.tel.equals(q.get("tel")) || !u.verified) return r("-2", null);
		List<Loan> list = new ArrayList<>();
		double remain = 0;
		for (String pid : String.valueOf(q.get("pidList")).split(",")) {
			Loan l = s.loans.get(pid.trim());
			if (l == null || l.coll == null) return r("-3", null);
			list.add(l); remain += l.dis;
		}
		if (remain <= 0) return r("-3", null);
		double m = amount(q.get("money"));
		if (Double.isNaN(m) || m < 50 || m % 50 != 0 || m > remain || m > u.balance) return r("-4", null);
		for (Loan l : list) {
			double part = Math.min(m, l.dis);
			if (part > 0) buyLoan(u, l, part);
			m = r2(m - part);
		}
		return r("1", null);
	}
	private Object loanDetail() {
		Loan l = s.loans.get(q.get("productId"));
		if (l == null) return r("-2", "标的不存在");
		String st = s.loanState(l, now);
		JSONArray pro = new JSONArray();
		pro.add(obj("qixian", "" + l.qx, "state", s.loanStateText(st), "money", f2(l.total), "StateUptime", fmt("yyyy-MM-dd", l.start)));
		for (String[] h : l.history) pro.add(obj("qixian", h[0], "state", h[1], "money", h[2], "StateUptime", h[3]));
		return r("1", obj("prolist", pro, "age", "" + l.age, "lilv", String.valueOf(l.lilv), "gender", l.gender, "state", st, "xueli", l.xueli,
				"isMarry", l.marry, "zhima", "" + l.zhima, "address", l.address, "profession", l.job, "yueMoney", f2(l.income),
				"disMoney", f2(l.dis), "zhimatime", fmt("yyyy-MM-dd", l.start - 10 * State.DAY), "realname", l.name, "idcard", l.idcard,
				"qixian", "" + l.qx, "bianma", l.code, "title", l.title, "totalMoney", f2(l.total),
				"yuehuanMoney", f2(State.annuity(l.total, l.lilv, l.qx)), "qishu", "" + (l.qx - (l.full == 0 ? 0 : State.months(l.full, now, l.qx))),
				"level", l.level));
	}
	private Object loanBuy() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		Loan l = s.loans.get(q.get("pid"));
		if (l == null || l.gone) return r("-2", null);
		if (l.dis <= 0) return r("-6", null);
		if (s.expired(l, now)) return r("-5", null);
		if (!u.tel.equals(q.get("tel")) || !u.verified) return r("-3", null);
		double m = amount(q.get("money"));
		if (Double.isNaN(m) || m < 50 || m % 50 != 0) return r("-4", null);
		if (m > l.dis) return r("-6", null);
		if (m > u.balance) return r("-7", null);
		buyLoan(u, l, m);
		return r("1", null);
	}
	private Object bidders() {
		List<Bid> all = new ArrayList<>();
		for (Bid b : s.bids) if (b.loan.pid.equals(q.get("productId"))) all.add(b);
		JSONArray a = new JSONArray();
		for (Bid b : page(all))
			a.add(obj("lilv", String.valueOf(b.loan.lilv), "time", fmt("yyyy-MM-dd HH:mm:ss", b.time), "money", f2(b.money), "Bidder", b.name));
		return r("1", a);
	}
	private Object plan() {
		Loan l = s.loans.get(q.get("pid"));
		if (l == null) return r("-2", null);
		double p = l.total;
		if (q.containsKey("token")) { // the user's own share
			User u = user("token");
			if (u == null) return r("-1", null);
			p = 0;
			for (Holding h : u.holdings) if (h.loan == l) p += h.p;
		}
		JSONArray a = new JSONArray();
		long from = l.full == 0 ? now : l.full;
		String pay = f2(State.annuity(p, l.lilv, l.qx));
		for (int i = 1; i <= l.qx && p > 0; i++) {
			long due = State.plusMonths(from, i);
			a.add(obj("lixi", pay, "time", fmt("yyyy-MM-dd", due), "state", l.full != 0 && due <= now ? "1" : "0"));
		}
		return r("1", a);
	}

	// ---------------------------------------------------------------- payment and the bank card
	private Object sdk() {
		User u = s.users.get(q.get("Mobile"));
		if (u == null) return r("-2", obj("retMsg", "用户手机未注册"));
		if (u.bankcard == null) return r("-3", obj("retMsg", "身份证或银行卡不正确"));
		double m = amount(String.valueOf(q.get("TxnAmt")));
		if (Double.isNaN(m) || m <= 0 || !q.get("TxnAmt").matches("\\d+(\\.\\d{1,2})?")) return r("-1", obj("retMsg", "充值金额有误")); // yuan and fen
		Trade t = new Trade();
		t.no = "BF" + fmt("yyyyMMddHHmmss", now) + String.format("%04d", s.tradeSeq++);
		t.user = u; t.amount = m; t.time = now;
		s.trades.put(t.no, t);
		return r("1", obj("tradeNo", t.no, "retMsg", "下单成功"));
	}
	private Object checkInfo() {
		User u = s.users.get(q.get("Mobile"));
		if (u == null) return r("-1", obj("retMsg", "用户不存在"));
		String id = String.valueOf(q.get("IdCard")).trim().toUpperCase(), name = String.valueOf(q.get("IdHolder")).trim(), card = q.get("bankcard");
		if (name.length() < 2 || !id.matches("\\d{17}[\\dX]")) return r("-1", obj("retMsg", "身份信息有误"));
		Bank b = bankOf(card);
		if (b == null || !b.listed || !b.id.equals(q.get("bankid"))) return r("-1", obj("retMsg", "银行卡信息有误"));
		for (User o : s.users.values()) {
			if (o == u) continue;
			if (card.equals(o.bankcard)) return r("-3", obj("retMsg", "卡号已被绑定"));
			if (id.equals(o.idcard)) return r("-4", obj("retMsg", "身份证已被绑定"));
		}
		if (u.verified && !card.equals(u.bankcard)) return r("-1", obj("retMsg", "您已绑定银行卡"));
		u.realName = name; u.idcard = id; u.bankcard = card; u.bankid = b.id;
		return r("1", obj("retMsg", "验证成功"));
	}
	private Object bankBelong() {
		Bank b = bankOf(q.get("bankcard"));
		if (b == null) return r("-2", obj("bank", ""));
		return r("1", obj("bank", b.name, "bankid", b.id, "banklogo", b.logo));
	}
	private Object bankList() {
		JSONArray a = new JSONArray();
		for (Bank b : s.banks) if (b.listed) a.add(obj("name", b.name, "logo", b.logo, "xiane", b.xiane));
		return r("1", a);
	}
	private Object bankInfo() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		if (u.bankcard == null) return r("1", "");
		Bank b = null;
		for (Bank x : s.banks) if (x.id.equals(u.bankid)) b = x;
		return r("1", obj("remark", "充值限额：" + b.xiane, "money", f2(u.balance), "bankNumber", u.bankcard, "bankBelong", b.name,
				"banklogo", b.logo, "realName", u.realName, "idcard", u.idcard));
	}
	private Object checkCode() {
		String tel = des("Tel");
		if (!useCode(tel, des("Code"))) return r("-1", null);
		User u = s.users.get(tel);
		if (u != null) u.codeChecked = true;
		return r("1", null);
	}
	private Object withdraw() {
		User u = user("token");
		if (u == null) return r("-1", null);
		if (!u.verified) return r("-2", "请先完成实名认证");
		if (!u.codeChecked) return r("-2", "请先验证短信验证码");
		double m = amount(String.valueOf(q.get("amount")));
		if (Double.isNaN(m) || m < 50) return r("-2", "最低提现金额为50元");
		if (m > u.balance) return r("-2", "可用余额不足");
		u.codeChecked = false;
		u.balance = r2(u.balance - m);
		u.cashouts.add(0, new double[] {m, now});
		s.record(u, "提现", m, false);
		s.message(u, "提现申请成功", "您申请提现" + f2(m) + "元，预计24小时内到账。");
		return r("1", f2(u.balance));
	}
	/** Counts a paid trade: the balance goes up and the first paid recharge after binding a card completes verification. */
	boolean paid(String tradeNo) {
		s = srv.state;
		Trade t = s.trades.get(tradeNo);
		if (t == null || t.paid) return false;
		t.paid = true;
		User u = t.user;
		u.balance = r2(u.balance + t.amount);
		s.record(u, "充值", t.amount, true);
		if (u.bankcard != null) u.verified = true;
		s.message(u, "充值成功", "您已成功充值" + f2(t.amount) + "元。");
		return true;
	}

	// ---------------------------------------------------------------- messages and records
	private List<Msg> msgs(User u) {
		List<Msg> l = new ArrayList<>();
		for (Msg m : s.msgs) if (m.owner == null || m.owner == u) l.add(m);
		return l;
	}
	private Object msgState() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		boolean unread = false;
		for (Msg m : msgs(u)) unread |= !u.read.contains(m.id);
		return r("1", obj("znstate", unread ? "1" : "0"));
	}
	private Object msgList() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		JSONArray a = new JSONArray();
		for (Msg m : page(msgs(u)))
			a.add(obj("nid", "" + m.id, "con", m.con, "state", u.read.contains(m.id) ? "1" : "0", "title", m.title, "createtime", fmt("yyyy-MM-dd HH:mm:ss", m.time)));
		return r("1", a);
	}
	private Object moneyRecords() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		String type = q.get("type"), date = q.get("date");
		int months = date == null || date.contains("全部") ? 0 : date.startsWith("1个月") ? 1 : date.startsWith("3个月") ? 3 : 12;
		long since = months == 0 ? 0 : State.plusMonths(now, -months);
		List<Rec> all = new ArrayList<>();
		for (Rec x : u.recs)
			if (x.time >= since && (type == null || !(type.equals("0") || type.equals("1")) || type.equals(x.type))) all.add(x);
		JSONArray a = new JSONArray();
		for (Rec x : page(all)) a.add(obj("detail", x.detail, "money", f2(x.money), "time", fmt("yyyy-MM-dd HH:mm:ss", x.time), "type", x.type));
		return r("1", a);
	}
	private Object sxRecords() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		List<Holding> all = new ArrayList<>();
		for (Holding h : u.holdings) if (h.plan != null) all.add(h);
		JSONArray a = new JSONArray();
		for (Holding h : page(all)) {
			double got = h.got(now), left = r2(h.interest() - got);
			a.add(obj("lilv", pct(h.plan.lilv) + "%", "qixian", "" + h.plan.qx, "type", h.type(), "lilvadd", pct(h.plan.add) + "%", "money", f2(h.p),
					"title", h.plan.title, "end", fmt("yyyy-MM-dd", h.end()), "start", fmt("yyyy-MM-dd", h.time),
					"yislixi", got == 0 ? "0.0" : f2(got), "yujilixi", left == 0 ? "0.0" : f2(left)));
		}
		return r("1", a);
	}
	private Object loanRecords() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		String type = String.valueOf(q.get("type"));
		JSONArray list = new JSONArray();
		if (type.equals("1")) {
			List<Holding> all = new ArrayList<>();
			for (Holding h : u.holdings) if (h.loan != null && s.loanState(h.loan, now).equals("0")) all.add(h);
			for (Holding h : page(all))
				list.add(obj("lilv", pct(h.loan.lilv), "jinDu", jindu(h.loan.total, h.loan.dis), "title", h.loan.title, "bishu", "1",
						"qixian", "" + h.loan.qx, "productId", h.loan.pid, "totalMoney", f2(h.p)));
		} else {
			String want = type.equals("2") ? "1" : "2";
			TreeMap<Integer, List<Holding>> groups = new TreeMap<>();
			for (Holding h : u.holdings)
				if (h.loan != null && s.loanState(h.loan, now).equals(want)) groups.computeIfAbsent(h.loan.qx, k -> new ArrayList<>()).add(h);
			for (List<Holding> g : page(new ArrayList<>(groups.values()))) {
				double sum = 0;
				for (Holding h : g) sum += h.p;
				Loan l = g.get(0).loan;
				list.add(obj("lilv", pct(l.lilv), "jinDu", "1", "title", l.qx + "个月", "bishu", "" + g.size(), "qixian", "" + l.qx,
						"productId", l.pid, "totalMoney", f2(sum)));
			}
		}
		return r("1", obj("list", list));
	}
	private Object loanGroup() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		String want = "2".equals(q.get("type")) ? "2" : "1";
		TreeMap<String, double[]> byPid = new TreeMap<>(); // pid -> principal, received, total due
		for (Holding h : u.holdings) {
			if (h.loan == null || !String.valueOf(h.loan.qx).equals(q.get("qixian")) || !s.loanState(h.loan, now).equals(want)) continue;
			double[] v = byPid.computeIfAbsent(h.loan.pid, k -> new double[3]);
			v[0] += h.p; v[1] += h.due(now); v[2] += h.p + h.interest();
		}
		JSONArray a = new JSONArray();
		for (String pid : page(new ArrayList<>(byPid.keySet()))) {
			double[] v = byPid.get(pid);
			a.add(obj("state", want, "title", s.loans.get(pid).title, "productId", pid, "hadMoney", f2(v[1]), "willMoney", f2(v[2] - v[1]), "totalMoney", f2(v[0])));
		}
		return r("1", a);
	}
	private Object cashouts() {
		User u = user("tokenId");
		if (u == null) return r("-1", null);
		double sum = 0;
		JSONArray a = new JSONArray();
		for (double[] c : u.cashouts) {
			sum += c[0];
			a.add(obj("money", f2(c[0]), "date", fmt("yyyy-MM-dd", (long) c[1]), "time", fmt("HH:mm:ss", (long) c[1])));
		}
		return r("1", obj("totalMoney", f2(sum), "list", a));
	}
}
