/*
 * Plain data holder for one word entry. It has twelve public string fields, empty by default, and
 * the constructor fills each from the argument in the same position. A static kTableName string
 * sits alongside.
 */
package org.zalronia.fangecoco.Data.Models;

public class CocoWordModel {

    public static String kTableName = "res_coco_words";

    public String mVerbo = "";
    public String mMean = "";
    public String mRegularType = "";
    public String mParentTense = "";
    public String mIo = "";
    public String mTu = "";
    public String mLui = "";
    public String mNoi = "";
    public String mVoi = "";
    public String mLoro = "";
    public String mMark = "";
    public String mPreferredLanguage = "";

    public CocoWordModel(final String verb, final String mean, final String regular_type,
                         final String parent_tense, final String io, final String tu,
                         final String lui, final String noi, final String voi,
                         final String loro, final String mark, final String preferred_language) {
        // The argument verb lands in mVerbo, and io through loro fill mIo to mLoro in order. Null
        // arguments are kept rather than turned back into empty strings.
        mVerbo = verb;
        mMean = mean;
        mRegularType = regular_type;
        mParentTense = parent_tense;
        mIo = io;
        mTu = tu;
        mLui = lui;
        mNoi = noi;
        mVoi = voi;
        mLoro = loro;
        mMark = mark;
        mPreferredLanguage = preferred_language;
    }

}
