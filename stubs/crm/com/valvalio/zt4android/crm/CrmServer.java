/*
 * Stand-in for the operator's CRM server (the /MVNO-CRM-HBH/ web services that webservice/WSClient, UserWS,
 * ResourceWS and BannerWS call). Plain Java: the JDK's HttpServer and Jackson 1.9, working on the data of
 * stubs/crm/crm-data.json and the banner images in stubs/crm/banner/. Also serves the web pages that
 * WebViewActivity opens (CRM pages under /MVNO-CRM-HBH/, the shop's under /) from stubs/crm/pages/.
 */
package com.valvalio.zt4android.crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valvalio.zt4android.utils.Java3DESUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * CRM服务替身：按数据文件做真实的校验和变更
 */
public class CrmServer {

	public static final String CONTEXT = "/MVNO-CRM-HBH/";

	private static final String SESSION_COOKIE = "CRMSESSIONID";

	private static final long SESSION_MILLIS = 30 * 60 * 1000L;

	private static final int DETAIL_PAGE_SIZE = 20;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;

	private static File dir = new File(System.getProperty("crm.dir", "stubs/crm"));

	private static ObjectNode data;

	// 会话: cookie值 -> {手机号, 最后访问时间}
	private static final Map<String, Object[]> sessions = new HashMap<String, Object[]>();

	// 已发送的短信验证码: 手机号 -> 验证码
	private static final Map<String, String> smsCodes = new HashMap<String, String>();

	private static final List<ObjectNode> feedbacks = new ArrayList<ObjectNode>();

	private static final List<ObjectNode> openings = new ArrayList<ObjectNode>();

	private static final List<ObjectNode> deviceInfos = new ArrayList<ObjectNode>();

	private static final List<ObjectNode> payOrders = new ArrayList<ObjectNode>();

	private static final List<ObjectNode> returnFiles = new ArrayList<ObjectNode>();

	private static String alipayPrivateKey;

