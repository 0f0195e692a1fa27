/*
 * Robolectric tests of the data rules under the screens: tense search, base-verb marking, word
 * queries and their caching, minute times and the 365-day payment window. Each test launches the
 * tabs screen offline, which gives CocoDataController.shared an empty cache, and works on it and
 * on SqliteController's database.
 */
package org.zalronia.fangecoco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalronia.fangecoco.Data.CocoDataController;
import org.zalronia.fangecoco.Data.Models.CocoWordModel;
import org.zalronia.fangecoco.Data.SqliteController;
import org.zalronia.fangecoco.Data.TimeController;
import org.zalronia.fangecoco.Pages.LimitFunction;
import org.zalronia.fangecoco.Pages.TabsActivity;
import org.zalronia.fangecoco.Setting.Settings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/** The rules that the jobs rest on: search, base verbs, the word queries, minute times and the year of payment. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private CocoDataController data;
    private TabsActivity tabs;

    @Before
    public void setUp() {
        tabs = AppHost.launchTabsOffline();
        data = CocoDataController.shared;
    }

    @Test
    public void searchMatchesNameDescriptionGrammarAndExamples() {
        // Search ignores case: IMPERFETTO finds the one tense, whose result is its name
        // imperfetto.
        ArrayList<HashMap<String, String>> results = data.searchTensesBy("IMPERFETTO");
        assertEquals(1, results.size());
        assertEquals("imperfetto", results.get(0).get("result"));

        // One query can match several fields of a tense: che hits congiuntivo_presente three
        // times, as description, grammar and example in that order, each result naming the key and
        // the tense.
        results = data.searchTensesBy("che");
        assertEquals(3, results.size());
        for (HashMap<String, String> result : results) {
            assertEquals("congiuntivo_presente", result.get("key"));
            assertEquals("虚拟式现在时", result.get("tense"));
        }
        assertTrue(results.get(0).get("result").startsWith("表示愿望"));
        assertEquals("che + 虚拟式现在时", results.get(1).get("result"));
        assertEquals("Penso che lui sia a casa.", results.get(2).get("result"));

        assertEquals(2, data.searchTensesBy("条件式").size());
        assertTrue(data.searchTensesBy("nessuno").isEmpty());
    }

    @Test
    public void baseVerbsAreMarkedByExactName() {
        // Only an exact, case-sensitive match with a base verb sets mMark to BASE, and the same
        // object comes back; Fare and avere keep COMMON.
        CocoWordModel fare = new CocoWordModel("fare", "做", "", "", "", "", "", "", "", "", "COMMON", "zh");
        assertSame(fare, data.castBaseWords(fare));
        assertEquals("BASE", fare.mMark);
        assertEquals("COMMON", data.castBaseWords(new CocoWordModel("Fare", "做", "", "", "", "", "", "", "", "", "COMMON", "zh")).mMark);
        assertEquals("COMMON", data.castBaseWords(new CocoWordModel("avere", "有", "", "", "", "", "", "", "", "", "COMMON", "zh")).mMark);
    }

    @Test
    public void tenseWordsDropRowsWithoutMeaningAndAreCached() {
        String insert = "insert into res_coco_words (verbo, mean, parent_tense, mark) values (?, ?, ?, ?)";
        // Three rows for a test tense, with a meaning, an empty meaning and a null one; only dire
        // survives and, as a base verb, comes back marked BASE.
        SqliteController.shared.mDatabase.execSQL(insert, new Object[]{"dire", "说", "prova", "COMMON"});
        SqliteController.shared.mDatabase.execSQL(insert, new Object[]{"stare", "", "prova", "COMMON"});
        SqliteController.shared.mDatabase.execSQL(insert, new Object[]{"dare", null, "prova", "COMMON"});

        ArrayList<CocoWordModel> words = data.refetchTenseWords("prova");
        assertEquals(1, words.size());
        assertEquals("BASE", words.get(0).mMark);
        // A second fetch of the same tense returns the cached list object instead of querying
        // again.
        assertSame(words, data.refetchTenseWords("prova"));

        SQLiteDatabase database = SqliteController.shared.mDatabase;
        List<Cursor> cursors = new ArrayList<>();
        // A read-only connection to the same file whose cursor factory records every cursor, to
        // count queries and check each is closed.
        SqliteController.shared.mDatabase = SQLiteDatabase.openDatabase(database.getPath(), (db, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, SQLiteDatabase.OPEN_READONLY);
        try {
            // The two uncached tenses open one cursor each, hence two cursors, both closed after
            // use; an unknown tense gives an empty list.
            assertEquals(6, data.refetchTenseWords("presente").size());
            assertTrue(data.refetchTenseWords("nessuno").isEmpty());
        } finally {
            // The original connection is restored even on failure, because the shared controller
            // outlives this test.
            SqliteController.shared.mDatabase.close();
            SqliteController.shared.mDatabase = database;
        }
        assertEquals(2, cursors.size());
        assertTrue(cursors.get(0).isClosed() && cursors.get(1).isClosed());
    }

    @Test
    public void rapidWordsAreTheThreeVerbsInEveryTense() {
        // Avere, essere and parlare each map to five COMMON word models, and the map is cached
        // after the first call.
        HashMap<String, ArrayList<CocoWordModel>> rapid = data.refetchRapidWords();
        assertEquals(3, rapid.size());
        for (String verbo : new String[]{"avere", "essere", "parlare"}) {
            assertEquals(5, rapid.get(verbo).size());
            assertEquals("COMMON", rapid.get(verbo).get(0).mMark);
        }
        assertSame(rapid, data.refetchRapidWords());
    }

    @Test
    public void minuteTimesKeepTheHourOfDay() {
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a default zone whose local hour is 15, an afternoon hour: at 20 UTC, (15 - 20 +
        // 24) % 24 = 19, which becomes -5, and GMT-5 gives 15:00.
        int offset = (15 - hour + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        try {
            String afternoon = TimeController.makeCurrentTimeStringByMinite();
            // Encoding now as a minute string and decoding it must land within 0.01 days, about 14
            // minutes, of now; countDistance counts days, so 12 hours is 0.5.
            assertTrue(Math.abs(TimeController.countDistance(new Date(), TimeController.decode(afternoon))) < 0.01);
            assertEquals(0.5, TimeController.countDistance("2026-12-17 12:00", "2026-12-17 00:00"), 1e-9);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void paymentHoldsFor365Days() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        // A day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long day = 24L * 60 * 60 * 1000;
        Settings.saveUserInfo("ann@example.com", "Ann");

        // Paid 364 days ago still passes canUse; paid 366 days ago fails isPaid.
        Settings.setLastestPaid(format.format(new Date(System.currentTimeMillis() - 364 * day)));
        assertTrue(LimitFunction.canUse(tabs, "default", "unpaid"));

        Settings.setLastestPaid(format.format(new Date(System.currentTimeMillis() - 366 * day)));
        assertFalse(LimitFunction.isPaid(tabs, null));
        // An empty payment time is not paid. No dialog appears with a null context or a null
        // message; with both, the unpaid prompt shows the message.
        Settings.setLastestPaid("");
        assertFalse(LimitFunction.isPaid(null, "unpaid"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(LimitFunction.isPaid(tabs, "unpaid"));
        assertEquals("unpaid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
