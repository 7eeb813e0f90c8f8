// Stand-in for the app's real API server (api.php), which can't be had. JDK only.
// It holds, in memory: users, SMS codes, cars with their photos, accidents with their parties,
// photos, review state and duty results, driving-school sign-ups and feedback; stubs/api-data.json
// seeds what no screen creates. It sends no SMS: "duan" returns the code in its reply.
// POST /api.php with an "action" field answers JSON; GET serves uploaded photos, then stubs/files/.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class ApiServer {
	public static final Map<String, Map<String, String>> users = new LinkedHashMap<>();
	public static final Map<String, String> codes = new HashMap<>();
	public static final Map<String, Map<String, String>> cars = new LinkedHashMap<>();
	public static final Map<String, Map<String, Object>> accidents = new LinkedHashMap<>();
	public static final List<Map<String, String>> signups = new ArrayList<>();
	public static final List<Map<String, String>> feedback = new ArrayList<>();
	/** The rest of the seed: news, questions, insurers, schools, home, weather, version, about, explain. */
	public static final Map<String, Object> content = new LinkedHashMap<>();
	/** For tests: an action named here is answered with this body instead; "" closes the connection unanswered. */
	public static final Map<String, String> raw = new ConcurrentHashMap<>();
	public static final Path dir = Paths.get(System.getProperty("api.dir", "stubs"));
	public static Path uploads;

	static final String[] CAR = {"pid", "pName", "lid", "letter", "licPlate", "cTypeID", "cType", "cColor", "cInsuranceID", "cInsurance", "byDate"};
	static final String[] PICS = {"picyuan", "piczhong", "picjin", "jiashipic", "xingshipic", "otherpic1", "otherpic2", "otherpic3"};
	static final String[] DUTY = {"team", "rdsRedNum", "rdsNum", "accDate", "accWeather", "accLoc", "duty", "duty_police", "duty_date", "result", "res_police", "res_date"};
	static final List<String> REVIEW = List.of("待审核", "审核未通过", "审核通过/责任未认定");
	static final Random random = new Random();
	private static boolean started;
	private static int saved;

	static class No extends RuntimeException {
		No(String msg) {
			super(msg);
		}
	}

	public static synchronized void start() {
		if (started) return;
		int port = Integer.getInteger("api.port", 80);
		try {
			uploads = Files.createTempDirectory("api-uploads");
			reset();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", ApiServer::handle);
			server.start();
			started = true;
		} catch (BindException e) {
			throw new IllegalStateException("port " + port + " is in use", e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("API stand-in on 127.0.0.1:" + Integer.getInteger("api.port", 80));
	}

	public static synchronized void reset() {
		try {
			Map<String, Object> d = (Map<String, Object>) Json.parse(Files.readString(dir.resolve("api-data.json")));
			users.clear(); codes.clear(); cars.clear(); accidents.clear(); signups.clear(); feedback.clear(); content.clear(); raw.clear();
			for (Object u : (List<?>) d.remove("users")) users.put(((Map<String, String>) u).get("uid"), (Map<String, String>) u);
			for (Object a : (List<?>) d.remove("accidents")) accidents.put((String) ((Map<String, Object>) a).get("accNum"), (Map<String, Object>) a);
			content.putAll(d);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void handle(HttpExchange x) throws IOException {
		byte[] body = new byte[0];
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (x.getRequestMethod().equals("POST")) {
			Map<String, String> f = new HashMap<>();
			for (String kv : new String(x.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
			String r = raw.get(f.getOrDefault("action", ""));
			if ("".equals(r)) {
				x.close();
				return;
			}
			if (r == null) {
				synchronized (ApiServer.class) {
					r = Json.write(act(f));
				}
			}
			body = r.getBytes(UTF_8);
		} else {
			String p = x.getRequestURI().getPath().substring(1);
			Path file = find(uploads, p);
			if (file == null) file = find(dir.resolve("files"), p);
			if (file == null) status = 404;
			else {
				body = Files.readAllBytes(file);
				type = URLConnection.guessContentTypeFromName(p);
			}
		}
		if (type != null) x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	static Path find(Path root, String p) {
		Path f = root.resolve(p).normalize();
		return f.startsWith(root.normalize()) && Files.isRegularFile(f) ? f : null;
	}

	static Map<String, Object> act(Map<String, String> f) {
		try {
			return answer(f.getOrDefault("action", ""), f);
		} catch (No e) {
			return map("error", "0", "msg", e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			return map("error", "0", "msg", "服务器错误");
		}
	}

	static Map<String, Object> answer(String action, Map<String, String> f) {
		switch (action) {
		case "duan": {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(req(f, "mobile"), code);
			return ok("msg", "验证码已生成", "code", code);
		}
		case "reg": {
			String mobile = req(f, "mobile"), password = req(f, "password");
			if (byMobile(mobile) != null) throw new No("该手机号已注册");
			String uid = nextId(users);
			users.put(uid, new LinkedHashMap<>(Map.of("uid", uid, "mobile", mobile, "password", password, "username", "", "drivenum", "", "getdrivedate", "")));
			return ok("msg", "注册成功", "uid", uid);
		}
		case "login": {
			Map<String, String> u = registered(req(f, "mobile"));
			if (!u.get("password").equals(req(f, "password"))) throw new No("密码错误");
			return ok("msg", "登录成功", "uid", u.get("uid"));
		}
		case "zpassword": {
			Map<String, String> u = registered(req(f, "mobile"));
			u.put("password", req(f, "password"));
			return ok("msg", "密码已重置");
		}
		case "changepwd": {
			Map<String, String> u = user(f);
			if (!u.get("password").equals(req(f, "oldpwd"))) throw new No("原密码错误");
			u.put("password", req(f, "newpwd"));
			return ok("msg", "密码修改成功");
		}
		case "getuser": {
			Map<String, String> u = user(f);
			return ok("username", u.get("username"), "mobile", u.get("mobile"), "drivenum", u.get("drivenum"), "getdrivedate", u.get("getdrivedate"));
		}
		case "user": {
			Map<String, String> u = user(f);
			String name = req(f, "username"), mobile = req(f, "mobile");
			u.put("username", name);
			u.put("mobile", mobile);
			u.put("drivenum", f.getOrDefault("drivenum", ""));
			u.put("getdrivedate", f.getOrDefault("getdrivedate", ""));
			return ok("msg", "个人信息已保存");
		}
		case "userpic": {
			Map<String, String> u = user(f);
			u.put("pic", save(req(f, "pic"), "head" + u.get("uid")));
			return ok("msg", "头像上传成功");
		}
		case "home":
			return with(ok(), (Map<String, Object>) content.get("home"));
		case "weather": {
			req(f, "lng");
			req(f, "lat");
			Map<String, Object> w = (Map<String, Object>) content.get("weather");
			return ok("weather_night", w.get("low"), "weather_day", w.get("high"),
					"weather_now", now("HH:mm") + "," + w.get("sky") + "," + w.get("icon") + "," + w.get("wind"),
					"wash_car", w.get("wash"), "nowtime", now("yyyyMMddHHmmss"));
		}
		case "getcar": {
			String uid = user(f).get("uid");
			List<Object> l = new ArrayList<>();
			for (Map<String, String> c : cars.values()) if (c.get("uid").equals(uid)) l.add(c);
			if (l.isEmpty()) throw new No("暂无车辆信息");
			return ok("clist", l);
		}
		case "addcar", "update": {
			String uid = user(f).get("uid");
			boolean add = action.equals("addcar");
			String cid = add ? nextId(cars) : req(f, "cid");
			Map<String, String> c = add ? new LinkedHashMap<>() : cars.get(cid);
			if (c == null) throw new No("车辆不存在");
			req(f, "licPlate");
			c.put("cid", cid);
			for (String k : CAR) c.put(k.toLowerCase(), f.getOrDefault(k, ""));
			String pic = f.getOrDefault("carpic", "");
			c.put("carpic", pic.isEmpty() ? c.getOrDefault("carpic", "") : "./" + save(pic, "car" + cid));
			c.put("posttime", now("yyyy-MM-dd HH:mm:ss"));
			c.put("uid", uid);
			cars.put(cid, c);
			return ok("msg", add ? "车辆添加成功" : "车辆信息已修改");
		}
		case "delcar":
			if (cars.remove(req(f, "cid")) == null) throw new No("车辆不存在");
			return ok("msg", "车辆已删除");
		case "insurance":
			return ok("ilist", list("insurers", "iid", "itel", "iName", "iPicurl", "iLocation"));
		case "driving":
			return ok("ilist", list("schools", "jxid", "jxTel", "jxName", "jxPicture", "jxLocation"));
		case "insuranceshow", "drivingshow": {
			boolean ins = action.equals("insuranceshow");
			Map<String, Object> i = item(ins ? "insurers" : "schools", "id", req(f, ins ? "iid" : "jxid"));
			List<?> pics = (List<?>) i.get("pics");
			return ok("ilist", map("iName", i.get("name"), "iLocation", i.get("location"), "introduction", i.get("introduction"),
					"itel", i.get("tel"), "iPiclist", pics.isEmpty() ? "false" : pics));
		}
		case "registration": {
			user(f);
			item("schools", "id", req(f, "jxid"));
			Map<String, String> s = new LinkedHashMap<>();
			for (String k : new String[] {"uid", "jxid", "username", "mobile", "cartype"}) s.put(k, req(f, k));
			signups.add(s);
			return ok("msg", "报名成功");
		}
		case "newslistg":
			return ok("newslist", content.get("news"));
		case "newsshow":
			return ok("newslink", item("news", "newsid", req(f, "newsid")).get("newslink"));
		case "newslistc":
			return ok("queslist", content.get("questions"));
		case "explain":
			return ok("instrutionURL", content.get("explain"));
		case "aboutus":
			return with(ok(), (Map<String, Object>) content.get("about"));
		case "message": {
			user(f);
			feedback.add(new LinkedHashMap<>(Map.of("uid", f.get("uid"), "suggestion", req(f, "suggestion"), "time", now("yyyy-MM-dd HH:mm:ss"))));
			return ok("msg", "感谢您的反馈");
		}
		case "renew": {
			Map<String, Object> v = (Map<String, Object>) content.get("version");
			if (!older(req(f, "versionnum"), (String) v.get("num"))) throw new No("已是最新版本");
			return ok("updateCon", v.get("updateCon"), "updateUrl", v.get("updateUrl"));
		}
		case "accident": {
			Map<String, String> u = user(f);
			String lng = req(f, "lng"), lat = req(f, "lat"), num;
			int n = 1;
			while (accidents.containsKey(num = now("yyyyMMdd") + String.format("%03d", n))) n++;
			Map<String, String> car = Map.of();
			for (Map<String, String> c : cars.values()) if (c.get("uid").equals(u.get("uid"))) car = c;
			Map<String, Object> party = map("driverName", u.get("username"), "driverMobile", u.get("mobile"),
					"Plate", car.getOrDefault("pname", "") + car.getOrDefault("letter", "") + car.getOrDefault("licplate", ""),
					"cType", car.getOrDefault("ctype", ""), "cardnum", u.get("drivenum"), "driving", car.getOrDefault("cinsurance", ""));
			accidents.put(num, map("accNum", num, "uid", u.get("uid"), "accStatus", "待上传照片", "submitDate", now("yyyy-MM-dd"),
					"accDate", now("yyyy-MM-dd HH:mm"), "accWeather", f.getOrDefault("weather", ""), "accLoc", "经度" + lng + "，纬度" + lat,
					"picinfo", "", "parties", new ArrayList<>(List.of(party))));
			return ok("msg", "事故已登记，请拍照上传", "accNum", num);
		}
		case "accidentimg": {
			Map<String, Object> a = accident(req(f, "accnum"));
			for (int i = 0; i < 5; i++) req(f, PICS[i]);
			for (String k : PICS) if (!f.getOrDefault(k, "").isEmpty()) a.put(k, save(f.get(k), a.get("accNum") + k));
			a.put("accStatus", "待审核");
			a.put("submitDate", now("yyyy-MM-dd"));
			return ok("msg", "照片上传成功，请等待审核");
		}
		case "accidentimgor": {
			Map<String, Object> a = accident(req(f, "accNum"));
			int n = 0;
			for (String k : PICS) {
				String v = f.getOrDefault("pic[" + k + "]", "");
				if (v.isEmpty()) continue;
				a.put(k, save(v, a.get("accNum") + k));
				n++;
			}
			if (n == 0) throw new No("请上传需要重拍的照片");
			a.put("accStatus", "待审核");
			a.put("picinfo", "");
			return ok("msg", "照片已重新上传，请等待审核");
		}
		case "shenghelist", "orderlist", "recordlist": {
			String uid = user(f).get("uid");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> a : accidents.values()) {
				String s = (String) a.get("accStatus");
				Map<String, Object> p = parties(a).get(0);
				if (!a.get("uid").equals(uid)) continue;
				if (action.equals("recordlist"))
					l.add(map("accNum", a.get("accNum"), "accStatusName", s, "dealDate", a.getOrDefault("duty_date", a.get("submitDate"))));
				else if (action.equals("orderlist") ? s.startsWith("审核通过") || s.equals("责任已认定") : REVIEW.contains(s))
					l.add(map("accNum", a.get("accNum"), "accStatus", s, "submitDate", a.get("submitDate"), "cnname", p.get("driverName"),
							"mobile", p.get("driverMobile"), "carnum", p.get("Plate"), "cartype", p.get("cType")));
			}
			if (l.isEmpty()) throw new No("暂无记录");
			return ok(action.equals("recordlist") ? "recordList" : "accList", l);
		}
		case "accnum", "passaccnum", "dingz": {
			Map<String, Object> a = accident(req(f, "accNum"));
			List<Map<String, Object>> ps = parties(a);
			Map<String, Object> driver = new LinkedHashMap<>(ps.get(0));
			driver.put("accnum", a.get("accNum"));
			Map<String, Object> r = ok("driverinfo", driver, "othersinfo", ps.subList(1, ps.size()), "picinfo", a.getOrDefault("picinfo", ""));
			if (!action.equals("dingz")) return r;
			if (!a.containsKey("duty")) throw new No("该事故责任尚未认定");
			for (String k : DUTY) r.put(k, a.get(k));
			return r;
		}
		default:
			throw new No("未知的请求");
		}
	}

	static String req(Map<String, String> f, String k) {
		String v = f.get(k);
		if (v == null || v.trim().isEmpty()) throw new No(k + "不能为空");
		return v;
	}

	static Map<String, String> user(Map<String, String> f) {
		Map<String, String> u = users.get(req(f, "uid"));
		if (u == null) throw new No("用户不存在");
		return u;
	}

	static Map<String, String> byMobile(String mobile) {
		for (Map<String, String> u : users.values()) if (u.get("mobile").equals(mobile)) return u;
		return null;
	}

	static Map<String, String> registered(String mobile) {
		Map<String, String> u = byMobile(mobile);
		if (u == null) throw new No("该手机号未注册");
		return u;
	}

	static Map<String, Object> accident(String num) {
		Map<String, Object> a = accidents.get(num);
		if (a == null) throw new No("事故不存在");
		return a;
	}

	static List<Map<String, Object>> parties(Map<String, Object> a) {
		return (List<Map<String, Object>>) a.get("parties");
	}

	static Map<String, Object> item(String list, String idKey, String id) {
		for (Object o : (List<?>) content.get(list)) if (id.equals(((Map<?, ?>) o).get(idKey))) return (Map<String, Object>) o;
		throw new No("记录不存在");
	}

	/** The seed list as rows with the given keys for id, tel, name, picture, location. */
	static List<Object> list(String list, String... keys) {
		List<Object> l = new ArrayList<>();
		for (Object o : (List<?>) content.get(list)) {
			Map<?, ?> i = (Map<?, ?>) o;
			l.add(map(keys[0], i.get("id"), keys[1], i.get("tel"), keys[2], i.get("name"), keys[3], i.get("picture"), keys[4], i.get("location")));
		}
		return l;
	}

	/** Saves a data:...;base64, picture under uploads/ and returns its path relative to the server root. */
	static String save(String dataUrl, String name) {
		if (!dataUrl.startsWith("data:") || dataUrl.indexOf(',') < 0) throw new No("图片格式不正确");
		String path = "uploads/" + name + "_" + (++saved) + ".png";
		try {
			Files.createDirectories(uploads.resolve("uploads"));
			Files.write(uploads.resolve(path), Base64.getMimeDecoder().decode(dataUrl.substring(dataUrl.indexOf(',') + 1)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return path;
	}

	static boolean older(String sent, String current) {
		String[] a = sent.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
			if (x != y) return x < y;
		}
		return false;
	}

	static int num(String s) {
		s = s.replaceAll("\\D", "");
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

	static String nextId(Map<String, ?> m) {
		int max = 0;
		for (String k : m.keySet()) max = Math.max(max, num(k));
		return String.valueOf(max + 1);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("error", "1");
		m.putAll(map(kv));
		return m;
	}

	static Map<String, Object> with(Map<String, Object> m, Map<String, Object> more) {
		m.putAll(more);
		return m;
	}
}
