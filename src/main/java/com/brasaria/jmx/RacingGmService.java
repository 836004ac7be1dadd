/*
 * Serves a racing game's player records over JMX, all held in one Properties object whose keys are
 * "<userId>.<field>". Most operations come in pairs: the plain form needs the player's "online"
 * value to be true and the N form needs it false. Mutating calls go through act, which locks the
 * service and reports whether the player was in the required state. Mail bodies live in the mails
 * map under increasing ids, and delivery copies only the title into each mailbox key
 * "<userId>.mail.<id>". main loads the data from the classpath and publishes the service through
 * an RMI-backed JMX connector.
 */
package com.brasaria.jmx;

import com.brasaria.logic.enums.CurrencyEnum;
import com.brasaria.logic.model.mail.MailAttach;
import com.google.common.collect.Maps;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class RacingGmService implements RacingGmServiceMBean {
	
	private final Properties players;
	private final Map<Long, String> mails = new HashMap<>();
	private long mailIds;
	/**
	 * a daemon thread, so deliveries still pending when the JVM exits are dropped; its tasks call
	 * deliver, which takes the same lock as every other mutating call.
	 */
	private final Timer timer = new Timer(true);
	
	public RacingGmService(Properties players) {
		this.players = players;
	}
	
	/**
	 * compares against the text "true" or "false"; a user without an online key matches neither
	 * state, so unknown ids always fail.
	 */
	private boolean is(String userId, boolean online) {
		return String.valueOf(online).equals(players.getProperty(userId + ".online"));
	}
	
	/**
	 * re-checks the state after running, so the result tells whether the player was in the state;
	 * deliver is also synchronized, and the lock is reentrant, so sendMail's action can call it.
	 */
	private synchronized boolean act(String userId, boolean online, Runnable action) {
		if (is(userId, online)) {
			action.run();
		}
		return is(userId, online);
	}
	
	/**
	 * currencyValue must be at least as long as currencyType; an absent key counts as 0, so an
	 * existing Coin of 500 plus 5 stores "505".
	 */
	private void add(String userId, CurrencyEnum[] currencyType, int[] currencyValue) {
		for (int i = 0; i < currencyType.length; i++) {
			String key = userId + "." + currencyType[i];
			players.setProperty(key, String.valueOf(Integer.parseInt(players.getProperty(key, "0")) + currencyValue[i]));
		}
	}
	
	public boolean addCurrency(String userId, CurrencyEnum[] currencyType, int[] currencyValue) {
		return act(userId, true, () -> add(userId, currencyType, currencyValue));
	}
	
	public boolean addCurrencyN(String userId, CurrencyEnum[] currencyType, int[] currencyValue) {
		return act(userId, false, () -> add(userId, currencyType, currencyValue));
	}
	
	public boolean changeLevel(String userId, int level) {
		return act(userId, true, () -> players.setProperty(userId + ".level", String.valueOf(level)));
	}
	
	public boolean changeLevelN(String userId, int level) {
		return act(userId, false, () -> players.setProperty(userId + ".level", String.valueOf(level)));
	}
	
	/**
	 * ids start at 1 and are never reused; param's arrays become lists in a TreeMap, so they print
	 * as {name=[Ann]} in key order instead of as array references.
	 */
	private synchronized long newMail(String title, String content, String senderName, Map<String, String[]> param, MailAttach attach, Date sendTime) {
		// the empty attachment lets the getters below run without a null check.
		if (attach == null) {
			attach = MailAttach.EMPTY_ATTACH;
		}
		long id = ++mailIds;
		mails.put(id, String.format("{title=%s, content=%s, sender=%s, sendTime=%s, param=%s, money=%s, coin=%s, prestige=%s, certificate=%s, props=%s}",
				title, content, senderName, sendTime, param == null ? null : new TreeMap<>(Maps.transformValues(param, Arrays::asList)),
				attach.getMoney(), attach.getCoin(), attach.getPrestige(), attach.getCertificate(), attach.getProps()));
		return id;
	}
	
	private synchronized void deliver(long id, String userIds, String title) {
		// every key must contain a dot, since the user id is taken as the text before the first
		// one.
		for (String key : players.stringPropertyNames()) {
			String userId = key.substring(0, key.indexOf('.'));
			// only ".online" keys are visited, so each user is checked once; "*" means every known
			// user, "online" those whose value is true, anything else a comma list of exact ids; a
			// mail deleted before a timed delivery reaches no one.
			if (mails.containsKey(id) && key.endsWith(".online") && ("*".equals(userIds) || ("online".equals(userIds)
					? Boolean.parseBoolean(players.getProperty(key)) : Arrays.asList(userIds.split(",")).contains(userId)))) {
				players.setProperty(userId + ".mail." + id, title);
			}
		}
	}
	
	public void sendGmMail(String userIds, Map<String, String[]> param, String title, String content, MailAttach attach, Date sendTime) {
		long id = newMail(title, content, "GM", param, attach, sendTime);
		TimerTask task = new TimerTask() {
			public void run() {
				deliver(id, userIds, title);
			}
		};
		// sendTime must not be null; a past or current time delivers at once on the calling
		// thread.
		if (sendTime.after(new Date())) {
			timer.schedule(task, sendTime);
		} else {
			task.run();
		}
	}
	
	public synchronized void deleteGmMail(long id) {
		mails.remove(id);
		// the leading dot keeps id 1 from also removing mail 11 or 21.
		players.keySet().removeIf(key -> key.toString().endsWith(".mail." + id));
	}
	
	// the fields named or under a named one (all when none is), null for no player in that state
	private String query(String userId, boolean online, String... fields) {
		Map<String, String> found = new TreeMap<>();
		for (String key : players.stringPropertyNames()) {
			// the trailing dot added below makes "mail" match "mail.3" but not "mailbox", and
			// "matches.400" skip "matches.4000".
			String field = key.substring(key.indexOf('.') + 1);
			boolean wanted = fields.length == 0;
			for (String name : fields) {
				wanted |= (field + ".").startsWith(name + ".");
			}
			if (wanted && key.startsWith(userId + ".")) {
				found.put(field, players.getProperty(key));
			}
		}
		// the TreeMap sorts uppercase before lowercase, giving {Coin=505, Money=30, Prestige=4,
		// level=12}; a player in the state with no matching field yields "{}".
		return is(userId, online) ? found.toString() : null;
	}
	
	public String queryMailbox(String userId) {
		return query(userId, true, "mail");
	}
	
	public String queryMailboxN(String userId) {
		return query(userId, false, "mail");
	}
	
	public synchronized String queryMail(long mailId) {
		return mails.get(mailId);
	}
	
	public boolean sendMail(String userId, String title, String content, String senderName, MailAttach attach) {
		return act(userId, true, () -> deliver(newMail(title, content, senderName, null, attach, new Date()), userId, title));
	}
	
	public boolean sendMailN(String userId, String title, String content, String senderName, MailAttach attach) {
		return act(userId, false, () -> deliver(newMail(title, content, senderName, null, attach, new Date()), userId, title));
	}
	
	public String queryUserBase(String userId) {
		// names match case-sensitively, so the currency fields must be stored with these capitals.
		return query(userId, true, "level", "Coin", "Money", "Prestige");
	}
	
	public String queryUserBaseN(String userId) {
		return query(userId, false, "level", "Coin", "Money", "Prestige");
	}
	
	public String queryTours(String userId) {
		return query(userId, true, "tours");
	}
	
	public String queryToursN(String userId) {
		return query(userId, false, "tours");
	}
	
	public String queryMatches(String userId, int distance) {
		return query(userId, true, "matches." + distance);
	}
	
	public String queryMatchesN(String userId, int distance) {
		return query(userId, false, "matches." + distance);
	}
	
	public String queryFriends(String userId) {
		return query(userId, true, "friends");
	}
	
	public String queryFriendsN(String userId) {
		return query(userId, false, "friends");
	}
	
	public String queryUser(String userId) {
		return query(userId, true);
	}
	
	public String queryUserN(String userId) {
		return query(userId, false);
	}
	
	public String queryCars(String userId) {
		return query(userId, true, "cars");
	}
	
	public String queryCarsN(String userId) {
		return query(userId, false, "cars");
	}
	
	public void banUser(String userId, int duration, Date banDate) {
		if (players.containsKey(userId + ".online")) {
			// the long multiply keeps large durations from overflowing int; 60 seconds adds 60000
			// ms to banDate.
			players.setProperty(userId + ".ban", new Date(banDate.getTime() + duration * 1000L).toString());
		}
	}
	
	public void unbanUser(String userId) {
		players.remove(userId + ".ban");
	}
	
	public void timeout(String userId, int sec) {
		if (players.containsKey(userId + ".online")) {
			// any negative sec means "forever"; 0 stores the current time.
			players.setProperty(userId + ".timeout", sec < 0 ? "forever" : new Date(System.currentTimeMillis() + sec * 1000L).toString());
		}
	}
	
	public static void main(String[] args) throws Exception {
		Properties players = new Properties();
		// expects players.properties at the classpath root.
		try (InputStream in = RacingGmService.class.getResourceAsStream("/players.properties")) {
			players.load(in);
		}
		ManagementFactory.getPlatformMBeanServer().registerMBean(new RacingGmService(players), new ObjectName("com.brasaria:type=RacingGmService"));
		// args[0] is the port, used for both the registry and the JMX URL.
		LocateRegistry.createRegistry(Integer.parseInt(args[0]));
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + args[0] + "/jmxrmi");
		JMXConnectorServerFactory.newJMXConnectorServer(url, null, ManagementFactory.getPlatformMBeanServer()).start();
		System.out.println(url);
	}
	
}
