// A plain stand-in for the game's score server (a game's server is not rebuilt):
// the CPAdmin SOAP 1.1 service the app calls through NetworkHelper, keeping
// everything in memory. Uses only the JDK.
package cpadminsrv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serves POSTs to /CPAdminService/CPAdmin. The request's Body element names
 * the operation, its child elements are the parameters. Every answer is
 * &lt;ns2:OPResponse xmlns:ns2="http://cpadminsrv/"&gt;&lt;return&gt;VALUE&lt;/return&gt;&lt;/ns2:OPResponse&gt;;
 * an unknown operation or a bad request gets a SOAP Fault with HTTP 500.
 */
public class CPAdminServer {
	public static final String PATH = "/CPAdminService/CPAdmin";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NAMESPACE = "http://cpadminsrv/";
	private static final String NL = "\r\n";

	private static class User {
		int id;
		String name;
		String password;
		String email;
	}

	private static class Score {
		int userId;
		int level;
		int mode;
		long time;
		int steps;
		String init;
	}

	private HttpServer server;
	private List<User> users = new ArrayList<User>(); // user id = index + 1
	private List<Score> scores = new ArrayList<Score>(); // best of each user, level and mode
	private List<String[]> badInits = new ArrayList<String[]>();

	public static CPAdminServer start(int port) throws IOException {
		final CPAdminServer srv = new CPAdminServer();
		srv.server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		srv.server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				srv.handle(exchange);
			}
		});
		srv.server.start();
		return srv;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + PATH + "?wsdl";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		CPAdminServer srv = start(port);
		System.out.println(srv.getUrl());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String op = null;
			Map<String, String> params = new HashMap<String, String>();
			try {
				Element request = parseRequest(body, params);
				op = request.getLocalName();
			} catch (Exception e) {
				send(exchange, 500, fault("S:Client", "Bad SOAP request: " + e.getMessage()));
				return;
			}
			String value = call(op, params);
			if (value == null) {
				send(exchange, 500, fault("S:Client", "Cannot find dispatch method for " + op));
			} else {
				send(exchange, 200, envelope("<ns2:" + op + "Response xmlns:ns2=\"" + NAMESPACE
						+ "\"><return>" + escape(value) + "</return></ns2:" + op + "Response>"));
			}
		} finally {
			exchange.close();
		}
	}

	/**
	 * Returns the operation element and fills params from its children.
	 */
	private static Element parseRequest(byte[] body, Map<String, String> params) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setErrorHandler(new DefaultHandler()); // no messages on stderr
		Document doc = db.parse(new ByteArrayInputStream(body));
		Element bodyElement = firstChild(doc.getDocumentElement(), "Body");
		Element request = bodyElement == null ? null : firstChild(bodyElement, null);
		if (request == null) {
			throw new IOException("no operation in the SOAP Body");
		}
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				params.put(n.getLocalName(), n.getTextContent());
			}
		}
		return request;
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE
					&& (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static void send(HttpExchange exchange, int status, String xml) throws IOException {
		byte[] out = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + ENV
				+ "\"><S:Body>" + body + "</S:Body></S:Envelope>";
	}

	private static String fault(String code, String message) {
		return envelope("<S:Fault><faultcode>" + code + "</faultcode><faultstring>"
				+ escape(message) + "</faultstring></S:Fault>");
	}

	private static String escape(String s) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\r': buf.append("&#13;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Runs one operation; null when the operation is unknown.
	 */
	private synchronized String call(String op, Map<String, String> p) {
		if ("createUser".equals(op)) {
			return createUser(p.get("name"), p.get("password"), p.get("email"));
		} else if ("changePassword".equals(op)) {
			User user = user(p.get("userId"), p.get("oldPassword"));
			if (user == null) {
				return "false";
			}
			user.password = p.get("newPassword");
			return "true";
		} else if ("lostPassword".equals(op)) {
			return lostPassword(p.get("id"), p.get("init"));
		} else if ("uploadScore".equals(op)) {
			return uploadScore(p);
		} else if ("uploadBadInit".equals(op)) {
			if (user(p.get("sUserId"), p.get("password")) == null) {
				return "-2";
			}
			badInits.add(new String[] { p.get("sUserId"), p.get("initValues"), p.get("sMode"),
					p.get("sCategory"), p.get("sStep") });
			return "OK";
		} else if ("downloadAllSore".equals(op)) {
			return downloadAllScore(p.get("userId"), p.get("password"));
		} else if ("scoreList".equals(op)) {
			return scoreList(p);
		}
		return null;
	}

	private String createUser(String name, String password, String email) {
		if (name == null) {
			name = "";
		}
		for (User u : users) {
			if (u.name.equals(name)) {
				return "-1";
			}
		}
		User user = new User();
		user.id = users.size() + 1;
		user.name = name;
		user.password = password;
		user.email = email;
		users.add(user);
		return String.valueOf(user.id);
	}

	/**
	 * The user with this id and password, or null.
	 */
	private User user(String sUserId, String password) {
		try {
			User user = users.get(Integer.parseInt(sUserId.trim()) - 1);
			return user.password != null && user.password.equals(password) ? user : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String lostPassword(String id, String init) {
		try {
			long userId = Long.parseLong(id.trim()) - 529;
			long ch = 0;
			for (int i = 0; i < id.length(); i++) {
				ch += id.charAt(i) * (i % 3 + 1);
			}
			if (userId >= 1 && userId <= users.size() && String.valueOf(ch).equals(init.trim())) {
				return "Ok";
			}
		} catch (RuntimeException e) {
		}
		return "-2";
	}

	private String uploadScore(Map<String, String> p) {
		User user = user(p.get("sUserId"), p.get("password"));
		if (user == null) {
			return "-2";
		}
		Score score = new Score();
		long ch;
		try {
			score.userId = user.id;
			score.init = p.get("initValues");
			score.time = Long.parseLong(p.get("sTimeMilSec").trim());
			score.steps = Integer.parseInt(p.get("sStep").trim());
			score.mode = Integer.parseInt(p.get("sMode").trim());
			score.level = Integer.parseInt(p.get("sCategory").trim());
			ch = Long.parseLong(p.get("sCh").trim());
		} catch (RuntimeException e) {
			return "-1";
		}
		// the sum of Ch.ch in the app
		long total = user.id % 52 + score.level * 3 + score.mode * 7 + score.time * 9 % 650505
				+ score.steps;
		for (int i = 0; score.init != null && i < score.init.length(); i++) {
			total += i % 2 == 0 ? score.init.charAt(i) : -score.init.charAt(i);
		}
		if (total != ch) {
			return "-1";
		}
		Score old = find(user.id, score.level, score.mode);
		if (old == null || order(score.mode).compare(score, old) < 0) {
			scores.remove(old);
			scores.add(score);
		}
		List<Score> ranking = ranking(score.level, score.mode);
		int position = ranking.indexOf(find(user.id, score.level, score.mode)) + 1;
		return position + ";;;" + ranking.size();
	}

	private String downloadAllScore(String userId, String password) {
		User user = user(userId, password);
		if (user == null) {
			return "-2";
		}
		// level and mode of each group in one long, sorted by level then mode
		TreeSet<Long> groups = new TreeSet<Long>();
		for (Score s : scores) {
			groups.add((long) s.level << 32 | (s.mode & 0xffffffffL));
		}
		StringBuilder buf = new StringBuilder("Ok");
		for (long group : groups) {
			List<Score> ranking = ranking((int) (group >> 32), (int) group);
			for (int i = 0; i < ranking.size(); i++) {
				if (i < 3 || ranking.get(i).userId == user.id) {
					buf.append(NL).append(line(ranking.get(i), i + 1, user.id));
				}
			}
		}
		return buf.toString();
	}

	private String scoreList(Map<String, String> p) {
		User user = user(p.get("userId"), p.get("password"));
		if (user == null) {
			return "-2";
		}
		int level, mode, before, after;
		try {
			level = Integer.parseInt(p.get("category").trim());
			mode = Integer.parseInt(p.get("mode").trim());
			before = Integer.parseInt(p.get("countBefore").trim());
			after = Integer.parseInt(p.get("countAfter").trim());
		} catch (RuntimeException e) {
			return "-1";
		}
		StringBuilder buf = new StringBuilder("Ok");
		List<Score> ranking = ranking(level, mode);
		int own = ranking.indexOf(find(user.id, level, mode));
		if (own >= 0) {
			for (int i = Math.max(0, own - before); i <= own + after && i < ranking.size(); i++) {
				buf.append(NL).append(line(ranking.get(i), i + 1, user.id));
			}
		}
		return buf.toString();
	}

	/**
	 * level;mode;primary;secondary;position with * before the last three on
	 * the user's own row. Primary is the time in mode 0, the steps otherwise.
	 */
	private static String line(Score s, int position, int userId) {
		String star = s.userId == userId ? "*" : "";
		String time = star + s.time;
		String steps = star + s.steps;
		return s.level + ";" + s.mode + ";" + (s.mode == 0 ? time + ";" + steps : steps + ";" + time)
				+ ";" + star + position;
	}

	private Score find(int userId, int level, int mode) {
		for (Score s : scores) {
			if (s.userId == userId && s.level == level && s.mode == mode) {
				return s;
			}
		}
		return null;
	}

	/**
	 * The bests of one level and mode, best first; ties keep the older first.
	 */
	private List<Score> ranking(int level, int mode) {
		List<Score> ranking = new ArrayList<Score>();
		for (Score s : scores) {
			if (s.level == level && s.mode == mode) {
				ranking.add(s);
			}
		}
		Collections.sort(ranking, order(mode));
		return ranking;
	}

	/**
	 * Mode 0 ranks by time then steps, the other modes by steps then time.
	 */
	private static Comparator<Score> order(final int mode) {
		return new Comparator<Score>() {
			@Override
			public int compare(Score a, Score b) {
				int byTime = Long.compare(a.time, b.time);
				int bySteps = Integer.compare(a.steps, b.steps);
				if (mode == 0) {
					return byTime != 0 ? byTime : bySteps;
				}
				return bySteps != 0 ? bySteps : byTime;
			}
		};
	}
}
