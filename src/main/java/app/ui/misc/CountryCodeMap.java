/*
 * Builds a fixed table pairing country name string resources with international dialing codes,
 * filled entirely in the constructor through StringUtils.putEntries. Codes are plain digit strings
 * without a plus sign, and each call adds two countries.
 */
package app.ui.misc;

import com.obvetro.memoir.R;

import java.util.HashMap;

/**
 * Extends the raw HashMap, so its key and value types are whatever putEntries stores. As with any
 * HashMap, iteration order does not follow the alphabetical order of the calls below.
 */
public final class CountryCodeMap extends HashMap {

    /**
     * All entries exist as soon as construction finishes, and nothing is added later in this
     * class.
     */
    public CountryCodeMap() {
        // Each call takes the first resource id, this map, the first code, then the second
        // resource id and the second code. Keeping that order when adding a line pairs each
        // country with its own code.
        StringUtils.putEntries(R.string.afghanistan, this, "93", R.string.albania, "355");
        StringUtils.putEntries(R.string.algeria, this, "213", R.string.andorra, "376");
        StringUtils.putEntries(R.string.angola, this, "244", R.string.anguilla, "1264");
        StringUtils.putEntries(R.string.antigua_and_barbuda, this, "1268", R.string.argentina, "54");
        StringUtils.putEntries(R.string.armenia, this, "374", R.string.aruba, "297");
        StringUtils.putEntries(R.string.ascension, this, "247", R.string.australia, "61");
        StringUtils.putEntries(R.string.austria, this, "43", R.string.azerbaijan, "994");
        StringUtils.putEntries(R.string.bahamas, this, "1242", R.string.bahrain, "973");
        StringUtils.putEntries(R.string.bangladesh, this, "880", R.string.barbados, "1246");
        StringUtils.putEntries(R.string.belarus, this, "375", R.string.belgium, "32");
        StringUtils.putEntries(R.string.belize, this, "501", R.string.benin, "229");
        StringUtils.putEntries(R.string.bermuda, this, "1441", R.string.bhutan, "975");
        StringUtils.putEntries(R.string.bolivia, this, "591", R.string.bosnia_and_herzegovina, "387");
        StringUtils.putEntries(R.string.botswana, this, "267", R.string.brazil, "55");
        StringUtils.putEntries(R.string.brunei, this, "673", R.string.bulgaria, "359");
        StringUtils.putEntries(R.string.burkina_faso, this, "226", R.string.burma, "95");
        StringUtils.putEntries(R.string.burundi, this, "257", R.string.cameroon, "237");
        // A single entry carries code "1" for both countries in its name. Many later four-digit
        // codes, such as anguilla's "1264" or bahamas's "1242", start with that same "1".
        StringUtils.putEntries(R.string.canada_usa, this, "1", R.string.cape_verde, "238");
        StringUtils.putEntries(R.string.cayman, this, "1345", R.string.central_african_republic, "236");
        StringUtils.putEntries(R.string.chad, this, "235", R.string.chile, "56");
        StringUtils.putEntries(R.string.china, this, "86", R.string.colombia, "57");
        StringUtils.putEntries(R.string.comoros, this, "269", R.string.congo, "242");
        StringUtils.putEntries(R.string.cook, this, "682", R.string.costa_rica, "506");
        StringUtils.putEntries(R.string.croatia, this, "385", R.string.cuba, "53");
        StringUtils.putEntries(R.string.cyprus, this, "357", R.string.czech_republic, "420");
        StringUtils.putEntries(R.string.denmark, this, "45", R.string.djibouti, "253");
        // The two Dominica entries use different resources and different codes, "1767" and "1809".
        StringUtils.putEntries(R.string.dominica_federation, this, "1767", R.string.dominica_rep, "1809");
        StringUtils.putEntries(R.string.east_timor, this, "670", R.string.ecuador, "593");
        StringUtils.putEntries(R.string.egypt, this, "20", R.string.equatorial_guinea, "240");
        StringUtils.putEntries(R.string.estonia, this, "372", R.string.ethiopia, "251");
        StringUtils.putEntries(R.string.faroe_islands, this, "298", R.string.fiji, "679");
        StringUtils.putEntries(R.string.finland, this, "358", R.string.france, "33");
        StringUtils.putEntries(R.string.french_guiana, this, "594", R.string.french_polynesia, "689");
        StringUtils.putEntries(R.string.gabon, this, "241", R.string.gambia, "220");
        StringUtils.putEntries(R.string.georgia, this, "995", R.string.germany, "49");
        StringUtils.putEntries(R.string.ghana, this, "233", R.string.gibraltar, "350");
        StringUtils.putEntries(R.string.greece, this, "30", R.string.greenland, "299");
        StringUtils.putEntries(R.string.grenada, this, "1473", R.string.guadeloupe, "590");
        StringUtils.putEntries(R.string.guam, this, "1671", R.string.guatemala, "502");
        StringUtils.putEntries(R.string.guinea, this, "224", R.string.guinea_bissau, "245");
        StringUtils.putEntries(R.string.guyana, this, "592", R.string.haiti, "509");
        StringUtils.putEntries(R.string.honduras, this, "504", R.string.hongkong, "852");
        StringUtils.putEntries(R.string.hungary, this, "36", R.string.iceland, "354");
        StringUtils.putEntries(R.string.india, this, "91", R.string.indonesia, "62");
        StringUtils.putEntries(R.string.iran, this, "98", R.string.iraq, "964");
        StringUtils.putEntries(R.string.ireland, this, "353", R.string.israel, "972");
        StringUtils.putEntries(R.string.italy, this, "39", R.string.ivory_coast, "225");
        StringUtils.putEntries(R.string.jamaica, this, "1876", R.string.japan, "81");
        StringUtils.putEntries(R.string.jordan, this, "962", R.string.kampuchea, "855");
        StringUtils.putEntries(R.string.kazakstan, this, "327", R.string.kenya, "254");
        StringUtils.putEntries(R.string.kiribati, this, "686", R.string.korea, "82");
        StringUtils.putEntries(R.string.kuwait, this, "965", R.string.kyrgyzstan, "996");
        StringUtils.putEntries(R.string.laos, this, "856", R.string.latvia, "371");
        StringUtils.putEntries(R.string.lebanon, this, "961", R.string.lesotho, "266");
        StringUtils.putEntries(R.string.liberia, this, "231", R.string.libya, "218");
        StringUtils.putEntries(R.string.liechtenstein, this, "423", R.string.lithuania, "370");
        StringUtils.putEntries(R.string.luxembourg, this, "352", R.string.macao, "853");
        StringUtils.putEntries(R.string.macedonia, this, "389", R.string.madagascar, "261");
        StringUtils.putEntries(R.string.malawi, this, "265", R.string.malaysia, "60");
        StringUtils.putEntries(R.string.maldives, this, "960", R.string.mali, "223");
        StringUtils.putEntries(R.string.malta, this, "356", R.string.mariana, "1670");
        StringUtils.putEntries(R.string.martinique, this, "596", R.string.mauritania, "222");
        StringUtils.putEntries(R.string.mauritius, this, "230", R.string.mexico, "52");
        StringUtils.putEntries(R.string.moldova, this, "373", R.string.monaco, "377");
        StringUtils.putEntries(R.string.mongolia, this, "976", R.string.montenegro, "382");
        StringUtils.putEntries(R.string.montserrat, this, "1664", R.string.morocco, "212");
        StringUtils.putEntries(R.string.mozambique, this, "258", R.string.namibia, "264");
        StringUtils.putEntries(R.string.nauru, this, "674", R.string.nepal, "977");
        StringUtils.putEntries(R.string.netheriands_antilles, this, "599", R.string.netherlands, "31");
        StringUtils.putEntries(R.string.new_caledonia, this, "687", R.string.new_zealand, "64");
        StringUtils.putEntries(R.string.nicaragua, this, "505", R.string.niger, "227");
        StringUtils.putEntries(R.string.nigeria, this, "234", R.string.north_korea, "850");
        StringUtils.putEntries(R.string.norway, this, "47", R.string.oman, "968");
        StringUtils.putEntries(R.string.pakistan, this, "92", R.string.palau, "680");
        StringUtils.putEntries(R.string.palestinian, this, "970", R.string.panama, "507");
        StringUtils.putEntries(R.string.papua_new_cuinea, this, "675", R.string.paraguay, "595");
        StringUtils.putEntries(R.string.peru, this, "51", R.string.philippines, "63");
        StringUtils.putEntries(R.string.poland, this, "48", R.string.portugal, "351");
        StringUtils.putEntries(R.string.puerto_rico, this, "1787", R.string.qatar, "974");
        StringUtils.putEntries(R.string.reunion, this, "262", R.string.romania, "40");
        // One shared entry carries code "7" for both countries in its resource name.
        StringUtils.putEntries(R.string.russia_kazakhstan, this, "7", R.string.rwanda, "250");
        StringUtils.putEntries(R.string.saint_kitts_and_nevis, this, "1869", R.string.saint_lueia, "1758");
        StringUtils.putEntries(R.string.saint_vincent, this, "1784", R.string.salvador, "503");
        // The eastern and western Samoa entries are separate resources with neighbouring codes
        // "684" and "685".
        StringUtils.putEntries(R.string.samoa_eastern, this, "684", R.string.samoa_western, "685");
        StringUtils.putEntries(R.string.san_marino, this, "378", R.string.sao_tome_and_principe, "239");
        StringUtils.putEntries(R.string.saudi_arabia, this, "966", R.string.senegal, "221");
        StringUtils.putEntries(R.string.seychelles, this, "248", R.string.sierra_leone, "232");
        StringUtils.putEntries(R.string.singapore, this, "65", R.string.slovakia, "421");
        StringUtils.putEntries(R.string.slovenia, this, "386", R.string.solomon_is, "677");
        StringUtils.putEntries(R.string.somali, this, "252", R.string.south_africa, "27");
        StringUtils.putEntries(R.string.south_sudan, this, "211", R.string.spain, "34");
        StringUtils.putEntries(R.string.sri_lanka, this, "94", R.string.sudan, "249");
        StringUtils.putEntries(R.string.suriname, this, "597", R.string.swaziland, "268");
        StringUtils.putEntries(R.string.sweden, this, "46", R.string.switzerland, "41");
        StringUtils.putEntries(R.string.syria, this, "963", R.string.taiwan, "886");
        StringUtils.putEntries(R.string.tajikstan, this, "992", R.string.tanzania, "255");
        StringUtils.putEntries(R.string.thailand, this, "66", R.string.togo, "228");
        StringUtils.putEntries(R.string.tonga, this, "676", R.string.trinidad_tobago, "1868");
        StringUtils.putEntries(R.string.tunisia, this, "216", R.string.turkey, "90");
        StringUtils.putEntries(R.string.turkmenistan, this, "993", R.string.turks_and_caicos_islands, "1649");
        StringUtils.putEntries(R.string.uganda, this, "256", R.string.ukraine, "380");
        StringUtils.putEntries(R.string.united_arab_emirates, this, "971", R.string.united_kingdom, "44");
        StringUtils.putEntries(R.string.uruguay, this, "598", R.string.uzbekistan, "998");
        StringUtils.putEntries(R.string.vanuatu, this, "678", R.string.venezuela, "58");
        // The values on these two Virgin Islands entries are their own dialing codes; any lookup
        // depends on these strings.
        StringUtils.putEntries(R.string.vietnam, this, "84", R.string.virgin_islands_british, "1284");
        StringUtils.putEntries(R.string.virgin_islands_us, this, "1340", R.string.yemen, "967");
        StringUtils.putEntries(R.string.yugoslavia, this, "381", R.string.zaire, "243");
        // Ends the table with the last two entries, keeping alphabetical order by resource name.
        StringUtils.putEntries(R.string.zambia, this, "260", R.string.zimbabwe, "263");
    }
}
