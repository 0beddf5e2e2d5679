/*
 * A small working replacement for the StreetCred web server (android.php, fetchhistory.php,
 * streetcred_transaction.php), which can't be had here: an HTTP server on 127.0.0.1 with users
 * and transactions in memory, answering in the plain text that Login parses.
 */
package com.herokuapp.quavovio.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StreetCredServer {
	static final long DAY = 24 * 60 * 60 * 1000L;

	static class User {
		String firstName;
		int creds, shoutouts;
	}

	static class Transaction {
		String userid, fromUserid;
		long time;
	}

	final Map<String, User> users = new HashMap<String, User>();
	final List<Transaction> transactions = new ArrayList<Transaction>();
	final HttpServer http;

	public StreetCredServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	// the address Login's URLs start with
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String answer;
		synchronized (this) {
			answer = answer(exchange.getRequestURI().getPath(), params);
		}
		byte[] body = answer.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=iso-8859-1");
		exchange.sendResponseHeaders(answer.equals("Not found") ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String answer(String path, Map<String, String> params) {
		String userid = params.get("userid");
		if (path.equals("/android.php")) {
			if (userid == null || userid.isEmpty() || !params.containsKey("firstname"))
				return "Invalid request";
			User user = users.get(userid);
			if (user == null)
				users.put(userid, user = new User());
			user.firstName = params.get("firstname");
			return user.creds + " " + user.shoutouts;
		} else if (path.equals("/fetchhistory.php")) {
			StringBuilder history = new StringBuilder();
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = transactions.size() - 1; i >= 0; i--) {
				Transaction t = transactions.get(i);
				if (t.userid.equals(userid) || t.fromUserid.equals(userid)) {
					boolean received = t.userid.equals(userid);
					String other = received ? t.fromUserid : t.userid;
					history.append(received ? "Received" : "Given").append(" 1 ").append(users.get(other).firstName)
							.append(' ').append(other).append(' ').append(day.format(new Date(t.time))).append("<br />\n");
				}
			}
			return history.toString();
		} else if (path.equals("/streetcred_transaction.php")) {
			String fromUserid = params.get("from_userid");
			if (userid == null || fromUserid == null || userid.isEmpty() || fromUserid.isEmpty())
				return "Invalid request";
			if (userid.equals(fromUserid))
				return "SameID refused";
			User user = users.get(userid), from = users.get(fromUserid);
			if (user == null || from == null)
				return "Account unknown";
			long now = System.currentTimeMillis();
			for (Transaction t : transactions)
				if (now - t.time < DAY && (t.userid.equals(userid) && t.fromUserid.equals(fromUserid)
						|| t.userid.equals(fromUserid) && t.fromUserid.equals(userid)))
					return "RecentTransaction refused";
			Transaction t = new Transaction();
			t.userid = userid;
			t.fromUserid = fromUserid;
			t.time = now;
			transactions.add(t);
			user.creds++;
			from.shoutouts++;
			return user.creds + " " + user.shoutouts;
		}
		return "Not found";
	}
}
