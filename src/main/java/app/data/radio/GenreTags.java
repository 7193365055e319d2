/*
 * Builds the fixed catalogue of genre groups the app offers for browsing stations. createGenres
 * fills one GenreTags per group, each holding a display title, a key of the form "all_" plus its
 * map key, and an ordered list of tag strings whose first element is always the localized all-tags
 * label from resources. The result is a HashMap keyed by short group ids such as "rock" or
 * "relig". It is rebuilt on every call, so nothing is cached or shared between callers, and a
 * Context is needed to read the string resources.
 */
package app.data.radio;

import android.content.Context;

import com.melnotro.worldradio.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A plain holder with public, mutable fields; the constructor keeps the tag list reference as
 * given, so this object and whoever built the list share it.
 */
public class GenreTags {

    /**
     * Ordered tag strings; in lists built by createGenres, index 0 is the localized all-tags entry
     * and the real tags follow.
     */
    public ArrayList<String> tags;
    /**
     * Group name shown to the user; it is read from string resources for every group except rap,
     * whose title is the literal "Rap".
     */
    public String title;
    /**
     * Id for the whole group; in createGenres it is always the map key with an "all_" prefix, e.g.
     * "rock" gives "all_rock".
     */
    public String allKey;

    /**
     * Stores the three references as given, with no null checks or copies.
     */
    public GenreTags(String allKey, String title, ArrayList<String> tags) {
        this.allKey = allKey;
        this.title = title;
        this.tags = tags;
    }

