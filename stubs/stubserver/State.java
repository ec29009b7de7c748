// Replacement of the app's server for tests and the start: the in-memory state, its seed data and the money arithmetic.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the users, plans, loans, bids, messages and banks in memory and fills them with sample
 * data dated relative to the moment the object is built. Money is rounded to cents with r2.
 * Holding works out the interest and what has fallen due by counting whole calendar months from
 * its start, or by days for 新手 products. byToken calls settle, which adds to the balance the
 * difference between what is due now and what was already credited. bid lowers a loan's remaining
 * amount and stamps it full once nothing is left. One counter, ids, numbers both users and
 * messages.
 */
class State {
	static final long DAY = 86400000L, HOUR = 3600000L;
	final long born = System.currentTimeMillis();
	final Map<String, User> users = new LinkedHashMap<>(); // by phone
	final List<Plan> plans = new ArrayList<>();
	final Map<String, Loan> loans = new LinkedHashMap<>();
	final List<Coll> colls = new ArrayList<>();
	final List<Bid> bids = new ArrayList<>();
	final List<Msg> msgs = new ArrayList<>();
	final List<Bank> banks = new ArrayList<>();
	final Map<String, Trade> trades = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>(); // phone -> last SMS code
	final Map<String, Long> codeTime = new HashMap<>();
	final Map<String, List<Long>> codeSends = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>(); // avatars by relative path
	final List<String[]> feedback = new ArrayList<>(); // phone, content, linkway, time
	int ids = 1, tradeSeq = 1;

	static class User {
		int id; String tel, pwd, token, nick, gender = "未知", email = "", sign = "", address = "", qq = "";
		String icon = ""; // relative path of the avatar, "" for none
		String realName, idcard, bankcard, bankid; boolean verified, codeChecked;
		double balance; long created;
		final List<Holding> holdings = new ArrayList<>();
		final List<Rec> recs = new ArrayList<>();
		final List<double[]> cashouts = new ArrayList<>(); // {money, time}
		final Set<Integer> read = new HashSet<>();
		Ticket ticket;
	}
	/** 省心计划 (months) or 新手 product (days). */
	static class Plan {
		String pid, title, type; boolean newbie; int qx; double lilv, add, total, remain, qitou; long start;
	}
	static class Loan {
		String pid, title, code, name, idcard, gender, xueli, marry, address, job, reason, huji, level;
		int qx, age, zhima; double lilv, total, dis, income; long start, full; Coll coll;
		long until; boolean gone; // end of the bidding time (0: none); the borrower's account is closed
		final List<String[]> history = new ArrayList<>(); // the borrower's earlier loans: qixian, state text, money, time
	}
	static class Coll { String date; int term; final List<Loan> loans = new ArrayList<>(); }
	static class Bid { Loan loan; String name; double money; long time; }
	static class Rec { String detail; double money; long time; String type; } // type "0" income, "1" expense
	static class Trade { String no; User user; double amount; boolean paid; long time; }
	static class Msg { int id; User owner; String title, con; long time; }
	static class Bank { String name, id, logo, xiane; String[] bins; int colour; boolean listed; }
	/** The 体验券: 10000 yuan at 12% for 3 days, usable within 7 days of registration. */
	static class Ticket {
		long issued, used; boolean settled; final int days = 3;
		long over() { return issued + 7 * DAY; }
		double lixi() { return r2(10000 * 0.12 * days / 365); }
		String state(long now) {
			if (used == 0) return now < over() ? "0" : "-1";
			return settled ? "2" : "1";
		}
	}
	/** One purchase of a user: of a 省心 plan, a 新手 product or a loan. */
	static class Holding {
		Plan plan; Loan loan; double p, credited; long time; boolean done;
		String title() { return plan != null ? plan.title : loan.title; }
		int n() { return loan != null ? loan.qx : plan.newbie ? 1 : plan.qx; }
		double rate() { return loan != null ? loan.lilv : plan.lilv + plan.add; }
		String type() { return loan != null ? "等额本息" : plan.type; }
		long begin() { return loan != null ? loan.full : time; }
		double interest() {
			if (loan != null) return r2(annuity(p, loan.lilv, loan.qx) * loan.qx - p);
			if (plan.newbie) return r2(p * plan.lilv * plan.qx / 365);
			return r2(p * rate() / 12 * plan.qx);
		}
		long end() {
			if (begin() == 0) return 0;
			return plan != null && plan.newbie ? time + plan.qx * DAY : plusMonths(begin(), n());
		}
		/** Periods that have fallen due by now. */
		int k(long now) {
			if (begin() == 0) return 0;
			if (plan != null && plan.newbie) return now >= end() ? 1 : 0;
			return months(begin(), now, n());
		}
		/** Money (principal and interest) due to the user by now. */
		double due(long now) {
			int k = k(now), n = n();
			if (k == 0) return 0;
			if (k == n) return r2(p + interest());
			if (loan != null) return r2(annuity(p, loan.lilv, n) * k);
			return "先息后本".equals(plan.type) ? r2(interest() * k / n) : 0;
		}
		/** Interest received by now. */
		double got(long now) {
			int k = k(now), n = n();
			if (k == n) return interest();
			return loan != null || "先息后本".equals(plan.type) ? r2(interest() * k / n) : 0;
		}
	}

