/*
 * Checks the model and helper classes without a server: Parcelable round trips, Result parsing, KV
 * and RecentGames decoding, ConfigDB, User.init, TaskLock and EventBus. EventBus is a singleton,
 * so this test registers under its own event name "model-test".
 */
package com.renlalia.model;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlalia.constant.Config;
import com.renlalia.event.Event;
import com.renlalia.event.EventBus;
import com.renlalia.event.Handler;
import com.renlalia.net.Result;
import com.renlalia.utils.TaskLock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/**
	 * Writes the value, rewinds to position 0 and reads it back through creator. Requiring the
	 * read position to equal the data size catches a createFromParcel that reads fewer fields than
	 * writeToParcel wrote.
	 */
	private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		assertEquals("every byte read back", parcel.dataSize(), parcel.dataPosition());
		parcel.recycle();
		return copy;
	}

	@Test
	public void parcelablesSurviveTheirRoundTrip() {
		UserParcelable user = new UserParcelable();
		user.setNickName("nick");
		user.setUserHead("head");
		user.setGender("1");
		user.setChessid("id");
		user.setChesstoken("token");
		user.setHost("host");
		UserParcelable u = roundTrip(user, UserParcelable.CREATOR);
		assertEquals("nick head 1 id token host", u.getNickName() + " " + u.getUserHead() + " " + u.getGender() + " "
				+ u.getChessid() + " " + u.getChesstoken() + " " + u.getHost());

		MatchParcelable match = new MatchParcelable();
		match.setActivityId(12);
		match.setActivityType(3);
		MatchParcelable m = roundTrip(match, MatchParcelable.CREATOR);
		assertEquals(12, m.getActivityId());
		assertEquals(3, m.getActivityType());

		LobbyOrderInfo order = new LobbyOrderInfo();
		order.setOrderId("o1");
		order.setExtInfo("ext");
		order.setTotalPrice(600);
		order.setProductName("p");
		order.setAppid(7);
		order.setAppkey("k");
		LobbyOrderInfo o = roundTrip(order, LobbyOrderInfo.CREATOR);
		// Fields that were never set must come back as chargecfgid 0, ratio 1 and orderType 0.
		assertEquals("o1 ext 600 0 p 1 7 k 0", o.getOrderId() + " " + o.getExtInfo() + " " + o.getTotalPrice() + " "
				+ o.getChargecfgid() + " " + o.getProductName() + " " + o.getRatio() + " " + o.getAppid() + " "
				+ o.getAppkey() + " " + o.getOrderType());

		ExchangeInfo info = new ExchangeInfo();
		info.setOrderId("o2");
		info.setCostLobbyBean(6);
		info.setExtra("x");
		info.setAppid(8);
		info.setAppkey("k2");
		ExchangeInfo i = roundTrip(info, ExchangeInfo.CREATOR);
		assertEquals("o2 6 x 8 k2", i.getOrderId() + " " + i.getCostLobbyBean() + " " + i.getExtra() + " "
				+ i.getAppid() + " " + i.getAppkey());
	}

	@Test
	public void resultReadsRepliesAndKeepsDefaultsOnBadInput() {
		// userdata is a JSON string nested inside the reply, so getUserData parses it a second
		// time into an object.
		Result ok = new Result("{\"resultcode\":0,\"action\":\"login\",\"userdata\":\"{\\\"chessid\\\":\\\"9\\\"}\"}");
		assertTrue(ok.isSuccess());
		assertEquals("login", ok.getAction());
		assertEquals("9", ok.getUserData().optString("chessid"));

		// Both resultcode 0 and 3 pass isSuccess while -2 fails; empty userdata gives null.
		Result empty = new Result("{\"resultcode\":3,\"action\":\"a\",\"userdata\":\"\"}");
		assertTrue(empty.isSuccess());
		assertNull(empty.getUserData());

		Result failed = new Result("{\"resultcode\":-2,\"action\":\"login\"}");
		assertFalse(failed.isSuccess());
		assertEquals("ERROR", failed.getData());

		// Input that does not parse leaves the defaults: resultcode -5 and an empty action.
		Result garbage = new Result("<html>");
		assertFalse(garbage.isSuccess());
		assertEquals(-5, garbage.getResultcode());
		assertEquals("", garbage.getAction());
	}

	@Test
	public void kvAndRecentGamesReadTheirShapes() {
		// Key 1001 holds the amounts 5 and 7, and diamond() must give 7, not their sum 12.
		// phonebean reads 2 from key 1002, and level is 0 because no key holds it.
		KV kv = new KV("{\"1001\":{\"a\":{\"amount\":5},\"b\":{\"amount\":7}},\"1002\":{\"c\":{\"amount\":2}}}");
		assertEquals(7, kv.diamond());
		assertEquals(2, kv.phonebean());
		assertEquals(0, kv.level());
		// A number where an object is expected, or an empty string, gives 0 instead of throwing.
		assertEquals(0, new KV("{\"1001\":5}").diamond());
		assertEquals(0, new KV("").diamond());

		// The second entry lacks bestrank and gamename, so its rank is null. Decoding "not json"
		// later keeps the two entries already read.
		RecentGames games = new RecentGames()
				.decode("{\"gamelist\":[{\"date\":\"d1\",\"bestrank\":\"1\",\"gamename\":\"g1\"},{\"date\":\"d2\"}]}");
		assertEquals(2, games.getList().size());
		assertEquals("g1", games.getList().get(0).getGameName());
		assertEquals("d2", games.getList().get(1).getDate());
		assertNull(games.getList().get(1).getRank());
		games.decode("not json");
		assertEquals(2, games.getList().size());
	}

	@Test
	public void configDbStoresKeysAndDefaultsToEmpty() {
		ConfigDB config = new ConfigDB();
		assertEquals("", config.getConfigGames());
		// decodeConfig returns 0 and stores games and product as JSON text; on bad input it
		// returns -1 and leaves the stored values unchanged.
		assertEquals(0, config.decodeConfig("{\"games\":{\"12\":{\"package\":\"a.b\"}},\"product\":[1]}"));
		assertEquals("[1]", config.getConfigProduct());
		assertTrue(config.getConfigGames().contains("a.b"));
		assertEquals(-1, config.decodeConfig("{bad"));
		assertEquals("[1]", config.getConfigProduct());
	}

	@Test
	public void userInitFillsTheParcelableAndSurvivesMissingKeys() {
		// chessid and chesstoken come from Config rather than from the JSON, so they are set
		// before init.
		Config.chessid = "42";
		Config.chesstoken = "tok";
		User user = new User();
		user.init("{\"nickname\":\"n\",\"userhead\":\"3\",\"gender\":\"1\",\"bestscore\":\"9\",\"kv\":\"{\\\"1001\\\":{\\\"x\\\":{\\\"amount\\\":50}}}\","
				+ "\"recentgames\":\"{\\\"gamelist\\\":[]}\"}");
		assertEquals("n", user.getNickName());
		assertEquals(50, user.kv().diamond());
		UserParcelable p = user.getUserParcelable();
		assertEquals("42", p.getChessid());
		// The head "3" must become an image url under Config.IMAGE_HOST rather than stay as is.
		assertEquals(Config.IMAGE_HOST + "avatar31.png", p.getUserHead());

		User broken = new User();
		// With only nickname present, the User keeps the nickname, but kv stays null and the
		// parcelable's nickname stays empty.
		broken.init("{\"nickname\":\"m\"}");
		assertEquals("m", broken.getNickName());
		assertNull(broken.kv());
		assertEquals("", broken.getUserParcelable().getNickName());
	}

	@Test
	public void taskLockRefusesASecondEntryUntilUnlocked() {
		// Locks are per key: a held "pay" refuses a second entry while "exchange" is still free,
		// and unlock frees only its own key.
		TaskLock lock = new TaskLock();
		assertTrue(lock.entryLock("pay"));
		assertFalse(lock.entryLock("pay"));
		assertTrue(lock.entryLock("exchange"));
		lock.unlock("pay");
		assertTrue(lock.entryLock("pay"));
	}

	@Test
	public void eventBusDeliversAndDeletes() {
		final List<String> got = new ArrayList<String>();
		Handler keep = new Handler("keep") {
			@Override
			public void execute(Event e) {
				got.add("keep " + e.data);
			}
		};
		Handler drop = new Handler("drop") {
			@Override
			public void execute(Event e) {
				got.add("drop " + e.data);
			}
		};
		// drop is registered twice and runs twice on the first send, so duplicates are kept.
		// delEvent by the name "drop" removes both, and keep still gets the second send.
		EventBus.getInstance().regEvent("model-test", drop);
		EventBus.getInstance().regEvent("model-test", drop);
		EventBus.getInstance().regEvent("model-test", keep);
		EventBus.getInstance().send("model-test", 1);
		EventBus.getInstance().delEvent("model-test", "drop");
		EventBus.getInstance().send("model-test", 2);
		assertEquals("[drop 1, drop 1, keep 1, keep 2]", got.toString());

		// EventBus.main prints to System.out, so the output is captured and System.out is restored
		// in finally even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			EventBus.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("event called hello data 123456", printed.toString().trim());
	}
}
