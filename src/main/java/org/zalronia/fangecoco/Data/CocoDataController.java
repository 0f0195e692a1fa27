/*
 * Loads Italian tenses and verb conjugations from the shared SQLite database into in-memory lists
 * and maps, and searches the loaded tenses by keyword. refetchAllTenses fills mAllTenses, which
 * searchTensesBy then scans, so a search made before it runs finds nothing. refetchTenseWords and
 * refetchRapidWords read the word table and cache their results in mTensesWords and mRapidWords,
 * so later calls for the same key can skip the database. Per-tense words pass through
 * castBaseWords, which marks verbs listed in base_words_from_pp with "BASE"; the common-verb
 * lookup does not. Every query goes through SqliteController.shared.mDatabase.
 */
package org.zalronia.fangecoco.Data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.zalronia.fangecoco.Data.Models.CocoTenseModel;
import org.zalronia.fangecoco.Data.Models.CocoWordModel;

public class CocoDataController {


    /**
     * Created when the class loads; the constructor does no database work, so every collection
     * stays empty until a refetch method runs.
     */
    public static CocoDataController shared = new CocoDataController();

    /**
     * 时态集合
     */
    public ArrayList<CocoTenseModel> mAllTenses = new ArrayList<>();

    /**
     * 全部单词
     */
    public ArrayList<CocoWordModel> mAllWords = new ArrayList<>();

    /**
     * 某一时态下的所有词
     */
    public HashMap<String, ArrayList<CocoWordModel>> mTensesWords = new HashMap<>();

    /**
     * 经常会用到的词汇
     */
    HashMap<String, ArrayList<CocoWordModel>> mRapidWords = null ;

    /**
     * 哪一些字是原型，因为可以从过去分刺衍生出来，所以我们定义了一个列表，专门来判断他是否是可以过去分词衍生出来的
     */
    List<String> base_words_from_pp = Arrays.asList("dire", "bere", "fare", "leggere", "scrivere",
            "chiedere", "rispondere", "vedere", "rimanere", "prendere", "scendere", "spendere",
            "chiudere", "piacere", "correre", "spegnere", "vincere", "morire", "offrire", "aprire", "mettere",
    "discutere", "succedere", "venire", "vivere", "andare", "uscire", "perdere", "scegliere");

