/*
 * Plain data holder for one tense entry. It has eight public string fields that start as empty
 * strings, and the constructor overwrites each with the argument in the same position. A static
 * kTableName string sits alongside.
 */
package org.zalronia.fangecoco.Data.Models;

public class CocoTenseModel {

    public static String kTableName = "res_coco_tenses";

    public String mTense = "";
    public String mLocalizedName = "";
    public String mParentModo = "";
    public String mDescription = "";
    public String mRegulars = "";
    public String mGrammar = "";
    public String mConiugati = "";
    public String mPreferredLanguage = "";

    public CocoTenseModel(final String tense, final String localized_name, final String parent_modo,
                          final String description, final String regulars, final String grammar,
                          final String coniugati, final String preferred_language) {
        // A null argument is stored as is and replaces the empty-string default.
        mTense = tense;
        mLocalizedName = localized_name;
        mParentModo = parent_modo;
        mDescription = description;
        mRegulars = regulars;
        mGrammar = grammar;
        mConiugati = coniugati;
        mPreferredLanguage = preferred_language;
    }

}