	/**
	 * 单独运行: java ... CrmServer [端口]
	 */
	public static void main(String[] args) throws Exception {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 19210);
		log("CRM替身已启动: http://127.0.0.1:" + port + CONTEXT);
		Thread.currentThread().join();
	}

	/**
	 * 启动服务(port为0时取空闲端口)，返回端口
	 */
	public static synchronized int start(int port) throws IOException {
		if (server == null) {
			reset();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext(CONTEXT, new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			// 网上商城的网页(shop.url 指向本服务时)
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					sendPage(exchange, exchange.getRequestURI().getPath().substring(1));
				}
			});
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * 重新载入数据文件，清空会话、验证码和所有记录
	 */
	public static synchronized void reset() {
		try {
			data = (ObjectNode) MAPPER.readTree(new File(dir, "crm-data.json"));
		} catch (IOException e) {
			throw new IllegalStateException("无法读取 " + new File(dir, "crm-data.json").getAbsolutePath(), e);
		}
		sessions.clear();
		smsCodes.clear();
		feedbacks.clear();
		openings.clear();
		deviceInfos.clear();
		payOrders.clear();
		returnFiles.clear();
		for (JsonNode r : data.get("returnFiles")) {
			ObjectNode rec = MAPPER.createObjectNode();
			rec.putAll((ObjectNode) r);
			Calendar c = today();
			c.add(Calendar.DAY_OF_MONTH, -rec.get("daysAgo").asInt());
			c.set(Calendar.HOUR_OF_DAY, 10);
			rec.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
			rec.remove("daysAgo");
			returnFiles.add(rec);
		}
	}

	/** 最近一次发给该号码的短信验证码 */
	public static synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** 设置当前版本(version_code，为null时没有版本记录)和更新标志(update_tag: "0"强制, "1"可选) */
	public static synchronized void setVersion(String versionCode, String updateTag) {
		ObjectNode v = (ObjectNode) data.get("version");
		v.put("version_code", versionCode);
		v.put("update_tag", updateTag);
	}

	/** 使所有会话过期 */
	public static synchronized void endSessions() {
		sessions.clear();
	}

	/** 客户数据(可读取余额、开关等) */
	public static synchronized ObjectNode customer(String phone) {
		return findCustomer(phone);
	}

	/** 员工数据(可读取密码) */
	public static synchronized ObjectNode staff(String staffNo) {
		return find("staff", "staffNo", staffNo);
	}

	/** 已保存的意见反馈 */
	public static synchronized List<ObjectNode> feedbacks() {
		return new ArrayList<ObjectNode>(feedbacks);
	}

	/** 已创建的支付订单(orderId, telPhone, payFee, channel, paid) */
	public static synchronized List<ObjectNode> payOrders() {
		return new ArrayList<ObjectNode>(payOrders);
	}

	private static void log(String msg) {
		System.out.println("[CRM] " + msg);
	}

	// ---------------------------------------------------------------- HTTP

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			if (path.startsWith("searchPitPath/banner/")) {
				sendImage(ex, new File(dir, path.substring("searchPitPath/".length())));
				return;
			}
			if (path.endsWith(".html")) {
				sendPage(ex, path);
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			parseQuery(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
			} else {
				parseQuery(new String(body, "UTF-8"), params);
			}
			ObjectNode reply;
			synchronized (CrmServer.class) {
				reply = dispatch(ex, path, new Req(params, files));
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			byte[] out = MAPPER.writeValueAsBytes(reply);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		}
	}

	private static void sendImage(HttpExchange ex, File f) throws IOException {
		if (!f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** 网页: stubs/crm/pages/ 下的纯HTML文件 */
	private static void sendPage(HttpExchange ex, String path) throws IOException {
		File f = new File(new File(dir, "pages"), path);
		if (path.contains("..") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> params) throws IOException {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files)
			throws IOException {
		byte[] sep = ("--" + boundary.replace("\"", "")).getBytes("ISO-8859-1");
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			String head = new String(body, start, headEnd - start, "UTF-8");
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					files.put(name, content);
				} else {
					params.put(name, new String(content, "UTF-8"));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** 请求参数: e() 取3DES解密后的值，p() 取原值 */
	private static class Req {
		final Map<String, String> params;
		final Map<String, byte[]> files;

		Req(Map<String, String> params, Map<String, byte[]> files) {
			this.params = params;
			this.files = files;
		}

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		String e(String name) {
			String v = params.get(name);
			if (v == null || v.isEmpty()) {
				return "";
			}
			try {
				return Java3DESUtil.decryptThreeDESECB(v);
			} catch (Exception ex) {
				return "";
			}
		}
	}

	// ---------------------------------------------------------------- 业务

	private static ObjectNode dispatch(HttpExchange ex, String path, Req r) throws Exception {
		if ("login".equals(path)) {
			return login(ex, r);
		} else if ("dynamicPasswordLogin".equals(path)) {
			return dynamicLogin(ex, r);
		} else if ("operLogin".equals(path)) {
			return operLogin(r);
		} else if ("sendDynamicPasswordSMS".equals(path)) {
			return sendSms(r);
		} else if ("verifyCode".equals(path)) {
			return checkCode(r.e("telPhone"), r.e("password"));
		} else if ("dynamicVerifyCode".equals(path)) {
			return checkCode(r.e("telPhone"), r.e("userInputDynamicVerifyCode"));
		} else if ("checkSession".equals(path)) {
			return checkSession(ex);
		} else if ("callerIdDisplay".equals(path) || "callerIdDisplayOpen".equals(path)) {
			return callerId(r, path.endsWith("Open"));
		} else if ("chargecard/checkServiceNumFor4G".equals(path) || "chargecard/change4G".equals(path)) {
			return fourG(r, path.endsWith("change4G"));
		} else if ("chargecard/flowSwitchQuery".equals(path) || "chargecard/flowSwitchOpenAndClose".equals(path)) {
			return dataSwitch(r, path.endsWith("OpenAndClose"));
		} else if ("chargecard/recharge".equals(path)) {
			return recharge(r);
		} else if ("realname/realNameService".equals(path)) {
			return realNameService(r);
		} else if ("realname/saveBackInfo".equals(path)) {
			return saveBackInfo(r);
		} else if ("feedback/saveAdvice".equals(path)) {
			return saveAdvice(r);
		} else if ("feedback/getCity".equals(path)) {
			ObjectNode o = ok("查询成功");
			o.put("cityList", data.get("cities"));
			return o;
		} else if ("password/upPassword".equals(path)) {
			return upPassword(r);
		} else if ("password/modifyPwd".equals(path)) {
			return modifyStaffPwd(r);
		} else if (path.startsWith("returnFile/")) {
			return returnFile(path.substring("returnFile/".length()), r);
		} else if (path.startsWith("search/") && path.endsWith("UDRSearchByCycle")) {
			return details(path.substring(7, path.indexOf("UDR")), r);
		} else if ("search/getAccountBalanceAndAccountsSearch".equals(path)) {
			return accounts(r);
		} else if ("search/initComboMarginSearchPage".equals(path)) {
			return surplus(r);
		} else if ("search/initPersonalAreaSearch".equals(path)) {
			return personalArea(r);
		} else if ("search/acctBalance".equals(path)) {
			return acctBalance(r);
		} else if ("resources/resSourceConvertSearch".equals(path) || "resources/resSourcePresentSearch".equals(path)) {
			return resSearch(r, path.contains("Convert"));
		} else if ("resources/resSourceConvertExecute".equals(path)) {
			return convert(r);
		} else if ("resources/resSourcePresentExecute".equals(path)) {
			return present(r);
		} else if ("products/listSubProducts".equals(path)) {
			return listProducts(r);
		} else if ("products/changeProduct".equals(path)) {
			return changeProduct(r);
		} else if ("products/queryProductTimes".equals(path)) {
			return productTimes(r);
		} else if ("pay/unionPayApply".equals(path) || "unionpay/payApply".equals(path) || "pay/payApply".equals(path)) {
			return payApply(path, r);
		} else if ("app/versionMassege".equals(path)) {
			if (!data.get("version").path("version_code").isTextual()) {
				return refuse("暂无版本信息");
			}
			ObjectNode o = ok("查询成功");
			o.putAll((ObjectNode) data.get("version"));
			// 下载地址给完整地址(本替身的地址)，浏览器才能打开
			o.put("apk_url", "http://" + ex.getRequestHeaders().getFirst("Host") + CONTEXT + o.get("apk_url").asText());
			return o;
		} else if ("searchPitPath/picUrls".equals(path)) {
			return banner(r);
		}
		return null;
	}

	private static ObjectNode ok(String msg) {
		ObjectNode o = MAPPER.createObjectNode();
		o.put("status", "1");
		o.put("msg", msg);
		return o;
	}

	private static ObjectNode refuse(String msg) {
		ObjectNode o = MAPPER.createObjectNode();
		o.put("status", "2");
		o.put("msg", msg);
		return o;
	}

	private static ObjectNode findCustomer(String phone) {
		return find("customers", "phone", phone);
	}

	private static ObjectNode find(String list, String key, String value) {
		for (JsonNode n : data.get(list)) {
			if (n.get(key).asText().equals(value)) {
				return (ObjectNode) n;
			}
		}
		return null;
	}

	private static Calendar today() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		return c;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(today().getTime());
	}

	private static String money(BigDecimal v) {
		return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	// ---- 登录、会话、验证码

	private static ObjectNode login(HttpExchange ex, Req r) {
		String phone = r.params.containsKey("userCode") ? r.e("userCode") : r.p("userId");
		String pwd = r.params.containsKey("userCode") ? r.e("password") : r.p("pwd");
		ObjectNode c = findCustomer(phone);
		if (c == null || !c.get("password").asText().equals(pwd)) {
			return refuse("手机号码或服务密码错误");
		}
		return loggedIn(ex, c);
	}

	private static ObjectNode dynamicLogin(HttpExchange ex, Req r) {
		String phone = r.e("telPhone");
		ObjectNode c = findCustomer(phone);
		if (c == null || !useCode(phone, r.e("password"))) {
			return refuse("动态密码错误或已失效");
		}
		return loggedIn(ex, c);
	}

	private static ObjectNode loggedIn(HttpExchange ex, ObjectNode c) {
		String id = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		sessions.put(id, new Object[] {c.get("phone").asText(), System.currentTimeMillis()});
		ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=" + CONTEXT);
		ObjectNode o = ok("登录成功");
		o.put("providerSign", c.get("providerSign").asText());
		o.put("selfTag", c.get("selfTag").asText());
		o.put("gbTag", c.get("gbTag").asText());
		return o;
	}

	private static ObjectNode checkSession(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String cookie : header.split(";")) {
					String[] kv = cookie.trim().split("=", 2);
					Object[] s = kv.length == 2 && SESSION_COOKIE.equals(kv[0]) ? sessions.get(kv[1]) : null;
					if (s != null && System.currentTimeMillis() - (Long) s[1] < SESSION_MILLIS) {
						s[1] = System.currentTimeMillis();
						return ok("会话有效");
					}
				}
			}
		}
		ObjectNode o = MAPPER.createObjectNode();
		o.put("status", "-1");
		o.put("msg", "登录已超时，请重新登录");
		return o;
	}

	private static ObjectNode operLogin(Req r) {
		ObjectNode s = find("staff", "staffNo", r.e("staffNo"));
		if (s == null || !s.get("password").asText().equals(r.e("staffPasswd"))) {
			return refuse("工号或密码错误");
		}
		ObjectNode o = ok("登录成功");
		o.put("operId", s.get("operId").asText());
		o.put("chnlId", s.get("chnlId").asText());
		return o;
	}

	private static ObjectNode sendSms(Req r) {
		String phone = r.e("telPhone");
		boolean agentFlow = "dynamicVerifyCode".equals(r.e("type"));
		if (findCustomer(phone) == null && !(agentFlow && phone.matches("1\\d{10}"))) {
			return refuse("该号码不是本网用户");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		smsCodes.put(phone, code);
		log("短信验证码 " + phone + ": " + code);
		return ok("验证码已发送，请注意查收短信");
	}

	private static boolean useCode(String phone, String code) {
		if (code.length() > 0 && code.equals(smsCodes.get(phone))) {
			smsCodes.remove(phone);
			return true;
		}
		return false;
	}

	private static ObjectNode checkCode(String phone, String code) {
		return useCode(phone, code) ? ok("验证成功") : refuse("验证码错误或已失效");
	}

	// ---- 业务开关

	private static ObjectNode callerId(Req r, boolean open) {
		ObjectNode c = findCustomer(r.e("serviceNum"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		if (c.get("callerId").asBoolean()) {
			return refuse("您已开通来电显示业务，无需重复办理");
		}
		if (!open) {
			return ok("您未办理来电显示业务");
		}
		c.put("callerId", true);
		return ok("来电显示业务开通成功");
	}

	private static ObjectNode fourG(Req r, boolean change) {
		ObjectNode c = findCustomer(r.e("serviceNum"));
		if (c == null) {
			ObjectNode o = MAPPER.createObjectNode();
			o.put("status", "-1");
			o.put("msg", "该手机号码不存在");
			return o;
		}
		boolean is4G = c.get("fourG").asBoolean();
		if (!change) {
			return is4G ? ok("您已经是4G用户") : refuse("您可以升级为4G用户");
		}
		if (is4G) {
			return refuse("您已经是4G用户，无需办理此业务");
		}
		c.put("fourG", true);
		return ok("4G业务办理成功");
	}

	private static ObjectNode dataSwitch(Req r, boolean change) {
		ObjectNode c = findCustomer(r.e("serviceNum"));
		if (c == null) {
			ObjectNode o = refuse("该手机号码不存在");
			o.put("status", "3");
			return o;
		}
		boolean on = c.get("dataSwitch").asBoolean();
		if (!change) {
			return on ? refuse("流量已开通") : ok("流量未开通，可以开通");
		}
		if ("120020".equals(r.e("opertype"))) {
			if (on) {
				return refuse("流量已开通，无需重复办理");
			}
			c.put("dataSwitch", true);
			return ok("流量开通成功");
		}
		if (!on) {
			return refuse("流量未开通");
		}
		c.put("dataSwitch", false);
		return ok("流量关闭成功");
	}

	// ---- 实名服务(代理商)

	private static ObjectNode realNameService(Req r) {
		String phone = r.e("serviceNum");
		String pwd = r.e("password");
		String type = r.e("operateType");
		ObjectNode agent = find("agents", "phone", phone);
		ObjectNode o;
		if ("login".equals(type)) {
			o = agent != null && agent.get("password").asText().equals(pwd) ? ok("登录成功") : refuse("账号或密码错误");
		} else if ("register".equals(type)) {
			if (agent != null) {
				o = refuse("该号码已注册");
			} else {
				ObjectNode a = ((ArrayNode) data.get("agents")).addObject();
				a.put("phone", phone);
				a.put("password", pwd);
				o = ok("注册成功");
			}
		} else if ("mdfpwd".equals(type)) {
			if (agent == null) {
				o = refuse("该号码尚未注册");
			} else {
				agent.put("password", pwd);
				o = ok("密码修改成功");
			}
		} else {
			o = refuse("不支持的操作");
		}
		o.put("state", o.get("status").asText());
		return o;
	}

	private static ObjectNode saveBackInfo(Req r) {
		ObjectNode info = MAPPER.createObjectNode();
		for (String k : new String[] {"deviceMarkAddr", "osVersionInfo", "deviceModel", "simSerial", "netType", "imei",
				"svCode", "loginMobile", "gpsPosition", "collectMobile"}) {
			info.put(k, r.e(k));
		}
		deviceInfos.add(info);
		ObjectNode o = MAPPER.createObjectNode();
		o.put("state", "1");
		o.put("msg", "保存成功");
		return o;
	}

	/** 已开户的记录(开户号码、证件资料、照片、是否订购来显) */
	public static synchronized List<ObjectNode> openings() {
		return new ArrayList<ObjectNode>(openings);
	}

	/** 已保存的设备回传信息 */
	public static synchronized List<ObjectNode> deviceInfos() {
		return new ArrayList<ObjectNode>(deviceInfos);
	}

	// ---- 反馈、密码

	private static ObjectNode saveAdvice(Req r) {
		ObjectNode f = MAPPER.createObjectNode();
		f.put("telPhone", r.e("telPhone"));
		for (String k : new String[] {"name", "contactWay", "cityCode", "adviceType", "adviceDetail"}) {
			f.put(k, r.e(k));
		}
		f.put("createTime", now("yyyy-MM-dd HH:mm:ss"));
		feedbacks.add(f);
		return ok("提交成功，感谢您的宝贵意见");
	}

	private static ObjectNode upPassword(Req r) {
		ObjectNode c = findCustomer(r.e("userCode"));
		if (c == null || !c.get("password").asText().equals(r.e("oldPassword"))) {
			return refuse("原密码错误");
		}
		c.put("password", r.e("newPassword"));
		return ok("密码修改成功");
	}

	private static ObjectNode modifyStaffPwd(Req r) {
		ObjectNode s = find("staff", "staffNo", r.e("staffId"));
		if (s == null || !s.get("password").asText().equals(r.e("oldPwd"))) {
			return refuse("工号或原密码错误");
		}
		s.put("password", r.e("staffPasswd"));
		return ok("密码修改成功");
	}

	// ---- 开户、返档

	private static ObjectNode returnFile(String op, Req r) throws IOException {
		if ("elbhUserArchChk".equals(op) || "elbhpreOpenArchive".equals(op)) {
			ObjectNode c = findCustomer(r.e("serviceNum"));
			if (c == null) {
				return refuse("该手机号码不存在");
			}
			if (!c.get("puk").asText().equals(r.e("pukNum"))) {
				return refuse("PUK码错误");
			}
			if (c.get("archived").asBoolean()) {
				return refuse("该号码已登记实名资料");
			}
			ObjectNode o;
			if ("elbhUserArchChk".equals(op)) {
				o = ok("校验通过");
				o.put("type", c.get("callerId").asBoolean() ? "0" : "1");
				return o;
			}
			ObjectNode rec = MAPPER.createObjectNode();
			for (String k : new String[] {"serviceNum", "custName", "certNum", "certAddress", "frontPhoto", "backPhoto",
					"networkProtocolPhoto", "isSubsLdxs"}) {
				rec.put(k, r.e(k));
			}
			openings.add(rec);
			archive(c, rec.get("custName").asText(), rec.get("certNum").asText(), rec.get("certAddress").asText(),
					r.e("isSubsLdxs"));
			o = ok("开户成功");
			o.put("type", "0");
			return o;
		} else if ("validateInfo".equals(op)) {
			// 未登记实名资料的号码可用任一证件返档(verifyFlag "0": 须核验姓名)
			ObjectNode c = findCustomer(r.e("telPhone"));
			if (c == null || c.get("archived").asBoolean() && !c.get("certNum").asText().equals(r.e("certNum"))) {
				return refuse("手机号码与证件号码不符");
			}
			ObjectNode o = ok("查询成功");
			o.put("verifyFlag", c.get("archived").asBoolean() ? "1" : "0");
			o.put("custName", c.get("custName").asText());
			o.put("certyAddress", c.get("certAddress").asText());
			o.put("ifCallerID", c.get("callerId").asBoolean() ? "1" : "0");
			return o;
		} else if ("custIdVerification".equals(op)) {
			for (JsonNode c : data.get("customers")) {
				if (c.get("certNum").asText().equals(r.e("certNum")) && c.get("custName").asText().equals(r.e("certName"))) {
					return ok("身份验证通过");
				}
			}
			return refuse("证件号码与姓名不符");
		} else if ("uploadPic".equals(op)) {
			return uploadPic(r);
		} else if ("finishReturnFile".equals(op)) {
			return finishReturnFile(r);
		} else if ("returnFileHis".equals(op)) {
			return returnFileHis(r);
		}
		return null;
	}

	private static void archive(ObjectNode c, String name, String certNum, String address, String subsCallerId) {
		c.put("custName", name);
		c.put("certNum", certNum);
		c.put("certAddress", address);
		c.put("archived", true);
		if ("1".equals(subsCallerId)) {
			c.put("callerId", true);
		}
	}

	private static ObjectNode uploadPic(Req r) throws IOException {
		String phone = r.e("telPhone");
		if (findCustomer(phone) == null) {
			return refuse("该手机号码不存在");
		}
		String[] parts = {"frontPhoto", "backPhoto", "networkProtocolPhoto"};
		for (String k : parts) {
			if (r.files.get(k) == null || r.files.get(k).length == 0) {
				return refuse("照片上传失败，请重新拍照");
			}
		}
		ObjectNode o = ok("照片上传成功");
		File up = uploadDir();
		up.mkdirs();
		for (String k : parts) {
			byte[] f = r.files.get(k);
			String name = phone + "_" + k + "_" + System.currentTimeMillis() + ".jpg";
			FileOutputStream out = new FileOutputStream(new File(up, name));
			out.write(f);
			out.close();
			o.put(k + "Path", "upload/" + name);
		}
		return o;
	}

	private static File uploadDir() {
		return new File(System.getProperty("java.io.tmpdir"), "crm-upload");
	}

	private static ObjectNode finishReturnFile(Req r) {
		String phone = r.e("telPhone");
		ObjectNode c = findCustomer(phone);
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		// 三张照片须是为该号码上传的对应照片
		for (String k : new String[] {"frontPhoto", "backPhoto", "networkProtocolPhoto"}) {
			String path = r.e(k + "Path");
			if (!path.startsWith("upload/" + phone + "_" + k + "_") || !new File(uploadDir(), path.substring(7)).isFile()) {
				return refuse("照片信息有误，请重新上传");
			}
		}
		ObjectNode rec = MAPPER.createObjectNode();
		rec.put("serviceNum", phone);
		rec.put("createTime", now("yyyy-MM-dd HH:mm:ss"));
		rec.put("operId", r.e("operId"));
		rec.put("channelId", r.e("channelId"));
		returnFiles.add(rec);
		if (c.get("archived").asBoolean() && !c.get("certNum").asText().equals(r.e("certNum"))) {
			rec.put("state", "0");
			rec.put("archDesc", "返档失败：证件信息与登记信息不符");
			return refuse(rec.get("archDesc").asText());
		}
		archive(c, r.e("custName"), r.e("certNum"), r.e("certAddress"), r.e("isSubsLdxs"));
		rec.put("state", "1");
		rec.put("archDesc", "返档成功");
		return ok("返档预审成功，请等待审核结果");
	}

	private static ObjectNode returnFileHis(Req r) {
		String start = r.e("startTime");
		String end = r.e("endTime");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		int success = 0;
		for (ObjectNode rec : returnFiles) {
			String day = rec.get("createTime").asText().substring(0, 10);
			if (rec.get("operId").asText().equals(r.e("operId")) && rec.get("channelId").asText().equals(r.e("channelId"))
					&& day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
				found.add(rec);
				success += "1".equals(rec.get("state").asText()) ? 1 : 0;
			}
		}
		if (found.isEmpty()) {
			return refuse("没有查询到返档记录");
		}
		int size = Math.max(1, parseInt(r.e("pageSize"), 10));
		int pageCount = (found.size() + size - 1) / size;
		int pageNo = Math.min(Math.max(1, parseInt(r.e("pageNo"), 1)), pageCount);
		ObjectNode o = ok("查询成功");
		o.put("pageCount", pageCount);
		o.put("pageNo", pageNo);
		o.put("falseArchiveNum", found.size() - success);
		o.put("successArchiveNum", success);
		ArrayNode rows = o.putArray("returnFileHis");
		for (int i = (pageNo - 1) * size; i < Math.min(found.size(), pageNo * size); i++) {
			rows.add(found.get(i));
		}
		return o;
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---- 详单: 按数据中每天的条数规则生成近三个月的记录

	private static ObjectNode details(String kind, Req r) {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		String cycle = r.e("cycle");
		Calendar cal = today();
		int lastDay = cal.get(Calendar.DAY_OF_MONTH);
		boolean inRange = false;
		for (int m = 0; m < 3 && !inRange; m++) {
			if (new SimpleDateFormat("yyyyMM").format(cal.getTime()).equals(cycle)) {
				inRange = true;
			} else {
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.add(Calendar.MONTH, -1);
				lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
		}
		if (!inRange) {
			return refuse("只能查询近三个月的详单");
		}
		String key = "voice".equals(kind) ? "voice" : "sms".equals(kind) ? "sms" : "netData".equals(kind) ? "data" : "vas";
		int perDay = c.get("records").get(key).asInt();
		List<ObjectNode> all = new ArrayList<ObjectNode>();
		ObjectNode dayIndex = MAPPER.createObjectNode();
		for (int d = 1; d <= lastDay; d++) {
			int n = "vas".equals(key) && d % 10 != 1 ? 0 : perDay;
			for (int i = 0; i < n; i++) {
				if (i == 0) {
					dayIndex.put(String.valueOf(d), all.size());
				}
				all.add(record(key, c, cycle, d, i));
			}
		}
		if (all.isEmpty()) {
			return refuse("本月没有查询到详单记录");
		}
		int pages = (all.size() + DETAIL_PAGE_SIZE - 1) / DETAIL_PAGE_SIZE;
		int page = Math.max(1, parseInt(r.e("page"), 1));
		ObjectNode o = ok("查询成功");
		ObjectNode result = o.putObject("result");
		result.put("count", all.size());
		result.put("totalPage", pages);
		ArrayNode rows = result.putArray("rows");
		for (int i = (page - 1) * DETAIL_PAGE_SIZE; i < Math.min(all.size(), page * DETAIL_PAGE_SIZE); i++) {
			rows.add(all.get(i));
		}
		result.put("dayIndex", dayIndex);
		return o;
	}

	private static ObjectNode record(String key, ObjectNode c, String cycle, int day, int i) {
		int seed = day * 31 + i * 7 + c.get("phone").asText().charAt(10);
		String time = String.format("%s-%s-%02d %02d:%02d:%02d", cycle.substring(0, 4), cycle.substring(4), day,
				8 + i * 4 + seed % 3, seed * 7 % 60, seed * 13 % 60);
		JsonNode contacts = c.get("contacts");
		String other = contacts.size() > 0 ? contacts.get(seed % contacts.size()).asText() : "10086";
		ObjectNode o = MAPPER.createObjectNode();
		if ("voice".equals(key)) {
			boolean calling = (day + i) % 2 == 0;
			int secs = 20 + seed * 17 % 600;
			o.put("callType", calling ? "主叫" : "被叫");
			o.put("beginTime", time);
			o.put("voiceTime", secs / 60 + "分" + secs % 60 + "秒");
			o.put("otherPhoneNum", other);
			o.put("fee", calling ? money(new BigDecimal("0.15").multiply(new BigDecimal((secs + 59) / 60))) : "0.00");
		} else if ("sms".equals(key)) {
			boolean sent = (day + i) % 2 == 0;
			o.put("smsType", sent ? "发送" : "接收");
			o.put("sendTime", time);
			o.put("otherPhoneNum", other);
			o.put("fee", sent ? "0.10" : "0.00");
		} else if ("data".equals(key)) {
			o.put("netType", c.get("fourG").asBoolean() ? "4G" : "3G");
			o.put("beginTime", time);
			o.put("sumFlow", money(new BigDecimal(seed * 37 % 5000).divide(new BigDecimal(100))) + "MB");
			o.put("fee", "0.00");
		} else {
			JsonNode vas = data.get("vasProviders").get((day + i) % data.get("vasProviders").size());
			o.put("providerName", vas.get("providerName").asText());
			o.put("productName", vas.get("productName").asText());
			o.put("orderTime", time);
			o.put("fee", vas.get("fee").asText());
		}
		return o;
	}

	// ---- 余额、余量、个人信息

	private static BigDecimal available(ObjectNode c) {
		return new BigDecimal(c.get("balance").asText()).subtract(new BigDecimal(c.get("arrears").asText()));
	}

	private static int allow(ObjectNode c, String type) {
		JsonNode a = c.get("allowances").get(type);
		return a == null ? 0 : a.get("total").asInt() - a.get("used").asInt();
	}

	private static void addAllow(ObjectNode c, String type, int amount) {
		ObjectNode a = (ObjectNode) c.get("allowances").get(type);
		a.put("total", a.get("total").asInt() + amount);
	}

	private static ObjectNode accounts(Req r) {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		ObjectNode o = ok("查询成功");
		ArrayNode rows = o.putArray("resultRows");
		Iterator<Map.Entry<String, JsonNode>> types = data.get("resTypes").getFields();
		while (types.hasNext()) {
			Map.Entry<String, JsonNode> t = types.next();
			ObjectNode row = rows.addObject();
			row.put("availableAmount", String.valueOf(allow(c, t.getKey())));
			row.put("unitTypeText", t.getValue().get("unit").asText());
			row.put("productName_cryptonym", "剩余" + t.getValue().get("name").asText());
			row.put("ratableResourceID", t.getKey());
			row.put("productName", c.get("productName").asText());
		}
		ObjectNode row = rows.addObject();
		row.put("availableAmount", money(available(c)));
		row.put("unitTypeText", "元");
		row.put("productName_cryptonym", "账户余额");
		row.put("ratableResourceID", "0");
		row.put("productName", c.get("productName").asText());
		return o;
	}

	private static ObjectNode surplus(Req r) {
		ObjectNode c = findCustomer(r.e("telPhone"));
		ObjectNode o = MAPPER.createObjectNode();
		if (c == null) {
			o.put("status", "2");
			o.put("RES_RESULT", "FAIL");
			return o;
		}
		o.put("status", "1");
		o.put("RES_RESULT", "SUCCESS");
		ObjectNode result = o.putObject("RES_DATA").putObject("resultData");
		Iterator<Map.Entry<String, JsonNode>> types = data.get("resTypes").getFields();
		while (types.hasNext()) {
			Map.Entry<String, JsonNode> t = types.next();
			JsonNode a = c.get("allowances").get(t.getKey());
			ObjectNode s = result.putObject(t.getKey());
			s.put("resType", t.getKey());
			s.put("balanceContent", t.getValue().get("name").asText());
			s.put("usedAmount", a.get("used").asText());
			s.put("resUnitName", t.getValue().get("unit").asText());
			s.put("subjectId", t.getValue().get("subjectId").asText());
			s.put("balanceAmount", allow(c, t.getKey()));
			ObjectNode book = s.putArray("resBooks").addObject();
			book.put("usedAmount", a.get("used").asText());
			book.put("useType", "自由型");
			book.put("unitName", t.getValue().get("unit").asText());
			book.put("balanceAmount", String.valueOf(allow(c, t.getKey())));
			book.put("bookName", c.get("productName").asText());
		}
		return o;
	}

	private static ObjectNode personalArea(Req r) {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("没有查询到用户信息");
		}
		ObjectNode o = ok("查询成功");
		for (String k : new String[] {"acctSumOfCharge", "cityName", "cityCode", "rechargeSum", "certType", "certNum",
				"productName", "custName"}) {
			o.put(k, c.get(k).asText());
		}
		o.put("telphone", c.get("phone").asText());
		return o;
	}

	private static ObjectNode acctBalance(Req r) {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		BigDecimal avail = available(c);
		ObjectNode o = ok("查询成功");
		o.put("telPhone", c.get("phone").asText());
		o.put("availableBalance", money(avail));
		o.put("flag", avail.signum() < 0 ? "Y" : "N");
		return o;
	}

	// ---- 转换与转赠

	private static ObjectNode resSearch(Req r, boolean convert) {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		ObjectNode o = ok("查询成功");
		ObjectNode rs = o.putObject("resSourcePresent");
		rs.put("alreadyPresentTimes", c.get(convert ? "convertTimes" : "presentTimes").asInt());
		rs.put("busiLimitPresentTimes", data.get(convert ? "convertLimit" : "presentLimit").asInt());
		ArrayNode list = rs.putArray("resList");
		Iterator<String> types = data.get("resTypes").getFieldNames();
		while (types.hasNext()) {
			String t = types.next();
			ObjectNode res = list.addObject();
			res.put("resType", t);
			res.put("resAllowAmount", allow(c, t));
		}
		if (convert) {
			rs.put("convertRuleList", data.get("convertRules"));
		}
		return o;
	}

	private static ObjectNode convert(Req r) throws IOException {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		if (c.get("convertTimes").asInt() >= data.get("convertLimit").asInt()) {
			return refuse("本月转换次数已用完");
		}
		JsonNode list = MAPPER.readTree(r.e("resPresentList"));
		Map<JsonNode, int[]> moves = new LinkedHashMap<JsonNode, int[]>();
		for (JsonNode item : list) {
			JsonNode rule = null;
			for (JsonNode cr : data.get("convertRules")) {
				if (cr.get("outResType").asText().equals(item.path("outResType").asText())
						&& cr.get("inResType").asText().equals(item.path("inResType").asText())) {
					rule = cr;
				}
			}
			int out = parseInt(item.path("outUnitAmount").asText(), 0);
			if (rule == null) {
				return refuse("没有对应的转换规则");
			}
			int unit = rule.get("outUnitAmount").asInt();
			if (out <= 0 || out % unit != 0) {
				return refuse("转出数量须为" + unit + "的整数倍");
			}
			if (out > allow(c, rule.get("outResType").asText())) {
				return refuse("可转换余量不足");
			}
			moves.put(rule, new int[] {out, out / unit * rule.get("inUnitAmount").asInt()});
		}
		if (moves.isEmpty()) {
			return refuse("请选择转换的资源");
		}
		for (Map.Entry<JsonNode, int[]> m : moves.entrySet()) {
			addAllow(c, m.getKey().get("outResType").asText(), -m.getValue()[0]);
			addAllow(c, m.getKey().get("inResType").asText(), m.getValue()[1]);
		}
		c.put("convertTimes", c.get("convertTimes").asInt() + 1);
		return ok("转换成功");
	}

	private static ObjectNode present(Req r) throws IOException {
		ObjectNode c = findCustomer(r.e("telPhone"));
		ObjectNode to = findCustomer(r.e("oppoTelPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		if (to == null) {
			return refuse("对方号码不是本网用户");
		}
		if (to == c) {
			return refuse("不能转赠给自己");
		}
		if (c.get("presentTimes").asInt() >= data.get("presentLimit").asInt()) {
			return refuse("本月转赠次数已用完");
		}
		Map<String, Integer> amounts = new LinkedHashMap<String, Integer>();
		for (JsonNode item : MAPPER.readTree(r.e("resPresentList"))) {
			String type = item.path("resType").asText();
			int amount = parseInt(item.path("presentAmount").asText(), -1);
			if (!data.get("resTypes").has(type) || amount < 0) {
				return refuse("转赠资源有误");
			}
			Integer before = amounts.get(type);
			amounts.put(type, amount + (before == null ? 0 : before));
		}
		int sum = 0;
		for (Map.Entry<String, Integer> a : amounts.entrySet()) {
			if (a.getValue() > allow(c, a.getKey())) {
				return refuse("转赠数量超过可转赠余量");
			}
			sum += a.getValue();
		}
		if (sum == 0) {
			return refuse("请填写转赠数量");
		}
		for (Map.Entry<String, Integer> a : amounts.entrySet()) {
			addAllow(c, a.getKey(), -a.getValue());
			addAllow(to, a.getKey(), a.getValue());
		}
		c.put("presentTimes", c.get("presentTimes").asInt() + 1);
		return ok("转赠成功");
	}

	// ---- 可选包

	private static ObjectNode listProducts(Req r) {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		ObjectNode o = ok("查询成功");
		ObjectNode d = o.putObject("data");
		Iterator<Map.Entry<String, JsonNode>> groups = data.get("products").getFields();
		while (groups.hasNext()) {
			Map.Entry<String, JsonNode> g = groups.next();
			ObjectNode group = d.putObject(g.getKey());
			group.put("name", g.getValue().get("name").asText());
			ArrayNode list = group.putArray("list");
			for (JsonNode p : g.getValue().get("list")) {
				boolean active = isActive(c, p.get("productId").asText());
				ObjectNode item = list.addObject();
				for (String k : new String[] {"productId", "productName", "productDesc", "activeMode", "activeTime"}) {
					item.put(k, p.get(k).asText());
				}
				item.put("productStatus", active ? "1" : "0");
				item.put("operationType", active ? "2" : "1");
			}
		}
		return o;
	}

	private static boolean isActive(ObjectNode c, String productId) {
		for (JsonNode id : c.get("activeProducts")) {
			if (id.asText().equals(productId)) {
				return true;
			}
		}
		return false;
	}

	private static String groupOf(String productId) {
		Iterator<Map.Entry<String, JsonNode>> groups = data.get("products").getFields();
		while (groups.hasNext()) {
			Map.Entry<String, JsonNode> g = groups.next();
			for (JsonNode p : g.getValue().get("list")) {
				if (p.get("productId").asText().equals(productId)) {
					return g.getKey();
				}
			}
		}
		return null;
	}

	private static JsonNode product(String productId) {
		String g = groupOf(productId);
		for (JsonNode p : data.get("products").get(g).get("list")) {
			if (p.get("productId").asText().equals(productId)) {
				return p;
			}
		}
		return null;
	}

	private static int monthOrders(ObjectNode c, String productId) {
		int n = 0;
		String month = now("yyyyMM");
		for (JsonNode o : c.path("orders")) {
			if (o.get("productId").asText().equals(productId) && o.get("month").asText().equals(month)) {
				n++;
			}
		}
		return n;
	}

	private static ObjectNode productTimes(Req r) {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		int n = monthOrders(c, r.e("productId"));
		ObjectNode o = n < 5 ? ok("查询成功") : refuse("本月订购次数已达上限");
		o.put("size", n);
		return o;
	}

	private static ObjectNode changeProduct(Req r) throws IOException {
		ObjectNode c = findCustomer(r.e("telPhone"));
		if (c == null) {
			return refuse("该手机号码不存在");
		}
		JsonNode sub = MAPPER.readTree(r.e("subsProductJson"));
		String id = sub.path("productId").asText();
		String group = groupOf(id);
		if (group == null) {
			return refuse("产品不存在");
		}
		ArrayNode active = (ArrayNode) c.get("activeProducts");
		if ("2".equals(sub.path("operationType").asText())) {
			if (!isActive(c, id)) {
				return refuse("您未订购该产品");
			}
			removeProduct(active, id);
			return ok("退订成功");
		}
		if ("JYDJB".equals(group)) {
			if (monthOrders(c, id) >= 5) {
				return refuse("本月订购次数已达上限");
			}
			JsonNode p = product(id);
			addAllow(c, p.get("resType").asText(), p.get("amount").asInt());
		} else {
			if (isActive(c, id)) {
				return refuse("您已订购该产品");
			}
			removeProduct(active, sub.path("oldProductId").asText());
			active.add(id);
		}
		if (!c.has("orders")) {
			c.putArray("orders");
		}
		ObjectNode order = ((ArrayNode) c.get("orders")).addObject();
		order.put("productId", id);
		order.put("month", now("yyyyMM"));
		order.put("activeMode", sub.path("activeMode").asText());
		return ok("订购成功");
	}

	private static void removeProduct(ArrayNode active, String id) {
		for (int i = active.size() - 1; i >= 0; i--) {
			if (active.get(i).asText().equals(id)) {
				active.remove(i);
			}
		}
	}

	// ---- 充值与支付(订单永远不会被标记为已付)

	private static ObjectNode recharge(Req r) {
		ObjectNode c = findCustomer(r.e("serial_num"));
		if (c == null) {
			return refuse("该手机号码不是本网用户");
		}
		ObjectNode card = find("cards", "number", r.e("cardnum1"));
		if (card == null || !card.get("password").asText().equals(r.e("cardnum2"))) {
			return refuse("充值卡卡号或密码错误");
		}
		if (card.get("used").asBoolean()) {
			return refuse("该充值卡已被使用");
		}
		BigDecimal amount = new BigDecimal(card.get("amount").asText());
		try {
			if (new BigDecimal(r.e("amount")).compareTo(amount) != 0) {
				return refuse("充值金额与充值卡面额不符");
			}
		} catch (NumberFormatException e) {
			return refuse("充值金额有误");
		}
		card.put("used", true);
		c.put("balance", money(new BigDecimal(c.get("balance").asText()).add(amount)));
		c.put("rechargeSum", money(new BigDecimal(c.get("rechargeSum").asText()).add(amount)));
		return ok("充值成功，已为" + c.get("phone").asText() + "充值" + amount.toPlainString() + "元");
	}

	private static ObjectNode payApply(String path, Req r) throws Exception {
		String phone = r.e("telPhone");
		if (findCustomer(phone) == null) {
			return refuse("该手机号码不是本网用户");
		}
		BigDecimal fee;
		try {
			fee = new BigDecimal(r.e("payFee"));
		} catch (NumberFormatException e) {
			return refuse("充值金额有误");
		}
		if (fee.signum() <= 0) {
			return refuse("充值金额有误");
		}
		String id = now("yyyyMMddHHmmss") + String.format("%06d", RANDOM.nextInt(1000000));
		ObjectNode order = MAPPER.createObjectNode();
		order.put("orderId", id);
		order.put("telPhone", phone);
		order.put("payFee", money(fee));
		order.put("channel", path);
		order.put("paid", false);
		payOrders.add(order);
		ObjectNode o = ok("订单已创建");
		if ("pay/unionPayApply".equals(path)) {
			o.put("appid", "wxcrmstandin0001");
			o.put("partnerid", "1900000109");
			o.put("prepayid", "wx" + id);
			o.put("noncestr", Long.toHexString(RANDOM.nextLong()));
			o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			o.put("package", "Sign=WXPay");
			o.put("sign", Integer.toHexString((id + money(fee)).hashCode()).toUpperCase());
		} else if ("unionpay/payApply".equals(path)) {
			o.put("partnerId", "2088000000000001");
			o.put("sellerId", "pay@crm-standin.example");
			o.put("payAmount", money(fee));
			o.put("applyId", id);
			o.put("productName", "话费充值");
			o.put("productDescription", phone + "话费充值" + money(fee) + "元");
			o.put("privatePay", alipayKey());
			o.put("notifyUrlToCenter", "http://127.0.0.1/MVNO-CRM-HBH/pay/notify");
		} else {
			o.put("payId", id);
			o.put("tn", "2" + id);
		}
		return o;
	}

	/** 支付宝订单签名用的RSA私钥(PKCS8, Base64)，测试用它验签 */
	public static String alipayKey() throws Exception {
		if (alipayPrivateKey == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			alipayPrivateKey = java.util.Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		}
		return alipayPrivateKey;
	}

	// ---- 轮播图

	private static ObjectNode banner(Req r) throws IOException {
		JsonNode b = data.get("banner");
		if (b.get("v").asText().equals(r.p("userV"))) {
			return refuse("轮播图已是最新版本");
		}
		ObjectNode o = ok("查询成功");
		o.put("v", b.get("v").asText());
		o.put("picList", MAPPER.writeValueAsString(b.get("picList")));
		return o;
	}
}