    /**
     * 从sqlite获取所有的时态
     */
    public void refetchAllTenses() {
        // A fresh list is built only when the table has rows, so an empty table leaves the
        // previously loaded tenses in place; a column the cursor lacks arrives as null.
        SQLiteDatabase db = SqliteController.shared.mDatabase;
        String query = "select * from " + CocoTenseModel.kTableName;
        Cursor c = db.rawQuery(query, new String[]{});
        c.moveToFirst();
        if (c.getCount() > 0) {
            this.mAllTenses = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String tense = SqliteController.getCursorValueBy(c, "tense");
                String localized_name = SqliteController.getCursorValueBy(c, "locolized_name") ;
                String parent_modo = SqliteController.getCursorValueBy(c, "parent_modo") ;
                String description = SqliteController.getCursorValueBy(c, "description") ;
                String regulars = SqliteController.getCursorValueBy(c, "regulars") ;
                String grammar = SqliteController.getCursorValueBy(c, "grammar") ;
                String coniugati = SqliteController.getCursorValueBy(c, "coniugati") ;
                String i18nCode = SqliteController.getCursorValueBy(c, "preferred_language") ;
                this.mAllTenses.add(new CocoTenseModel(tense, localized_name, parent_modo, description
                        , regulars, grammar, coniugati, i18nCode)) ;
                c.moveToNext();
            }
        }
        // Reached on both the filled and the empty path, so the cursor is always released.
        c.close();
    }

    /**
     * 从sqlite获取所有的某一个时态下所有的词汇
     */
    public ArrayList<CocoWordModel> refetchTenseWords(String tense) {
        // A cached list is returned only when non-empty, so a tense whose rows all lacked a mean
        // is queried again on every call. The cached list itself is returned, so a caller that
        // modifies it changes later results.
        ArrayList<CocoWordModel> words = this.mTensesWords.get(tense) ;
        if(words != null && words.size() > 0) {
            return words ;
        }

        SQLiteDatabase db = SqliteController.shared.mDatabase;
        // The tense is bound as a ? argument, not concatenated into the SQL.
        String query = "select * from " + CocoWordModel.kTableName + " where parent_tense = ?";
        Cursor c = db.rawQuery(query, new String[]{tense});
        c.moveToFirst();
        if (c.getCount() > 0) {
            words = new ArrayList<>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String verbo = SqliteController.getCursorValueBy(c, "verbo");
                String mean = SqliteController.getCursorValueBy(c, "mean");
                String regular_type = SqliteController.getCursorValueBy(c, "regular_type");
                String parent_tense = SqliteController.getCursorValueBy(c, "parent_tense");
                String io = SqliteController.getCursorValueBy(c, "io");
                String tu = SqliteController.getCursorValueBy(c, "tu");
                String lui = SqliteController.getCursorValueBy(c, "lui");
                String noi = SqliteController.getCursorValueBy(c, "noi");
                String voi = SqliteController.getCursorValueBy(c, "voi");
                String loro = SqliteController.getCursorValueBy(c, "loro");
                String marks = SqliteController.getCursorValueBy(c, "mark");
                String preferred_language = SqliteController.getCursorValueBy(c, "preferred_language");

                // Rows with a null or empty mean are dropped; for example three rows where one has
                // mean "" give a two-element list.
                if (mean != null && !mean.isEmpty()) {
                    CocoWordModel model = new CocoWordModel(verbo, mean, regular_type, parent_tense, io, tu, lui, noi, voi, loro, marks, preferred_language);
                    // castBaseWords may set mMark to "BASE" on the model before it is stored.
                    words.add(this.castBaseWords(model));
                }
                c.moveToNext();
            }
            c.close();
            // The list is cached even if every row was dropped and it is empty, though the check
            // at the top then ignores it.
            this.mTensesWords.put(tense, words);
            return words;
        }
        c.close();
        // With no matching rows a new empty list is returned and nothing is cached.
        return new ArrayList<>();
    }


    /**
     * 将那些常用的词汇搜索出来<br>
     * 而这些词汇都会在 CocoWordModel 下然后通过如下的集合来描述<br>
     * 1. Avere<br>
     * 2. Essere<br>
     * 3. Parlare<br>
     */
    public HashMap<String , ArrayList<CocoWordModel>> refetchRapidWords(){
        // null means "not loaded yet"; once set, the map is returned as it is even when empty, so
        // the three verbs are queried at most once per controller.
        if(this.mRapidWords != null){
            return this.mRapidWords ;
        }

        HashMap<String , ArrayList<CocoWordModel>> words   = new HashMap<>();
        String[] rapids = new String[]{"avere" , "essere" , "parlare"} ;
        for (String rapid : rapids){
            SQLiteDatabase db = SqliteController.shared.mDatabase;
            String query = "select * from " + CocoWordModel.kTableName + " where verbo = ?";
            // One query per verb, matching that verb's rows across all tenses by the verbo column.
            Cursor c = db.rawQuery(query, new String[]{rapid});
            c.moveToFirst();
            if (c.getCount() > 0) {
                ArrayList<CocoWordModel> rapid_words = new ArrayList<>();
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String verbo = SqliteController.getCursorValueBy(c, "verbo");
                    String mean = SqliteController.getCursorValueBy(c, "mean");
                    String regular_type = SqliteController.getCursorValueBy(c, "regular_type");
                    String parent_tense = SqliteController.getCursorValueBy(c, "parent_tense");
                    String io = SqliteController.getCursorValueBy(c, "io");
                    String tu = SqliteController.getCursorValueBy(c, "tu");
                    String lui = SqliteController.getCursorValueBy(c, "lui");
                    String noi = SqliteController.getCursorValueBy(c, "noi");
                    String voi = SqliteController.getCursorValueBy(c, "voi");
                    String loro = SqliteController.getCursorValueBy(c, "loro");
                    String marks = SqliteController.getCursorValueBy(c, "mark");
                    String preferred_language = SqliteController.getCursorValueBy(c, "preferred_language");

                    if (mean != null && !mean.isEmpty()) {
                        CocoWordModel model = new CocoWordModel(verbo, mean, regular_type, parent_tense, io, tu, lui, noi, voi, loro, marks, preferred_language);
                        // Unlike refetchTenseWords, these models skip castBaseWords, so mMark
                        // keeps its stored value.
                        rapid_words.add(model);
                    }
                    c.moveToNext();
                }

                // A verb with no rows gets no key at all, while a verb whose rows all lack a mean
                // maps to an empty list, so callers must handle get returning null.
                words.put(rapid , rapid_words) ;
            }
            c.close();
        }

        this.mRapidWords = words  ;
        return words ;
    }

    /**
     * 搜索全部数据
     * @param kw 需要搜索的词汇
     * @return hashmap:
     * key: 这个词所在的时态
     * tense: 这个词所在时态的翻译
     * result: 搜索到的文字
     */
    public ArrayList<HashMap<String, String>> searchTensesBy(String kw) {
        // Matching is a case-insensitive substring test on lower-cased text. A tense can add up to
        // four entries, one per check; an empty kw matches every field, so each tense yields four
        // entries.
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        kw = kw.toLowerCase();
        for (final CocoTenseModel model : this.mAllTenses) {

            // The name check spans mTense, mLocalizedName and mParentModo but reports mTense as
            // the result. All six compared fields are dereferenced directly, so each must be
            // non-null.
            if (model.mTense.toLowerCase().contains(kw) ||
                    model.mLocalizedName.toLowerCase().contains(kw) ||
                    model.mParentModo.toLowerCase().contains(kw)) {
                // Each entry is an anonymous HashMap subclass filled in its initializer; model is
                // final so the initializer can read it.
                result.add(new HashMap<String, String>() {{
                    put("key", model.mTense);
                    put("tense", model.mLocalizedName);
                    put("result", model.mTense);
                }});
            }

            if (model.mDescription.toLowerCase().contains(kw)) {
                result.add(new HashMap<String, String>() {{
                    put("key", model.mTense);
                    put("tense", model.mLocalizedName);
                    put("result", model.mDescription);
                }});
            }

            if (model.mGrammar.toLowerCase().contains(kw)) {
                result.add(new HashMap<String, String>() {{
                    put("key", model.mTense);
                    put("tense", model.mLocalizedName);
                    put("result", model.mGrammar);
                }});
            }

            if (model.mConiugati.toLowerCase().contains(kw)) {
                result.add(new HashMap<String, String>() {{
                    put("key", model.mTense);
                    put("tense", model.mLocalizedName);
                    put("result", model.mConiugati);
                }});
            }
        }
        return result;

    }


    /**
     * 将那些特殊的从过去分词衍生出来的词汇转基
     * @param word 当前的词汇
     * @return 转基后的词汇
     */
    public CocoWordModel castBaseWords(CocoWordModel word) {
        // Membership is an exact, case-sensitive match on mVerbo: "fare" gets mMark "BASE", while
        // "Fare" or "parlare" are returned unchanged. The model is modified in place and the same
        // object is returned in both branches.
        if (this.base_words_from_pp.contains(word.mVerbo)) {
            word.mMark = "BASE";
            return word ;
        }else{
            return word ;
        }
    }


}