    /**
     * Creates a new map with thirteen entries, one per put below, each under a distinct key, so no
     * group overwrites another. Every list starts with getString(R.string.all_tags), resolved in
     * the Context's current locale, while the tags themselves are fixed strings in code. Iteration
     * order of the returned HashMap is not defined, so callers needing a stable group order must
     * sort or pick keys themselves.
     */
    public static HashMap<String, GenreTags> createGenres(Context c) {
        HashMap<String, GenreTags> genreTagsMap = new HashMap<String, GenreTags>();

        ArrayList<String> rapTags = new ArrayList<String>();
        // Every group list starts with this localized entry, so the first real tag sits at index
        // 1.
        rapTags.add(c.getResources().getString(R.string.all_tags));
        rapTags.add("hip-hop");
        rapTags.add("rap");
        // Map key "rap", allKey "all_rap"; the title is the literal "Rap", so it stays the same in
        // every locale.
        genreTagsMap.put("rap", new GenreTags("all_rap", "Rap", rapTags));

        ArrayList<String> jazzTags = new ArrayList<String>();
        jazzTags.add(c.getResources().getString(R.string.all_tags));
        jazzTags.add("acid jazz");
        jazzTags.add("bepop");
        AppUtils.addFour(jazzTags, "classic jazz", "funk", "jazz", "latin jazz");

        jazzTags.add("smooth jazz");
        jazzTags.add("soul");
        jazzTags.add("swing");
        jazzTags.add("big band");
        // Jazz and funk share one group under the key "jazz_funk"; its allKey follows the same
        // "all_" prefix rule, giving "all_jazz_funk".
        genreTagsMap.put("jazz_funk", new GenreTags("all_jazz_funk", c.getResources().getString(R.string.st_jazzfunk), jazzTags));

        // Artist names act as tags here, in lowercase, so a tag need not be a musical style.
        ArrayList<String> artistTags = new ArrayList<String>();
        artistTags.add(c.getResources().getString(R.string.all_tags));
        artistTags.add("beatles");
        artistTags.add("bob marley");
        AppUtils.addFour(artistTags, "celine dion", "depeche mode", "frank sinatra", "led zeppelin");

        AppUtils.addFour(artistTags, "michael jackson", "pink floyd", "beyonce", "adele");
        AppUtils.addFour(artistTags, "aldan cruz", "beyonce", "coldplay", "david bowie");

        artistTags.add("johnny hallyday");
        artistTags.add("okean elzy");
        genreTagsMap.put("artist", new GenreTags("all_artist", c.getResources().getString(R.string.st_artist), artistTags));

        // Classical tags mix composers, periods and forms in one flat list.
        ArrayList<String> classicTags = new ArrayList<String>();
        classicTags.add(c.getResources().getString(R.string.all_tags));
        classicTags.add("bach");
        classicTags.add("baroque");
        AppUtils.addFour(classicTags, "beethoven", "bolero", "classic", "mozart");

        AppUtils.addFour(classicTags, "opera", "symphonic", "sibelius", "alessandro scarlatti");
        AppUtils.addFour(classicTags, "boccherini", "brahms", "cherubini", "choir");
        AppUtils.addFour(classicTags, "corelli", "couperin", "debussy", "delius");
        AppUtils.addFour(classicTags, "domenico scarlatti", "early baroque", "gregorian chant", "late baroque");
        AppUtils.addFour(classicTags, "madrigals", "mendelssohn", "puccini", "satie");
        AppUtils.addFour(classicTags, "schubert", "schumann", "sibelius", "strauss");

        classicTags.add("tchaikovsky");
        genreTagsMap.put("classic", new GenreTags("all_classic", c.getResources().getString(R.string.st_classic), classicTags));

        // Calm and background listening tags; the map key "lite" is what callers use to fetch this
        // group.
        ArrayList<String> liteTags = new ArrayList<String>();
        liteTags.add(c.getResources().getString(R.string.all_tags));
        liteTags.add("ambient");
        liteTags.add("chill-out");
        AppUtils.addFour(liteTags, "easy listening", "instrumental", "lounge", "love songs");

        AppUtils.addFour(liteTags, "new age", "relax", "meditation", "acoustic");
        liteTags.add("chill-house");
        liteTags.add("meditation");
        liteTags.add("zen");
        genreTagsMap.put("lite", new GenreTags("all_lite", c.getResources().getString(R.string.st_lite), liteTags));

        // Despite the key "country", this group holds nationality, language and regional tags, not
        // country-style music; a "country" tag itself is in the rock list below.
        ArrayList<String> countryTags = new ArrayList<String>();
        countryTags.add(c.getResources().getString(R.string.all_tags));
        countryTags.add("arabic");
        countryTags.add("brazilian");
        AppUtils.addFour(countryTags, "croatian", "italian", "mexican", "polish");

        AppUtils.addFour(countryTags, "russian", "sertaneja", "punjabi", "afgan");
        AppUtils.addFour(countryTags, "african", "albanian", "american", "amharic");
        AppUtils.addFour(countryTags, "armenian", "asian", "balcan", "bangladeshi");
        AppUtils.addFour(countryTags, "bengali", "bhakti", "bolivian", "bosnian");
        AppUtils.addFour(countryTags, "british", "cantonese", "catalan", "caucasian");
        AppUtils.addFour(countryTags, "chinese", "ecuadorian", "filipino", "french");
        AppUtils.addFour(countryTags, "german", "greek", "gujarati", "guyanese");
        AppUtils.addFour(countryTags, "haitian", "hawaiian", "indian", "iranian");
        AppUtils.addFour(countryTags, "irish", "japanese", "jewish", "kannada");
        AppUtils.addFour(countryTags, "kashmiri", "korean", "malayalam", "mappila");
        AppUtils.addFour(countryTags, "nepali", "persian", "portuguese", "punjabi");
        AppUtils.addFour(countryTags, "serbian", "swiss", "tamil", "turkish");

        countryTags.add("vietnamese");
        genreTagsMap.put("country", new GenreTags("all_country", c.getResources().getString(R.string.st_country), countryTags));

        // Pop holds decade tags from the 80s onward together with pop sub-styles; earlier decades
        // sit in the retro group.
        ArrayList<String> popTags = new ArrayList<String>();
        popTags.add(c.getResources().getString(R.string.all_tags));
        popTags.add("00s");
        popTags.add("80s");
        AppUtils.addFour(popTags, "90s", "adult contemporary", "disco", "hits");

        AppUtils.addFour(popTags, "pop", "r'n'b", "k-pop", "10s");
        AppUtils.addFour(popTags, "afropop", "arabic-pop", "c-pop", "cover");
        AppUtils.addFour(popTags, "dance pop", "dancehall", "desi-pop", "eclectic");

        popTags.add("j-pop");
        popTags.add("k-pop");
        popTags.add("soft pop");
        genreTagsMap.put("pop", new GenreTags("all_pop", c.getResources().getString(R.string.st_pop), popTags));

        // Non-music content such as news, business and sport is grouped as talk.
        ArrayList<String> talkTags = new ArrayList<String>();
        talkTags.add(c.getResources().getString(R.string.all_tags));
        talkTags.add("business");
        talkTags.add("culture");
        AppUtils.addFour(talkTags, "education", "football", "news", "politics");

        talkTags.add("sports");
        talkTags.add("talk");
        talkTags.add("weather");
        talkTags.add("baseball");
        genreTagsMap.put("talk", new GenreTags("all_talk", c.getResources().getString(R.string.st_talk), talkTags));

        ArrayList<String> religiousTags = new ArrayList<String>();
        religiousTags.add(c.getResources().getString(R.string.all_tags));
        religiousTags.add("christian");
        religiousTags.add("christian contemporary");
        AppUtils.addFour(religiousTags, "christian rock", "gospel", "hindu", "islamic");

        AppUtils.addFour(religiousTags, "judaism", "mantra", "spiritual", "buddhist");
        religiousTags.add("christian  pop");

        religiousTags.add("gurbani");
        religiousTags.add("kirtan");
        // Stored under the shortened key "relig", with allKey "all_relig"; callers must use that
        // spelling to look it up.
        genreTagsMap.put("relig", new GenreTags("all_relig", c.getResources().getString(R.string.st_relig), religiousTags));

        // Decades from the 20s to the 70s plus general oldies tags; "80s" and later are in the pop
        // group.
        ArrayList<String> retroTags = new ArrayList<String>();
        retroTags.add(c.getResources().getString(R.string.all_tags));
        retroTags.add("20s");
        retroTags.add("30s");
        AppUtils.addFour(retroTags, "40s", "50s", "60s", "70s");

        retroTags.add("oldies");
        retroTags.add("retro");
        genreTagsMap.put("retro", new GenreTags("all_retro", c.getResources().getString(R.string.st_retro), retroTags));

        // The rock group also holds folk, country and many regional and dance styles such as
        // salsa, tango and bhangra, so those tags are reached through the "rock" key.
        ArrayList<String> rockTags = new ArrayList<String>();
        rockTags.add(c.getResources().getString(R.string.all_tags));
        rockTags.add("alternative");
        rockTags.add("alternative rock");
        AppUtils.addFour(rockTags, "blues", "classic rock", "hard rock", "heavy metal");

        AppUtils.addFour(rockTags, "indie", "metal", "rock'n'roll", "active rock");
        AppUtils.addFour(rockTags, "alternative metal", "aor", "black metal", "britpop");
        AppUtils.addFour(rockTags, "dance rock", "death metal", "deathcore", "doom");
        AppUtils.addFour(rockTags, "electro rock", "folk rock", "funk rock", "gothic");
        AppUtils.addFour(rockTags, "grunge", "indie rock", "mathcore", "metalcore");
        AppUtils.addFour(rockTags, "new wave", "nu metal", "power metal", "progressive metal");
        AppUtils.addFour(rockTags, "progressive rock", "punk", "rock'n'roll", "rockabilly");
        AppUtils.addFour(rockTags, "soft rock", "Фолк музыка", "balada", "country");
        AppUtils.addFour(rockTags, "folk", "grupera", "latin", "merengue");
        AppUtils.addFour(rockTags, "reggae", "salsa", "flamenco", "bachata");
        AppUtils.addFour(rockTags, "banda", "bard", "bhangra", "bluegrass");
        AppUtils.addFour(rockTags, "bollywood", "bongo", "bossa nova", "caribbean");
        AppUtils.addFour(rockTags, "celtic", "chanson", "charanga", "chutney");
        AppUtils.addFour(rockTags, "country folk", "country rock", "cumbia", "desi");
        AppUtils.addFour(rockTags, "ethnic", "flamenco", "ghazal", "kizomba");
        AppUtils.addFour(rockTags, "klezmer", "manipuri", "milonga", "polka");
        AppUtils.addFour(rockTags, "ranchera", "roots", "tango", "tejano");
        rockTags.add("zouk");
        genreTagsMap.put("rock", new GenreTags("all_rock", c.getResources().getString(R.string.st_rock), rockTags));

        // Electronic and dance styles, from house and techno to drum'n'bass and trance variants.
        ArrayList<String> electroTags = new ArrayList<String>();
        electroTags.add(c.getResources().getString(R.string.all_tags));
        electroTags.add("club");
        electroTags.add("dance");
        AppUtils.addFour(electroTags, "deep house", "electronic", "house", "techno");

        AppUtils.addFour(electroTags, "progressive house", "acid", "afro beat", "breakbeat");
        AppUtils.addFour(electroTags, "deep electronic", "dj", "downtempo", "drum'n'bass");
        AppUtils.addFour(electroTags, "dub techno", "dubstep", "electro house", "electro trance");
        AppUtils.addFour(electroTags, "garage", "hardstep", "jungle", "mash-up");
        AppUtils.addFour(electroTags, "melodic trance", "nu disco", "progressive house", "progressive trance");

        electroTags.add("psy trance");
        electroTags.add("reggaeton");
        genreTagsMap.put("electro", new GenreTags("all_electro", c.getResources().getString(R.string.st_electro), electroTags));

        // Catch-all group for tags that fit nowhere else, such as anime, comedy and air traffic.
        ArrayList<String> otherTags = new ArrayList<String>();
        otherTags.add(c.getResources().getString(R.string.all_tags));
        otherTags.add("anime");
        otherTags.add("children");
        AppUtils.addFour(otherTags, "christmas", "comedy", "community", "emergency");

        AppUtils.addFour(otherTags, "entertainment", "lifestyle", "drama", "air traffic");
        AppUtils.addFour(otherTags, "amateur radio", "astrology", "covers", "drama");
        otherTags.add("games music");
        otherTags.add("lgbt");
        genreTagsMap.put("other", new GenreTags("all_other", c.getResources().getString(R.string.st_other), otherTags));

        // The returned map belongs to the caller; later changes to it or its lists do not affect
        // other calls, since each call builds fresh objects.
        return genreTagsMap;
    }
}
