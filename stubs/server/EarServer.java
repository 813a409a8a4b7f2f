// A small working stand-in for the app's backend server, not the real one. It serves the
// /erws/app/*.htm endpoints the app's managers call (form POSTs, JSON answers shaped like the
// app's beans), keeps users, codes, devices, test results, statistics and feedback in memory,
// and serves generated photos, question tones and an update package by GET.
// Run: java stubs/server/EarServer.java [port]   (default 8086, binds 127.0.0.1)

package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EarServer {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** Upload parameter -> key of the value inside each item of its JSON array (see DbCacheManager). */
	static final String[][] STAT_PARAMS = {{"avgNoise", "dbvalue"}, {"avgVoice", "voicevalue"}, {"avgTime", "timevalue"},
			{"etdbnumber", "etvalue"}, {"tfdbnumber", "tfvalue"}, {"acousticTime", "acvalue"}, {"exposureTime", "exvalue"}};
	/** Tone of each question (Hz); the options of question i are four neighbouring tones. */
	static final int[] FREQ = {262, 330, 392, 440, 523, 587, 659, 784, 880, 1047};
	static final String NO_USER = "用户不存在";

	static final class User {
		int id;
		String phone, password, username, nickname, createDate, ce = "0", thirdKey;
		Device device;
		final List<Stat> stats = new ArrayList<>();
		final List<Rec> pure = new ArrayList<>(), pitch = new ArrayList<>();
	}

	static final class Device {
		int id;
		String serial, bluetoothID, site, createDate;
	}

	/** A pure-tone result (score, zuo, you) or a pitch result (score only). */
	static final class Rec {
		int id;
		String date, score, zuo, you, advice;
	}

	record Stat(String kind, LocalDateTime at, double value) {}

	record Reply(int code, String type, byte[] body) {}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private int nextUser, nextRec, nextDevice, latestCode;
	private String latestUrl;
	private boolean bundledAudio;

	private EarServer(HttpServer http) {
		this.http = http;
		reset();
	}

	// ---------------------------------------------------------------- test / run API

	/** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
	public static EarServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		EarServer s = new EarServer(http);
		http.createContext("/", s::handle);
		http.start();
		return s;
	}

	public static void main(String[] args) throws IOException {
		EarServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("EarServer (stand-in backend) at http://127.0.0.1:" + s.port() + "/erws/app/");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Forgets every user, code, result, statistic and feedback; settings go back to the start. */
	public synchronized void reset() {
		users.clear();
		codes.clear();
		feedback.clear();
		nextUser = nextRec = nextDevice = 1;
		latestCode = 1;
		latestUrl = null;
		bundledAudio = false;
	}

	/** The last verification code "sent" to this phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	/** true: questions name the app's bundled clips music1.wav..music10.wav instead of URLs here. */
	public synchronized void setBundledAudio(boolean bundled) {
		bundledAudio = bundled;
	}

	/** The version this server offers; url null = the package served here. */
	public synchronized void setLatestVersion(int code, String url) {
		latestCode = code;
		latestUrl = url;
	}

	/** Registers a user directly (as registers.htm does) and returns the member id. */
	public synchronized int addUser(String phone, String password, String username) {
		return newUser(phone, password, username).id;
	}

	public synchronized String password(String phone) {
		User u = byPhone(phone);
		return u == null ? null : u.password;
	}

	public synchronized String nickname(String memberID) {
		User u = user(memberID);
		return u == null ? null : u.nickname;
	}

	public synchronized int statCount(String memberID) {
		User u = user(memberID);
		return u == null ? 0 : u.stats.size();
	}

	public synchronized int pureCount(String memberID) {
		User u = user(memberID);
		return u == null ? 0 : u.pure.size();
	}

	public synchronized int pitchCount(String memberID) {
		User u = user(memberID);
		return u == null ? 0 : u.pitch.size();
	}

	public synchronized String deviceSerial(String memberID) {
		User u = user(memberID);
		return u == null || u.device == null ? null : u.device.serial;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + port() : host);
			Object json = null;
			byte[] file = null;
			String type = "application/octet-stream";
			if (path.startsWith("/erws/app/") && path.endsWith(".htm")) {
				Map<String, String> p = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				json = call(path.substring(10, path.length() - 4), p, base);
			} else {
				Matcher m;
				if ((m = Pattern.compile("/erws/upload/(\\d+)\\.png").matcher(path)).matches() && hasUser(m.group(1))) {
					int[] colours = {0x3F8FD2, 0x4CAF50, 0xFF9800, 0x9C27B0};
					file = png(colours[Integer.parseInt(m.group(1)) % 4]);
					type = "image/png";
				} else if ((m = Pattern.compile("/erws/audio/q(\\d{1,2})\\.wav").matcher(path)).matches()
						&& Integer.parseInt(m.group(1)) >= 1 && Integer.parseInt(m.group(1)) <= FREQ.length) {
					file = wav(FREQ[Integer.parseInt(m.group(1)) - 1]);
					type = "audio/wav";
				} else if (path.equals("/erws/apk/app.apk")) {
					file = apk();
					type = "application/vnd.android.package-archive";
				}
			}
			if (json != null) {
				StringBuilder b = new StringBuilder();
				write(b, json);
				r = new Reply(200, "application/json; charset=UTF-8", b.toString().getBytes(StandardCharsets.UTF_8));
			} else if (file != null) {
				r = new Reply(200, type, file);
			} else {
				r = new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			r = new Reply(400, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.code(), r.body().length);
			ex.getResponseBody().write(r.body());
		} finally {
			ex.close();
		}
	}

	static void form(String q, Map<String, String> into) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			into.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
					e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	/** Answers one endpoint; null = no such endpoint (404). */
	private synchronized Object call(String name, Map<String, String> p, String base) {
		switch (name) {
			case "obtainVCodes": return obtainCode(p);
			case "isphoneExist": {
				String code = codes.get(str(p, "phone"));
				return code != null && code.equals(str(p, "code")) ? ok(map()) : fail("验证码错误");
			}
			case "registers": {
				String phone = str(p, "phone"), username = str(p, "username"), password = str(p, "password");
				if (phone.isEmpty() || username.isEmpty() || password.isEmpty()) return fail("请填写完整的注册信息");
				if (byPhone(phone) != null) return fail("该手机号已被注册");
				return ok(map("Members", member(newUser(phone, password, username), base)));
			}
			case "checkMobileLogin": {
				User u = byPhone(str(p, "phone"));
				if (u == null) return fail("该手机号未注册");
				if (!u.password.equals(str(p, "password"))) return fail("密码错误");
				return login(u, p, base);
			}
			case "newthirdLogin": {
				String id = str(p, "thirdId"), key = str(p, "loginType") + ":" + id;
				if (id.isEmpty()) return fail("第三方账号无效");
				User u = users.values().stream().filter(x -> key.equals(x.thirdKey)).findFirst().orElse(null);
				if (u == null) {
					u = newUser(null, null, str(p, "thirdName").isEmpty() ? "user" + nextUser : str(p, "thirdName"));
					u.thirdKey = key;
				}
				return login(u, p, base);
			}
			case "resetPassWord": {
				User u = byPhone(str(p, "phone"));
				if (u == null) return fail("该手机号未注册");
				if (str(p, "password").isEmpty()) return fail("密码不能为空");
				u.password = str(p, "password");
				return ok(map());
			}
			case "initFindDeviceMamageList": {
				User u = user(p.get("memberID"));
				if (u == null) return fail(NO_USER);
				if (u.device == null) {
					Device d = u.device = new Device();
					d.id = nextDevice++;
					d.createDate = LocalDate.now().format(DAY);
					d.serial = "EG" + d.createDate.replace("-", "") + String.format("%04d", d.id);
					d.bluetoothID = str(p, "bluetoothID");
					d.site = str(p, "activationSite");
				}
				return ok(map("Equipmentmanage", device(u.device)));
			}
			case "addListenStatistics": return addStatistics(p);
			case "getInitDataResult": case "getCountNoise": case "getCountSound": case "getCountTime":
				return statistics(name, p);
			case "addPuretoneResult": {
				User u = user(p.get("memberID"));
				if (u == null) return fail(NO_USER);
				Double score = num(p.get("comprehensiveScore")), zuo = num(p.get("zuoEr")), you = num(p.get("youEr"));
				if (score == null || zuo == null || you == null) return fail("测试结果无效");
				Rec r = rec(u.pure, fmt(score), pureAdvice(score));
				r.zuo = fmt(zuo);
				r.you = fmt(you);
				return ok(map("pureTest", pureBean(r)));
			}
			case "getPuretoneTest": {
				User u = user(p.get("memberID"));
				if (u == null) return fail(NO_USER);
				return ok(map("pureTest", u.pure.isEmpty() ? null : pureBean(last(u.pure)),
						"PitchBean", u.pitch.isEmpty() ? null : pitchBean(last(u.pitch))));
			}
			case "getAllGTProcess": case "getPitchData": {
				User u = user(p.get("memberID"));
				if (u == null) return fail(NO_USER);
				boolean pure = name.equals("getAllGTProcess");
				List<Rec> all = new ArrayList<>(pure ? u.pure : u.pitch);
				java.util.Collections.reverse(all);
				int page = Math.max(1, integer(p.get("pageNo"), 1)), size = Math.max(1, integer(p.get("pageSize"), 10));
				List<Object> items = new ArrayList<>();
				for (Rec r : all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)))
					items.add(pure ? map("id", r.id, "testDate", r.date, "comprehensiveScore", r.score, "zuoEr", r.zuo,
							"youEr", r.you, "testSuggestion", r.advice) : map("id", r.id, "testDate", r.date, "test_score", r.score));
				return ok(map(pure ? "Goldeartest" : "Pitch", items,
						"page", map("page", page, "pagesize", size, "pageCount", (all.size() + size - 1) / size)));
			}
			case "deleteGTProcess": case "deltePitchData": {
				User u = user(p.get("memberID"));
				if (u == null) return fail(NO_USER);
				int id = integer(p.get("id"), -1);
				return (name.equals("deleteGTProcess") ? u.pure : u.pitch).removeIf(r -> r.id == id) ? ok(map()) : fail("记录不存在");
			}
			case "getQuestion": {
				if (user(p.get("memberID")) == null) return fail(NO_USER);
				List<Object> list = new ArrayList<>();
				for (int i = 0; i < FREQ.length; i++) {
					int from = Math.min(i - i % 4, FREQ.length - 4);
					list.add(map("id", i + 1, "questionName", "第" + (i + 1) + "题：播放这段声音，它的音调约为多少赫兹？",
							"audio", bundledAudio ? "music" + (i + 1) + ".wav" : base + "/erws/audio/q" + (i + 1) + ".wav",
							"select1", "A、" + FREQ[from] + "Hz", "select2", "B、" + FREQ[from + 1] + "Hz",
							"select3", "C、" + FREQ[from + 2] + "Hz", "select4", "D、" + FREQ[from + 3] + "Hz"));
				}
				return ok(map("PtBmk", list, "countSubject", FREQ.length));
			}
			case "saveAnswer": {
				User u = user(p.get("memberID"));
				if (u == null) return fail(NO_USER);
				String[] ids = str(p, "ptbmk_id").split(","), answers = str(p, "usersAnswer").split(",");
				if (str(p, "ptbmk_id").isEmpty() || ids.length != answers.length) return fail("答案与题目数量不符");
				int right = 0;
				for (int k = 0; k < ids.length; k++) {
					int i = integer(ids[k].trim(), 0) - 1;
					if (i >= 0 && i < FREQ.length && answers[k].trim().equals(String.valueOf((char) ('A' + i - Math.min(i - i % 4, FREQ.length - 4)))))
						right++;
				}
				int score = Math.round(100f * right / ids.length);
				return ok(map("PitchBean", pitchBean(rec(u.pitch, String.valueOf(score), pitchAdvice(score)))));
			}
			case "getuserscore": {
				User u = user(p.get("memberID"));
				if (u == null) return fail(NO_USER);
				int id = integer(p.get("test_ID"), -1);
				Rec r = u.pitch.stream().filter(x -> x.id == id).findFirst().orElse(null);
				return r == null ? fail("记录不存在") : ok(map("PitchBean", pitchBean(r)));
			}
			case "resetAppUsername": {
				User u = user(p.get("memberID"));
				if (u == null) return fail(NO_USER);
				if (str(p, "nickname").trim().isEmpty()) return fail("昵称不能为空");
				u.nickname = str(p, "nickname").trim();
				return ok(map());
			}
			case "findLatestVersion": {
				Double current = num(p.get("versionCode"));
				if (current != null && latestCode <= current) return fail("已是最新版本");
				return ok(map("versions", map("version_Url", latestUrl != null ? latestUrl : base + "/erws/apk/app.apk")));
			}
			case "doFeedBackAdd": {
				if (str(p, "content").trim().isEmpty()) return fail("反馈内容不能为空");
				feedback.add(str(p, "content"));
				return ok(map());
			}
			default: return null;
		}
	}

	private Object obtainCode(Map<String, String> p) {
		String phone = str(p, "phone").isEmpty() ? str(p, "phonenumber") : str(p, "phone");
		if (phone.isEmpty()) return fail("请输入手机号");
		boolean known = byPhone(phone) != null;
		if (str(p, "type").equals("fp") && !known) return fail("该手机号未注册");
		if (!str(p, "type").equals("fp") && known) return fail("该手机号已被注册");
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(phone, code);
		// No SMS is sent here: the code is only printed and kept for lastCode, whereas a real
		// verification service would text it to the phone.
		System.out.println("[EarServer] SMS to " + phone + ": verification code " + code);
		return ok(map());
	}

	private Object login(User u, Map<String, String> p, String base) {
		if (!str(p, "C_E").isEmpty()) u.ce = str(p, "C_E");
		return ok(map("Members", member(u, base), "Equipmentmanage", u.device == null ? null : device(u.device)));
	}

	private Object addStatistics(Map<String, String> p) {
		User u = user(p.get("memberID"));
		if (u == null) return fail(NO_USER);
		for (String[] sp : STAT_PARAMS) {
			String raw = str(p, sp[0]).trim();
			if (raw.isEmpty()) continue;
			List<Stat> got = new ArrayList<>();
			try {
				for (Object o : (List<?>) Json.parse(raw)) {
					Map<?, ?> item = (Map<?, ?>) o;
					Double v = num(item.get(sp[1]));
					LocalDateTime at = time(item.get("starttime"));
					if (v != null && at != null) got.add(new Stat(sp[1], at, v));
				}
			} catch (RuntimeException e) {
				continue; // an unparsable array contributes nothing
			}
			u.stats.addAll(got);
		}
		return ok(map());
	}

	private Object statistics(String name, Map<String, String> p) {
		User u = user(p.get("memberID"));
		if (u == null) return fail(NO_USER);
		LocalDate d;
		try {
			String[] ymd = (p.containsKey("test_date") ? str(p, "test_date") : str(p, "create_date")).trim().split("-");
			// A month request carries today's day, which that month may lack (2026-02-31): use its last day.
			d = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), 1);
			d = d.withDayOfMonth(Math.min(Integer.parseInt(ymd[2]), d.lengthOfMonth()));
		} catch (RuntimeException e) {
			return fail("日期格式错误");
		}
		int type = integer(p.get("sta_type"), 0);
		LocalDate from = type == 1 ? d.minusDays(6) : type == 2 ? d.withDayOfMonth(1) : d;
		LocalDate to = type == 2 ? d.withDayOfMonth(d.lengthOfMonth()) : d;
		List<Stat> in = new ArrayList<>();
		for (Stat s : u.stats)
			if (!s.at().toLocalDate().isBefore(from) && !s.at().toLocalDate().isAfter(to)) in.add(s);
		switch (name) {
			case "getCountNoise":
				return ok(map("Noiseanalysis", series(in, "dbvalue", type, false, "createDate", "envNoise"), "AvgNoise", fmt(avg(in, "dbvalue"))));
			case "getCountSound":
				return ok(map("Listensoundstatistics", series(in, "voicevalue", type, false, "testDate", "acousticVolume"), "AvgSound", fmt(avg(in, "voicevalue"))));
			case "getCountTime":
				return ok(map("CountTimeList", series(in, "timevalue", type, true, "testDate", "listeningTime"), "SUMTime", fmt(sum(in, "timevalue"))));
			default: {
				double noise = avg(in, "dbvalue"), volume = avg(in, "voicevalue"), minutes = sum(in, "timevalue"), loud = sum(in, "acvalue");
				long days = Math.max(1, in.stream().filter(s -> s.kind().equals("timevalue")).map(s -> s.at().toLocalDate()).distinct().count());
				String advice = in.isEmpty() ? "该时段暂无听音数据，佩戴耳机听音后再来查看。"
						: volume >= 60 || loud / days >= 60 ? "听音音量偏大、高强度听音时间较长，建议把音量调到60%以下，每听60分钟休息10分钟。"
						: minutes / days >= 180 ? "听音时间较长，建议每次连续听音不超过60分钟，让耳朵适当休息。"
						: noise >= 70 ? "环境噪音较大，建议开启降噪，不要靠调高音量盖过噪音。"
						: "听音习惯良好，请继续保持。";
				return ok(map("AvgNoise", fmt(noise), "SUMTime", fmt(minutes), "AvgSound", fmt(volume), "EtdbTime", fmt(sum(in, "etvalue")),
						"TfdbTime", fmt(sum(in, "tfvalue")), "AcousticTime", fmt(loud), "Exposure_time", fmt(sum(in, "exvalue")), "TestSuggestion", advice));
			}
		}
	}

	/** Points of one kind: per hour for a day, per day for a week or month; averaged or summed. */
	static List<Object> series(List<Stat> in, String kind, int type, boolean summed, String dateKey, String valueKey) {
		TreeMap<String, double[]> groups = new TreeMap<>();
		for (Stat s : in) {
			if (!s.kind().equals(kind)) continue;
			String key = type == 0 ? s.at().truncatedTo(ChronoUnit.HOURS).format(MINUTE) : s.at().toLocalDate().format(DAY) + " 00:00";
			double[] g = groups.computeIfAbsent(key, k -> new double[2]);
			g[0] += s.value();
			g[1]++;
		}
		List<Object> out = new ArrayList<>();
		groups.forEach((k, g) -> out.add(map(dateKey, k, valueKey, fmt(summed ? g[0] : g[0] / g[1]))));
		return out;
	}

	static double sum(List<Stat> in, String kind) {
		return in.stream().filter(s -> s.kind().equals(kind)).mapToDouble(Stat::value).sum();
	}

	static double avg(List<Stat> in, String kind) {
		return in.stream().filter(s -> s.kind().equals(kind)).mapToDouble(Stat::value).average().orElse(0);
	}

	/** The app scores each ear 0-10 and sends their average. */
	static String pureAdvice(double score) {
		return score >= 9 ? "听力状况良好，请继续保持良好的用耳习惯。"
				: score >= 7.5 ? "听力轻度下降，建议控制听音音量和时长，一个月后复测。"
				: score >= 6 ? "听力中度下降，建议减少耳机使用，并到医院做进一步检查。"
				: "听力下降明显，请尽快到医院耳科就诊。";
	}

	static String pitchAdvice(int score) {
		return score >= 90 ? "音调辨别能力很好，请继续保持。"
				: score >= 60 ? "音调辨别能力一般，可以多做练习，注意保护听力。"
				: "音调辨别能力较弱，建议在安静环境中复测，必要时到医院检查。";
	}

	// ---------------------------------------------------------------- store helpers

	private User newUser(String phone, String password, String username) {
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.password = password;
		u.username = u.nickname = username;
		u.createDate = LocalDate.now().format(DAY);
		users.put(u.id, u);
		return u;
	}

	private Rec rec(List<Rec> into, String score, String advice) {
		Rec r = new Rec();
		r.id = nextRec++;
		r.date = LocalDate.now().format(DAY);
		r.score = score;
		r.advice = advice;
		into.add(r);
		return r;
	}

	private User byPhone(String phone) {
		return phone == null ? null : users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
	}

	private User user(String memberID) {
		return users.get(integer(memberID, -1));
	}

	private synchronized boolean hasUser(String id) {
		return user(id) != null;
	}

	static Map<String, Object> member(User u, String base) {
		return map("id", u.id, "username", u.username, "nickname", u.nickname, "photo", base + "/erws/upload/" + u.id + ".png",
				"createDate", u.createDate, "c_E", u.ce, "sericalNumber", u.device == null ? null : u.device.serial);
	}

	static Map<String, Object> device(Device d) {
		return map("id", d.id, "equipmentSerialNumber", d.serial, "bluetoothID", d.bluetoothID, "createDate", d.createDate,
				"reservedfield3", "1年");
	}

	static Map<String, Object> pureBean(Rec r) {
		return map("testDate", r.date, "comprehensiveScore", r.score, "zuoEr", r.zuo, "youEr", r.you, "test_Suggestion", r.advice);
	}

	static Map<String, Object> pitchBean(Rec r) {
		return map("testDate", r.date, "test_score", r.score, "test_Suggestion", r.advice);
	}

	static Rec last(List<Rec> l) {
		return l.get(l.size() - 1);
	}

	// ---------------------------------------------------------------- values

	static Map<String, Object> ok(Object data) {
		return map("status", 1, "msg", "成功", "data", data);
	}

	static Map<String, Object> fail(String msg) {
		return map("status", 0, "msg", msg, "data", map());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String str(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	static int integer(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** A number from a JSON number or a text such as "62", "45.5%" or "45,5 %"; null if none. */
	static Double num(Object o) {
		if (o instanceof Double d) return d;
		if (o == null) return null;
		try {
			double v = Double.parseDouble(o.toString().replace("%", "").replace(',', '.').replaceAll("[\\s\\u00a0\\u202f]", ""));
			return Double.isFinite(v) ? v : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "yyyy-MM-dd HH:mm" (seconds, if any, ignored); null if unreadable. */
	static LocalDateTime time(Object o) {
		try {
			return LocalDateTime.parse(o.toString().trim().substring(0, 16), MINUTE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Whole numbers without a fraction, others with one decimal. */
	static String fmt(double v) {
		double r = Math.round(v * 10) / 10.0;
		return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
	}

	// ---------------------------------------------------------------- JSON

	static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else if (o instanceof Map<?, ?> m) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : m.entrySet()) {
				if (e.getValue() == null) continue;
				b.append(sep);
				sep = ",";
				write(b, e.getKey().toString());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection<?> c) {
			b.append('[');
			String sep = "";
			for (Object x : c) {
				b.append(sep);
				sep = ",";
				write(b, x);
			}
			b.append(']');
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	/** Minimal strict JSON reader: maps, lists, strings, Double numbers, booleans, null. */
	static final class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			Json j = new Json(s);
			Object v = j.value();
			j.skip();
			if (j.i != s.length()) throw new IllegalArgumentException("trailing text");
			return v;
		}

		void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		char peek() {
			skip();
			if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
			return s.charAt(i);
		}

		boolean more(char close) {
			char c = peek();
			i++;
			if (c == ',') return true;
			if (c == close) return false;
			throw new IllegalArgumentException("expected , or " + close);
		}

		Object value() {
			char c = peek();
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				if (peek() == '}') { i++; return m; }
				do {
					if (peek() != '"') throw new IllegalArgumentException("expected key");
					String k = string();
					if (peek() != ':') throw new IllegalArgumentException("expected :");
					i++;
					m.put(k, value());
				} while (more('}'));
				return m;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<>();
				if (peek() == ']') { i++; return l; }
				do l.add(value()); while (more(']'));
				return l;
			}
			if (c == '"') return string();
			int start = i;
			while (i < s.length() && "+-.0123456789eEtrufalsn".indexOf(s.charAt(i)) >= 0) i++;
			String t = s.substring(start, i);
			switch (t) {
				case "true": return true;
				case "false": return false;
				case "null": return null;
				default: return Double.valueOf(t);
			}
		}

		String string() {
			i++;
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return b.toString();
				if (c != '\\') { b.append(c); continue; }
				char e = s.charAt(i++);
				switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
				}
			}
		}
	}

	// ---------------------------------------------------------------- generated files

	/** 0.2 s sine tone, 8 kHz, 16-bit mono PCM WAV. */
	static byte[] wav(int hz) {
		int n = 1600;
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
		for (int k = 0; k < n; k++)
			b.putShort((short) (Math.sin(2 * Math.PI * hz * k / 8000.0) * 12000));
		return b.array();
	}

	/** A 48x48 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		int w = 48;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < w; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** The update package: a zip naming the offered version. */
	private byte[] apk() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			// Android's installer would not accept this zip as an app, since an APK must hold at
			// least an AndroidManifest.xml; here the only entry is the version line.
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(("versionCode=" + latestVersionCode() + "\n").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private synchronized int latestVersionCode() {
		return latestCode;
	}
}
