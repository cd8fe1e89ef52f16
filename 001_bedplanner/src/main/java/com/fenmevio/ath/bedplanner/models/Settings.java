/*
 * Holds the planner's configuration as process-wide static state, read from a Java properties file
 * named by configurationFilename. The static initializer runs loadSettings once, when the class is
 * first touched, so the default file is read before any other member can act, including
 * setConfigurationFilename. loadSettings turns the text values into booleans, a separator char,
 * file names, regex strings and zero-based column indexes. The indexes go through
 * excelColumnOrIndex2Index. It also extends the lower-cased non sleeper location list that
 * checkExternSleeper searches. Setters change only the in-memory value, and the next loadSettings
 * call overwrites every scalar field from the file again.
 */
package com.fenmevio.ath.bedplanner.models;

import com.fenmevio.ath.bedplanner.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Settings
{
  private static final Logger LOGGER = LoggerFactory.getLogger(Settings.class);

  /**
   * Default text for the boolean keys, so a missing key is passed to Utils.stringToBoolean as
   * "false" instead of null.
   */
  private static final String FALSE = "false";

  // ===================================
  // Naming the used properties...
  // ===================================

  private static final String LOW_BED_EVEN_NUMBERS = "lowerBedEvenNumbers";
  /**
   * Key whose trimmed value is an empty string, not null, when absent.
   */
  private static final String SINGLE_NIGHT_LOCATION = "singleNightLocation";
  /**
   * Key whose value may hold several locations separated by ';' or ','. setNonSleeperLocations
   * splits it into the list.
   */
  private static final String NON_SLEEPER_LOCATION = "nonSleeperLocation";
  private static final String NON_SLEEPER_ROOM_FQNTRUE = "nonSleeperRoomFqnTrue";
  private static final String NON_SLEEPER_ROOM_FQNFALSE = "nonSleeperRoomFqnFalse";
  private static final String INCLUDE_NON_SLEEPERS = "includeNonSleepers";
  private static final String BEDS_FQN_NOTATION_REVERSE = "bedsFqnNotationReverse";

  /**
   * Key whose value is reduced to a single char in loadSettings. The text "\t" or "tab" stands for
   * a tab.
   */
  private static final String CSV_SEPARATOR = "CSVSeparator";

  private static final String INPUT_PERSONS_FILE = "inputPersonsFile";
  /**
   * Key read as is, with no default and no trimming, so a missing key leaves the field null.
   */
  private static final String INPUT_PERSONS_PASS_WORD = "inputPersonsPassword";
  /**
   * Key for the sheet, which accepts a number or letters like the column keys because it is
   * converted the same way.
   */
  private static final String INPUT_PERSONS_SHEET = "inputPersonsSheet";
  private static final String INPUT_BEDS_FILE = "inputBedsFile";

  private static final String OUTPUT_PLANNED_PERSONS_FILE = "outputPlannedPersonsFile";
  private static final String OUTPUT_SEC_PLANNED_PERSONS_FILE = "outputSecPlannedPersonsFile";
  private static final String OUTPUT_PLANNED_TEAMS_FILE = "outputPlannedTeamsFile";
  private static final String OUTPUT_PLANNED_BEDS_FILE = "outputPlannedBedsFile";
  private static final String OUTPUT_FREE_BEDS_FILE = "outputFreeBedsFile";
  private static final String OUTPUT_UNPLANNED_PERSONS_FILE = "outputUnplannedPersonsFile";
  private static final String OUTPUT_PLANNED_PER_TEAM_FILE = "outputPlannedPerTeamFile";
  private static final String OUTPUT_PER_ROOM_FILE = "outputPerRoomFile";

  // ===================================
  // Bed Location - Room Number - Building
  // ===================================
  private static final String BEDS_LOCATION_COLUMN = "bedsLocationColumn";
  /**
   * Each column key below accepts a plain number or spreadsheet letters; excelColumnOrIndex2Index
   * converts both to an int.
   */
  private static final String BEDS_ROOM_COLUMN = "bedsRoomColumn";
  private static final String BEDS_ROOMGENDER_COLUMN = "bedsRoomGenderColumn";
  private static final String BEDS_ROOMPOWER_COLUMN = "bedsRoomPowerColumn";
  private static final String BEDS_ROOMQUIET_COLUMN = "bedsRoomQuietColumn";
  private static final String BEDS_BEDFIRST_COLUMN = "bedsBedFirstColumn";
  private static final String BEDS_BEDLAST_COLUMN = "bedsBedLastColumn";
  private static final String BEDS_BEDPOWER_COLUMN = "bedsBedPowerColumn";
  private static final String BEDS_RESERVATION_COLUMN = "bedsReservationColumn";

  // ===================================
  // Person sheet - schedule etc.
  // ===================================
  private static final String PERSONS_TEAMNAME_COLUMN = "personsTeamNameColumn";
  private static final String PERSONS_SERVICENAME_COLUMN = "personsServiceNameColumn";
  private static final String PERSONS_PERSONNUMBER_COLUMN = "personsPersonNumberColumn";
  private static final String PERSONS_FULLNAME_COLUMN = "personsFullNameColumn";
  private static final String PERSONS_GENDER_COLUMN = "personsGenderColumn";
  private static final String PERSONS_POWER_COLUMN = "personsPowerColumn";
  /**
   * Regex keys have no default in loadSettings, so a missing key leaves the matching field null.
   */
  private static final String PERSONS_POWER_REGEX = "personsPowerRegex";
  private static final String PERSONS_QUIET_COLUMN = "personsQuietColumn";
  private static final String PERSONS_QUIET_REGEX = "personsQuietRegex";
  private static final String PERSONS_LOWBED_COLUMN = "personsLowBedColumn";
  private static final String PERSONS_LOWBED_REGEX = "personsLowBedRegex";
  private static final String PERSONS_SCHEDULE_COLUMN = "personsScheduleColumn";
  private static final String PERSONS_HOMESLEEPER_COLUMN = "personsHomeSleeperColumn";
  private static final String PERSONS_LOCATIONBED_COLUMN = "personsLocationBedColumn";
  private static final String PERSONS_LOCATIONBEDOUTPUT_COLUMN = "personsLocationBedOutputColumn";
  private static final String PERSONS_MIXEDSLEEPER_COLUMN = "personsMixedSleeperColumn";
  private static final String PERSONS_MIXEDSLEEPER_REGEX = "personsMixedSleeperRegex";
  private static final String PERSONS_SCHED_SAT_COLUMN = "personsScheduleSatColumn";
  private static final String PERSONS_SCHED_SUN_COLUMN = "personsScheduleSunColumn";
  private static final String PERSONS_SCHED_MON_COLUMN = "personsScheduleMonColumn";
  private static final String PERSONS_SCHED_TUE_COLUMN = "personsScheduleTueColumn";
  private static final String PERSONS_SCHED_WED_COLUMN = "personsScheduleWedColumn";
  private static final String PERSONS_SCHED_THU_COLUMN = "personsScheduleThuColumn";
  private static final String PERSONS_SCHED_FRI_COLUMN = "personsScheduleFriColumn";
  private static final String PERSONS_SCHED_LAS_COLUMN = "personsScheduleLasColumn";
  private static final String PERSONS_RESERVATION_COLUMN = "personsReservationColumn";
  /**
   * The keys with Sec in their names are read separately from the primary person columns, so the
   * two sets of columns can differ.
   */
  private static final String PERSONS_SEC_TEAMNAME_COLUMN = "personsSecTeamNameColumn";
  private static final String PERSONS_SEC_PERSONNUMBER_COLUMN = "personsSecPersonNumberColumn";
  private static final String PERSONS_SEC_FULLNAME_COLUMN = "personsSecFullNameColumn";
  private static final String PERSONS_SEC_LOCATIONBED_COLUMN = "personsSecLocationBedColumn";
  private static final String PERSONS_SEC_SCHEDULE_COLUMN = "personsSecScheduleColumn";
  private static final String PERSONS_SEC_ATTRIBUTES_COLUMN = "personsSecAttributesColumn";
  private static final String PERSONS_SEC_RESERVATION_COLUMN = "personsSecReservationColumn";

  /**
   * Resolved against the process working directory, as FileInputStream does for relative names.
   * Only setConfigurationFilename changes it.
   */
  private static String configurationFilename = "BedPlanner.properties";

  // Should alternate bed start at the lowest bed number be forced to be an even number?
  private static boolean lowBedEvenNumbers = false;

  // Single night planning location name.
  private static String singleNightLocation = "";

  // Location of the rooms used for non sleepers
  private static String nonSleeperLocation = "";
  /**
   * Filled only by setNonSleeperLocations. Entries are trimmed and lower-cased so
   * checkExternSleeper can compare without regard to case.
   */
  private static List<String> nonSleeperLocations = new ArrayList<>(); // Location name(s) for special rooms
  private static String nonSleeperRoomFqnTrue = ""; // Qualifier appended to the non sleeper room number
  private static String nonSleeperRoomFqnFalse = ""; // Qualifier for non non sleeper rooms..

  private static boolean includeNonSleeper = false;

  // Notation of the FQN added to the room number
  private static boolean bedsFqnNotationReverse = false;

  /**
   * Comma is also the fallback when the property is present but blank.
   */
  private static char csvSeparator = ',';

  private static String inputPersonsFile;
  private static String inputPersonsPassword;
  /**
   * Zero-based after conversion. It defaults to 0 when the key is absent, and letters work too, so
   * "B" gives 1.
   */
  private static int inputPersonsSheet;
  private static String inputBedsFile;

  private static String outputPlannedPersonsFile;
  private static String outputSecPlannedPersonsFile;
  private static String outputPlannedTeamsFile;
  private static String outputPlannedBedsFile;
  private static String outputFreeBedsFile;
  private static String outputUnplannedPersonsFile;
  private static String outputPlannedPerTeamFile;
  private static String outputPerRoomFile;

  /**
   * A key that is absent yields -1 through loadSettings' "-1" default. If the file cannot be read
   * on first load, these fields keep Java's default 0 instead.
   */
  private static int bedsLocationColumn;
  private static int bedsRoomColumn;
  private static int bedsRoomGenderColumn;
  private static int bedsRoomPowerColumn;
  private static int bedsRoomQuietColumn;
  private static int bedsBedFirstColumn;
  private static int bedsBedLastColumn;
  private static int bedsBedPowerColumn;

  private static int bedsReservationColumn;

  private static int personsTeamNameColumn;
  private static int personsServiceNameColumn;
  private static int personsPersonNumberColumn;
  private static int personsFullNameColumn;
  private static int personsGenderColumn;
  private static int personsPowerColumn;
  private static String personsPowerRegex;
  private static int personsQuietColumn;
  private static String personsQuietRegex;
  private static int personsLowBedColumn;
  private static String personsLowBedRegex;
  private static int personsScheduleColumn;
  private static int personsHomeSleeperColumn;
  private static int personsLocationBedColumn;
  private static int personsLocationBedOutputColumn;
  private static int personsMixedSleeperColumn;
  private static String personsMixedSleeperRegex;

  /**
   * One column per schedule day, each read from its own key and each -1 when that key is absent.
   */
  private static int personsSchedSatColumn;
  private static int personsSchedSunColumn;
  private static int personsSchedMonColumn;
  private static int personsSchedTueColumn;
  private static int personsSchedWedColumn;
  private static int personsSchedThuColumn;
  private static int personsSchedFriColumn;
  private static int personsSchedLasColumn;

  private static int personsReservationColumn;

  private static int personsSecTeamNameColumn;
  private static int personsSecPersonNumberColumn;
  private static int personsSecFullNameColumn;
  private static int personsSecLocationBedColumn;
  private static int personsSecScheduleColumn;
  private static int personsSecAttributesColumn;
  private static int personsSecReservationColumn;

  /**
   * Runs once, when the class is first initialized. A missing or unreadable file is only logged by
   * loadSettings, so every field then keeps its initializer value.
   */
  static
  {
    // Load on class load...
    loadSettings();
  }

  /**
   * Every member is static, so no instance is ever needed.
   */
  private Settings()
  {
  }

  /**
   * Reads the file into a fresh Properties object, then assigns every setting in a fixed order.
   * Each call starts from an empty Properties, so a key missing from the current file gets the
   * code default, not the value from an earlier load. Exceptions are caught and logged, never
   * rethrown. A failure before or during the assignments leaves the later fields with whatever
   * they held before.
   */
  public static void loadSettings()
  {
    Properties props = new Properties();

    try
    {
      LOGGER.info("Loading configuration from {} ...", configurationFilename);

      // try-with-resources closes the stream as soon as parsing ends. A missing file throws here,
      // before any field is touched.
      try (FileInputStream file = new FileInputStream(Settings.configurationFilename))
      {
        props.load(file);
      }

    //@formatter:off
      String val = props.getProperty(LOW_BED_EVEN_NUMBERS, FALSE).trim();
      // Missing key falls back to FALSE, and the value is trimmed before conversion.
      lowBedEvenNumbers = Utils.stringToBoolean(val);

      singleNightLocation = props.getProperty(SINGLE_NIGHT_LOCATION, "").trim();

      val = props.getProperty(BEDS_FQN_NOTATION_REVERSE, FALSE).trim();
      // Same pattern as the flag above: absent means FALSE, then Utils.stringToBoolean decides.
      bedsFqnNotationReverse = Utils.stringToBoolean(val);

      // Must be assigned before setNonSleeperLocations, which splits this string. An empty value
      // splits into one empty part, so "" enters the list. checkExternSleeper never matches that
      // entry because it rejects blank input.
      nonSleeperLocation = props.getProperty(NON_SLEEPER_LOCATION, "").trim();
      
      setNonSleeperLocations();

      // These defaults apply only when the keys are absent; a present but empty key gives an empty
      // qualifier.
      nonSleeperRoomFqnTrue = props.getProperty(NON_SLEEPER_ROOM_FQNTRUE, "slaapt").trim();
      nonSleeperRoomFqnFalse = props.getProperty(NON_SLEEPER_ROOM_FQNFALSE, "slaper").trim();

      val = props.getProperty(INCLUDE_NON_SLEEPERS, FALSE).trim();
      includeNonSleeper = Utils.stringToBoolean(val);

      // Trace: ";" gives ';', "tab" or "\t" (any case) gives a tab, and ";|" keeps only ';'. A
      // literal tab character is removed by trim, which leaves an empty value, so it falls back to
      // ','.
      val = props.getProperty(CSV_SEPARATOR, ",").trim();
      if (val.isEmpty()) { csvSeparator = ','; }
      else if ("\\t".equalsIgnoreCase(val) || "tab".equalsIgnoreCase(val)) { csvSeparator = '\t'; }
      else csvSeparator = val.charAt(0);

      // No default, so a missing key leaves these file names null. Unlike the keys above, they are
      // not trimmed.
      inputPersonsFile     = props.getProperty(INPUT_PERSONS_FILE);
      inputPersonsPassword = props.getProperty(INPUT_PERSONS_PASS_WORD);
      // "0" default means an absent key selects index 0. A value such as "A" also gives 0.
      inputPersonsSheet    = Settings.excelColumnOrIndex2Index(props.getProperty(INPUT_PERSONS_SHEET, "0"));
      inputBedsFile        = props.getProperty(INPUT_BEDS_FILE);

      outputPlannedPersonsFile   = props.getProperty(OUTPUT_PLANNED_PERSONS_FILE);
      outputSecPlannedPersonsFile= props.getProperty(OUTPUT_SEC_PLANNED_PERSONS_FILE); 
      outputPlannedTeamsFile     = props.getProperty(OUTPUT_PLANNED_TEAMS_FILE);
      outputPlannedBedsFile      = props.getProperty(OUTPUT_PLANNED_BEDS_FILE);
      outputFreeBedsFile         = props.getProperty(OUTPUT_FREE_BEDS_FILE);
      outputUnplannedPersonsFile = props.getProperty(OUTPUT_UNPLANNED_PERSONS_FILE);
      outputPlannedPerTeamFile   = props.getProperty(OUTPUT_PLANNED_PER_TEAM_FILE);
      outputPerRoomFile          = props.getProperty(OUTPUT_PER_ROOM_FILE);

      // The "-1" default passes the digit-and-sign test in excelColumnOrIndex2Index, so parseInt
      // returns -1 unchanged. "C" would give 2, and "3" would give 3.
      bedsLocationColumn = Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_LOCATION_COLUMN, "-1"));
      bedsRoomColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_ROOM_COLUMN, "-1"));
      bedsRoomGenderColumn = Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_ROOMGENDER_COLUMN, "-1"));
      bedsBedFirstColumn   = Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_BEDFIRST_COLUMN, "-1"));
      bedsBedLastColumn    = Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_BEDLAST_COLUMN, "-1"));
      bedsRoomPowerColumn  = Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_ROOMPOWER_COLUMN, "-1"));
      bedsRoomQuietColumn  = Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_ROOMQUIET_COLUMN, "-1"));
      bedsBedPowerColumn   = Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_BEDPOWER_COLUMN, "-1"));
      bedsReservationColumn= Settings.excelColumnOrIndex2Index(props.getProperty(BEDS_RESERVATION_COLUMN, "-1"));

      personsTeamNameColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_TEAMNAME_COLUMN, "-1"));
      personsServiceNameColumn  = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SERVICENAME_COLUMN, "-1"));
      personsPersonNumberColumn = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_PERSONNUMBER_COLUMN, "-1"));
      personsFullNameColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_FULLNAME_COLUMN, "-1"));
      personsGenderColumn       = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_GENDER_COLUMN, "-1"));
      personsScheduleColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHEDULE_COLUMN, "-1"));
      
      personsPowerColumn        = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_POWER_COLUMN, "-1"));
      // Stored raw: null when absent, not trimmed and not compiled here.
      personsPowerRegex         = props.getProperty(PERSONS_POWER_REGEX);      
      personsQuietColumn        = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_QUIET_COLUMN, "-1"));
      personsQuietRegex         = props.getProperty(PERSONS_QUIET_REGEX);
      personsLowBedColumn       = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_LOWBED_COLUMN, "-1"));
      personsLowBedRegex        = props.getProperty(PERSONS_LOWBED_REGEX);
      
      personsHomeSleeperColumn   = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_HOMESLEEPER_COLUMN, "-1"));
      personsLocationBedColumn   = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_LOCATIONBED_COLUMN, "-1"));
      personsLocationBedOutputColumn = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_LOCATIONBEDOUTPUT_COLUMN, "-1"));
      personsMixedSleeperColumn  = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_MIXEDSLEEPER_COLUMN, "-1"));
      personsMixedSleeperRegex = props.getProperty(PERSONS_MIXEDSLEEPER_REGEX);
      
      // The day columns use the same conversion and the same -1 default as every other column key.
      personsSchedSatColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHED_SAT_COLUMN, "-1"));
      personsSchedSunColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHED_SUN_COLUMN, "-1"));
      personsSchedMonColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHED_MON_COLUMN, "-1"));
      personsSchedTueColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHED_TUE_COLUMN, "-1")); 
      personsSchedWedColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHED_WED_COLUMN, "-1")); 
      personsSchedThuColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHED_THU_COLUMN, "-1")); 
      personsSchedFriColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHED_FRI_COLUMN, "-1")); 
      personsSchedLasColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SCHED_LAS_COLUMN, "-1"));
      personsReservationColumn  = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_RESERVATION_COLUMN, "-1"));

      // Read from their own keys, so leaving them out gives -1 even when the matching primary
      // column is set.
      personsSecTeamNameColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SEC_TEAMNAME_COLUMN, "-1"));
      personsSecPersonNumberColumn = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SEC_PERSONNUMBER_COLUMN, "-1"));
      personsSecFullNameColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SEC_FULLNAME_COLUMN, "-1"));
      personsSecLocationBedColumn  = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SEC_LOCATIONBED_COLUMN, "-1"));
      personsSecScheduleColumn     = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SEC_SCHEDULE_COLUMN, "-1"));
      personsSecAttributesColumn   = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SEC_ATTRIBUTES_COLUMN, "-1"));
      personsSecReservationColumn  = Settings.excelColumnOrIndex2Index(props.getProperty(PERSONS_SEC_RESERVATION_COLUMN, "-1"));
      
      // @formatter:on
    }
    catch (FileNotFoundException e)
    {
      // Fields keep the values they held before this call. On the very first load those are the
      // initializers, so column indexes stay 0 rather than -1.
      LOGGER.error("Configuration file not found: " + configurationFilename, e);
    }
    catch (IOException | IllegalArgumentException e)
    {
      LOGGER.error("Configuration file read error", e);
    }
  }

  /**
   * Splits nonSleeperLocation on ';' or ',' and adds each part in lower case. Parts already in the
   * list are skipped. Nothing is removed, so the list only grows across calls. Parts are trimmed:
   * "a, b" gives "a" and "b".
   */
  private static void setNonSleeperLocations()
  {
    // Splits on either separator. "x;y,z" gives three parts, and a trailing or doubled separator
    // gives empty parts.
    String[] list = nonSleeperLocation.split("[;,]");
    for (String lst : list)
    {
      // Trims and lower-cases before the duplicate check, so " X" and "x" count as one entry.
      if (!nonSleeperLocations.contains(lst.trim().toLowerCase()))
      {
        nonSleeperLocations.add(lst.trim().toLowerCase());
      }
    }
  }

  // Accepts either a numeric index or an Excel column name ("A", "AB", ...) and returns a zero-based index.
  protected static int excelColumnOrIndex2Index(String str)
  {
    // Start value for the letter path. It is also the result for null or for text that fails to
    // parse.
    int retVal = 0;
    // A null argument gives 0, not -1, so a caller that passes a missing property without a
    // default gets the first column.
    if (str == null)
    {
      return retVal;
    }
    // Any character other than digits, '+' or '-' sends the value down the letter path. An empty
    // or all-space string passes this test vacuously, fails parseInt below and returns 0.
    if (!StringUtils.containsOnly(str.trim(), "0123456789-+"))
    {
      String loc = str.trim().toUpperCase();
      for (int i = 0; i < loc.length(); i++)
      {
        // Base 26 with 'A' as 1: "AB" gives 1*26+2 = 28 and "Z" gives 26.
        retVal = retVal * 26 + (loc.charAt(i) - 'A' + 1);
      }
      // Shifts letters to zero-based: "A" becomes 0, "Z" 25 and "AB" 27.
      retVal -= 1;
      return retVal;
    }
    try
    {
      // Numbers are taken as already zero-based, with no subtraction, so "3" and "D" both give 3.
      // A sign is allowed, so "+5" gives 5.
      retVal = Integer.parseInt(str.trim());
    }
    catch (NumberFormatException e)
    {
    }
    // Reached with 0 when parsing failed, for example for "--1" or "1-2", which pass the character
    // test but are not valid integers.
    return retVal;
  }

  /**
   * Checks whether the given location is one of the configured non sleeper locations.
   *
   * @param location
   * @return
   */
  public static boolean checkExternSleeper(String location)
  {
    // The location is trimmed and lower-cased the same way list entries are, so " X " matches a
    // configured "x". Null, empty and whitespace-only input returns false before the list is
    // searched.
    if (nonSleeperLocations != null && !StringUtils.isBlank(location) && nonSleeperLocations.contains(location.trim().toLowerCase()))
    {
      return true;
    }
    return false;
  }

  public static String getConfigurationFilename()
  {
    return configurationFilename;
  }

  /**
   * Switches the file and reloads only when the new path exists and its canonical path differs
   * from the current one, ignoring case. Otherwise nothing happens and nothing is logged. An
   * IOException from getCanonicalPath is logged and leaves the current filename in place. By the
   * time this runs, the static initializer has already read the default file.
   */
  public static void setConfigurationFilename(String configurationFilename)
  {
    File currentFile = new File(Settings.configurationFilename);
    File newConfig = new File(configurationFilename);

    try
    {
      // Canonical paths make "./a.properties" and "a.properties" count as the same file, so the
      // same file is not reloaded twice.
      if (newConfig.exists() && !(currentFile.getCanonicalPath().equalsIgnoreCase(newConfig.getCanonicalPath())))
      {
        // Assigned before loadSettings, which always reads from this static field.
        Settings.configurationFilename = configurationFilename;
        if (LOGGER.isInfoEnabled())
        {
          LOGGER.info("Loading alternate settings from {}", configurationFilename);
        }
        // Keys missing from the new file fall back to the code defaults, not the previous file's
        // values. nonSleeperLocations is the exception and keeps entries from the earlier load.
        loadSettings();
      }
    }
    catch (IOException e)
    {
      LOGGER.error("Config file error.", e);
    }
  }

  public static boolean isLowBedEvenNumbers()
  {
    return lowBedEvenNumbers;
  }

  /**
   * Changes only the in-memory flag; the next loadSettings call replaces it with the file's value.
   */
  public static void setLowBedEvenNumbers(boolean lowBedEvenNumbers)
  {
    Settings.lowBedEvenNumbers = lowBedEvenNumbers;
  }

  public static String getSingleNightLocation()
  {
    return singleNightLocation;
  }

  /**
   * Not trimmed here, unlike the value loadSettings reads.
   */
  public static void setSingleNightLocation(String singleNightLocation)
  {
    Settings.singleNightLocation = singleNightLocation;
  }

  public static String getNonSleeperLocation()
  {
    return nonSleeperLocation;
  }

  /**
   * Appends to the current string rather than replacing it, then extends the list. Trace: with the
   * loaded value "" and argument "X", the field becomes ",X", which splits into "" and "X", so "x"
   * is added. A blank argument appends nothing, but the list is still rescanned.
   */
  public static void setNonSleeperLocation(String nonSleeperLocation)
  {
    if (Settings.nonSleeperLocation == null)
    {
      Settings.nonSleeperLocation = nonSleeperLocation;
    }
    else
    {
      // Only the null branch replaces the string; loadSettings always leaves a non-null value, so
      // after a load calls take this branch.
      Settings.nonSleeperLocation += StringUtils.isBlank(nonSleeperLocation) ? "" : "," + nonSleeperLocation;
    }
    setNonSleeperLocations();
  }

  /**
   * Returns the live list itself, so changes made by a caller also change what checkExternSleeper
   * accepts.
   */
  public static List<String> getNonSleeperLocations()
  {
    return nonSleeperLocations;
  }

  public static String getNonSleeperRoomFqnTrue()
  {
    return nonSleeperRoomFqnTrue;
  }

  /**
   * In-memory only and not trimmed; loadSettings trims the value it reads and replaces this one.
   */
  public static void setNonSleeperRoomFqnTrue(String nonSleeperRoomFqnTrue)
  {
    Settings.nonSleeperRoomFqnTrue = nonSleeperRoomFqnTrue;
  }

  public static String getNonSleeperRoomFqnFalse()
  {
    return nonSleeperRoomFqnFalse;
  }

  public static void setNonSleeperRoomFqnFalse(String nonSleeperRoomFqnFalse)
  {
    Settings.nonSleeperRoomFqnFalse = nonSleeperRoomFqnFalse;
  }

  public static boolean isIncludeNonSleeper()
  {
    return includeNonSleeper;
  }

  /**
   * Overwritten on the next loadSettings by the file value or FALSE.
   */
  public static void setIncludeNonSleeper(boolean includeNonSleeper)
  {
    Settings.includeNonSleeper = includeNonSleeper;
  }

  public static boolean isBedsFqnNotationReverse()
  {
    return bedsFqnNotationReverse;
  }

  public static void setBedsFqnNotationReverse(boolean bedsFqnNotationReverse)
  {
    Settings.bedsFqnNotationReverse = bedsFqnNotationReverse;
  }

  public static char getCsvSeparator()
  {
    return csvSeparator;
  }

  /**
   * Takes the char directly, skipping the "tab" and blank handling that loadSettings applies to
   * the text value.
   */
  public static void setCsvSeparator(char csvSeparator)
  {
    Settings.csvSeparator = csvSeparator;
  }

  public static String getInputPersonsFile()
  {
    return inputPersonsFile;
  }

  public static void setInputPersonsFile(String inputPersonsFile)
  {
    Settings.inputPersonsFile = inputPersonsFile;
  }

  public static String getInputPersonsPassword()
  {
    return inputPersonsPassword;
  }

  /**
   * Stored as given; loadSettings sets it from the file without trimming and leaves it null when
   * the key is absent.
   */
  public static void setInputPersonsPassword(String inputPersonsPassword)
  {
    Settings.inputPersonsPassword = inputPersonsPassword;
  }

  public static int getInputPersonsSheet()
  {
    return inputPersonsSheet;
  }

  /**
   * Expects an already zero-based index, because no letter conversion happens on this path.
   */
  public static void setInputPersonsSheet(int inputPersonsSheet)
  {
    Settings.inputPersonsSheet = inputPersonsSheet;
  }

  public static String getInputBedsFile()
  {
    return inputBedsFile;
  }

  public static void setInputBedsFile(String inputBedsFile)
  {
    Settings.inputBedsFile = inputBedsFile;
  }

  public static String getOutputPlannedPersonsFile()
  {
    return outputPlannedPersonsFile;
  }

  public static void setOutputPlannedPersonsFile(String outputPlannedPersonsFile)
  {
    Settings.outputPlannedPersonsFile = outputPlannedPersonsFile;
  }

  public static String getOutputSecPlannedPersonsFile()
  {
    return outputSecPlannedPersonsFile;
  }

  public static void setOutputSecPlannedPersonsFile(String outputSecPlannedPersonsFile)
  {
    Settings.outputSecPlannedPersonsFile = outputSecPlannedPersonsFile;
  }

  public static String getOutputPlannedTeamsFile()
  {
    return outputPlannedTeamsFile;
  }

  public static void setOutputPlannedTeamsFile(String outputPlannedTeamsFile)
  {
    Settings.outputPlannedTeamsFile = outputPlannedTeamsFile;
  }

  public static String getOutputPlannedBedsFile()
  {
    return outputPlannedBedsFile;
  }

  public static void setOutputPlannedBedsFile(String outputPlannedBedsFile)
  {
    Settings.outputPlannedBedsFile = outputPlannedBedsFile;
  }

  public static String getOutputFreeBedsFile()
  {
    return outputFreeBedsFile;
  }

  public static void setOutputFreeBedsFile(String outputFreeBedsFile)
  {
    Settings.outputFreeBedsFile = outputFreeBedsFile;
  }

  public static String getOutputUnplannedPersonsFile()
  {
    return outputUnplannedPersonsFile;
  }

  public static void setOutputUnplannedPersonsFile(String outputUnplannedPersonsFile)
  {
    Settings.outputUnplannedPersonsFile = outputUnplannedPersonsFile;
  }

  public static String getOutputPlannedPerTeamFile()
  {
    return outputPlannedPerTeamFile;
  }

  public static void setOutputPlannedPerTeamFile(String outputPlannedPerTeamFile)
  {
    Settings.outputPlannedPerTeamFile = outputPlannedPerTeamFile;
  }

  public static String getOutputPerRoomFile()
  {
    return outputPerRoomFile;
  }

  public static void setOutputPerRoomFile(String outputPerRoomFile)
  {
    Settings.outputPerRoomFile = outputPerRoomFile;
  }

  public static int getBedsLocationColumn()
  {
    return bedsLocationColumn;
  }

  /**
   * Callers set zero-based indexes directly; letters are converted only when values come from the
   * file.
   */
  public static void setBedsLocationColumn(int bedsLocationColumn)
  {
    Settings.bedsLocationColumn = bedsLocationColumn;
  }

  public static int getBedsRoomColumn()
  {
    return bedsRoomColumn;
  }

  public static void setBedsRoomColumn(int bedsRoomColumn)
  {
    Settings.bedsRoomColumn = bedsRoomColumn;
  }

  public static int getBedsRoomGenderColumn()
  {
    return bedsRoomGenderColumn;
  }

  public static void setBedsRoomGenderColumn(int bedsRoomGenderColumn)
  {
    Settings.bedsRoomGenderColumn = bedsRoomGenderColumn;
  }

  public static int getBedsRoomPowerColumn()
  {
    return bedsRoomPowerColumn;
  }

  public static void setBedsRoomPowerColumn(int bedsRoomPowerColumn)
  {
    Settings.bedsRoomPowerColumn = bedsRoomPowerColumn;
  }

  public static String getPersonsPowerRegex()
  {
    return personsPowerRegex;
  }

  /**
   * The regex text is stored as given; nothing here checks that it compiles.
   */
  public static void setPersonsPowerRegex(String personsPowerRegex)
  {
    Settings.personsPowerRegex = personsPowerRegex;
  }

  public static int getBedsRoomQuietColumn()
  {
    return bedsRoomQuietColumn;
  }

  public static void setBedsRoomQuietColumn(int bedsRoomQuietColumn)
  {
    Settings.bedsRoomQuietColumn = bedsRoomQuietColumn;
  }

  /**
   * First and last bed columns are independent indexes; nothing here checks their order.
   */
  public static int getBedsBedFirstColumn()
  {
    return bedsBedFirstColumn;
  }

  public static void setBedsBedFirstColumn(int bedsBedFirstColumn)
  {
    Settings.bedsBedFirstColumn = bedsBedFirstColumn;
  }

  public static int getBedsBedLastColumn()
  {
    return bedsBedLastColumn;
  }

  public static void setBedsBedLastColumn(int bedsBedLastColumn)
  {
    Settings.bedsBedLastColumn = bedsBedLastColumn;
  }

  public static int getBedsBedPowerColumn()
  {
    return bedsBedPowerColumn;
  }

  public static void setBedsBedPowerColumn(int bedsBedPowerColumn)
  {
    Settings.bedsBedPowerColumn = bedsBedPowerColumn;
  }

  public static int getBedsReservationColumn()
  {
    return bedsReservationColumn;
  }

  public static void setBedsReservationColumn(int bedsReservationColumn)
  {
    Settings.bedsReservationColumn = bedsReservationColumn;
  }

  public static int getPersonsTeamNameColumn()
  {
    return personsTeamNameColumn;
  }

  public static void setPersonsTeamNameColumn(int personsTeamNameColumn)
  {
    Settings.personsTeamNameColumn = personsTeamNameColumn;
  }

  public static int getPersonsServiceNameColumn()
  {
    return personsServiceNameColumn;
  }

  public static void setPersonsServiceNameColumn(int personsServiceNameColumn)
  {
    Settings.personsServiceNameColumn = personsServiceNameColumn;
  }

  public static int getPersonsPersonNumberColumn()
  {
    return personsPersonNumberColumn;
  }

  public static void setPersonsPersonNumberColumn(int personsPersonNumberColumn)
  {
    Settings.personsPersonNumberColumn = personsPersonNumberColumn;
  }

  public static int getPersonsFullNameColumn()
  {
    return personsFullNameColumn;
  }

  public static void setPersonsFullNameColumn(int personsFullNameColumn)
  {
    Settings.personsFullNameColumn = personsFullNameColumn;
  }

  public static int getPersonsGenderColumn()
  {
    return personsGenderColumn;
  }

  public static void setPersonsGenderColumn(int personsGenderColumn)
  {
    Settings.personsGenderColumn = personsGenderColumn;
  }

  public static int getPersonsPowerColumn()
  {
    return personsPowerColumn;
  }

  public static void setPersonsPowerColumn(int personsPowerColumn)
  {
    Settings.personsPowerColumn = personsPowerColumn;
  }

  public static int getPersonsQuietColumn()
  {
    return personsQuietColumn;
  }

  public static void setPersonsQuietColumn(int personsQuietColumn)
  {
    Settings.personsQuietColumn = personsQuietColumn;
  }

  public static String getPersonsQuietRegex()
  {
    return personsQuietRegex;
  }

  public static void setPersonsQuietRegex(String personsQuietRegex)
  {
    Settings.personsQuietRegex = personsQuietRegex;
  }

  public static int getPersonsLowBedColumn()
  {
    return personsLowBedColumn;
  }

  public static void setPersonsLowBedColumn(int personsLowBedColumn)
  {
    Settings.personsLowBedColumn = personsLowBedColumn;
  }

  public static String getPersonsLowBedRegex()
  {
    return personsLowBedRegex;
  }

  /**
   * Accepts null, which matches what loadSettings leaves when the key is absent.
   */
  public static void setPersonsLowBedRegex(String personsLowBedRegex)
  {
    Settings.personsLowBedRegex = personsLowBedRegex;
  }

  public static int getPersonsScheduleColumn()
  {
    return personsScheduleColumn;
  }

  public static void setPersonsScheduleColumn(int personsScheduleColumn)
  {
    Settings.personsScheduleColumn = personsScheduleColumn;
  }

  public static int getPersonsHomeSleeperColumn()
  {
    return personsHomeSleeperColumn;
  }

  public static void setPersonsHomeSleeperColumn(int personsHomeSleeperColumn)
  {
    Settings.personsHomeSleeperColumn = personsHomeSleeperColumn;
  }

  public static int getPersonsLocationBedColumn()
  {
    return personsLocationBedColumn;
  }

  public static void setPersonsLocationBedColumn(int personsLocationBedColumn)
  {
    Settings.personsLocationBedColumn = personsLocationBedColumn;
  }

  public static int getPersonsLocationBedOutputColumn()
  {
    return personsLocationBedOutputColumn;
  }

  public static void setPersonsLocationBedOutputColumn(int personsLocationBedOutputColumn)
  {
    Settings.personsLocationBedOutputColumn = personsLocationBedOutputColumn;
  }

  public static int getPersonsMixedSleeperColumn()
  {
    return personsMixedSleeperColumn;
  }

  public static void setPersonsMixedSleeperColumn(int personsMixedSleeperColumn)
  {
    Settings.personsMixedSleeperColumn = personsMixedSleeperColumn;
  }

  public static String getPersonsMixedSleeperRegex()
  {
    return personsMixedSleeperRegex;
  }

  public static void setPersonsMixedSleeperRegex(String personsMixedSleeperRegex)
  {
    Settings.personsMixedSleeperRegex = personsMixedSleeperRegex;
  }

  /**
   * Like the other day setters, it is not checked against the other column indexes, so two days
   * may share one column.
   */
  public static int getPersonsSchedSatColumn()
  {
    return personsSchedSatColumn;
  }

  public static void setPersonsSchedSatColumn(int personsSchedSatColumn)
  {
    Settings.personsSchedSatColumn = personsSchedSatColumn;
  }

  public static int getPersonsSchedSunColumn()
  {
    return personsSchedSunColumn;
  }

  public static void setPersonsSchedSunColumn(int personsSchedSunColumn)
  {
    Settings.personsSchedSunColumn = personsSchedSunColumn;
  }

  public static int getPersonsSchedMonColumn()
  {
    return personsSchedMonColumn;
  }

  public static void setPersonsSchedMonColumn(int personsSchedMonColumn)
  {
    Settings.personsSchedMonColumn = personsSchedMonColumn;
  }

  public static int getPersonsSchedTueColumn()
  {
    return personsSchedTueColumn;
  }

  public static void setPersonsSchedTueColumn(int personsSchedTueColumn)
  {
    Settings.personsSchedTueColumn = personsSchedTueColumn;
  }

  public static int getPersonsSchedWedColumn()
  {
    return personsSchedWedColumn;
  }

  public static void setPersonsSchedWedColumn(int personsSchedWedColumn)
  {
    Settings.personsSchedWedColumn = personsSchedWedColumn;
  }

  public static int getPersonsSchedThuColumn()
  {
    return personsSchedThuColumn;
  }

  public static void setPersonsSchedThuColumn(int personsSchedThuColumn)
  {
    Settings.personsSchedThuColumn = personsSchedThuColumn;
  }

  public static int getPersonsSchedFriColumn()
  {
    return personsSchedFriColumn;
  }

  public static void setPersonsSchedFriColumn(int personsSchedFriColumn)
  {
    Settings.personsSchedFriColumn = personsSchedFriColumn;
  }

  public static int getPersonsSchedLasColumn()
  {
    return personsSchedLasColumn;
  }

  public static void setPersonsSchedLasColumn(int personsSchedLasColumn)
  {
    Settings.personsSchedLasColumn = personsSchedLasColumn;
  }

  public static int getPersonsReservationColumn()
  {
    return personsReservationColumn;
  }

  public static void setPersonsReservationColumn(int personsReservationColumn)
  {
    Settings.personsReservationColumn = personsReservationColumn;
  }

  public static int getPersonsSecTeamNameColumn()
  {
    return personsSecTeamNameColumn;
  }

  public static void setPersonsSecTeamNameColumn(int personsSecTeamNameColumn)
  {
    Settings.personsSecTeamNameColumn = personsSecTeamNameColumn;
  }

  public static int getPersonsSecPersonNumberColumn()
  {
    return personsSecPersonNumberColumn;
  }

  public static void setPersonsSecPersonNumberColumn(int personsSecPersonNumberColumn)
  {
    Settings.personsSecPersonNumberColumn = personsSecPersonNumberColumn;
  }

  public static int getPersonsSecFullNameColumn()
  {
    return personsSecFullNameColumn;
  }

  public static void setPersonsSecFullNameColumn(int personsSecFullNameColumn)
  {
    Settings.personsSecFullNameColumn = personsSecFullNameColumn;
  }

  public static int getPersonsSecLocationBedColumn()
  {
    return personsSecLocationBedColumn;
  }

  public static void setPersonsSecLocationBedColumn(int personsSecLocationBedColumn)
  {
    Settings.personsSecLocationBedColumn = personsSecLocationBedColumn;
  }

  public static int getPersonsSecScheduleColumn()
  {
    return personsSecScheduleColumn;
  }

  public static void setPersonsSecScheduleColumn(int personsSecScheduleColumn)
  {
    Settings.personsSecScheduleColumn = personsSecScheduleColumn;
  }

  public static int getPersonsSecAttributesColumn()
  {
    return personsSecAttributesColumn;
  }

  public static void setPersonsSecAttributesColumn(int personsSecAttributesColumn)
  {
    Settings.personsSecAttributesColumn = personsSecAttributesColumn;
  }

  public static int getPersonsSecReservationColumn()
  {
    return personsSecReservationColumn;
  }

  /**
   * Last of the Sec column setters. As with every setter here, the value lasts only until
   * loadSettings runs again.
   */
  public static void setPersonsSecReservationColumn(int personsSecReservationColumn)
  {
    Settings.personsSecReservationColumn = personsSecReservationColumn;
  }
}
