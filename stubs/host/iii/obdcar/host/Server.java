/*
 * Stand-in for the app's own server, which cannot be had, and for the weather service the app asks
 * (not part of the app). One small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 at
 * the ports the app names, 80, 8080, 9080 and 38080, answers every path the app calls from what it
 * has been sent: accounts, trips and their logs, car states and repair requests. Mail it would
 * send goes to an outbox it keeps and prints. Trouble codes, repair problems, weather places,
 * traffic events and car parks come from the plain files in stubs/host/data/ (read from the
 * project root). State lives in memory, and in a data folder when main is given one.
 * Two paths serve the registration and the version check: /Car_diago_Web2/createUserData (a new idsn for
 * RegistrationActivity) and /Car_diago_Web2/checkVersion (the text CheckVersionAsyncTask reads).
 */
package iii.obdcar.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public class Server implements HttpHandler {
	static final int[] PORTS = { 80, 8080, 9080, 38080 };
	/** The server's data files, by path from the project root. */
	static final String DATA = "stubs/host/data/";
	/** Petrol price in NT$ a litre, for the money a trip saved. */
	static final double FUEL_PRICE = 30;
	/** A speed change of at least this many km/h a second counts as a hard start or stop. */
	static final double HARSH = 10;
	static final Charset ISO = StandardCharsets.ISO_8859_1, UTF8 = StandardCharsets.UTF_8;

	static final Object LOCK = new Object();
	static boolean started;
	static File folder;
	// What the server keeps. Only java.* types, so that it can be saved as a whole.
	static LinkedHashMap<String, Map<String, String>> users = new LinkedHashMap<>();
	static ArrayList<Map<String, String>> trips = new ArrayList<>();
	static ArrayList<Map<String, String>> troubles = new ArrayList<>();
	static ArrayList<Map<String, String>> issues = new ArrayList<>();
	static HashMap<String, byte[]> files = new HashMap<>();
	static ArrayList<String> outbox = new ArrayList<>();
	static int serial;
	// the code last mailed to each e-mail address, which SetAuth must be sent (not saved)
	static HashMap<String, String> codes = new HashMap<>();

	/** Runs the server alone; the optional argument is the folder that keeps its state. */
	public static void main(String[] args) {
		start(args.length > 0 ? new File(args[0]) : null);
		System.out.println("Server: 127.0.0.1 ports " + Arrays.toString(PORTS) + (folder == null ? "" : ", state in " + folder));
	}

	/**
	 * Starts the server once per JVM. Robolectric loads this class again in each sandbox, so the
	 * calls go to the copy the system class loader holds, and every sandbox shares its server.
	 */
	public static void ensureStarted() {
		if (home() != Server.class) {
			call("ensureStarted");
			return;
		}
		start(null);
	}

	/** The mails sent so far, oldest first, each as "To: ...\nSubject: ...\n\nbody". */
	@SuppressWarnings("unchecked")
	public static List<String> outbox() {
		if (home() != Server.class)
			return (List<String>) call("outbox");
		synchronized (LOCK) {
			return new ArrayList<>(outbox);
		}
	}

	/** A copy of the account the server keeps for idsn, or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> user(String idsn) {
		if (home() != Server.class)
			return (Map<String, String>) call("user", idsn);
		synchronized (LOCK) {
			return users.containsKey(idsn) ? new LinkedHashMap<>(users.get(idsn)) : null;
		}
	}

	/** Copies of the trips uploaded for idsn (the fields sent, serialId and states), newest first. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> trips(String idsn) {
		if (home() != Server.class)
			return (List<Map<String, String>>) call("trips", idsn);
		synchronized (LOCK) {
			List<Map<String, String>> list = new ArrayList<>();
			for (Map<String, String> t : tripsOn(idsn, ""))
				list.add(new LinkedHashMap<>(t));
			return list;
		}
	}

	/** The car states received (idsn, latitude, longitude, pcode, time), oldest first. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> troubleMessages() {
		if (home() != Server.class)
			return (List<Map<String, String>>) call("troubleMessages");
		synchronized (LOCK) {
			return new ArrayList<>(troubles);
		}
	}

	/** Runs task while the server holds back its answers, as a slow network would. */
	public static void holding(Runnable task) {
		if (home() != Server.class) {
			call("holding", task);
			return;
		}
		synchronized (LOCK) {
			task.run();
		}
	}

	/** Forgets everything the server was sent. */
	public static void clear() {
		if (home() != Server.class) {
			call("clear");
			return;
		}
		synchronized (LOCK) {
			users.clear();
			trips.clear();
			troubles.clear();
			issues.clear();
			files.clear();
			outbox.clear();
			codes.clear();
			serial = 0;
		}
	}

	static Class<?> home() {
		try {
			return Class.forName(Server.class.getName(), false, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return Server.class;
		}
	}

	static Object call(String name, Object... args) {
		try {
			for (Method m : home().getMethods())
				if (m.getName().equals(name))
					return m.invoke(null, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException(name);
	}

	static void start(File dataFolder) {
		synchronized (LOCK) {
			if (started)
				return;
			started = true;
			folder = dataFolder;
			load();
			for (int port : PORTS) {
				try {
					HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
					s.createContext("/", new Server());
					s.start();
				} catch (IOException e) {
					System.err.println("Server: port " + port + ": " + e);
				}
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		Map<String, String> p = form(ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at >= 0)
			multipart(new String(buf.toByteArray(), ISO), "--" + type.substring(at + 9), p);
		else
			p.putAll(form(new String(buf.toByteArray(), UTF8)));
		String host = ex.getRequestHeaders().getFirst("Host");
		Object[] reply;
		try {
			synchronized (LOCK) {
				reply = answer(ex.getRequestURI().getPath(), p, host == null ? "127.0.0.1:8080" : host);
				save();
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Object[] { 500, "text/plain", e.toString().getBytes(UTF8) };
		}
		if (reply == null)
			reply = new Object[] { 404, "text/plain", "not found".getBytes(ISO) };
		byte[] data = (byte[]) reply[2];
		ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
		ex.sendResponseHeaders((Integer) reply[0], data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** The reply to one request: {status, content type, bytes}, or null for an unknown path. */
	static Object[] answer(String path, Map<String, String> p, String host) throws IOException {
		String idsn = get(p, "idsn");
		Map<String, String> user = account(idsn);
		switch (path) {
		case "/Car_diago_Web2/createUserData":
			long n = System.currentTimeMillis();
			while (users.containsKey("" + n))
				n++;
			user = account("" + n);
			profile(user, p);
			return text(json(obj("RC", "1", "idsn", "" + n)));
		case "/Car_diago_Web2/checkVersion":
			return text(new String(Files.readAllBytes(Paths.get(DATA + "version.txt")), UTF8).trim());
		case "/Car_diago_Web2/checkAuth":
			if (user == null)
				return rc("0");
			if (p.containsKey("facebookToken"))
				user.put("token", p.get("facebookToken"));
			boolean verified = get(user, "email").length() > 0 && get(user, "email").equals(user.get("authEmail"));
			return text(json(obj("RC", "1", "emailAuth", verified ? "1" : "0", "email", get(user, "email"),
					"token", get(user, "token"))));
		case "/Car_diago_Web2/AuthEmail":
			return authEmail(idsn, get(p, "email"), get(p, "auth"));
		case "/Car_diago_Web2/SetAuth":
			if (user == null || get(p, "email").isEmpty() || !get(p, "auth").equals(codes.get(p.get("email"))))
				return rc("0");
			user.put("authEmail", p.get("email"));
			user.put("email", p.get("email"));
			return rc("1");
		case "/Car_diago_Web2/lookUserData":
			if (user == null)
				return text("0");
			return text(json(obj("id", idsn, "name", get(user, "name"), "telephone", get(user, "tel"),
					"cellphone", get(user, "phone"), "address", get(user, "address"), "email", get(user, "email"),
					"brand", get(user, "brand"), "model", get(user, "model"), "carnumber", get(user, "carnumber"),
					"mileage", get(user, "mileage"))));
		case "/Car_diago_Web2/updateUserData":
			if (user == null)
				return rc("0");
			profile(user, p);
			return rc("1");
		case "/Car_diago_Web2/QueryCarRank":
			return rank(user, p);
		case "/Car_diago_Web2/SynchronousDistance":
			return user == null ? rc("0") : synchronousDistance(user, p);
		case "/Car_diago_Web2/CreateCarLog":
			return user == null ? rc("0") : createCarLog(p);
		case "/Car_diago_Web2/UpdateLog":
			String name = get(p, "fileName").isEmpty() ? get(p, "uploaded_file.filename") : p.get("fileName");
			if (name.isEmpty() || !p.containsKey("uploaded_file"))
				return rc("0");
			files.put("log/" + name, p.get("uploaded_file").getBytes(ISO));
			return rc("1");
		case "/Car_diago_Web2/CreateTrubleMessage":
			troubles.add(obj("idsn", idsn, "latitude", get(p, "latitude"), "longitude", get(p, "longitude"),
					"pcode", get(p, "pcode"), "time", now()));
			return rc("1");
		case "/Car_diago_Web2/lookCarReport":
		case "/Car_diago_Web2/lookCarReport2":
			TreeSet<String> days = new TreeSet<>();
			List<Object> data = new ArrayList<>();
			for (Map<String, String> t : tripsOn(idsn, "")) {
				days.add(t.get("logTime").substring(0, 10));
				if (t.get("logTime").startsWith(get(p, "date")))
					data.add(report(t));
			}
			return text(json(obj("RC", "1", "date", new ArrayList<>(days), "data", data)));
		case "/Car_diago_Web2/SetTripState":
			return setTripState(trip(get(p, "key")), p);
		case "/Car_diago_Web2/UpdatePicture":
			Map<String, String> trip = trip(get(p, "key"));
			if (trip == null || !p.containsKey("uploaded_file"))
				return rc("0");
			String photo = trip.get("serialId") + "_" + get(p, "uploaded_file.filename");
			files.put("userPhoto/" + photo, p.get("uploaded_file").getBytes(ISO));
			trip.put("trip_image", photo);
			return rc("1");
		case "/Car_diago_Web2/ResetFuel":
			if (user == null)
				return text("fail");
			// the account's meter starts again from zero now; the phone's last reading is kept
			user.put("resetDistance", get(p, "distance"));
			user.put("resetFuelaverage", get(p, "fuelaverage"));
			user.put("resetTime", now());
			return rc("1");
		case "/Car_diago_Web2/lookCarLog":
			return lookCarLog(trip(get(p, "key")));
		case "/Car_diago_Web2/SendEmailToUser":
			for (Map<String, String> t : tripsOn(idsn, ""))
				if (t.get("serialId").equals(get(p, "serialid"))) {
					if (get(user, "email").isEmpty())
						return rc("2");
					mail(user.get("email"), "Car-Diago 行程報告 " + t.get("logTime"), lines(report(t)));
					return rc("1");
				}
			return rc("0");
		case "/Car_diago_Web/SendEmailToUser":
			if (user == null)
				return text("fail");
			if (get(user, "email").isEmpty())
				return text("error");
			StringBuilder today = new StringBuilder();
			for (Map<String, String> t : tripsOn(idsn, now().substring(0, 10)))
				today.append(lines(report(t))).append("\n");
			if (today.length() == 0)
				return text("none");
			mail(user.get("email"), "Car-Diago 今日車況 " + now().substring(0, 10), today + "car state: "
					+ carState(idsn));
			return text("ok");
		case "/DecisionOBDWeb/obd.jsp":
			return troubleCode(get(p, "code"), "$img http://" + host + "/DecisionOBDWeb/img/");
		case "/Car_Service/IssueServlet":
			issues.add(obj("Email", get(p, "Email"), "ErrorCode", get(p, "ErrorCode"), "OtherProblem",
					get(p, "OtherProblem"), "time", now()));
			return rc("1");
		case "/Car_Service/LookupIssue":
			return lookupIssue(get(p, "Email"));
		case "/TrafficEvent/TrafficEvent":
			return near("traffic_events.tsv", "events", p);
		case "/ParkingSearch/ParkingSearch":
			return near("car_parks.tsv", "parks", p);
		case "/free/v2/weather.ashx":
			return weather(get(p, "q"));
		}
		if (path.startsWith("/files/public/userPhoto/") && files.containsKey("userPhoto/" + path.substring(24)))
			return new Object[] { 200, "application/octet-stream", files.get("userPhoto/" + path.substring(24)) };
		if (path.startsWith("/DecisionOBDWeb/img/"))
			return image(path.substring(20));
		return null;
	}

	// ---- accounts ----

	/** The account of idsn, made on its first call; null for an empty idsn. */
	static Map<String, String> account(String idsn) {
		if (idsn.isEmpty())
			return null;
		if (!users.containsKey(idsn))
			users.put(idsn, obj("idsn", idsn));
		return users.get(idsn);
	}

	/** Keeps every field posted (name, tel, phone, address, email, brand, model, facebookid ...). */
	static void profile(Map<String, String> user, Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet())
			if (!e.getKey().equals("idsn"))
				user.put(e.getKey(), e.getValue());
		if (p.containsKey("mileage"))
			user.put("realDistance", p.get("mileage"));
	}

	static Object[] authEmail(String idsn, String email, String code) {
		if (email.isEmpty())
			return rc("0");
		for (Map<String, String> u : users.values())
			if (email.equals(u.get("authEmail")) && !u.get("idsn").equals(idsn))
				return rc("3");
		mail(email, "Car-Diago 電子郵件驗證碼", "您的驗證碼：" + code + "\n請於10分鐘內在App中輸入。");
		codes.put(email, code);
		for (Map<String, String> u : users.values())
			if (email.equals(u.get("email")))
				return text(json(obj("RC", "2", "address", get(u, "address"), "year", get(u, "year"),
						"name", get(u, "name"), "mobile", get(u, "phone"), "model", get(u, "model"),
						"brand", get(u, "brand"))));
		return rc("1");
	}

	static void mail(String to, String subject, String body) {
		String m = "To: " + to + "\nSubject: " + subject + "\n\n" + body;
		outbox.add(m);
		System.out.println("Server mail:\n" + m + "\n");
	}

	/**
	 * The account's distance totals: the first call takes the phone's, later calls add what the
	 * phone drove since its last call.
	 */
	static Object[] synchronousDistance(Map<String, String> user, Map<String, String> p) {
		String[] total = { "useDistance", "obdDistance", "gpsDistance", "realDistance" };
		String[] added = { "unuploadDistance", "unuploadObdDistance", "unuploadGpsDistance", "unuploadDistance" };
		boolean first = !user.containsKey("useDistance");
		Map<String, String> o = obj("RC", "1");
		for (int i = 0; i < total.length; i++) {
			double v = first ? number(p.get(total[i]), 0) : number(user.get(total[i]), 0) + number(p.get(added[i]), 0);
			user.put(total[i], String.valueOf(v));
			o.put(total[i], String.valueOf(v));
		}
		o.put("point", user.containsKey("point") ? user.get("point") : "0");
		return text(json(o));
	}

	static String carState(String idsn) {
		String state = "";
		for (Map<String, String> t : troubles)
			if (t.get("idsn").equals(idsn))
				state = t.get("pcode");
		return state;
	}

	// ---- trips ----

	/** Keeps a trip by idsn + logTime; the running trip is sent again with longer logs and replaces. */
	static Object[] createCarLog(Map<String, String> p) {
		String logTime = get(p, "logTime");
		if (!logTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"))
			logTime = now();
		Map<String, String> trip = null;
		for (Map<String, String> t : trips)
			if (t.get("idsn").equals(p.get("idsn")) && t.get("logTime").equals(logTime))
				trip = t;
		if (trip == null) {
			trip = obj("serialId", "" + (++serial), "trip_remark", "", "trip_fbshared", "0", "trip_image", "");
			trips.add(trip);
		}
		trip.putAll(p);
		trip.put("logTime", logTime);
		return rc("1");
	}

	/** The user's trips that started on day ("yyyy-MM-dd", "" for all), newest first. */
	static List<Map<String, String>> tripsOn(String idsn, String day) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> t : trips)
			if (t.get("idsn").equals(idsn) && t.get("logTime").startsWith(day))
				list.add(t);
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("logTime").compareTo(a.get("logTime"));
			}
		});
		return list;
	}

	/** The trip named by key, the app's idsn + serialId. */
	static Map<String, String> trip(String key) {
		for (Map<String, String> t : trips)
			if (key.equals(t.get("idsn") + t.get("serialId")))
				return t;
		return null;
	}

	static Object[] setTripState(Map<String, String> trip, Map<String, String> p) {
		if (trip == null)
			return rc("0");
		switch (get(p, "trip_set_type")) {
		case "WeatherAndRoad":
			trip.put("trip_road_state", get(p, "trip_road_state"));
			trip.put("trip_weather_state", get(p, "trip_weather_state"));
			return rc("1");
		case "Remark":
			trip.put("trip_remark", get(p, "trip_remark"));
			return rc("1");
		case "FBShared":
			trip.put("trip_fbshared", "1");
			return rc("1");
		}
		return rc("0");
	}

	/** A trip's logs the way the app reads them: Big5 JSON, gzipped, sent as ISO-8859-1 text. */
	static Object[] lookCarLog(Map<String, String> t) throws IOException {
		Map<String, String> o = obj("RC", "0");
		if (t != null)
			o = obj("RC", "1", "trip_road_state", get(t, "trip_road_state"), "trip_weather_state",
					get(t, "trip_weather_state"), "trip_remark", get(t, "trip_remark"), "trip_fbshared",
					get(t, "trip_fbshared"), "trip_image", get(t, "trip_image"), "speedlog", get(t, "speedLog"),
					"rpmlog", get(t, "rpmLog"), "maflog", get(t, "mafLog"), "tmplog", get(t, "tmpLog"),
					"gpslog", get(t, "gpsLog"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(json(o).getBytes("Big5"));
		gz.close();
		return new Object[] { 200, "text/plain; charset=ISO-8859-1", out.toByteArray() };
	}

	/**
	 * Log records {seconds, value}: value digits then 5 digits of the time of day. A time far below
	 * the one before is on the next day.
	 */
	static List<double[]> records(String log, int width) {
		List<double[]> list = new ArrayList<>();
		double day = 0, last = 0;
		for (int i = 0; log != null && i + width + 5 <= log.length(); i += width + 5) {
			try {
				double v = Integer.parseInt(log.substring(i, i + width));
				double t = Integer.parseInt(log.substring(i + width, i + width + 5));
				if (!list.isEmpty() && t + day < last - 43200)
					day += 86400;
				last = t + day;
				list.add(new double[] { last, v });
			} catch (NumberFormatException e) {
				// a broken record is left out
			}
		}
		return list;
	}

	/** Trapezoid integral of the values over seconds. */
	static double integral(List<double[]> r) {
		double sum = 0;
		for (int i = 1; i < r.size(); i++)
			sum += (r.get(i - 1)[1] + r.get(i)[1]) * (r.get(i)[0] - r.get(i - 1)[0]) / 2;
		return sum;
	}

	static double span(List<double[]> r) {
		return r.size() < 2 ? 0 : r.get(r.size() - 1)[0] - r.get(0)[0];
	}

	/** Time-weighted average of the values. */
	static double average(List<double[]> r) {
		return span(r) > 0 ? integral(r) / span(r) : r.isEmpty() ? 0 : r.get(0)[1];
	}

	/** Trip km: the trip's own distance figure, else the speed log integrated. */
	static double distance(Map<String, String> t) {
		return number(t.get("distance"), integral(records(t.get("speedLog"), 3)) / 3600);
	}

	/** km/l from the speed and air-flow logs (air/fuel 14.7, petrol 740 g/l); else the figure sent. */
	static double fuel(Map<String, String> t) {
		double air = integral(records(t.get("mafLog"), 3));
		if (air <= 0)
			return number(t.get("fuelaverage"), 0);
		return integral(records(t.get("speedLog"), 3)) / (air * 3600 / 10878);
	}

	/** The trip's row and report figures, computed from its logs. */
	static Map<String, Object> report(Map<String, String> t) {
		List<double[]> speed = records(t.get("speedLog"), 3), rpm = records(t.get("rpmLog"), 5);
		double km = distance(t), fuel = fuel(t), span = span(speed);
		// the user's earlier trip and all trips, to compare the fuel economy with
		double before = 0, allKm = 0, litres = 0;
		String beforeTime = "";
		for (Map<String, String> o : tripsOn(t.get("idsn"), "")) {
			double f = fuel(o);
			if (f <= 0)
				continue;
			allKm += distance(o);
			litres += distance(o) / f;
			if (o.get("logTime").compareTo(t.get("logTime")) < 0 && o.get("logTime").compareTo(beforeTime) > 0) {
				beforeTime = o.get("logTime");
				before = f;
			}
		}
		double all = litres > 0 ? allKm / litres : 0;
		double saved = fuel > 0 && all > 0 ? km / all - km / fuel : 0;
		int starts = 0, stops = 0;
		double idle = 0, maxSpeed = 0, maxRpm = 0;
		for (int i = 0; i < speed.size(); i++) {
			double[] r = speed.get(i);
			maxSpeed = Math.max(maxSpeed, r[1]);
			double dt = i == 0 ? 0 : r[0] - speed.get(i - 1)[0];
			if (dt <= 0)
				continue;
			double dv = r[1] - speed.get(i - 1)[1];
			starts += dv / dt >= HARSH ? 1 : 0;
			stops += dv / dt <= -HARSH ? 1 : 0;
			idle += r[1] == 0 && dv == 0 ? dt : 0;
		}
		for (double[] r : rpm)
			maxRpm = Math.max(maxRpm, r[1]);
		long s = Math.round(span);
		return obj("serialId", t.get("serialId"), "date", t.get("logTime"), "distance", f2(km), "avgFuel", f2(fuel),
				"avgSpeed", f2(average(speed)) + " km/h", "totalTime",
				String.format(Locale.ROOT, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60),
				"deAvgFuel", String.format(Locale.ROOT, "%+.2f km/l", before > 0 && fuel > 0 ? fuel - before : 0),
				"deBeforeFuel", String.format(Locale.ROOT, "%+.2f km/l", all > 0 && fuel > 0 ? fuel - all : 0),
				"saveFuel", f2(saved), "saveMoney", Math.round(saved * FUEL_PRICE) + "元",
				"accScore", Math.max(0, 100 - 10 * starts), "decScore", Math.max(0, 100 - 10 * stops),
				"stopScore", span > 0 ? Math.round(100 - 100 * idle / span) : 100,
				"maxSpeed", Math.round(maxSpeed) + " km/h", "avgRpm", Math.round(average(rpm)) + " rpm",
				"maxRpm", Math.round(maxRpm) + " rpm", "totalFuel", f2(fuel > 0 ? km / fuel : 0));
	}

	static String lines(Map<String, Object> report) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, Object> e : report.entrySet())
			b.append(e.getKey()).append(": ").append(e.getValue()).append("\n");
		return b.toString();
	}

	// ---- ranking ----

	/**
	 * Users ranked by their trips of the period: best (lowest) 0-60 and 60-0 times, total km, km/l.
	 * With userfriends, among those Facebook ids and the user.
	 */
	static Object[] rank(Map<String, String> me, Map<String, String> p) {
		String type = get(p, "type"), kind = get(p, "kind");
		boolean friends = p.containsKey("userfriends");
		List<String> ids = Arrays.asList(get(p, "userfriends").split(","));
		String day = kind.equals("today") ? now().substring(0, 10)
				: kind.equals("specific") && get(p, "date").length() >= 10 ? p.get("date").substring(0, 10) : "";
		final boolean low = !type.equals("distance") && !type.equals("averagefuel");
		List<Object[]> rows = new ArrayList<>();
		for (Map<String, String> u : users.values()) {
			if (friends && u != me && !ids.contains(u.get("facebookid")))
				continue;
			double best = 0, km = 0, fuelKm = 0, litres = 0;
			for (Map<String, String> t : tripsOn(u.get("idsn"), day)) {
				double v = number(t.get(type.equals("speedup") ? "speedup" : "slowdown"), 0), f = fuel(t);
				if (v > 0 && (best == 0 || v < best))
					best = v;
				km += distance(t);
				fuelKm += f > 0 ? distance(t) : 0;
				litres += f > 0 ? distance(t) / f : 0;
			}
			double value = low ? best : type.equals("distance") ? km : litres > 0 ? fuelKm / litres : 0;
			if (value > 0)
				rows.add(new Object[] { u, value });
		}
		Collections.sort(rows, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return low ? Double.compare((Double) a[1], (Double) b[1]) : Double.compare((Double) b[1], (Double) a[1]);
			}
		});
		int mine = 0;
		List<Object> list = new ArrayList<>();
		for (int i = 0, rank = 0; i < rows.size(); i++) {
			Map<?, ?> u = (Map<?, ?>) rows.get(i)[0];
			rank = i > 0 && rows.get(i)[1].equals(rows.get(i - 1)[1]) ? rank : i + 1;
			mine = u == me ? i : mine;
			String value = f2((Double) rows.get(i)[1]);
			list.add(friends ? obj("facebookid", get(u, "facebookid"), "name", get(u, "name"), "me", "" + (u == me),
					"value", value, "rank", "" + rank) : obj("rank", rank, "value", value, "brand", get(u, "brand"),
					"model", get(u, "model"), "name", get(u, "name"), "me", u == me));
		}
		if (friends)
			return text(json(obj("RC", "1", "FRIENDS", list)));
		if (list.isEmpty())
			return text(json(obj("RC", "0", "DATA", "")));
		// top10: the first ten; today and total: the ten around the user
		int from = kind.equals("top10") ? 0 : Math.max(0, Math.min(mine - 4, list.size() - 10));
		return text(json(obj("RC", "1", "DATA", list.subList(from, Math.min(list.size(), from + 10)))));
	}

	// ---- trouble codes, repair requests, traffic, parking, weather ----

	static Object[] troubleCode(String code, String img) throws IOException {
		for (String[] r : table("obd_codes.tsv"))
			if (r[0].equalsIgnoreCase(code.trim()))
				return text("[" + json(obj("code", r[0], "chinese_def", r[1], "chinese_background", r[2],
						"chinese_solution", r[3].replace("\\n", "\n").replace("$img ", img), "simple_chinese_def", r[4],
						"simple_chinese_background", r[5], "simple_chinese_solution",
						r[6].replace("\\n", "\n").replace("$img ", img))) + "]");
		return text("0");
	}

	/** Solid-shape pictures for the "$img" lines of the solutions. */
	static Object[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 80);
		if (name.equals("check.png")) {
			g.setColor(new Color(0x1565C0));
			g.fillOval(30, 10, 60, 60);
		} else if (name.equals("replace.png")) {
			g.setColor(new Color(0xE65100));
			g.fillRect(30, 10, 60, 60);
		} else
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Object[] { 200, "application/octet-stream", out.toByteArray() };
	}

	/** The last request sent for the e-mail, its codes given as problem labels in the list's order. */
	static Object[] lookupIssue(String email) throws IOException {
		Map<String, String> last = null;
		for (Map<String, String> i : issues)
			if (i.get("Email").equals(email))
				last = i;
		if (last == null)
			return text("{}");
		List<String> codes = Arrays.asList(last.get("ErrorCode").split(","));
		List<String> labels = new ArrayList<>();
		for (String[] r : table("repair_problems.tsv"))
			if (codes.contains(r[0]))
				labels.add(r[1]);
		return text(json(obj("0", obj("Email", email, "ErrorCode", String.join(",", labels), "OtherProblem",
				last.get("OtherProblem")))));
	}

	/** Rows of a table with lat and lon columns within range metres of lat/lon, nearest first. */
	static Object[] near(String file, String name, Map<String, String> p) throws IOException {
		double lat = number(p.get("lat"), Double.NaN), lon = number(p.get("lon"), Double.NaN);
		List<String[]> rows = table(file);
		List<Map<String, Object>> found = new ArrayList<>();
		for (String[] r : rows.subList(1, rows.size())) {
			Map<String, Object> o = new LinkedHashMap<>();
			for (int i = 0; i < r.length; i++)
				o.put(rows.get(0)[i], r[i].matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(r[i]) : r[i]);
			double d = metres(lat, lon, number(get(o, "lat"), 0), number(get(o, "lon"), 0));
			if (d <= number(p.get("range"), 1000)) {
				o.put("distance", Math.round(d));
				found.add(o);
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return ((Long) a.get("distance")).compareTo((Long) b.get("distance"));
			}
		});
		return text(json(obj(name, found)));
	}

	/** The current weather of the place nearest to q = "lat,lng". */
	static Object[] weather(String q) throws IOException {
		String[] at = (q + ",").split(",", -1);
		String[] best = null;
		double nearest = Double.MAX_VALUE;
		for (String[] r : table("weather_places.tsv")) {
			double d = metres(number(at[0], Double.NaN), number(at[1], Double.NaN), number(r[1], 0), number(r[2], 0));
			if (d < nearest) {
				nearest = d;
				best = r;
			}
		}
		if (best == null)
			return text(json(obj("data", obj("error", Arrays.asList(obj("msg", "Unable to find any matching weather location"))))));
		return text(json(obj("data", obj("current_condition", Arrays.asList(obj("weatherCode", best[3], "weatherDesc",
				Arrays.asList(obj("value", best[4])))), "nearest_area", Arrays.asList(obj("areaName",
				Arrays.asList(obj("value", best[0]))))))));
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}

	/** A tab-separated data file: its rows, the column names first; "#" lines are notes. */
	static List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(DATA + name)))
			if (!line.trim().isEmpty() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		return rows;
	}

	// ---- plumbing ----

	static Map<String, String> form(String s) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		for (String kv : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	static final Pattern ATTR = Pattern.compile("(?:^|[; ])(name|filename)=\"([^\"]*)\"");

	/**
	 * Multipart parts into p (bytes as ISO-8859-1 text, a file's name under NAME.filename). The app
	 * writes text before the first boundary with no line break, so the boundary is found anywhere.
	 */
	static void multipart(String body, String boundary, Map<String, String> p) {
		for (int i = body.indexOf(boundary); i >= 0;) {
			int head = i + boundary.length(), end = body.indexOf("\r\n" + boundary, head);
			int start = body.indexOf("\r\n\r\n", head);
			if (end < 0 || start < 0 || start > end)
				return;
			String name = null;
			for (Matcher m = ATTR.matcher(body.substring(head, start)); m.find();)
				if (m.group(1).equals("name"))
					name = m.group(2);
				else
					p.put(name + ".filename", m.group(2));
			p.put(name, body.substring(start + 4, end));
			i = end + 2;
		}
	}

	static Object[] text(String s) {
		String type = s.startsWith("{") || s.startsWith("[") ? "application/json" : "text/plain";
		return new Object[] { 200, type + "; charset=UTF-8", s.getBytes(UTF8) };
	}

	static Object[] rc(String code) {
		return text(json(obj("RC", code)));
	}

	@SuppressWarnings("unchecked")
	static <V> Map<String, V> obj(Object... kv) {
		Map<String, V> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], (V) kv[i + 1]);
		return m;
	}

	static String json(Object o) {
		if (o instanceof Number || o instanceof Boolean)
			return o.toString();
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof Collection) {
			for (Object x : (Collection<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(x));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		b.append('"');
		for (char c : String.valueOf(o).toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < ' ')
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.append('"').toString();
	}

	static String get(Map<?, ?> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? "" : v.toString();
	}

	static double number(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	static String f2(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void save() throws IOException {
		if (folder == null)
			return;
		folder.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "server-state.ser")));
		out.writeObject(new Object[] { users, trips, troubles, issues, files, outbox, serial });
		out.close();
	}

	@SuppressWarnings("unchecked")
	static void load() {
		File f = new File(folder, "server-state.ser");
		if (folder == null || !f.exists())
			return;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			Object[] s = (Object[]) in.readObject();
			users = (LinkedHashMap<String, Map<String, String>>) s[0];
			trips = (ArrayList<Map<String, String>>) s[1];
			troubles = (ArrayList<Map<String, String>>) s[2];
			issues = (ArrayList<Map<String, String>>) s[3];
			files = (HashMap<String, byte[]>) s[4];
			outbox = (ArrayList<String>) s[5];
			serial = (Integer) s[6];
		} catch (Exception e) {
			System.err.println("Server: cannot read " + f + ": " + e);
		}
	}
}
