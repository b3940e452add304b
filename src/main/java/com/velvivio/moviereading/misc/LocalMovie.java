/*
 * Models one movie stored as a numbered directory under the application's movie directory, which
 * holds an index file, a properties file and image files. Instances are immutable and are built
 * either from a JSON object by fromJSON or from the properties file by load. save writes the
 * fields back to that properties file, and delete removes the whole directory. loadAll scans the
 * movie directory for subdirectories that contain the index file, loads each one, drops test
 * entries and entries missing index or properties, and sorts newest first. Dates pass through the
 * application's date format in both directions, and an absent or unparseable date becomes the
 * current time.
 */
package com.velvivio.moviereading.misc;

import com.velvivio.moviereading.MovieReadingApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMovie
{
    /* FILTER(): */
    private static final FilenameFilter FILTER = (dir, name) ->
    {
        // Accepts an entry only when dir/name/index.hsh exists, so plain files and directories
        // without an index are left out of list().
        File index = new File(new File(dir, name), LocalMovie.FILE_INDEX);
        return index.exists();
    };
    /* PROPERTIES: */
    private static final String PROPERTIES_KEY_MOVIE_ID = "movie_id";
    /**
     * save writes and load reads under these keys, so the two must stay in step. load takes the
     * movie id from the directory name rather than from movie_id.
     */
    private static final String PROPERTIES_KEY_TITLE = "title";
    private static final String PROPERTIES_KEY_TAGLINE = "tagline";
    private static final String PROPERTIES_KEY_SUMMARY = "summary";
    private static final String PROPERTIES_KEY_HAS_DESCRIPTION = "has_description";
    private static final String PROPERTIES_KEY_IMDB_CODE = "imdb_code";
    private static final String PROPERTIES_KEY_DATE = "date";
    private static final String PROPERTIES_KEY_TEST = "test";
    private static final String PROPERTIES_KEY_VERSION = "version";
    private static final String PROPERTIES_KEY_MD5 = "md5";
    private static final String PROPERTIES_COMMENT = "Movie";
    /* FILENAMES: */
    private static final String FILE_INDEX = "index.hsh";
    /**
     * File names inside each movie directory, resolved through movieFile.
     */
    private static final String FILE_PROPERTIES = "properties";
    private static final String FILE_ICON = "icon.png";
    private static final String FILE_IMAGE = "image.png";
    /* PROPERTIES: */
    private final int movieId;
    private final String title;
    private final String tagline;
    private final String summary;
    private final boolean hasDescription;
    private final String imdbCode;
    private final Date date;
    private final boolean test;
    private final int version;
    private final String md5;
    /**
     * Private, so fromJSON and load are the only ways to build an instance, and each field is set
     * exactly once.
     */
    private LocalMovie(int movieId, String title, String tagline, String summary, boolean hasDescription, String imdbCode, Date date, boolean test, int version, String md5)
    {
        this.movieId = movieId;
        this.title = title;
        this.tagline = tagline;
        this.summary = summary;
        this.hasDescription = hasDescription;
        this.imdbCode = imdbCode;
        this.date = date;
        this.test = test;
        this.version = version;
        this.md5 = md5;
    }
    /* movieFile(): */
    public static File movieFile(int movieId, String filename)
    {
        return new File(movieDirectory(movieId), filename);
    }

    public static File movieDirectory(int movieId)
    {
        // The directory name is the decimal id, so id 42 maps to <movie directory>/42.
        // loadCollection parses these names back with Integer.parseInt, so both places must use
        // the same format.
        return new File(MovieReadingApplication.getMovieDirectory(), Integer.toString(movieId));
    }

    /* loadCollection() & loadAll(): */
    private static List<LocalMovie> loadCollection()
    {
        // read directory HSH
        String[] directories = MovieReadingApplication.getMovieDirectory().list(FILTER);

        // build localmovie collection
        List<LocalMovie> list = new ArrayList<>();
        // list() returns null when the movie directory is missing or cannot be read; the result is
        // then an empty list.
        if (directories != null)
        {
            // Each name has passed FILTER. A directory that has an index file but a name that is
            // not a decimal integer makes parseInt throw NumberFormatException out of loadAll.
            for (String filename : directories)
            {
                // get local_movie_id
                int movie_id = Integer.parseInt(filename);

                // create local_movie
                LocalMovie localMovie = LocalMovie.load(movie_id);
                // load returns null when the properties file is absent or unreadable. Movies whose
                // test flag is true are excluded from the listing.
                if ((localMovie != null) && !localMovie.getTest())
                {
                    // check for index & properties files
                    if (localMovie.getIndexFile().exists() && localMovie.getPropertiesFile().exists())
                        list.add(localMovie);
                }
            }
        }

        // sort in descending date order
        Collections.sort(list, (lhs, rhs) ->
        {
            // Negating the ascending comparison puts later dates first; a March movie is listed
            // before a January one.
            int result = lhs.getDate().compareTo(rhs.getDate());
            return -result;
        });
        return list;
    }

    public static LocalMovie[] loadAll()
    {
        // return array
        List<LocalMovie> list = LocalMovie.loadCollection();
        return list.toArray(new LocalMovie[list.size()]);
    }

    /* fromJSON(): */
    public static LocalMovie fromJSON(JSONObject object) throws JSONException
    {
        // getInt, getString and getBoolean throw JSONException when the key is absent, so
        // movie_id, title, imdb_code, date and test are required. Missing optional values default
        // to "" for tagline, summary and md5, false for has_description, and 0 for version. The
        // summary is read from the "description" key.
        int movieId = object.getInt("movie_id");
        String title = object.getString("title");
        String tagline = object.optString("tagline", "");
        String summary = object.optString("description", "");
        boolean hasDescription = object.optBoolean("has_description", false);
        String imdbCode = object.getString("imdb_code");
        // An unparseable date does not fail here; parseDate turns it into the current time.
        Date date = parseDate(object.getString("date"));
        boolean test = object.getBoolean("test");
        int version = object.optInt("version");
        String md5 = object.optString("md5");

        return new LocalMovie(movieId, title, tagline, summary, hasDescription, imdbCode, date, test, version, md5);
    }

    /* load(): */
    public static LocalMovie load(int movieId)
    {
        // open properties
        Properties properties = FileTools.readPropertyFile(movieFile(movieId, FILE_PROPERTIES));
        // A missing or unreadable properties file means there is no usable movie for this id.
        if (properties == null)
            return null;

        String title = properties.getProperty(PROPERTIES_KEY_TITLE);
        if (title == null)
        {
            // A missing title is shown as "(none)" instead of null.
            title = "(none)";
        }
        String tagline = properties.getProperty(PROPERTIES_KEY_TAGLINE);
        if (tagline == null)
        {
            tagline = "";
        }
        // When the "summary" key is absent, the value is looked up under "description", the same
        // key fromJSON reads.
        String summary = properties.getProperty(PROPERTIES_KEY_SUMMARY);
        if (summary == null)
        {
            // fall back to "description"
            summary = properties.getProperty("description");
            if (summary == null)
            {
                summary = "";
            }
        }
        String has_description = properties.getProperty(PROPERTIES_KEY_HAS_DESCRIPTION);
        // Only the exact lowercase string "true" counts, which is what save writes; "TRUE" or a
        // missing key both give false.
        boolean hasDescription = (has_description != null) && has_description.equals("true");
        String imdbCode = properties.getProperty(PROPERTIES_KEY_IMDB_CODE);
        if (imdbCode == null)
        {
            imdbCode = "";
        }
        String date_string = properties.getProperty(PROPERTIES_KEY_DATE);
        Date date = parseDate(date_string);
        String test_string = properties.getProperty(PROPERTIES_KEY_TEST);
        boolean test = (test_string != null) && test_string.equals("true");
        String version_string = properties.getProperty(PROPERTIES_KEY_VERSION);
        // A missing version becomes 0. A non-numeric value throws NumberFormatException out of
        // load and therefore out of loadCollection.
        int version = (version_string == null) ? 0 : Integer.parseInt(version_string);
        String md5 = properties.getProperty(PROPERTIES_KEY_MD5);
        if (md5 == null)
        {
            md5 = "";
        }
        return new LocalMovie(movieId, title, tagline, summary, hasDescription, imdbCode, date, test, version, md5);
    }

    /**
     * A null or unparseable string becomes the current time, so such a movie sorts as the newest
     * in loadCollection.
     */
    private static Date parseDate(String date_string)
    {
        if (date_string == null)
            return new Date();
        try
        {
            return MovieReadingApplication.buildMovieDateFormat().parse(date_string);
        }
        catch (ParseException e)
        {
            return new Date();
        }
    }

    /* getters: */
    public int getMovieId()
    {
        return this.movieId;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getTagline()
    {
        return this.tagline;
    }

    public String getSummary()
    {
        return this.summary;
    }

    public String getImdbCode()
    {
        return this.imdbCode;
    }

    public Date getDate()
    {
        return this.date;
    }

    public boolean getTest()
    {
        return this.test;
    }

    public boolean getHasDescription() {
        return this.hasDescription;
    }

    public int getVersion()
    {
        return this.version;
    }

    public String getMD5()
    {
        return this.md5;
    }

    public byte[] getIconData()
    {
        // Returns an empty array when the icon file does not exist, because readBytes does so.
        return FileTools.readBytes(getIconFile());
    }

    public File getIndexFile()
    {
        // The path getters compute paths fresh from movieId each time and do not check that the
        // files exist.
        return movieFile(this.movieId, FILE_INDEX);
    }

    public File getIconFile()
    {
        return movieFile(this.movieId, FILE_ICON);
    }

    public File getImageFile()
    {
        return movieFile(this.movieId, FILE_IMAGE);
    }

    public File getPropertiesFile()
    {
        return movieFile(this.movieId, FILE_PROPERTIES);
    }

    /* delete(): */
    public void delete()
    {
        // delete directory & everything below
        MovieReadingApplication.recursiveDelete(movieDirectory(this.movieId));
    }

    /* save(): */
    public void save() throws IOException
    {
        // create directory
        FileUtils.forceMkdir(movieDirectory(this.movieId));

        // create properties
        Properties properties = new Properties();

        // update properties
        properties.put(PROPERTIES_KEY_MOVIE_ID, String.format(Locale.US, "%d", this.getMovieId()));
        // Properties, a Hashtable, rejects null values. Every field here is non-null because load
        // and fromJSON substitute defaults. writePropertyFile handles write errors internally, so
        // the declared IOException can only come from forceMkdir.
        properties.put(PROPERTIES_KEY_TITLE, this.getTitle());
        properties.put(PROPERTIES_KEY_TAGLINE, this.getTagline());
        properties.put(PROPERTIES_KEY_SUMMARY, this.getSummary());
        properties.put(PROPERTIES_KEY_HAS_DESCRIPTION, this.getHasDescription() ? "true" : "false");
        properties.put(PROPERTIES_KEY_IMDB_CODE, this.getImdbCode());
        // Written in the same format that parseDate reads, so a save followed by a load keeps the
        // date.
        properties.put(PROPERTIES_KEY_DATE, MovieReadingApplication.buildMovieDateFormat().format(this.getDate()));
        // Written as exactly "true" or "false", matching the comparisons in load.
        properties.put(PROPERTIES_KEY_TEST, this.getTest() ? "true" : "false");
        properties.put(PROPERTIES_KEY_VERSION, String.format(Locale.US, "%d", this.getVersion()));
        properties.put(PROPERTIES_KEY_MD5, this.getMD5());

        // write properties file
        FileTools.writePropertyFile(movieFile(this.getMovieId(), FILE_PROPERTIES), properties, PROPERTIES_COMMENT);
    }
}
