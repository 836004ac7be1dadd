/*
 * Starts the real service once on a free port and drives it through a remote JMX proxy, checking
 * each operation against the seeded player data. Every test shares that one service, so the
 * assertions depend on which players the data marks online (1001, 1002) and offline (2001, 2002),
 * and on tests not touching the same fields.
 */
package com.brasaria.jmx;

import static org.junit.Assert.*;

import com.brasaria.logic.enums.CurrencyEnum;
import com.brasaria.logic.model.mail.MailAttach;
import com.google.common.collect.ImmutableMap;

import java.net.ServerSocket;
import java.util.Date;
import javax.management.*;
import javax.management.remote.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RacingGmServiceTest {
	
	private static final CurrencyEnum[] COIN = {CurrencyEnum.Coin};
	private static RacingGmServiceMBean gm;
	
	@BeforeClass
	public static void start() throws Exception {
		String port;
		// the socket is closed before main binds the port, so another process could take it in
		// between.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = String.valueOf(socket.getLocalPort());
		}
		RacingGmService.main(new String[] {port});
		gm = JMX.newMBeanProxy(JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"))
				.getMBeanServerConnection(), new ObjectName("com.brasaria:type=RacingGmService"), RacingGmServiceMBean.class);
	}
	
	private static long mailId(String mailbox, String title) {
		// returns the id of the last mailbox entry whose value is the title, ending at ',' or '}';
		// "{mail.3=Gift}" gives 3.
		return Long.parseLong(mailbox.replaceFirst(".*mail\\.(\\d+)=" + title + "[,}].*", "$1"));
	}
	
	@Test
	public void addCurrency() {
		assertTrue(gm.addCurrency("1001", COIN, new int[] {5}));
		assertEquals("{Coin=505, Money=30, Prestige=4, level=12}", gm.queryUserBase("1001"));
		assertTrue(gm.addCurrencyN("2002", COIN, new int[] {9}));
		assertEquals("{Coin=9, level=1}", gm.queryUserBaseN("2002"));
		// all three must fail: 2001 is offline, 1001 is online, and 9 does not exist.
		assertFalse(gm.addCurrency("2001", COIN, new int[] {1}) || gm.addCurrencyN("1001", COIN, new int[] {1}) || gm.addCurrency("9", COIN, new int[] {1}));
	}
	
	@Test
	public void changeLevel() {
		assertTrue(gm.changeLevel("1002", 30));
		assertTrue(gm.queryUserBase("1002").contains("level=30"));
		assertFalse(gm.changeLevelN("1002", 40));
	}
	
	@Test
	public void sendMail() {
		MailAttach attach = new MailAttach(null, 50, null, null, ImmutableMap.of("nitro", 2));
		assertTrue(gm.sendMailN("2001", "Gift", "For you", "Ann", attach));
		String mail = gm.queryMail(mailId(gm.queryMailboxN("2001"), "Gift"));
		assertTrue(mail, mail.contains("coin=50") && mail.contains("props={nitro=2}") && mail.contains("sender=Ann"));
		// 2001 is offline, so nothing is stored or delivered.
		assertFalse(gm.sendMail("2001", "Lost", "", "Ann", null));
	}
	
	@Test
	public void gmMailToOnlineOrAListAtSendTimeThenDeleted() throws Exception {
		// time 0 is in the past, so only online 1001 receives it at once.
		gm.sendGmMail("online", ImmutableMap.of("name", new String[] {"Ann"}), "Notice", "Hi {name}", null, new Date(0));
		long id = mailId(gm.queryMailbox("1001"), "Notice");
		assertFalse(gm.queryMailboxN("2001").contains("Notice"));
		assertTrue(gm.queryMail(id).contains("param={name=[Ann]}"));
		Date later = new Date(System.currentTimeMillis() + 500);
		gm.sendGmMail("*", null, "Never", "", null, later);
		// 2002 is offline but listed by id; 9 has no online key, so it gets nothing.
		gm.sendGmMail("1001,2002,9", null, "Later", "", null, later);
		assertFalse(gm.queryMailboxN("2002").contains("Later"));
		gm.deleteGmMail(id);
		// Never was created right after Notice, so deleting id + 1 cancels its timed delivery.
		gm.deleteGmMail(id + 1);
		assertFalse(gm.queryMailbox("1001").contains("Notice"));
		assertNull(gm.queryMail(id));
		// waits well past the 500 ms delay for the timer thread to deliver.
		Thread.sleep(1500);
		assertTrue(gm.queryMailboxN("2002").contains("Later") && gm.queryMailbox("1001").contains("Later"));
		assertFalse(gm.queryMailbox("1002").contains("Later") || gm.queryMailbox("1001").contains("Never"));
	}
	
	@Test
	public void queryUser() {
		assertTrue(gm.queryUser("1001").contains("cars=Falcon,Bolt"));
		assertNull(gm.queryUserN("1001"));
	}
	
	@Test
	public void queryToursAndMatches() {
		assertEquals("{tours=Harbor:2,Canyon:5}", gm.queryTours("1001"));
		assertEquals("{matches.400=3 won,1 lost}", gm.queryMatches("1001", 400));
		assertEquals("{}", gm.queryMatches("1001", 800));
	}
	
	@Test
	public void queryFriendsAndCars() {
		assertEquals("{friends=1001}", gm.queryFriendsN("2001"));
		assertEquals("{cars=Comet,Falcon}", gm.queryCarsN("2001"));
	}
	
	@Test
	public void banUnbanAndMute() {
		Date banDate = new Date();
		gm.banUser("2002", 60, banDate);
		// the expected text is rebuilt from the same Date, 60 seconds becoming 60000 ms.
		assertTrue(gm.queryUserN("2002").contains("ban=" + new Date(banDate.getTime() + 60000)));
		gm.unbanUser("2002");
		assertFalse(gm.queryUserN("2002").contains("ban="));
		gm.timeout("1002", -1);
		assertTrue(gm.queryUser("1002").contains("timeout=forever"));
	}
	
}
