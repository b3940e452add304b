/*
 * Describes one supplementary file attached to a movie: subtitles, audio or video. Each one is
 * stored in the movie's directory as a contents file named prefix.code.extension, a matching
 * prefix.code.properties file, and a license file with .lic appended. loadCollection lists the
 * contents files, derives each properties name from the contents name, reads that file and builds
 * an instance, then sorts by type; fromJSON builds an instance from a JSON object instead. The
 * type selects the prefix and extension in buildContentsFilename and buildPropertyFilename, so
 * save, delete and getContentsFile rely on the type being one of the six recognised values.
 */
package com.velvivio.moviereading.misc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalSupport
{
    /* FILTER(): */
    private static final FilenameFilter FILTER = (dir, name) ->
    {
        // Matches by suffix only. License files (ending "lic") and properties files (ending
        // "properties") are not listed, and names that do not split into three dot parts are
        // dropped later.
        return name.endsWith("sdb") || name.endsWith("mp3") || name.endsWith("mp4");
    };
    /* PROPERTIES: */
    private static final String PROPERTIES_KEY_MOVIE_ID = "movie_id";
    /**
     * Keys shared by save and loadCollection, so a change here must be made on both sides.
     */
    private static final String PROPERTIES_KEY_SUPPORT_ID = "support_id";
    private static final String PROPERTIES_KEY_TYPE = "type";
    private static final String PROPERTIES_KEY_CODE = "code";
    private static final String PROPERTIES_KEY_PRODUCT_CODE = "product_code";
    private static final String PROPERTIES_KEY_VERSION = "version";
    private static final String PROPERTIES_KEY_MD5 = "md5";
    private static final String PROPERTIES_COMMENT = "Support";
    /* PREFIXES: */
    private static final String PREFIX_SUBTITLES = "subtitles";
    /**
     * Types map to prefixes as follows: sdb to subtitles, mp3 to audio, mp3-aa to audio-aa, mp3-ad
     * to audio-ad, mp3-sub to audio-sub, and mp4 to video.
     */
    private static final String PREFIX_AUDIO = "audio";
    private static final String PREFIX_AUDIO_AA = "audio-aa";
    private static final String PREFIX_AUDIO_AD = "audio-ad";
    private static final String PREFIX_AUDIO_SUB = "audio-sub";
    private static final String PREFIX_VIDEO = "video";
    /* SUFFIXES: */
    private static final String LICENSE_EXTENSION = ".lic";
    /* PROPERTIES: */
    private final int movieId;
    private final int supportId;
    private final String type;
    private final String code;
    private final String productCode;
    private final int version;
    private final String md5;
    /**
     * Private, so only fromJSON and loadCollection build instances.
     */
    private LocalSupport(int movieId, int supportId, String type, String code, String productCode, int version, String md5)
    {
        this.movieId = movieId;
        this.supportId = supportId;
        this.type = type;
        this.code = code;
        this.productCode = productCode;
        this.version = version;
        this.md5 = md5;
    }

    /* fromJSON(): */
    public static LocalSupport fromJSON(JSONObject jsonObject) throws JSONException
    {
        // movie_id, support_id, type, code and product_code are required; getInt and getString
        // throw JSONException when they are missing. version defaults to 0 and md5 to "".
        int movieId = jsonObject.getInt("movie_id");
        int supportId = jsonObject.getInt("support_id");
        String type = jsonObject.getString("type");
        String code = jsonObject.getString("code");
        String productCode = jsonObject.getString("product_code");
        int version = jsonObject.optInt("version");
        String md5 = jsonObject.optString("md5");

        return new LocalSupport(movieId, supportId, type, code, productCode, version, md5);
    }

    /* loadCollection() & loadAll(): */
    public static List<LocalSupport> loadCollection(int movieId)
    {
        // create collection
        List<LocalSupport> list = new ArrayList<>();

        // read directory
        String[] filenames = LocalMovie.movieDirectory(movieId).list(FILTER);
        // null when the movie directory is missing or unreadable, which gives an empty result.
        if (filenames == null)
            return list;

        // sort filenames
        Arrays.sort(filenames);

        // process each semi-qualified filename
        for (String filename: filenames)
        {
            // parse filename
            String[] filenameParts = filename.split("\\.");
            // "audio-aa.en.mp3" splits into audio-aa, en and mp3. A code that itself contains a
            // dot gives four parts, so that file is skipped.
            if (filenameParts.length != 3)
                continue;
            String prefix = filenameParts[0];
            String code = filenameParts[1];
            String extension = filenameParts[2];

            // load properties
            Properties properties = FileTools.readPropertyFile(LocalMovie.movieFile(movieId, String.format("%s.%s.properties", prefix, code)));
            // A contents file without a readable matching properties file is left out of the list.
            if (properties == null)
                continue;
            String supportIdString = properties.getProperty(PROPERTIES_KEY_SUPPORT_ID);
            // A missing support_id gives -1. A non-numeric value throws NumberFormatException out
            // of loadCollection.
            int supportId = (supportIdString == null) ? -1 : Integer.parseInt(supportIdString);
            String type = properties.getProperty(PROPERTIES_KEY_TYPE);
            if (type == null)
            {
                type = "";
            }
            // The code kept on the instance comes from the properties file; the code in the
            // filename is used only to locate that file.
            String storedCode = properties.getProperty(PROPERTIES_KEY_CODE);
            if (storedCode == null)
            {
                storedCode = "";
            }
            String productCode = properties.getProperty(PROPERTIES_KEY_PRODUCT_CODE);
            if (productCode == null)
            {
                productCode = "";
            }
            String versionString = properties.getProperty(PROPERTIES_KEY_VERSION);
            // A missing version becomes 0, and a non-numeric value throws NumberFormatException.
            int version = (versionString == null) ? 0 : Integer.parseInt(versionString);
            String md5 = properties.getProperty(PROPERTIES_KEY_MD5);
            if (md5 == null)
            {
                md5 = "";
            }

            // add to list
            list.add(new LocalSupport(movieId, supportId, type, storedCode, productCode, version, md5));
        }

        // sort by type
        Collections.sort(list, (lhs, rhs) ->
        {
            // Case-sensitive lexicographic order, so "mp3" < "mp3-aa" < "mp4" < "sdb".
            // Collections.sort is stable, so entries of the same type keep the filename order set
            // by Arrays.sort.
            return lhs.getType().compareTo(rhs.getType());
        });

        return list;
    }

    public static LocalSupport[] loadAll(int movieId)
    {
        // return array
        List<LocalSupport> list = LocalSupport.loadCollection(movieId);
        // Array form of loadCollection, in the same order.
        return list.toArray(new LocalSupport[list.size()]);
    }

    /* getters: */
    private int getMovieId()
    {
        return this.movieId;
    }

    public int getSupportId()
    {
        return this.supportId;
    }

    public String getType()
    {
        return this.type;
    }

    public String getCode()
    {
        return this.code;
    }

    public String getProductCode()
    {
        return this.productCode;
    }

    private int getVersion()
    {
        return this.version;
    }

    public String getMD5()
    {
        return this.md5;
    }

    /* buildContentsFilename(): */
    private String buildContentsFilename()
    {
        // build contents (support) file name
        String type = this.getType();
        // The type is matched ignoring case, so "MP3" maps like "mp3". The result is lowercased,
        // so code "EN" gives "audio.en.mp3".
        if (type.equalsIgnoreCase("sdb"))
        {
            return String.format("%s.%s.%s", PREFIX_SUBTITLES, this.getCode(), "sdb").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp3"))
        {
            return String.format("%s.%s.%s", PREFIX_AUDIO, this.getCode(), "mp3").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp3-aa"))
        {
            return String.format("%s.%s.%s", PREFIX_AUDIO_AA, this.getCode(), "mp3").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp3-ad"))
        {
            return String.format("%s.%s.%s", PREFIX_AUDIO_AD, this.getCode(), "mp3").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp3-sub"))
        {
            return String.format("%s.%s.%s", PREFIX_AUDIO_SUB, this.getCode(), "mp3").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp4"))
        {
            return String.format("%s.%s.%s", PREFIX_VIDEO, this.getCode(), "mp4").toLowerCase();
        }
        else
        {
            // An unrecognised type yields null. getContentsFile then throws NullPointerException,
            // and buildLicenseFilename produces "null.lic".
            return null;
        }
    }

    /* buildPropertyFilename(): */
    private String buildPropertyFilename()
    {
        // build properties file name
        String type = this.getType();
        // Uses the same type-to-prefix mapping as buildContentsFilename. loadCollection finds the
        // properties file by swapping the contents extension for "properties", so the two methods
        // must stay in step.
        if (type.equalsIgnoreCase("sdb"))
        {
            return String.format("%s.%s.%s", PREFIX_SUBTITLES, this.getCode(), "properties").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp3"))
        {
            return String.format("%s.%s.%s", PREFIX_AUDIO, this.getCode(), "properties").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp3-aa"))
        {
            return String.format("%s.%s.%s", PREFIX_AUDIO_AA, this.getCode(), "properties").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp3-ad"))
        {
            return String.format("%s.%s.%s", PREFIX_AUDIO_AD, this.getCode(), "properties").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp3-sub"))
        {
            return String.format("%s.%s.%s", PREFIX_AUDIO_SUB, this.getCode(), "properties").toLowerCase();
        }
        else if (type.equalsIgnoreCase("mp4"))
        {
            return String.format("%s.%s.%s", PREFIX_VIDEO, this.getCode(), "properties").toLowerCase();
        }
        else
        {
            return null;
        }
    }

    /* buildLicenseFilename(): */
    private String buildLicenseFilename()
    {
        // return license filename
        return this.buildContentsFilename() + LICENSE_EXTENSION;
    }

    /* getContentsFile(): */
    public File getContentsFile()
    {
        // requireNonNull throws NullPointerException when the type is not one of the six
        // recognised values.
        return new File(LocalMovie.movieDirectory(this.getMovieId()), Objects.requireNonNull(this.buildContentsFilename()));
    }

    /* getPropertyFile(): */
    private File getPropertyFile()
    {
        return new File(LocalMovie.movieDirectory(this.getMovieId()), Objects.requireNonNull(this.buildPropertyFilename()));
    }

    /* getLicenseFile(): */
    private File getLicenseFile()
    {
        // There is no null check here; an unrecognised type resolves to a file named "null.lic".
        return new File(LocalMovie.movieDirectory(this.getMovieId()), this.buildLicenseFilename());
    }

    /* delete(): */
    public void delete()
    {
        // delete contents
        this.getContentsFile().delete();

        // delete properties
        this.getPropertyFile().delete();

        // delete license
        this.getLicenseFile().delete();
    }

    /* save(): */
    public void save()
    {
        // create properties
        Properties properties = new Properties();

        // update properties
        properties.put(PROPERTIES_KEY_MOVIE_ID, Integer.toString(this.getMovieId()));
        // Unlike LocalMovie.save, this method does not create the movie directory itself;
        // writePropertyFile calls mkdirs on the parent. Every value is non-null because fromJSON
        // and loadCollection substitute defaults.
        properties.put(PROPERTIES_KEY_SUPPORT_ID, Integer.toString(this.getSupportId()));
        properties.put(PROPERTIES_KEY_TYPE, this.getType());
        properties.put(PROPERTIES_KEY_CODE, this.getCode());
        properties.put(PROPERTIES_KEY_PRODUCT_CODE, this.getProductCode());
        properties.put(PROPERTIES_KEY_VERSION, String.format(Locale.US, "%d", this.getVersion()));
        // An unrecognised type makes buildPropertyFilename return null, and new File(parent, null)
        // then throws NullPointerException before anything is written.
        properties.put(PROPERTIES_KEY_MD5, this.getMD5());

        // write properties file
        FileTools.writePropertyFile(LocalMovie.movieFile(this.getMovieId(), this.buildPropertyFilename()), properties, PROPERTIES_COMMENT);
    }
}