	State() { seed(); }

	// ---------------------------------------------------------------- arithmetic and formats
	static double r2(double v) { return Math.round(v * 100) / 100.0; }
	static String f2(double v) { return String.format(Locale.US, "%.2f", v); }
	static String pct(double fraction) { return new java.math.BigDecimal(f2(fraction * 100)).stripTrailingZeros().toPlainString(); }
	static String fmt(String pattern, long t) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(t)); }
	static double annuity(double p, double lilv, int n) {
		double r = lilv / 12, x = Math.pow(1 + r, n);
		return p * r * x / (x - 1);
	}
	static long plusMonths(long t, int m) {
		Calendar c = Calendar.getInstance(); c.setTimeInMillis(t); c.add(Calendar.MONTH, m); return c.getTimeInMillis();
	}
	static int months(long from, long now, int cap) {
		int k = 0;
		while (k < cap && plusMonths(from, k + 1) <= now) k++;
		return k;
	}

	// ---------------------------------------------------------------- users
	User byToken(String token) {
		if (token == null || token.isEmpty()) return null;
		for (User u : users.values()) if (token.equals(u.token)) { settle(u); return u; }
		return null;
	}
	User register(String tel, String pwd) {
		User u = new User();
		u.id = ids++; u.tel = tel; u.pwd = pwd; u.token = UUID.randomUUID().toString(); u.created = System.currentTimeMillis();
		u.nick = "理财用户" + tel.substring(Math.max(0, tel.length() - 4));
		u.ticket = new Ticket(); u.ticket.issued = u.created;
		users.put(tel, u);
		message(u, "注册成功", "欢迎加入，您已获得一张10000元体验券，7天内有效。");
		return u;
	}
	void record(User u, String detail, double money, boolean income) {
		Rec r = new Rec(); r.detail = detail; r.money = r2(money); r.time = System.currentTimeMillis(); r.type = income ? "0" : "1";
		u.recs.add(0, r);
	}
	void message(User owner, String title, String con) {
		Msg m = new Msg(); m.id = ids++; m.owner = owner; m.title = title; m.con = con; m.time = System.currentTimeMillis();
		msgs.add(0, m);
	}
	/** Pays out what has fallen due (repayments, the trial coupon's interest). */
	void settle(User u) {
		long now = System.currentTimeMillis();
		for (Holding h : u.holdings) {
			if (h.done) continue;
			double d = h.due(now);
			if (d > h.credited) { u.balance = r2(u.balance + d - h.credited); record(u, "回款-" + h.title(), d - h.credited, true); h.credited = d; }
			if (h.begin() != 0 && h.k(now) == h.n()) h.done = true;
		}
		Ticket t = u.ticket;
		if (t != null && t.used != 0 && !t.settled && now >= t.used + t.days * DAY) {
			t.settled = true; u.balance = r2(u.balance + t.lixi()); record(u, "体验券收益", t.lixi(), true);
		}
	}
	double pending(User u, long now) { double s = 0; for (Holding h : u.holdings) s += h.interest() - h.got(now); return r2(s); }
	double received(User u, long now) {
		double s = 0;
		for (Holding h : u.holdings) s += h.got(now);
		if (u.ticket != null && u.ticket.settled) s += u.ticket.lixi();
		return r2(s);
	}
	/** Balance plus everything still to be paid back (principal and interest). */
	double total(User u, long now) {
		double s = u.balance;
		for (Holding h : u.holdings) if (!h.done) s += h.p + h.interest() - h.credited;
		return r2(s);
	}

	// ---------------------------------------------------------------- loans
	/** "0" bidding, "1" repaying, "2" settled. */
	String loanState(Loan l, long now) {
		if (l.full == 0) return "0";
		return months(l.full, now, l.qx) < l.qx ? "1" : "2";
	}
	/** Not full and its bidding time is over. */
	boolean expired(Loan l, long now) { return l.full == 0 && l.until != 0 && now > l.until; }
	String loanStateText(String s) { return "0".equals(s) ? "投标中" : "1".equals(s) ? "还款中" : "已结清"; }
	void bid(Loan l, String name, double money, long time) {
		Bid b = new Bid(); b.loan = l; b.name = name; b.money = r2(money); b.time = time;
		bids.add(0, b);
		l.dis = r2(l.dis - money);
		if (l.dis <= 0) { l.dis = 0; l.full = time; }
	}
	static String mask(String tel) { return tel.length() >= 7 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel; }

	// ---------------------------------------------------------------- seed data
	private void seed() {
		String[][] bank = { // name, id, logo, bins, xiane, colour
				{"中国工商银行", "ICBC", "bank_icbc.png", "622202,621226,622208", "单笔5万，单日5万", "c7000b"},
				{"中国建设银行", "CCB", "bank_ccb.png", "621700,436742,622700", "单笔5万，单日10万", "0a4fa3"},
				{"中国农业银行", "ABC", "bank_abc.png", "622848,622845", "单笔2万，单日5万", "008c6e"},
				{"中国银行", "BOC", "bank_boc.png", "621661,456351,621785", "单笔5万，单日不限额", "b2002d"},
				{"招商银行", "CMB", "bank_cmb.png", "622588,621483,622575", "单笔5万，单日不限额", "d2001e"},
				{"示例农村商业银行", "DEMO", "bank_demo.png", "623456", "单笔1万，单日1万", "6b8e23"}};
		for (int i = 0; i < bank.length; i++) {
			Bank b = new Bank(); b.name = bank[i][0]; b.id = bank[i][1]; b.logo = bank[i][2]; b.bins = bank[i][3].split(",");
			b.xiane = bank[i][4]; b.colour = Integer.parseInt(bank[i][5], 16); b.listed = i < bank.length - 1; // the last is not supported
			banks.add(b);
		}
		// 新手 products: 15 days (the third 30 days) at 9%, 100 yuan steps
		double[] newSold = {0.35, 0.6, 0};
		for (int i = 1; i <= 3; i++) plan("N00" + i, "新手专享00" + i, true, i == 3 ? 30 : 15, 0.09, 0, 100000, newSold[i - 1], 100, "到期还本付息", i);
		// 省心计划: twelve 6-month plans (two pages) and three 12-month plans, 1000 yuan steps
		for (int i = 1; i <= 12; i++)
			plan(String.format("S6%02d", i), String.format("省心计划6个月%02d期", i), false, 6, 0.085, i % 3 == 1 ? 0.005 : 0, 200000,
					i == 12 ? 1 : i % 4 * 0.2, 1000, i % 2 == 1 ? "先息后本" : "到期还本付息", 13 - i);
		for (int i = 1; i <= 3; i++)
			plan(String.format("S12%02d", i), String.format("省心计划12个月%02d期", i), false, 12, 0.1, i == 1 ? 0.01 : 0, 500000,
					i * 0.25, 1000, i % 2 == 1 ? "先息后本" : "到期还本付息", 4 - i);
		// loans: collections of 3-month loans at 10%, single loans of 6 and 12 months (202 at 13.5%)
		Coll c1 = coll(born, 3), c2 = coll(born - 7 * DAY, 3);
		loan("101", c1, 3, 0.10, 20000, 8000, 0, 0);
		loan("102", c1, 3, 0.10, 15000, 0, 0, 1);
		loan("103", c1, 3, 0.10, 10000, 10000, 0, 2);
		loan("104", c2, 3, 0.10, 20000, 20000, 5, 3);
		loan("105", c2, 3, 0.10, 10000, 10000, 6, 4);
		loan("201", null, 6, 0.12, 50000, 20000, 0, 5);
		loan("202", null, 12, 0.135, 80000, 0, 0, 6);
		loan("203", null, 6, 0.12, 30000, 30000, 70, 7);
		loan("204", null, 12, 0.11, 40000, 12000, 5, 1);
		loans.get("204").until = born - DAY; // its bidding time ended yesterday, not full: no more bids
		loan("205", null, 6, 0.12, 20000, 0, 0, 2);
		loans.get("205").gone = true; // its borrower has closed the account
		String[][] m = {
				{"平台上线公告", "示例平台正式上线，新用户注册即送10000元体验券。", "72"},
				{"还款提醒", "省心计划到期后本息将自动回到账户余额，请留意资金记录。", "24"},
				{"系统维护通知", "本周日凌晨2:00-4:00系统例行维护，届时暂停充值与提现。", "2"}};
		for (String[] a : m) {
			Msg x = new Msg(); x.id = ids++; x.title = a[0]; x.con = a[1]; x.time = born - Long.parseLong(a[2]) * HOUR;
			msgs.add(0, x);
		}
	}
	private void plan(String pid, String title, boolean newbie, int qx, double lilv, double add, double total, double sold,
			double qitou, String type, int daysAgo) {
		Plan p = new Plan(); p.pid = pid; p.title = title; p.newbie = newbie; p.qx = qx; p.lilv = lilv; p.add = add;
		p.total = total; p.remain = r2(total * (1 - sold)); p.qitou = qitou; p.type = type; p.start = born - daysAgo * DAY;
		plans.add(p);
	}
	private Coll coll(long day, int term) {
		Coll c = new Coll(); c.date = fmt("yyyy-MM-dd", day); c.term = term; colls.add(c); return c;
	}
	private static final String[][] PEOPLE = { // name, gender, age, education, marriage, job, income, address(huji), reason, level, zhima
			{"张伟", "男", "32", "本科", "已婚", "企业职员", "8000", "浙江省杭州市西湖区", "资金周转", "4.5", "702"},
			{"李娜", "女", "28", "大专", "未婚", "设计师", "6500", "江苏省南京市鼓楼区", "装修", "4", "668"},
			{"王强", "男", "41", "高中", "已婚", "个体经营", "12000", "广东省广州市天河区", "经营周转", "3.5", "640"},
			{"赵敏", "女", "35", "硕士", "已婚", "教师", "9000", "四川省成都市武侯区", "教育", "5", "745"},
			{"陈刚", "男", "30", "本科", "未婚", "工程师", "11000", "湖北省武汉市洪山区", "购车", "4", "690"},
			{"刘洋", "男", "38", "本科", "已婚", "销售经理", "15000", "山东省济南市历下区", "资金周转", "4.5", "710"},
			{"孙丽", "女", "26", "本科", "未婚", "会计", "7000", "福建省厦门市思明区", "消费", "3", "615"},
			{"周杰", "男", "45", "大专", "已婚", "司机", "6000", "河南省郑州市金水区", "经营周转", "3.5", "630"}};
	private static final String[] BIDDERS = {"138****2101", "139****5288", "186****0032", "158****7719", "135****6650"};
	private void loan(String pid, Coll c, int qx, double lilv, double total, double sold, int fullDaysAgo, int who) {
		String[] p = PEOPLE[who % PEOPLE.length];
		Loan l = new Loan(); l.pid = pid; l.coll = c; l.qx = qx; l.lilv = lilv; l.total = total; l.dis = total;
		l.name = p[0]; l.gender = p[1]; l.age = Integer.parseInt(p[2]); l.xueli = p[3]; l.marry = p[4]; l.job = p[5];
		l.income = Double.parseDouble(p[6]); l.address = p[7]; l.huji = p[7].substring(0, 3); l.reason = p[8]; l.level = p[9];
		l.zhima = Integer.parseInt(p[10]); l.idcard = "33010619840101" + String.format("%03d", who) + (who % 2 == 0 ? "X" : "7");
		l.start = born - (fullDaysAgo + 3) * DAY;
		l.code = "SD" + fmt("yyyyMMdd", l.start) + pid;
		l.title = l.reason + "借款" + pid;
		l.history.add(new String[] {"6", "已结清", f2(total / 2), fmt("yyyy-MM-dd", born - 400 * DAY)});
		if (who % 2 == 0) l.history.add(new String[] {"12", "已结清", f2(total), fmt("yyyy-MM-dd", born - 200 * DAY)});
		loans.put(pid, l);
		if (c != null) c.loans.add(l);
		// earlier bids by other investors, the last one completing the loan when it is full
		int parts = sold >= 15000 ? 3 : sold > 0 ? 2 : 0;
		long when = fullDaysAgo > 0 ? born - fullDaysAgo * DAY : born - HOUR;
		for (int i = 0; i < parts; i++) {
			double part = i < parts - 1 ? Math.floor(sold / parts / 50) * 50 : sold - Math.floor(sold / parts / 50) * 50 * (parts - 1);
			bid(l, BIDDERS[(who + i) % BIDDERS.length], part, when - (parts - 1 - i) * HOUR);
		}
	}
}
