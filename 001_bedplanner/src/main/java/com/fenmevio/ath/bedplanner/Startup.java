package com.fenmevio.ath.bedplanner;

import com.fenmevio.ath.bedplanner.models.Bed;
import com.fenmevio.ath.bedplanner.models.BedPlanner;
import com.fenmevio.ath.bedplanner.models.Days;
import com.fenmevio.ath.bedplanner.models.Location;
import com.fenmevio.ath.bedplanner.models.Person;
import com.fenmevio.ath.bedplanner.models.Room;
import com.fenmevio.ath.bedplanner.models.Selection;
import com.fenmevio.ath.bedplanner.models.Settings;
import com.fenmevio.ath.bedplanner.models.Team;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class Startup {
	private final static Logger LOGGER = LoggerFactory.getLogger(Startup.class);
	private static final String LOG_OUTPUT = "logOutput";
	private static final String PRINT = "PRINT";

	private enum FileToProcess {
		BEDS_FILE, PERSONS_FILE
	};

	private static BedPlanner bedPlanner = new BedPlanner();

	private Startup() {
	}

	/**
	 * Error messages
	 */
	private static final String ERROR_WRITING_TO_FILE = "Error writing to file: ";
	private static final String ERROR_DELETING_FILE = "Error deleting file: {}";
	private static final String ERROR_OVERWRITE_INPUT = "Error: Output file overwrites original input file! NO output written to {}.";
	private static final String UNSUPPORTED_EXPORT_FILETYPE = "Unsupported export filetype: {}";
	private static final String ERROR_CREATING_DIRECTORY = "Error creating directory '%s'";

	/*
	 * Constants
	 */
	private static final String SCHEDULE_COLUMN_TITLE = "Schedule";
	private static final String TEAM_NAME_FORMAT = "%s %2d";
	private static final String WRITING_OUTPUT_TO = "Writing output {} to {}";
	private static final String WRITING_OUTPUT = "Writing output {}";

	/*
	 * Files to process
	 */
	private static String bedsFile;
	private static String personsFile;
	private static String personsPassword;
	private static int personsSheet = 0;

	/**
	 * The column-numbers are base 0 (zero), '-1' means the column is not used.
	 */
	private static boolean didBedColumnsInit = false;
	private static boolean didPersonColumnsInit = false;
	private static String personsOutputFile;
	private static String personsSecOutputFile;
	private static String teamsOutputFile;
	private static String usedBedsFile;
	private static String freeBedsFile;
	private static String unplannedPersonsFile;
	private static String plannedPerTeamFile;
	private static String bedsPerRoomFile;

	/* Input beds-file default columns */
	private static int bedsLocationColumn = 0;
	private static int bedsRoomColumn = 1;
	private static int bedsGenderColumn = 2;
	private static int bedsPowerColumn = 3;
	private static int bedsQuietColumn = 4;
	private static int bedsBedFirstColumn = 5;
	private static int bedsBedLastColumn = 6;
	private static int bedsBedPowerColumn = 7;
	private static int bedsReservationColumn = -1;

	private static int bedsMaxColumn = 7;
	private static int bedsMinColumn = 1;

	/* Input persons-file default columns */
	private static int personsTeamNameColumn = 0;
	private static int personsServiceNameColumn = -1;

	private static int personsPersonNameColumn = 1;
	private static int personsPersonFullnameColumn = 2;
	private static int personsGenderColumn = 3;
	private static int personsPowerColumn = 4;
	private static int personsQuietColumn = 5;
	private static int personsLowBedColumn = 6;
	private static int personsScheduleColumn = 7;
	private static int personsHomeSleeperColumn = 8;
	private static int personsLocationColumn = 9;
	private static int personsLocationOutputColumn = -1;
	private static int personsMixedSleeperColumn = 10;

	private static int personsSchedSatColumn = 11;
	private static int personsSchedSunColumn = 12;
	private static int personsSchedMonColumn = 13;
	private static int personsSchedTueColumn = 14;
	private static int personsSchedWedColumn = 15;
	private static int personsSchedThuColumn = 16;
	private static int personsSchedFriColumn = 17;
	private static int personsSchedLasColumn = 18;

	/**
	 * Column with the required room reservation of a person
	 */
	private static int personsReqReservation = -1;

	private static int personsMaxColumn = 10;
	private static int personsMinColumn = 1;
	private static int personsSecMaxColumn = 3;

	/*
	 * Definitions for Secondary Output
	 */
	private static int personsSecTeamNameColumn = 0;
	private static int personsSecPersonNameColumn = 1;
	private static int personsSecPersonFullnameColumn = 2;
	private static int personsSecLocationColumn = 3;
	private static int personsSecScheduleColumn = 4;
	private static int personsSecAttributesColumn = -1;
	private static int personsSecReservationColumn = -1;

	/*
	 * Optional regular expressions for the power, quiet, low bed and mixed
	 * sleeper fields. If a field is not already a boolean value, it counts as
	 * yes when any of its lines matches the expression.
	 */
	private static String personsPowerRegex;
	private static String personsQuietRegex;
	private static String personsLowBedRegex;
	private static String personsMixedSleeperRegex;

	private static CommandLine buildOptions(String[] args) {
		Options options = new Options();
		options.addOption(
				Option.builder("b").longOpt("beds").hasArg().argName("bedsfile").desc("Load Beds and Locations from file (csv/xls/xlsx).").build());
		options.addOption(Option.builder("p").longOpt("persons").hasArg().argName("personsfile")
				.desc("Load Persons and Teams from file (csv/xls/xlsx).").build());
		options.addOption(Option.builder("w").longOpt("personsPassword").hasArg().argName("password")
				.desc("Password for the persons file (xls/xlsx). Optional.").build());
		options.addOption(Option.builder("s").longOpt("personsSheet").hasArg().argName("sheetnr")
				.desc("The 0-based sheet-number of the persons file (xls/xlsx), default: 0.").build());
		options.addOption(Option.builder("r").longOpt("result").hasArg().argName("resultfile")
				.desc("Save Persons-Bed planning to file (csv/xls/xlsx).\nIf same filename as persons file and xls/xlsx, only Bed column will be updated.")
				.build());
		options.addOption(Option.builder("e").longOpt("secresult").hasArg().argName("secresultfile")
				.desc("Save Persons-Bed planning to secondary file (csv/xls/xlsx).").build());
		options.addOption(Option.builder("t").longOpt("teams").hasArg().argName("teamfile").desc("Save all Teams-Bed planning to file (csv/xls/xlsx).").build());
		options.addOption(Option.builder("o").longOpt("output").hasArg().argName("bedsoutputfile").desc("Save planned Beds to file (csv/xls/xlsx).").build());
		options.addOption(Option.builder("f").longOpt("freebeds").hasArg().argName("freebedsfile").desc("Save available Beds to file (csv/xls/xlsx).").build());
		options.addOption(Option.builder("u").longOpt("unplanned").hasArg().argName("unplannedbedsfile")
				.desc("Save unplanned persons to file (csv/xls/xlsx). Not created if all persons are planned.").build());
		options.addOption(Option.builder("l").longOpt("leads").hasArg().argName("teamplannedfile.ext")
				.desc("Save planned persons per team to teamplannedfile<teamname>.ext (csv/xls/xlsx). Uses secondary file format.\nIf the mask contains a # then the team name is inserted instead of the #, so mask \"teams-#-2017.xlsx\" results in a filename like \"teams-Transport team-2017.xlsx\"")
				.build());
		options.addOption(Option.builder("m").longOpt("rooms").hasArg().argName("roomlistfile.ext")
				.desc("Save all beds per room to roomlistfile<locationname><roomname>.ext (csv/xls/xlsx). Uses bedsoutputfile format.\nIf the mask contains 1 or 2 #'s then the location and room name is inserted instead of the #, so mask \"2017-#-#.xlsx\" results in a filename like \"2017-Schouwburg-Toneel.xlsx\"")
				.build());
		options.addOption(Option.builder("c").longOpt("config").hasArg().argName("configfile")
				.desc("Load configuration from file (.properties). Default: BedPlanner.properties.").build());
		options.addOption(Option.builder("h").longOpt("help").desc("Show this help message, with extended usage info.").build());
		options.addOption(Option.builder("?").desc("Show this help message.").build());

		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = null;
		boolean showHelp = false;
		try {
			cmd = parser.parse(options, args);
		} catch (ParseException e) {
			LOGGER.error("Commandline parsing error", e);
			showHelp = true;
		}
		// Help is shown for -?, for -h, or after a parse error. -h shows extended help. A null
		// return means nothing is processed.
		if ((cmd != null && (cmd.hasOption('?') || cmd.hasOption('h'))) || showHelp) {
			HelpFormatter help = new HelpFormatter();
			final boolean extHelp = cmd == null ? false : cmd.hasOption('h');
			final String syntax = "BedPlanner" + (extHelp ? "" : " -b <bedsfile> -p <personsfile> [-w,-s,-r,-e,-t,-o,-f,-u,-l,-m,-c,-h/-?]\n\n");
			final String header = "Plan Persons in Beds/Rooms on Locations by personal preferences.\n\n";
			final String footer = "\nMost options can be set from the configuration file, see README.md for details.\nMore info on http://planner.example\n\n";
			// A null comparator keeps options in the order they were added.
			help.setOptionComparator(null);
			help.printHelp(syntax, header, options, footer, extHelp);
			cmd = null;
		}

		return cmd;
	}

	/**
	 * Read and process a XLS/CSV file and update bedplanner
	 *
	 * @param bedPlanner
	 *            Bedplanner to update
	 * @param inputFile
	 *            Filename of the input file to process
	 * @param filetoProcess
	 *            Process Beds or Person file
	 * @param password
	 *            Password for an Excel sheet
	 * @param sheetNr
	 *            Sheet number
	 * @return false if no planner or input file was given or the file could not be read, true otherwise
	 */
	private static boolean processInputFile(BedPlanner bedPlanner, String inputFile, FileToProcess filetoProcess, String password, final int sheetNr) {
		if (bedPlanner == null || inputFile == null) {
			return false;
		}
		switch (filetoProcess) {
		case BEDS_FILE:
			initBedsColumns();
			break;

		case PERSONS_FILE:
			initPersonsColumns();
			break;
		default:
			break;
		}

		try (FileInputStream file = new FileInputStream(inputFile)) {
			int records = processXlsOrCsvFile(bedPlanner, filetoProcess, password, sheetNr, file);
			LOGGER.info("Loaded {} records from file: {}", records, inputFile);
			// The log shows how many persons have no recognised gender.
			if (LOGGER.isWarnEnabled() && filetoProcess == FileToProcess.PERSONS_FILE) {
				LOGGER.warn("Total persons: {}, Females: {}, Males: {}, Unaccounted: {}", bedPlanner.getTotalCount(),
						bedPlanner.getFemalesCount(), bedPlanner.getMalesCount(),
						bedPlanner.getTotalCount() - (bedPlanner.getFemalesCount() + bedPlanner.getMalesCount()));
			}
		} catch (IOException e) {
			LOGGER.error("Error parsing file: " + inputFile, e);
			return false;
		}
		return true;
	}

	/**
	 * Process a xls or csv file
	 *
	 * @param bedPlanner
	 *            Bedplanner to update
	 * @param filetoProcess
	 *            BEDS_FILE or PERSONS_FILE
	 * @param password
	 *            A password for an Excel file
	 * @param sheetNr
	 *            Sheetnumber for an Excel file
	 * @param file
	 *            The file to process
	 * @return The number of record(s) processed
	 * @throws IOException
	 *             Error on reading the file
	 */
	private static int processXlsOrCsvFile(BedPlanner bedPlanner, FileToProcess filetoProcess, String password, final int sheetNr, FileInputStream file)
			throws IOException {
		int records = 0;

		// WorkbookFactory detects xls or xlsx from the stream content and opens it with the
		// password, where null means none. A stream that is not a workbook raises
		// InvalidFormatException, which falls back to CSV parsing below.
		try (Workbook wb = WorkbookFactory.create(file, password)) {
			Sheet sheet = wb.getSheetAt(sheetNr);
			Iterator<Row> rowIter = sheet.iterator();
			// The first row is a header and is skipped. An empty sheet gives zero records.
			if (rowIter.hasNext()) {
				rowIter.next();
			}
			while (rowIter.hasNext()) {
				Row row = rowIter.next();

				switch (filetoProcess) {
				case BEDS_FILE:
					processBedRecord(row, bedPlanner);
					break;

				case PERSONS_FILE:
					processPersonRecord(row, bedPlanner);
					break;
				default:
					break;
				}
				// Every data row is counted, including rows that are rejected or skipped for
				// missing columns or blank keys.
				records++;
			}
		} catch (EncryptedDocumentException e) {
			// A wrong or missing password is logged, and the file counts zero records. Processing
			// then continues with an empty set.
			LOGGER.error("Password error: {}", e.getMessage(), e);
		} catch (InvalidFormatException e) {
			LOGGER.debug("Not an XLS/XLSX file, processing CSV instead.", e);
			// The CSV reader continues from the same stream and adds to the records counted so
			// far.
			records = processCsvFile(bedPlanner, filetoProcess, file, records);
		}
		return records;
	}

	/**
	 * Create the full teamname out of the team- and servicename
	 *
	 * @param team
	 *            The team field
	 * @param service
	 *            The Service field
	 * @return The team name to be used by the application
	 */
	private static String constructTeamName(final String team, final String service) {
		String ret = team;

		// A blank team takes the service name. A non-blank, non-numeric team is kept as it is, and
		// the service name is ignored.
		if (StringUtils.isBlank(team) && !StringUtils.isBlank(service)) {
			ret = service;
		}
		// A numeric team cell such as "3.0" or "3,5" combined with a service name becomes
		// "<service> 3". Only the integer part before the first '.' or ',' is kept, and it is
		// formatted as width 2, so "Kitchen" and "3" give "Kitchen  3".
		if (!StringUtils.isBlank(team) && StringUtils.containsOnly(team, "0123456789.,") && !StringUtils.isBlank(service)) {
			String[] tp = team.split("[\\.,]", 2);
			final int teamnr = Integer.parseInt(tp[0]);
			ret = String.format(TEAM_NAME_FORMAT, service.trim(), teamnr);
		}
		return ret;
	}

	/**
	 * Read the parameters for this person from the row and process it into
	 * bedplanner
	 *
	 * @param row
	 *            Row with raw information for this person
	 * @param bedPlanner
	 *            Add the person to the planner
	 */
	private static void processPersonRecord(Row row, BedPlanner bedPlanner) {
		if (row.getLastCellNum() < personsMinColumn + 1) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(String.format("Persons record: %d has missing column(s), expected: %d to %d found: %d", row.getRowNum(), personsMinColumn + 1,
						personsMaxColumn + 1, row.getLastCellNum()));
			}
			return;
		}

		String team = constructTeamName(rowGetDef(row, personsTeamNameColumn, null), rowGetDef(row, personsServiceNameColumn, null));
		String personName = rowGetDef(row, personsPersonNameColumn, null);
		String personFullName = rowGetDef(row, personsPersonFullnameColumn, null);
		String gender = rowGetDef(row, personsGenderColumn, null);
		String power = rowGetDef(row, personsPowerColumn, null, personsPowerRegex);
		String quiet = rowGetDef(row, personsQuietColumn, null, personsQuietRegex);
		String lowbed = rowGetDef(row, personsLowBedColumn, null, personsLowBedRegex);
		String schedule = rowGetDef(row, personsScheduleColumn, null);
		String homeSleeper = rowGetDef(row, personsHomeSleeperColumn, null);
		String personLocation = rowGetDef(row, personsLocationColumn, null);
		// The location output column is consulted only when the input location is blank. This lets
		// a previous run's written location be read back as the person's location.
		if (StringUtils.isBlank(personLocation) && personsLocationOutputColumn > -1) {
			/* Fall back to the location output column */
			personLocation = rowGetDef(row, personsLocationOutputColumn, null);
		}
		String mixedSleeper = rowGetDef(row, personsMixedSleeperColumn, null, personsMixedSleeperRegex);
		/*
		 * If no schedule column is found, build the schedule from the columns
		 * per day
		 */
		String schedSat = rowGetDef(row, personsSchedSatColumn, "n");
		String schedSun = rowGetDef(row, personsSchedSunColumn, "n");
		String schedMon = rowGetDef(row, personsSchedMonColumn, "n");
		String schedTue = rowGetDef(row, personsSchedTueColumn, "n");
		String schedWed = rowGetDef(row, personsSchedWedColumn, "n");
		String schedThu = rowGetDef(row, personsSchedThuColumn, "n");
		String schedFri = rowGetDef(row, personsSchedFriColumn, "n");
		String schedLas = rowGetDef(row, personsSchedLasColumn, "n");
		// Only without a schedule column is the schedule built from the eight day columns. Each
		// day becomes a Y/N flag in Saturday to "Las" order, and unused day columns default to
		// "n". In the Excel reader a configured schedule column that is empty gives "", not null,
		// so no schedule is built.
		if (schedule == null) {
			StringBuilder sb = new StringBuilder(Days.values().length);
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedSat)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedSun)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedMon)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedTue)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedWed)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedThu)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedFri)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedLas)));
			schedule = sb.toString();
		}
		String reqReservation = rowGetDef(row, personsReqReservation, null);

		LOGGER.debug("Read team: {} person: {}", team, personName);

		int sleepNights = Utils.countYesInStr(schedule);

		// Persons with no sleep nights are added only when non-sleepers are included, and home
		// sleepers are never added. Added non-sleepers are marked planned so no bed is assigned to
		// them.
		if ((sleepNights > 0 || Settings.isIncludeNonSleeper()) && !Utils.stringToBoolean(homeSleeper)) {
			String[] line = { team, personName, personFullName, gender, power, quiet, lowbed, schedule, personLocation, mixedSleeper,
					checkLocation(personLocation) ? reqReservation : personLocation };
			Map<String, String> teamMap = BedPlanner.toTeamMap(line);
			Map<String, String> personMap = BedPlanner.toPersonMap(line);
			Person person = bedPlanner.addPerson(teamMap, personMap);
			if (sleepNights == 0) {
				person.setPlanned(true);
			}
			LOGGER.debug("Added person: {}", personName);
		}
	}

	/**
	 * Read the parameters for this person from the record and process it into
	 * bedplanner
	 *
	 * @param row
	 *            Row with raw information for this person
	 * @param bedPlanner
	 *            Add the person to the planner
	 */
	private static void processPersonRecord(final CSVRecord row, final BedPlanner bedPlanner) {
		// A record needs at least personsMinColumn+1 fields. Shorter rows are logged and dropped,
		// but they are still counted by the caller.
		if (row.size() < personsMinColumn + 1) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(String.format("Persons record: %d has missing column(s), expected: %d to %d found: %d", row.getRecordNumber(),
						personsMinColumn + 1, personsMaxColumn + 1, row.size()));
			}
			return;
		}

		String team = constructTeamName(recordGetDef(row, personsTeamNameColumn, null), recordGetDef(row, personsServiceNameColumn, null));
		String personName = recordGetDef(row, personsPersonNameColumn, null);
		String personFullName = recordGetDef(row, personsPersonFullnameColumn, null);
		String gender = recordGetDef(row, personsGenderColumn, null);
		// Unlike the Excel reader, CSV fields are taken as they are. The power, quiet, low-bed and
		// mixed-sleeper regexes are not applied here.
		String power = recordGetDef(row, personsPowerColumn, null);
		String quiet = recordGetDef(row, personsQuietColumn, null);
		String lowbed = recordGetDef(row, personsLowBedColumn, null);
		String schedule = recordGetDef(row, personsScheduleColumn, null);
		String homeSleeper = recordGetDef(row, personsHomeSleeperColumn, null);
		String personLocation = recordGetDef(row, personsLocationColumn, null);
		String mixedSleeper = recordGetDef(row, personsMixedSleeperColumn, null);
		/*
		 * If no schedule column is found, build the schedule from the columns
		 * per day
		 */
		String schedSat = recordGetDef(row, personsSchedSatColumn, "n");
		String schedSun = recordGetDef(row, personsSchedSunColumn, "n");
		String schedMon = recordGetDef(row, personsSchedMonColumn, "n");
		String schedTue = recordGetDef(row, personsSchedTueColumn, "n");
		String schedWed = recordGetDef(row, personsSchedWedColumn, "n");
		String schedThu = recordGetDef(row, personsSchedThuColumn, "n");
		String schedFri = recordGetDef(row, personsSchedFriColumn, "n");
		String schedLas = recordGetDef(row, personsSchedLasColumn, "n");
		if (schedule == null) {
			StringBuilder sb = new StringBuilder(Days.values().length);
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedSat)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedSun)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedMon)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedTue)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedWed)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedThu)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedFri)));
			sb.append(Utils.booleanToStrYN(Utils.stringToBoolean(schedLas)));
			schedule = sb.toString();
		}
		String reqReservation = recordGetDef(row, personsReqReservation, null);

		LOGGER.debug("Read team: {} person: {}", team, personName);

		int sleepNights = Utils.countYesInStr(schedule);

		if ((sleepNights > 0 || Settings.isIncludeNonSleeper()) && !Utils.stringToBoolean(homeSleeper)) {
			String[] line = { team, personName, personFullName, gender, power, quiet, lowbed, schedule, personLocation, mixedSleeper,
					checkLocation(personLocation) ? reqReservation : personLocation };
			Map<String, String> teamMap = BedPlanner.toTeamMap(line);
			Map<String, String> personMap = BedPlanner.toPersonMap(line);
			Person person = bedPlanner.addPerson(teamMap, personMap);
			if (sleepNights == 0) {
				person.setPlanned(true);
			}
			LOGGER.debug("Added person: {}", personName);
		}
	}

	/**
	 * Return text from cell, or default if not available
	 *
	 * @param row
	 *            Row with cell to process
	 * @param column
	 *            Column number
	 * @param def
	 *            Default if cell not available
	 * @return The new text for the cell (or default)
	 */
	private static String rowGetDef(Row row, int column, String def) {
		// Only a column set to -1 yields the default. A configured column that is missing from the
		// row becomes "" through getCellToString, not the default.
		return column > -1 ? getCellToString(row, column) : def;
	}

	/**
	 * Return text from cell, or default if not available
	 *
	 * @param row
	 *            Row with cell to process
	 * @param column
	 *            Column number
	 * @param def
	 *            Default if cell not available
	 * @param regex
	 *            Check text for substring(s) with this regex
	 * @return The new text from substring(s) for the cell (or default)
	 */
	private static String rowGetDef(Row row, int column, String def, String regex) {
		String result = def;
		if (column > -1) {
			result = getCellToString(row, column);
			// A regex is applied only to text that is not already a boolean value. The cell is
			// split into lines with CR removed, and the field becomes true when any single whole
			// line matches. For example, with regex ".*power.*", "a\nneeds power" gives true.
			if (!StringUtils.isBlank(regex) && !Utils.isBooleanString(result)) {
				Pattern pattern = Pattern.compile(regex);
				boolean res = false;
				// matches() requires the whole line to match, so a regex meant to find a substring
				// must allow surrounding text.
				for (String line : result.replaceAll("\r", "").split("\n")) {
					Matcher match = pattern.matcher(line);
					res |= match.matches();
				}
				result = Utils.booleanToStr(res);
			}
		}
		return result;
	}

	/**
	 * Process a row for beds and add it bedplanner
	 *
	 * @param row
	 *            Row with bed information
	 * @param bedPlanner
	 *            Add bed to this planner
	 */
	private static void processBedRecord(Row row, BedPlanner bedPlanner) {
		if (row.getLastCellNum() < bedsMinColumn + 1) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(String.format("Beds record: %d has missing column(s), expected: %d to %d found: %d", row.getRowNum(), bedsMinColumn + 1, bedsMaxColumn + 1,
						row.getLastCellNum()));
			}
			return;
		}
		String location = getCellToString(row, bedsLocationColumn);
		String room = getCellToString(row, bedsRoomColumn);
		String gender = getCellToString(row, bedsGenderColumn);
		String bedFirst = getCellToString(row, bedsBedFirstColumn);
		String bedLast = getCellToString(row, bedsBedLastColumn);
		String power = (bedsPowerColumn > -1) ? getCellToString(row, bedsPowerColumn) : null;
		String quiet = (bedsQuietColumn > -1) ? getCellToString(row, bedsQuietColumn) : null;
		String bedPower = (bedsBedPowerColumn > -1) ? getCellToString(row, bedsBedPowerColumn) : null;
		String roomReservation = (bedsReservationColumn > -1) ? getCellToString(row, bedsReservationColumn) : null;

		// A row without location, room or first bed number is skipped without logging.
		if (StringUtils.isBlank(location) || StringUtils.isBlank(room) || StringUtils.isBlank(bedFirst)) {
			return;
		}
		LOGGER.debug("Read location: {} room: {}", location, room);
		// Bed numbers must parse as plain integers. A value such as "3.5" throws
		// NumberFormatException and stops processing of the whole file.
		int bedFrom = Integer.parseInt(bedFirst);
		int bedTo;
		if (!StringUtils.isBlank(bedLast)) {
			bedTo = Integer.parseInt(bedLast);
		} else {
			bedTo = bedFrom;
		}
		// This adds one bed per number from bedFrom to bedTo inclusive. A first number of 0 or
		// less, or a last number below the first, adds no beds. A blank last number adds a single
		// bed.
		for (int bedNr = bedFrom; bedNr <= bedTo && bedNr > 0; bedNr++) {
			Bed bed = bedPlanner.addBed(location, room, gender, power, quiet, Integer.toString(bedNr), bedPower, roomReservation);
			LOGGER.debug("Added bed: {}", bedNr);
			if (bed != null) {
				/* Set the power outlet of this specific bed */
				bed.getSelection().setPowerOutlet(bedPower);
				LOGGER.debug("Updated bed: {}", bedNr);
			}
		}
	}

	/**
	 * Read beds file and update bedplanner
	 *
	 * @param bedPlanner
	 *            Update this bedplanner
	 * @param filetoProcess
	 *            BEDS_FILE or PERSONS_FILE
	 * @param file
	 *            The file to process
	 * @param records
	 *            Initial record count
	 * @return The record count after processing
	 * @throws IOException
	 *             Error reading records
	 */
	private static int processCsvFile(BedPlanner bedPlanner, FileToProcess filetoProcess, FileInputStream file, int records) throws IOException {
		int count = records;
		// The BOM wrapper strips a leading byte order mark, so the first header name is read
		// without it. withHeader makes the first record the header, so it is never counted or
		// processed as data.
		try (Reader reader = new InputStreamReader(new BOMInputStream(file), "UTF-8");
				CSVParser parser = new CSVParser(reader,
						CSVFormat.EXCEL.withHeader().withIgnoreSurroundingSpaces().withQuoteMode(QuoteMode.MINIMAL).withDelimiter(Settings.getCsvSeparator()))) {
			for (CSVRecord record : parser) {
				switch (filetoProcess) {
				case BEDS_FILE:
					processBedRecord(record, bedPlanner);
					break;
				case PERSONS_FILE:
					processPersonRecord(record, bedPlanner);
					break;
				default:
					break;
				}
				count++;
			}
		}
		return count;
	}

	/**
	 * Read in record with bed information and add it to the bedplanner
	 *
	 * @param record
	 *            Record with information to process
	 * @param bedPlanner
	 *            Add bed to this planner
	 */
	private static void processBedRecord(final CSVRecord record, final BedPlanner bedPlanner) {
		if (record.size() < bedsMinColumn + 1) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(String.format("Beds record: %d has missing column(s), expected: %d to %d found: %d", record.getRecordNumber(), bedsMinColumn + 1, bedsMaxColumn + 1,
						record.size()));
			}
			return;
		}
		// Key columns default to "" so that the blank check below skips rows missing them.
		// Optional columns default to null.
		final String location = recordGetDef(record, bedsLocationColumn, "");
		final String room = recordGetDef(record, bedsRoomColumn, "");
		final String gender = recordGetDef(record, bedsGenderColumn, "");
		final String bedFirst = recordGetDef(record, bedsBedFirstColumn, "");
		final String bedLast = recordGetDef(record, bedsBedLastColumn, "");
		final String power = recordGetDef(record, bedsPowerColumn, null);
		final String quiet = recordGetDef(record, bedsQuietColumn, null);
		final String bedPower = recordGetDef(record, bedsBedPowerColumn, null);
		final String roomReservation = recordGetDef(record, bedsReservationColumn, null);

		if (StringUtils.isBlank(location) || StringUtils.isBlank(room) || StringUtils.isBlank(bedFirst)) {
			return;
		}
		LOGGER.debug("Read location: {} room: {}", location, room);
		final int bedFrom = Integer.parseInt(bedFirst);
		final int bedTo;
		if (!StringUtils.isBlank(bedLast)) {
			bedTo = Integer.parseInt(bedLast);
		} else {
			bedTo = bedFrom;
		}
		for (int bedNr = bedFrom; bedNr <= bedTo && bedNr > 0; bedNr++) {
			Bed bed = bedPlanner.addBed(location, room, gender, power, quiet, Integer.toString(bedNr), bedPower, roomReservation);
			LOGGER.debug("Added bed: {}", bedNr);
			if (bed != null) {
				/* Set the power outlet of this specific bed */
				bed.getSelection().setPowerOutlet(bedPower);
				LOGGER.debug("Updated bed: {}", bedNr);
			}
		}
	}

	/**
	 * Check if the location this person is sleeping is 'outside the local
	 * area'
	 *
	 * @param location
	 *            Check for this location
	 * @return false if it is extern, true if the person can be planned
	 *         internally
	 */
	private static boolean checkLocation(final String location) {
		return !Settings.checkExternSleeper(location);
	}

	/**
	 * Return column from row, or default if not available
	 *
	 * @param record
	 *            The row to process
	 * @param column
	 *            The column that might be available
	 * @param def
	 *            The default value when the column is not set or not present
	 * @return Return the column or the default, nothing else
	 */
	private static String recordGetDef(final CSVRecord record, final int column, final String def) {
		// A column index beyond the end of the record yields the default instead of an exception.
		// This lets short CSV rows leave optional columns unset.
		return column > -1 && column < record.size() ? record.get(column) : def;
	}

	/**
	 * Initialize bedcolumns from the configuration.
	 */
	private static void initBedsColumns() {
		// Column settings are read from Settings only once per run. Later calls keep the first
		// values, so configuration must be loaded before the first input file.
		if (!didBedColumnsInit) {
			bedsLocationColumn = Settings.getBedsLocationColumn();
			bedsRoomColumn = Settings.getBedsRoomColumn();
			bedsGenderColumn = Settings.getBedsRoomGenderColumn();
			bedsPowerColumn = Settings.getBedsRoomPowerColumn();
			bedsQuietColumn = Settings.getBedsRoomQuietColumn();
			bedsBedFirstColumn = Settings.getBedsBedFirstColumn();
			bedsBedLastColumn = Settings.getBedsBedLastColumn();
			bedsBedPowerColumn = Settings.getBedsBedPowerColumn();
			bedsReservationColumn = Settings.getBedsReservationColumn();

			// Despite its name, bedsMinColumn is the highest index among the columns every bed row
			// reads. A row with fewer cells than this index plus one is rejected before any cell
			// is read. The optional power, quiet, bed-power and reservation columns are left out,
			// so they may be missing from short rows.
			bedsMinColumn = Math.max(bedsLocationColumn,
					Math.max(bedsRoomColumn,
							Math.max(bedsGenderColumn, Math.max(bedsBedFirstColumn, bedsBedLastColumn))));
			// This is the highest configured index of any bed column, used only in the "missing
			// column(s)" message. A column set to -1 never raises the maximum.
			bedsMaxColumn = Math.max(bedsLocationColumn,
					Math.max(bedsRoomColumn,
							Math.max(bedsGenderColumn,
									Math.max(bedsPowerColumn,
											Math.max(bedsQuietColumn,
													Math.max(bedsBedFirstColumn,
															Math.max(bedsBedLastColumn, Math.max(bedsBedPowerColumn, bedsReservationColumn))))))));

			didBedColumnsInit = true;
		}
	}

	/**
	 * Initialize personscolumns from the configuration.
	 */
	private static void initPersonsColumns() {
		// The secondary output columns are loaded here as well, so secondary export depends on a
		// persons file having been processed first.
		if (!didPersonColumnsInit) {
			personsTeamNameColumn = Settings.getPersonsTeamNameColumn();
			personsServiceNameColumn = Settings.getPersonsServiceNameColumn();
			personsPersonNameColumn = Settings.getPersonsPersonNumberColumn();
			personsPersonFullnameColumn = Settings.getPersonsFullNameColumn();
			personsGenderColumn = Settings.getPersonsGenderColumn();

			personsPowerColumn = Settings.getPersonsPowerColumn();
			personsPowerRegex = Settings.getPersonsPowerRegex();
			personsQuietColumn = Settings.getPersonsQuietColumn();
			personsQuietRegex = Settings.getPersonsQuietRegex();
			personsLowBedColumn = Settings.getPersonsLowBedColumn();
			personsLowBedRegex = Settings.getPersonsLowBedRegex();

			personsScheduleColumn = Settings.getPersonsScheduleColumn();
			personsHomeSleeperColumn = Settings.getPersonsHomeSleeperColumn();
			personsLocationColumn = Settings.getPersonsLocationBedColumn();
			personsLocationOutputColumn = Settings.getPersonsLocationBedOutputColumn();
			personsMixedSleeperColumn = Settings.getPersonsMixedSleeperColumn();
			personsMixedSleeperRegex = Settings.getPersonsMixedSleeperRegex();

			personsSchedSatColumn = Settings.getPersonsSchedSatColumn();
			personsSchedSunColumn = Settings.getPersonsSchedSunColumn();
			personsSchedMonColumn = Settings.getPersonsSchedMonColumn();
			personsSchedTueColumn = Settings.getPersonsSchedTueColumn();
			personsSchedWedColumn = Settings.getPersonsSchedWedColumn();
			personsSchedThuColumn = Settings.getPersonsSchedThuColumn();
			personsSchedFriColumn = Settings.getPersonsSchedFriColumn();
			personsSchedLasColumn = Settings.getPersonsSchedLasColumn();

			personsReqReservation = Settings.getPersonsReservationColumn();

			personsSecTeamNameColumn = Settings.getPersonsSecTeamNameColumn();
			personsSecPersonNameColumn = Settings.getPersonsSecPersonNumberColumn();
			personsSecPersonFullnameColumn = Settings.getPersonsSecFullNameColumn();
			personsSecLocationColumn = Settings.getPersonsSecLocationBedColumn();
			personsSecScheduleColumn = Settings.getPersonsSecScheduleColumn();
			personsSecAttributesColumn = Settings.getPersonsSecAttributesColumn();
			personsSecReservationColumn = Settings.getPersonsSecReservationColumn();

			// This is the highest index among the eight per-day schedule columns. It feeds the
			// required-column check below, so a row must reach the last day column even when a
			// single schedule column is also configured.
			final int minSat2Las = Math.max(personsSchedSatColumn,
					Math.max(personsSchedSunColumn,
							Math.max(personsSchedMonColumn,
									Math.max(personsSchedTueColumn,
											Math.max(personsSchedWedColumn,
													Math.max(personsSchedThuColumn, Math.max(personsSchedFriColumn, personsSchedLasColumn)))))));

			// Despite its name, personsMinColumn is the highest index of the columns a person row
			// needs. Power, quiet, low bed, home sleeper, location, mixed sleeper and reservation
			// columns may fall beyond the end of a short row.
			personsMinColumn = Math.max(personsTeamNameColumn,
					Math.max(personsPersonNameColumn,
							Math.max(personsPersonFullnameColumn,
									Math.max(personsGenderColumn, Math.max(personsScheduleColumn, minSat2Las)))));
			// This is the highest index of any primary person column. It sizes the primary output
			// array and header, so every mapped column index fits inside them.
			personsMaxColumn = Math.max(personsTeamNameColumn,
					Math.max(personsPersonNameColumn,
							Math.max(personsPersonFullnameColumn,
									Math.max(personsGenderColumn,
											Math.max(personsPowerColumn,
													Math.max(personsQuietColumn,
															Math.max(personsLowBedColumn,
																	Math.max(personsHomeSleeperColumn,
																			Math.max(Math.max(personsScheduleColumn, minSat2Las),
																					Math.max(personsLocationColumn, Math.max(personsMixedSleeperColumn, personsReqReservation)))))))))));

			// The secondary array must hold every mapped secondary column. The trailing 0 keeps
			// the size at least 1 when every secondary column is -1.
			personsSecMaxColumn = Math.max(personsSecTeamNameColumn,
					Math.max(personsSecPersonNameColumn,
							Math.max(personsSecPersonFullnameColumn,
									Math.max(personsSecLocationColumn,
											Math.max(personsSecScheduleColumn,
													Math.max(personsSecAttributesColumn, Math.max(personsSecReservationColumn, 0)))))));
			didPersonColumnsInit = true;
		}
	}

	/**
	 * Convert a field from an Excel file to the appropriate returnable value
	 *
	 * @param row
	 *            Row in Excel
	 * @param colNr
	 *            Column number
	 * @return Value of the field
	 */
	private static String getCellToString(Row row, int colNr) {
		String val;
		Cell cel = row.getCell(colNr);
		if (cel != null) {
			switch (cel.getCellTypeEnum()) {
			case NUMERIC:
				// Whole numbers are read as doubles and lose their trailing ".0", so 12.0 becomes
				// "12". Fractions such as 12.5 stay as they are.
				val = Double.toString(cel.getNumericCellValue());
				if (val.endsWith(".0") || val.endsWith(",0")) {
					val = val.substring(0, val.length() - 2);
				}
				break;
			case STRING:
				val = cel.getStringCellValue();
				break;
			case BLANK:
			case _NONE:
				val = "";
				break;
			case BOOLEAN:
				// Boolean cells map to a Y/N string, with "" as the third argument. Formula and
				// error cells become "?" and a warning is logged.
				val = Utils.booleanToStrYN(cel.getBooleanCellValue(), "");
				break;
			default:
				val = "?";
				if (LOGGER.isWarnEnabled()) {
					LOGGER.warn("Unhandled Cell-type: {}", cel.getCellTypeEnum().name());
				}
				break;
			}
		} else {
			// A missing cell gives "", so callers never receive null from this method.
			val = "";
		}
		return val;
	}

	/**
	 * Convert person-object to output for writing to output file
	 *
	 * @param person
	 *            The person to write to file
	 * @return The person information to write
	 */
	private static Object[] personToOutput(Person person) {
		if (person == null) {
			return new Object[0];
		}

		// A map is used because several fields may share a column index or be set to -1. A later
		// put on the same key overwrites the earlier one, and keys of -1 are skipped when the
		// array is filled.
		Map<Integer, Object> map = new TreeMap<>();
		// The array must also reach the location output column, which can lie beyond
		// personsMaxColumn. For example, with personsMaxColumn 18 and personsLocationOutputColumn
		// 20 the array has 21 slots, and the unmapped slots stay null.
		Object[] result = new Object[Math.max(personsLocationOutputColumn, personsMaxColumn) + 1];

		map.put(personsTeamNameColumn, person.getTeam().getName());
		map.put(personsPersonNameColumn, person.getName());
		map.put(personsPersonFullnameColumn, person.getFullName());
		map.put(personsGenderColumn, person.getGender().getShortName());
		map.put(personsPowerColumn, Utils.booleanToStrYN(person.getRawSelection().getPowerOutlet(), ""));
		map.put(personsQuietColumn, Utils.booleanToStrYN(person.getRawSelection().getQuiet(), ""));
		map.put(personsLowBedColumn, Utils.booleanToStrYN(person.getRawSelection().getLowBed(), ""));
		map.put(personsScheduleColumn, person.getRawSelection().getSchedule().toString().split(" ")[0]);
		map.put(personsHomeSleeperColumn, "");
		// The sleep location is written to the output column when one is configured and to the
		// input location column otherwise. The same rule picks the header column and the cell
		// updated in an existing workbook.
		map.put(personsLocationOutputColumn > -1 ? personsLocationOutputColumn : personsLocationColumn, person.getSleepLocation());
		map.put(personsMixedSleeperColumn, Utils.booleanToStrYN(person.getRawSelection().getMixedSleeper(), ""));
		map.put(personsSchedSatColumn, Utils.booleanToStrJa(person.getRawSelection().getSchedule().isState(Days.SATURDAY)));
		map.put(personsSchedSunColumn, Utils.booleanToStrJa(person.getRawSelection().getSchedule().isState(Days.SUNDAY)));
		map.put(personsSchedMonColumn, Utils.booleanToStrJa(person.getRawSelection().getSchedule().isState(Days.MONDAY)));
		map.put(personsSchedTueColumn, Utils.booleanToStrJa(person.getRawSelection().getSchedule().isState(Days.TUESDAY)));
		map.put(personsSchedWedColumn, Utils.booleanToStrJa(person.getRawSelection().getSchedule().isState(Days.WEDNESDAY)));
		map.put(personsSchedThuColumn, Utils.booleanToStrJa(person.getRawSelection().getSchedule().isState(Days.THURSDAY)));
		map.put(personsSchedFriColumn, Utils.booleanToStrJa(person.getRawSelection().getSchedule().isState(Days.FRIDAY)));
		// The last day has no Days constant; it is the schedule slot after Friday.
		map.put(personsSchedLasColumn, Utils.booleanToStrJa(person.getRawSelection().getSchedule().isState(Days.FRIDAY.offset() + 1)));
		map.put(personsReqReservation, person.getRawSelection().getReqReservation());

		for (final Map.Entry<Integer, Object> entry : map.entrySet()) {
			if (entry.getKey() > -1) {
				result[entry.getKey()] = entry.getValue();
			}
		}

		return result;
	}

	/**
	 * Convert person-object to secondary output for writing to output file
	 *
	 * @param person
	 *            The person to write to file
	 * @return The person information to write to second file
	 */
	private static Object[] personToSecOutput(Person person) {
		if (person == null) {
			return new Object[0];
		}
		Map<Integer, Object> map = new TreeMap<>();
		Object[] result = new Object[personsSecMaxColumn + 1];

		map.put(personsSecTeamNameColumn, person.getTeam().getName());
		map.put(personsSecPersonNameColumn, person.getName());
		map.put(personsSecPersonFullnameColumn, person.getFullName());
		map.put(personsSecLocationColumn, person.getSleepLocation());
		map.put(personsSecScheduleColumn, person.getRawSelection().getScheduleInUse());
		map.put(personsSecAttributesColumn, person.getAttributes());
		map.put(personsSecReservationColumn, person.getRawSelection().getReqReservation());

		for (final Map.Entry<Integer, Object> entry : map.entrySet()) {
			if (entry.getKey() > -1) {
				result[entry.getKey()] = entry.getValue();
			}
		}

		return result;
	}

	/**
	 * Convert person header-object to output for writing to output file
	 *
	 * @return The header information for a planned person
	 */
	private static String[] personOutputHeader() {
		final String[] columns = { "TeamName", "PersonNumber", "PersonFullName", "Gender", "Power", "Quiet", "LowBed", SCHEDULE_COLUMN_TITLE, "homeSleeper", "LocationBed", "MixedSleeper",
				"onSat", "onSun", "onMon", "onTue", "onWed", "onThu", "onFri", "onLas", "RESERVATION" };
		// The header array is sized exactly like personToOutput's result, so header names line up
		// with data cells by index.
		final String[] result = new String[Math.max(personsLocationOutputColumn, personsMaxColumn) + 1];
		final SortedMap<Integer, Integer> map = new TreeMap<>();

		map.put(personsTeamNameColumn, 0);
		map.put(personsPersonNameColumn, 1);
		map.put(personsPersonFullnameColumn, 2);
		map.put(personsGenderColumn, 3);
		map.put(personsPowerColumn, 4);
		map.put(personsQuietColumn, 5);
		map.put(personsLowBedColumn, 6);
		map.put(personsScheduleColumn, 7);
		map.put(personsHomeSleeperColumn, 8);
		map.put(personsLocationOutputColumn > -1 ? personsLocationOutputColumn : personsLocationColumn, 9);
		map.put(personsMixedSleeperColumn, 10);
		map.put(personsSchedSatColumn, 11);
		map.put(personsSchedSunColumn, 12);
		map.put(personsSchedMonColumn, 13);
		map.put(personsSchedTueColumn, 14);
		map.put(personsSchedWedColumn, 15);
		map.put(personsSchedThuColumn, 16);
		map.put(personsSchedFriColumn, 17);
		map.put(personsSchedLasColumn, 18);
		map.put(personsReqReservation, 19);

		for (final Map.Entry<Integer, Integer> entry : map.entrySet()) {
			if (entry.getKey() > -1) {
				result[entry.getKey()] = columns[entry.getValue()];
			}
		}
		// Gaps in the header get the placeholder name "Column n", counted from 1. For example, an
		// unmapped index 12 becomes "Column 13", so the CSV header and the sheet never contain
		// nulls.
		for (int n = 0; n < result.length; n++) {
			if (result[n] == null) {
				result[n] = "Column " + (n + 1);
			}
		}
		return result;
	}

	/**
	 * Convert person header-object to secondary output for writing to output
	 * file
	 *
	 * @return The header information for a planned person
	 */
	private static String[] personSecOutputHeader() {
		final String[] columns = { "TeamName", "PersonNumber", "PersonFullName", "LocationBed", SCHEDULE_COLUMN_TITLE, "Attributes", "RESERVATION" };
		final String[] result = new String[personsSecMaxColumn + 1];
		final SortedMap<Integer, Integer> map = new TreeMap<>();

		map.put(personsSecTeamNameColumn, 0);
		map.put(personsSecPersonNameColumn, 1);
		map.put(personsSecPersonFullnameColumn, 2);
		map.put(personsSecLocationColumn, 3);
		map.put(personsSecScheduleColumn, 4);
		map.put(personsSecAttributesColumn, 5);
		map.put(personsSecReservationColumn, 6);

		for (final Map.Entry<Integer, Integer> entry : map.entrySet()) {
			if (entry.getKey() > -1) {
				result[entry.getKey()] = columns[entry.getValue()];
			}
		}
		for (int n = 0; n < result.length; n++) {
			if (result[n] == null) {
				result[n] = "Column " + (n + 1);
			}
		}
		return result;
	}

	/**
	 * Check if the path in front of the filename exists, if not try to create it
	 * first
	 *
	 * @param filename
	 *            The filename to check the path from
	 * @return true if the path exists (or can be created), false otherwise
	 */
	private static boolean validateFilePath(String filename) {
		boolean result = true;
		// Creating the parent directories lets nested output paths work. A bare filename needs no
		// directory.
		final String path = FilenameUtils.getFullPathNoEndSeparator(filename);
		if (!StringUtils.isBlank(path)) {
			final File realPath = new File(path);
			if (!realPath.exists()) {
				try {
					result = realPath.mkdirs();
					LOGGER.info("Created path '{}' for filename '{}' result: {}", path, filename, result);
				} catch (SecurityException se) {
					LOGGER.error(String.format(ERROR_CREATING_DIRECTORY, path), se);
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Write out all planned Persons to outputfile
	 *
	 * @param persons
	 *            List of persons to output
	 * @param filename
	 *            Fulepath+filename of the output file
	 * @param secondaryOutput
	 *            Write primary or secondary type output
	 * @param unplannedToo
	 *            Export new(=unplanned) persons or planned persons as well
	 */
	private static void exportPersons(List<Person> persons, final String filename, final String importFile, final String password, final int sheet,
			final boolean secondaryOutput, final boolean unplannedToo) {
		if (persons == null || filename == null) {
			return;
		}
		// The extension is compared in lowercase to choose the writer. Anything other than csv,
		// xls or xlsx is logged and skipped.
		String ext = FilenameUtils.getExtension(filename).toLowerCase();
		switch (ext) {
		case "csv":
			if (!validateFilePath(filename)) {
				break;
			}
			// An empty list removes any stale CSV instead of writing a file that holds only a
			// header.
			if (persons.isEmpty()) {
				final File file = new File(filename);
				if (file.exists()) {
					if (!file.delete()) {
						LOGGER.error(ERROR_DELETING_FILE, filename);
					}
				}
			} else {
				exportPersonsToCsv(persons, filename, secondaryOutput, unplannedToo);
			}
			break;
		case "xls":
		case "xlsx":
			exportPersonsToXls(persons, filename, importFile, password, sheet, secondaryOutput, unplannedToo);
			break;
		default:
			LOGGER.error(UNSUPPORTED_EXPORT_FILETYPE, ext);
			break;
		}
	}

	/**
	 * Write out all planned Persons to outputfile (xls, xlsx format)
	 *
	 * @param persons
	 *            List of persons to output
	 * @param filename
	 *            Fulepath+filename of the Excel output file
	 * @param importFile
	 *            Fulepath+filename of the original input file
	 * @param password
	 *            The password for the Excel file
	 * @param sheet
	 *            The sheet in the Excel file
	 * @param secondaryOutput
	 *            Write primary or secondary type output
	 * @param unplannedToo
	 *            Export new(=unplanned) persons or planned persons as well
	 */
	private static void exportPersonsToXls(List<Person> persons, final String filename, final String importFile, final String password, final int sheet,
			final boolean secondaryOutput, final boolean unplannedToo) {
		// The File is kept so that the workbook is written to this path after any in-place update.
		File file = new File(filename);

		/* Determine if we updating the original xls/xlsx file or write new */
		boolean updateOutput = false;
		if (!StringUtils.isBlank(importFile)) {
			/* Check if filename and importfilename are the same, by filename */
			final File impFile = new File(importFile);
			try {
				LOGGER.debug("Output: {}", file.getCanonicalPath());
				LOGGER.debug("Input:  {}", impFile.getCanonicalPath());
				// The output and input are treated as the same file when their canonical paths
				// match ignoring case. In that case only the location cells of the existing
				// workbook are updated instead of a new file being written.
				updateOutput = file.getCanonicalPath().equalsIgnoreCase(impFile.getCanonicalPath());
			} catch (IOException e) {
				LOGGER.error("Error comparing filenames: " + filename + " / " + importFile, e);
				return;
			}
		}
		// A new workbook replaces any existing output file. If the old file cannot be deleted,
		// nothing is written.
		if (!updateOutput) {
			if (file.exists()) {
				if (!file.delete()) {
					LOGGER.error(ERROR_DELETING_FILE, filename);
					return;
				}
			}
		}
		// An input file may be overwritten only by the primary output when a real sheet number is
		// given. Secondary and per-team exports pass -1 and are refused. This check comes after
		// the delete step, and that step only runs when the output is not the input, so the input
		// file is never deleted here.
		if (updateOutput && (secondaryOutput || sheet < 0)) {
			/* Only the primary output with a sheet number may update the input file */
			LOGGER.error(ERROR_OVERWRITE_INPUT, filename);
			return;
		}
		if (!validateFilePath(filename)) {
			return;
		}
		/* Either update the input workbook, or build a new one */
		Workbook wb = updateOrRewritePersons(persons, filename, password, sheet, secondaryOutput, unplannedToo, updateOutput);
		if (wb != null) {
			try (Workbook workbook = wb; FileOutputStream fileOut = new FileOutputStream(file)) {
				workbook.write(fileOut);
			} catch (IOException e) {
				LOGGER.error(ERROR_WRITING_TO_FILE + filename, e);
			}
		}
	}

	/**
	 * Write the new persons information out to an sheet of Excel
	 *
	 * @param persons
	 *            A set of persons, with planning information
	 * @param filename
	 *            Fulepath+filename of the Excel output file
	 * @param password
	 *            The password for the Excel file
	 * @param sheet
	 *            Wich sheetnr to write the information to
	 * @param secondaryOutput
	 *            true if person info maps to the secondary export columns
	 * @param unplannedToo
	 *            true if all persons, or only just planned persons
	 * @param updateOutput
	 *            true if the old file needs to be updates, or a new file is
	 *            made
	 * @return The workbook to write, or null if there is nothing to write
	 */
	private static Workbook updateOrRewritePersons(List<Person> persons, final String filename, final String password, final int sheet, final boolean secondaryOutput,
			final boolean unplannedToo, final boolean updateOutput) {
		Workbook wb = null;

		if (updateOutput) {
			wb = updatePersonsInXls(persons, filename, password, sheet);
		} else {
			// When nothing is to be written, the result is null, so no file is created. Any
			// previous file was already deleted by the caller.
			if (!persons.isEmpty()) {
				wb = insertPersonsInXls(persons, filename, secondaryOutput, unplannedToo);
			}
		}

		return wb;
	}

	/**
	 * Write the requested information to an new XLS or XLSX file
	 *
	 * @param persons
	 *            List of persons to output
	 * @param filename
	 *            Fulepath+filename of the output file
	 * @param secondaryOutput
	 *            true if person info maps to the secondary export columns
	 * @param unplannedToo
	 *            true if all persons, or only just planned persons
	 * @return The new workbook
	 */
	private static Workbook insertPersonsInXls(List<Person> persons, final String filename, final boolean secondaryOutput, final boolean unplannedToo) {
		final String ext = FilenameUtils.getExtension(filename).toLowerCase();
		// The "xlsx" extension selects the XML format. Every other extension reaching this method
		// gets the older binary format.
		final Workbook workbook = "xlsx".equals(ext) ? new XSSFWorkbook() : new HSSFWorkbook();

		Sheet wbSheet = workbook.createSheet("Planned Persons");

		int rowNr = 0;

		Row row = wbSheet.createRow(rowNr++);
		Object[] data = secondaryOutput ? personSecOutputHeader() : personOutputHeader();
		dataToRow(data, row);

		for (Person person : persons) {
			if (!unplannedToo && !person.isPlanned()) {
				continue;
			}
			row = wbSheet.createRow(rowNr++);
			data = secondaryOutput ? personToSecOutput(person) : personToOutput(person);
			dataToRow(data, row);
		}
		return workbook;
	}

	/**
	 * Update the current xls or xlsx input file with new information per person
	 *
	 * @param persons
	 *            List of persons to output
	 * @param filename
	 *            Fulepath+filename of the output file
	 * @param password
	 *            Password for Excel file
	 * @param sheet
	 *            Sheetnumber of the Excel file
	 * @return The updated workbook, or null if errors occured
	 */
	private static Workbook updatePersonsInXls(List<Person> persons, final String filename, final String password, final int sheet) {
		int record;

		try (FileInputStream fis = new FileInputStream(filename)) {
			Workbook wb = WorkbookFactory.create(fis, password);
			Sheet wbSheet = wb.getSheetAt(sheet);
			Iterator<Row> rowIter = wbSheet.iterator();
			if (rowIter.hasNext()) {
				rowIter.next();
			}
			// The counter starts at 1 because the header row was skipped, so a logged row number
			// counts data rows from 1.
			record = 1;
			final int column = (personsLocationOutputColumn > -1 ? personsLocationOutputColumn : personsLocationColumn);
			// When neither location column is configured, column is -1 and no rows are changed.
			// The workbook is still returned and written back unchanged.
			while (rowIter.hasNext() && column != -1) {
				Row row = rowIter.next();
				String personName = getCellToString(row, personsPersonNameColumn);
				if (!personName.isEmpty()) {
					/* Look up the person by name */
					int i = persons.indexOf(new Person(personName));
					if (i != -1) {
						Person prs = persons.get(i);
						/* Update location */
						Cell locationCel = row.createCell(column);
						locationCel.setCellValue(prs.getSleepLocation());
					}
				} else {
					LOGGER.error("Person name(nr) column empty in input? Row: {}", record);
				}
				record++;
			}
			return wb;
		} catch (EncryptedDocumentException e) {
			LOGGER.error("Password invalid", e);
		} catch (InvalidFormatException e) {
			LOGGER.error("Not an xls/xlsx file-format!", e);
		} catch (IOException e) {
			LOGGER.error("File can't be opened, still in use in another application?", e);
		}
		return null;
	}

	/**
	 * Write out a CSV file of current seet of persons and their information
	 *
	 * @param persons
	 *            List of persons to write
	 * @param filename
	 *            Filename to create and write out
	 * @param secondaryOutput
	 *            true if person info maps to the secondary export columns
	 * @param unplannedToo
	 *            true if all persons, or only just planned persons
	 */
	private static void exportPersonsToCsv(List<Person> persons, final String filename, final boolean secondaryOutput, final boolean unplannedToo) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
				CSVPrinter csvOut = new CSVPrinter(bw,
						CSVFormat.EXCEL.withHeader(secondaryOutput ? personSecOutputHeader() : personOutputHeader()).withDelimiter(Settings.getCsvSeparator()))) {

			for (Person person : persons) {
				if (!unplannedToo && !person.isPlanned()) {
					continue;
				}
				csvOut.printRecord(secondaryOutput ? personToSecOutput(person) : personToOutput(person));
			}
		} catch (IOException e) {
			LOGGER.error(ERROR_WRITING_TO_FILE + filename, e);
		}
	}

	/**
	 * Write out the planefile with persons per team
	 *
	 * @param persons
	 *            List of persons to output
	 * @param filename
	 *            Fulepath+filename of the output file
	 * @param unplannedToo
	 *            Add the unplanned persons or only planned persons to the
	 *            filename
	 */
	private static void exportTeams(List<Person> persons, final String filename, final boolean unplannedToo) {
		if (persons == null || filename == null) {
			return;
		}
		String ext = FilenameUtils.getExtension(filename).toLowerCase();
		switch (ext) {
		case "csv":
			if (!validateFilePath(filename)) {
				break;
			}
			// An empty team list deletes a stale CSV output instead of writing a header-only file.
			if (persons.isEmpty()) {
				final File file = new File(filename);
				if (file.exists()) {
					if (!file.delete()) {
						LOGGER.error(ERROR_DELETING_FILE, filename);
					}
				}
			} else {
				exportTeamsToCsv(persons, filename, unplannedToo);
			}
			break;
		case "xls":
		case "xlsx":
			exportTeamsToXls(persons, filename, unplannedToo);
			break;
		default:
			LOGGER.error(UNSUPPORTED_EXPORT_FILETYPE, ext);
			break;
		}
	}

	/**
	 * Export the teams and locations of persons to Excel output file
	 *
	 * @param persons
	 *            Use these persons to create a team planning list
	 * @param filename
	 *            Filename for which the teamlist is created
	 * @param unplannedToo
	 *            Add the unplanned persons or only planned persons to the
	 *            filename
	 */
	private static void exportTeamsToXls(final List<Person> persons, final String filename, final boolean unplannedToo) {
		final File file = new File(filename);

		if (file.exists()) {
			if (!file.delete()) {
				LOGGER.error(ERROR_DELETING_FILE, filename);
				return;
			}
		}
		if (!validateFilePath(filename)) {
			return;
		}

		final String ext = FilenameUtils.getExtension(filename).toLowerCase();
		try (Workbook workbook = "xlsx".equals(ext) ? new XSSFWorkbook() : new HSSFWorkbook();
				FileOutputStream fileOut = new FileOutputStream(file);) {
			Sheet wbSheet = workbook.createSheet("Planned Teams");

			int rowNr = 0;

			Row row = wbSheet.createRow(rowNr++);
			Object[] data = teamOutputHeader();
			dataToRow(data, row);

			for (Person person : persons) {
				if (!unplannedToo && !person.isPlanned()) {
					continue;
				}
				row = wbSheet.createRow(rowNr++);
				data = teamToOutput(person);
				dataToRow(data, row);
			}
			workbook.write(fileOut);
		} catch (IOException e) {
			LOGGER.error(ERROR_WRITING_TO_FILE + filename, e);
		}
	}

	/**
	 * Create an csv-output of planned teams
	 *
	 * @param persons
	 *            List of persons to output
	 * @param filename
	 *            Filename for which the list is made
	 * @param unplannedToo
	 *            Add the unplanned persons or only planned persons to the
	 *            filename
	 */
	private static void exportTeamsToCsv(List<Person> persons, final String filename, final boolean unplannedToo) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
				CSVPrinter csvOut = new CSVPrinter(bw, CSVFormat.EXCEL.withHeader(teamOutputHeader()).withDelimiter(Settings.getCsvSeparator()))) {

			for (Person person : persons) {
				if (!unplannedToo && !person.isPlanned()) {
					continue;
				}
				csvOut.printRecord(teamToOutput(person));
			}
		} catch (IOException e) {
			LOGGER.error(ERROR_WRITING_TO_FILE + filename, e);
		}
	}

	/**
	 * Create information for the team output file
	 *
	 * @param person
	 *            The person the information is gathered for
	 * @return The information as an Object for outputhandling
	 */
	private static Object[] teamToOutput(Person person) {
		// The team output array has the same length as the team header, 4 columns.
		Object[] result = new Object[teamOutputHeader().length];

		result[0] = person.getTeam().getName();
		result[1] = person.getName();
		result[2] = person.getFullName();
		// A person without a bed shows the sleep location instead.
		result[3] = person.getBed() == null ? person.getSleepLocation() : person.getBed().toString(true);
		return result;
	}

	/**
	 * Header-line for the teams/persons exportfile
	 *
	 * @return Title-line of the export
	 */
	private static String[] teamOutputHeader() {
		return new String[] { "Team", "Person", "PersonFullname", "Bed" };
	}

	/**
	 * Export a list of beds to an output-file, the format depends on the file
	 * extension
	 *
	 * @param beds
	 *            List of Beds to handle
	 * @param filename
	 *            Filename to create and write out
	 * @param isPlanned
	 *            What is plannedstate of beds to export
	 * @param personEmptyValue
	 *            What to output if a bed is not reserved for a person
	 * @param unplannedToo
	 *            Add the unplanned persons or only planned persons to the
	 *            filename
	 * @param justExport
	 *            true if we must add beds with reservations to the output
	 */
	private static void exportBeds(List<Bed> beds, String filename, Boolean isPlanned, String personEmptyValue, boolean unplannedToo, boolean justExport) {
		if (beds == null || filename == null) {
			return;
		}
		String ext = FilenameUtils.getExtension(filename).toLowerCase();
		switch (ext) {
		case "csv":
			if (!validateFilePath(filename)) {
				break;
			}
			// An empty bed list deletes a stale CSV output instead of writing a header-only file.
			if (beds.isEmpty()) {
				final File file = new File(filename);
				if (file.exists()) {
					if (!file.delete()) {
						LOGGER.error(ERROR_DELETING_FILE, filename);
					}
				}
			} else {
				exportBedsToCsv(beds, filename, isPlanned, personEmptyValue, unplannedToo, justExport);
			}
			break;
		case "xls":
		case "xlsx":
			exportBedsToXls(beds, filename, isPlanned, personEmptyValue, unplannedToo, justExport);
			break;
		default:
			LOGGER.error(UNSUPPORTED_EXPORT_FILETYPE, ext);
			break;
		}
	}

	/**
	 * Create an Excel-output for the beds
	 *
	 * @param beds
	 *            Create Excel from this list
	 * @param filename
	 *            Filename to create and write out
	 * @param isPlanned
	 *            What is plannedstate of beds to export
	 * @param personEmptyValue
	 *            What to output if a bed is not reserved for a person
	 * @param unplannedToo
	 *            Add the unplanned persons or only planned persons to the
	 *            filename
	 * @param justExport
	 *            true if we must add beds with reservations to the output
	 */
	private static void exportBedsToXls(List<Bed> beds, final String filename, final Boolean isPlanned, final String personEmptyValue, final boolean unplannedToo,
			final boolean justExport) {
		File file = new File(filename);
		if (file.exists()) {
			if (!file.delete()) {
				LOGGER.error(ERROR_DELETING_FILE, filename);
				return;
			}
		}
		if (!validateFilePath(filename)) {
			return;
		}
		// The existing file is deleted before this check, so an empty bed list leaves no xls/xlsx
		// file behind.
		if (beds.isEmpty()) {
			return;
		}
		final String ext = FilenameUtils.getExtension(filename).toLowerCase();
		try (Workbook workbook = "xlsx".equals(ext) ? new XSSFWorkbook() : new HSSFWorkbook(); FileOutputStream fileOut = new FileOutputStream(file)) {
			Sheet wbSheet = workbook.createSheet("Beds");
			int rowNr = 0;
			Row row = wbSheet.createRow(rowNr++);
			dataToRow(bedOutputHeader(), row);
			for (Bed bed : beds) {
				// Each bed may add zero, one or several rows. The returned index is the next free
				// row, so rows never overlap.
				rowNr = export1Bed2Xls(bed, wbSheet, rowNr, isPlanned, personEmptyValue, unplannedToo, justExport);
			}
			workbook.write(fileOut);
		} catch (IOException e) {
			LOGGER.error(ERROR_WRITING_TO_FILE + filename, e);
		}
	}

	/**
	 * Write single bed and information (and with multiplexed planned persons,
	 * multiple lines) to the specific location row for the bed
	 * 
	 * @param bed
	 *            - Current bed to write information for
	 * @param wbSheet
	 *            - Current Excel sheet to add rows to
	 * @param row
	 *            - Row to write the information at
	 * @param isPlanned
	 *            - write only planned or unplanned person information
	 * @param personEmptyValue
	 *            - String to write into column if there is no person
	 * @param unplannedToo
	 *            - write print unplanned persons as well
	 * @param justExport
	 *            - also write emty beds/persons rows
	 * @return - The next Excel row to write at
	 */
	private static int export1Bed2Xls(Bed bed, Sheet wbSheet, int row, final Boolean isPlanned, final String personEmptyValue, final boolean unplannedToo, final boolean justExport) {
		int rowNr = row;
		// A bed's assigned persons are listed when planned output is requested. They are also
		// listed when unplanned beds are excluded and the bed has at least one planned person.
		// Otherwise a single placeholder row is written, but only for beds in unreserved rooms,
		// unless justExport is set.
		if ((isPlanned != null && isPlanned) || (!unplannedToo && !bed.getSelection().getPlannedPersons().isEmpty())) {
			for (Person person : bed.getSelection().getPlannedPersons()) {
				dataToRow(bedToOutput(bed, person.getPersonFQN(), bed.getSelection().getScheduleForPerson(person, true)), wbSheet.createRow(rowNr++));
			}
			if (justExport) {
				// A partly used bed, whose schedule holds fewer than five set days, gets an extra
				// placeholder row in room listings. Its free days are shown with '-' replaced by
				// '_'.
				if (bed.getSelection().getSchedule().getStateCount() < 5) {
					dataToRow(bedToOutput(bed, personEmptyValue, bed.getSelection().getScheduleInUse().replaceAll("-", "_")), wbSheet.createRow(rowNr++));
				}
			}
		} else if (justExport || StringUtils.isBlank(bed.getRoom().getReservation())) {
			dataToRow(bedToOutput(bed, personEmptyValue, bed.getSelection().getScheduleInUse().replaceAll("-", "_")), wbSheet.createRow(rowNr++));
		}
		return rowNr;
	}

	/**
	 * Write a CSV bed planning
	 *
	 * @param beds
	 *            The beds the CSV is made from
	 * @param filename
	 *            Filename to create and write out
	 * @param isPlanned
	 *            write only planned or unplanned person information
	 * @param personEmptyValue
	 *            What to output if a bed is not reserved for a person
	 * @param onlyUnplanned
	 *            Add the unplanned persons or only planned persons to the
	 *            filename
	 * @param justExport
	 *            true if we must add beds with reservations to the output
	 */
	private static void exportBedsToCsv(List<Bed> beds, String filename, final Boolean isPlanned, final String personEmptyValue, final boolean onlyUnplanned, final boolean justExport) {
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
				CSVPrinter csvOut = new CSVPrinter(bw, CSVFormat.EXCEL.withHeader(bedOutputHeader()).withDelimiter(Settings.getCsvSeparator()))) {
			for (Bed bed : beds) {
				export1Bed2Csv(csvOut, bed, isPlanned, personEmptyValue, onlyUnplanned, justExport);
			}
		} catch (IOException e) {
			LOGGER.error(ERROR_WRITING_TO_FILE + filename, e);
		}
	}

	/**
	 * Add a line per person planned/reserved for the bed
	 * 
	 * @param csvOut
	 *            - the currently in use CSV printer
	 * @param bed
	 *            - the bed which we export
	 * @param isPlanned
	 *            - is the bed/persons planned or unplanned?
	 * @param personEmptyValue
	 *            - value denoting that there is no person in this bed
	 * @param onlyUnplanned
	 *            - add all persons who are not planned yet to the file
	 * @param justExport
	 *            - also add beds that are empty to the file
	 * @throws IOException
	 *             Are we able to write something into the stream ?
	 */
	private static void export1Bed2Csv(CSVPrinter csvOut, Bed bed, Boolean isPlanned, String personEmptyValue, boolean onlyUnplanned, boolean justExport) throws IOException {
		// This follows the same selection rules as export1Bed2Xls, so the CSV and Excel bed
		// listings hold the same rows.
		if ((isPlanned != null && isPlanned) || (!onlyUnplanned && !bed.getSelection().getPlannedPersons().isEmpty())) {
			for (Person person : bed.getSelection().getPlannedPersons()) {
				csvOut.printRecord(bedToOutput(bed, person.getPersonFQN(), bed.getSelection().getScheduleForPerson(person, true)));
			}
			if (justExport) {
				if (bed.getSelection().getSchedule().getStateCount() < 5) {
					csvOut.printRecord(bedToOutput(bed, personEmptyValue, bed.getSelection().getScheduleInUse().replaceAll("-", "_")));
				}
			}
		} else if (justExport || StringUtils.isBlank(bed.getRoom().getReservation())) {
			csvOut.printRecord(bedToOutput(bed, personEmptyValue, bed.getSelection().getScheduleInUse().replaceAll("-", "_")));
		}
	}

	/**
	 * Write a listing of beds for every room
	 *
	 * It uses the given beds per room template path and filename for it's
	 * export. If the filename contains one or two #'s then the locationname
	 * and/or roomname will replace the #'s in the selected order.
	 */
	private static void exportPerRoom() {
		if (StringUtils.isBlank(bedsPerRoomFile)) {
			return;
		}
		// The prefix is the mask's path plus its base name without the extension, so the '#'
		// search never looks at the extension. The extension is added back after the location and
		// room names.
		String prefix = FilenameUtils.getPrefix(bedsPerRoomFile) + FilenameUtils.getPath(bedsPerRoomFile) + FilenameUtils.getBaseName(bedsPerRoomFile);
		String midfix = "";
		String subfix = "";

		if (prefix.contains("#")) {
			// at most two '#' placeholders: location and room
			String[] parts = prefix.split("#", 3);
			if (parts.length == 3) {
				subfix = parts[2];
				midfix = parts[1];
			} else {
				subfix = parts[1];
				midfix = "-";
			}
			prefix = parts[0];
		}
		String ext = FilenameUtils.getExtension(bedsPerRoomFile);
		for (Location location : bedPlanner.getLocations()) {
			// Rooms at external sleeper locations get no room file.
			if (!checkLocation(location.getName())) {
				continue;
			}
			for (Room room : location.getRooms()) {
				String fname = prefix + location.getName() + midfix + room.getName() + subfix + "." + ext;
				// Room files include every bed, reserved or empty, with a 40-underscore
				// placeholder.
				exportBeds(new ArrayList<>(room.getBeds()), fname, null, StringUtils.repeat("_", 40), false, true);
			}
		}
	}

	/**
	 * Save planned persons per team to an individual file
	 *
	 * It uses the given team-template and filename for it's export. If the
	 * filename contains a # then the teamname will replace the #.
	 */
	private static void exportPerTeam() {
		if (StringUtils.isBlank(plannedPerTeamFile)) {
			return;
		}
		// The mask is rebuilt from its path and base name without the extension, so a '#' is
		// searched only in the path and base name, and the extension is appended after the team
		// name.
		String prefix = FilenameUtils.getPrefix(plannedPerTeamFile) + FilenameUtils.getPath(plannedPerTeamFile) + FilenameUtils.getBaseName(plannedPerTeamFile);
		String subfix = "";

		if (prefix.contains("#")) {
			// Only the first '#' is a placeholder; any later '#' stays in the subfix. For example,
			// "teams-#-2017" gives prefix "teams-" and subfix "-2017".
			subfix = prefix.split("#", 2)[1];
			prefix = prefix.split("#", 2)[0];
		}
		String ext = FilenameUtils.getExtension(plannedPerTeamFile);
		for (Team team : bedPlanner.getTeams()) {
			// Per-team files always use the secondary layout with unplanned persons included. The
			// mask itself is passed as the import file, so a generated name that resolves to the
			// mask's own path is refused by the overwrite check, because secondary output may
			// never update an input file.
			exportPersons(new ArrayList<>(team.getPersons()), prefix + team.getName() + subfix + "." + ext, plannedPerTeamFile, null, -1, true, true);
		}
	}

	/**
	 * Create the information about the bed, for pasting into output-file
	 *
	 * @param bed
	 *            Bed to create information for
	 * @param personName
	 *            Printable Person-information for the output
	 * @param personSchedule
	 *            Schedule for the person in use for this bed
	 * @return The object containing information for this bed
	 */
	private static Object[] bedToOutput(Bed bed, String personName, String personSchedule) {
		Object[] result = new Object[bedOutputHeader().length];

		result[0] = bed.getBedFQN();
		result[1] = bed.getGender().getShortName();
		result[2] = Utils.booleanToStr(bed.isPowerOutlet(), "Y", "-", "");
		result[3] = Utils.booleanToStr(bed.isLowBed(), "Y", "-", "");
		result[4] = Utils.booleanToStr(bed.isQuiet(), "Y", "-", "");
		result[5] = personName;
		result[6] = personSchedule;

		return result;
	}

	/**
	 * Header line for the bedfile export
	 *
	 * @return The header line for the bedfile export
	 */
	private static String[] bedOutputHeader() {
		return new String[] { "BedLocation", "RoomGender", "Power", "LowBed", "Quiet", "Person", SCHEDULE_COLUMN_TITLE };
	}

	/**
	 * Write object to a row for Excel output
	 *
	 * @param data
	 *            Strings to write to Excel
	 * @param row
	 *            Row to add to
	 */
	private static void dataToRow(Object[] data, Row row) {
		Cell cel;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				cel = row.createCell(i);
				// Every non-null value is written as a String. Null entries leave their cells
				// empty.
				cel.setCellValue((String) data[i]);
			}
		}
	}

	/**
	 * Create output from the person file and beds file
	 *
	 * @param locationsFile
	 *            The filename for the location and rooms information
	 * @param personsFile
	 *            The filename for the persons information
	 */
	private static void processFiles(String locationsFile, String personsFile) {
		if (locationsFile == null || personsFile == null) {
			return;
		}
		// Each non-sleeper location is registered as a reservation in lowercase. It also gets one
		// placeholder bed numbered "0" in a fixed room, so these persons have a place without
		// using real beds.
		for (String nonSleeper : Settings.getNonSleeperLocations()) {
			bedPlanner.getReservations().add(nonSleeper.toLowerCase());
			bedPlanner.addBed(nonSleeper.toLowerCase(), Settings.isBedsFqnNotationReverse() ? Settings.getNonSleeperRoomFqnTrue() : Settings.getNonSleeperRoomFqnFalse(),
					"B", "", "", "0", "", nonSleeper);
		}

		/* First process all the available beds */
		if (processInputFile(bedPlanner, locationsFile, FileToProcess.BEDS_FILE, null, 0)) {
			/* Second, process and plan the persons with the beds */
			if (processInputFile(bedPlanner, personsFile, FileToProcess.PERSONS_FILE, personsPassword, personsSheet)) {
				bedPlanner.startPlanning();
				List<Person> plannedPersons = bedPlanner.getPersons(true);
				/* Write the planned persons out to a new file */
				LOGGER.info(WRITING_OUTPUT_TO, "Planned persons", personsOutputFile);
				// The primary output may update the persons input file in place, so it receives
				// the password and sheet number. The other exports pass -1 and write new files
				// only.
				exportPersons(plannedPersons, personsOutputFile, personsFile, personsPassword, personsSheet, false, false);
				/* Write planned persons out to secondary output file */
				LOGGER.info(WRITING_OUTPUT_TO, "Planned persons", personsSecOutputFile);
				exportPersons(plannedPersons, personsSecOutputFile, personsFile, null, -1, true, false);
				/* Write new (unplanned) persons out to a file */
				LOGGER.info(WRITING_OUTPUT_TO, "Unplanned persons", unplannedPersonsFile);
				exportPersons(bedPlanner.getPersons(false), unplannedPersonsFile, personsFile, null, -1, false, true);
				/* Write the teams and used beds to an outputfile as well */
				LOGGER.info(WRITING_OUTPUT_TO, "Planned teams", teamsOutputFile);
				exportTeams(plannedPersons, teamsOutputFile, true);
				/* Create list of all beds used for planning */
				LOGGER.info(WRITING_OUTPUT_TO, "Used beds", usedBedsFile);
				// Used beds list every assigned person, with "?" for empty rows.
				exportBeds(bedPlanner.findBeds(true), usedBedsFile, true, "?", false, false);
				/* List free beds */
				LOGGER.info(WRITING_OUTPUT_TO, "Free beds", freeBedsFile);
				// Free beds are found with an empty selection. Unplanned and placeholder rows are
				// written with a 40-underscore person value.
				exportBeds(bedPlanner.findBeds(new Selection(), true), freeBedsFile, false, StringUtils.repeat("_", 40), true, false);
				/* List each team and their persons in their own file */
				LOGGER.info(WRITING_OUTPUT, "Teams files");
				exportPerTeam();

				/* Write beds per room */
				LOGGER.info(WRITING_OUTPUT, "Rooms files");
				exportPerRoom();
			}
		}
	}

	/**
	 * Log the planning results and statistics to the print output
	 */
	private static void printIt() {
		final String sep = "#";
		// Argument 9 is the mixed-sleeper flag. The positional form lets it follow the fixed
		// columns whatever their order.
		final String mixedFormat = "%9$-3s";
		final String personFormat = "%-5s" + sep + BedPlanner.PERSON_FULLNAME_FORMAT + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + mixedFormat;
		final String planFormat = "%-7s" + sep + "%-45s" + sep + "%-40s";
		final int personNameLength = 40;

		/* Show the cleaned up persons list with all settings, beds, etc. */
		MDC.put(LOG_OUTPUT, PRINT);
		printPlannedTeams(sep, mixedFormat, planFormat);
		printUnplannedPersons(sep, personFormat, planFormat);
		printAvailableBeds(sep, personNameLength);
		printReservedRoomsPersons(sep, personFormat, planFormat);
		BedPlanner.sortedTeamsBySize(bedPlanner);
		bedPlanner.printStatistics();
		MDC.remove(LOG_OUTPUT);
	}

	/**
	 * Show the planned teams and the bed planning result
	 */
	private static void printPlannedTeams(final String sep, final String mixedFormat, final String planFormat) {
		// Positional indexes reorder Person.toString's arguments. The team name (7) comes first,
		// then the full name (8), then the flags (3 to 6), and finally the mixed flag (9).
		final String teamFormat = "%7$-25s" + sep + BedPlanner.PERSON_FULLNAME_FORMAT.replace("%-", "%8$-") + sep + "%3$-3s" + sep + "%4$-3s" + sep + "%5$-3s" + sep + "%6$-3s" + sep
				+ mixedFormat;
		final String teamTitleFormat = "%-25s" + sep + BedPlanner.PERSON_FULLNAME_FORMAT + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + "%-3s" + sep + mixedFormat;

		LOGGER.info("+++++ Start Planned Teams: +++++");
		String teamBedTitle = String.format(teamTitleFormat, "Team", BedPlanner.PERSON_FULLNAME, "gen", "pwr", "low", "qt", "", "", "mix").replaceAll(" ", "-").replaceAll("#", " ")
				+ sep.replaceAll("#", " ") + String.format(planFormat, "planned", "sleepDays", "room").replaceAll(" ", "-").replaceAll("#", " ");
		LOGGER.info(teamBedTitle);
		String lastTeam = "";
		for (Person person : bedPlanner.getPersons(true)) {
			// A blank line separates teams in the log. Once a name starting with "ZZZ" is reached,
			// lastTeam is never updated, so no further separators appear.
			if (!lastTeam.isEmpty() && !lastTeam.equals(person.getTeam().getName()) && !lastTeam.startsWith("ZZZ")) {
				LOGGER.info("");
				lastTeam = person.getTeam().getName();
			}
			if (lastTeam.isEmpty()) {
				lastTeam = person.getTeam().getName();
			}
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(person.toString(teamFormat).replaceAll("#", " ") + sep.replaceAll("#", " ") + String
						.format(planFormat, Utils.booleanToStr(person.getPlanned(), "NO"), person.getSelection().getScheduleForPerson(person), person.getSleepLocation())
						.replaceAll("#", " "));
			}
		}
		LOGGER.info("+++++ End Planned Teams: +++++");
	}

	/**
	 * Show all unplanned or no bed assigned persons
	 */
	private static void printUnplannedPersons(final String sep, final String personFormat, final String planFormat) {
		final String personBedTitle = String.format(personFormat, "name", BedPlanner.PERSON_FULLNAME, "gen", "pwr", "low", "qt", "", "", "mix").replaceAll(" ", "-").replaceAll("#", " ")
				+ sep.replaceAll("#", " ") + String.format(planFormat, "planned", "sleepDays", "room").replaceAll(" ", "-").replaceAll("#", " ");
		List<Person> unplannedPersons = bedPlanner.getPersons(false);

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("----- Start UN-Planned Persons: -----: {}", unplannedPersons.size());
			LOGGER.info(personBedTitle);
		}

		for (Person person : unplannedPersons) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info(person.toString(personFormat).replaceAll("#", " ") + sep.replaceAll("#", " ") + String
						.format(planFormat, Utils.booleanToStr(person.getPlanned(), "NO"), person.getSelection().getScheduleForPerson(person), person.getSleepLocation())
						.replaceAll("#", " "));
			}
		}
		LOGGER.info("----- End UN-Planned Persons: -----: {}", unplannedPersons.size());
	}

	/**
	 * Show all the beds
	 *
	 * @param sep
	 *            What separation to use
	 * @param personNameLength
	 *            The column length to use for full personname
	 */
	private static void printAvailableBeds(final String sep, final int personNameLength) {
		final String bedPlanningFormat = "%-45s" + sep + "%1s" + sep + "%1s" + sep + "%1s" + sep + "%1s" + sep + "%-" + personNameLength + "s" + sep + BedPlanner.ROOM_FORMAT;
		final String personEmptyValue = StringUtils.repeat("_", personNameLength);
		final String bedPlanningTitle = String.format(bedPlanningFormat, "bed", "g", "p", "l", "q", "person", "schedule").replaceAll(" ", "-").replaceAll("#",
				" ");

		final Boolean bedPlannedState = false;
		final List<Bed> freeBeds = bedPlanner.findBeds(new Selection(), true);

		LOGGER.info("----- Start Available Beds: -----: {}", freeBeds.size());
		// More than 100 free beds are not logged line by line; the free-beds file is referenced
		// instead.
		if (freeBeds.size() > 100) {
			LOGGER.info("Available beds not logged, too many log lines..., see available beds file: '{}'", freeBedsFile);
		} else {
			BedPlanner.showBedsState(freeBeds, bedPlannedState, bedPlanningFormat, bedPlanningTitle, personEmptyValue, true);
		}
		LOGGER.info("----- End Available Beds: -----: {}", freeBeds.size());
	}

	/**
	 * For all reservations, list the persons who got booked
	 *
	 * @param sep
	 *            What separation to use
	 * @param personFormat
	 *            Original personFormat
	 * @param planFormat
	 *            String for how to write the persons planned information
	 */
	public static void printReservedRoomsPersons(final String sep, final String personFormat, final String planFormat) {
		final String personBedTitle = String.format(personFormat, "name", BedPlanner.PERSON_FULLNAME, "gen", "pwr", "low", "qt", "", "", "mix").replaceAll(" ", "-").replaceAll("#", " ")
				+ sep.replaceAll("#", " ") + String.format(planFormat, "pln", "usage/sleepDays", "reservation").replaceAll(" ", "-").replaceAll("#", " ");

		// Here argument 9 loses its position, so roomFormat takes arguments in order, with the
		// plan fields following the person fields.
		final String roomFormat = personFormat.replace("%9$", "%") + sep + planFormat;
		LOGGER.info("+++++ Start Reserved rooms and persons: +++++");
		LOGGER.info(personBedTitle);

		for (Location location : bedPlanner.getLocations()) {
			for (Room room : location.getRooms()) {
				// Only rooms with a reservation are listed.
				if (!LOGGER.isInfoEnabled() || StringUtils.isBlank(room.getReservation())) {
					continue;
				}
				List<Person> reservedPersons = bedPlanner.getPersons(room.getReservation());
				int plannedInRoom = reservedPersons.size();
				LOGGER.info(String.format(roomFormat, "", room.getRoomFQN(), "", "", "", "", "", "", room.getBedCount() + " beds, planned: " + plannedInRoom,
						room.getReservation(), "", "").replaceAll("#", " "));
				for (Person person : reservedPersons) {
					LOGGER.info(person.toString(personFormat).replaceAll("#", " ") + sep.replaceAll("#", " ") + String.format(planFormat,
							Utils.booleanToStr(person.getPlanned(), "NO"), person.getSelection().getScheduleForPerson(person), person.getSleepLocation()).replaceAll("#", " "));
				}
				if (!reservedPersons.isEmpty()) {
					LOGGER.info("");
				}
			}
		}
		LOGGER.info("+++++ End Reserved rooms and persons: +++++");
	}

	/**
	 * Get all commandline parameters
	 *
	 * @param cmd
	 *            Commandline options
	 */
	private static void getCmdParameters(CommandLine cmd) {
		/*
		 * A custom config file given on the commandline is loaded first, then
		 * the commandline options override the configured values.
		 */
		if (cmd.hasOption('c')) {
			String configFile = cmd.getOptionValue('c');
			LOGGER.info("Config File: {}", configFile);

			// The configuration file must be set before any Settings getters below, so that its
			// values are used as defaults.
			Settings.setConfigurationFilename(configFile);
		}
		bedsFile = Settings.getInputBedsFile();
		personsFile = Settings.getInputPersonsFile();
		personsPassword = Settings.getInputPersonsPassword();
		personsSheet = Settings.getInputPersonsSheet();
		personsOutputFile = Settings.getOutputPlannedPersonsFile();
		personsSecOutputFile = Settings.getOutputSecPlannedPersonsFile();
		teamsOutputFile = Settings.getOutputPlannedTeamsFile();
		usedBedsFile = Settings.getOutputPlannedBedsFile();
		freeBedsFile = Settings.getOutputFreeBedsFile();
		unplannedPersonsFile = Settings.getOutputUnplannedPersonsFile();
		plannedPerTeamFile = Settings.getOutputPlannedPerTeamFile();
		bedsPerRoomFile = Settings.getOutputPerRoomFile();

		// Each command-line option overrides the configured value after the defaults are loaded.
		if (cmd.hasOption('b')) {
			bedsFile = cmd.getOptionValue('b');
		}
		logNonBlank("BedsFile: {}", bedsFile);
		if (cmd.hasOption('p')) {
			personsFile = cmd.getOptionValue('p');
		}
		logNonBlank("PersonsFile: {}", personsFile);
		if (cmd.hasOption('w')) {
			personsPassword = cmd.getOptionValue('w');
		}
		// The password is always masked in the log, whether one is set or not.
		logNonBlank("PersonsFile password: {}", "*****");
		if (cmd.hasOption('s')) {
			// A sheet value that is not an integer throws NumberFormatException and stops the
			// program.
			personsSheet = Integer.parseInt(cmd.getOptionValue('s'));
		}
		logNonBlank("PersonsFile sheet: {}", Integer.toString(personsSheet));
		if (cmd.hasOption('r')) {
			personsOutputFile = cmd.getOptionValue('r');
		}
		logNonBlank("Persons OutputFile: {}", personsOutputFile);
		if (cmd.hasOption('e')) {
			personsSecOutputFile = cmd.getOptionValue('e');
		}
		logNonBlank("Persons Secondary OutputFile: {}", personsSecOutputFile);
		if (cmd.hasOption('t')) {
			teamsOutputFile = cmd.getOptionValue('t');
		}
		logNonBlank("Teams outputFile: {}", teamsOutputFile);
		if (cmd.hasOption('o')) {
			usedBedsFile = cmd.getOptionValue('o');
		}
		logNonBlank("Used beds outputFile: {}", usedBedsFile);
		if (cmd.hasOption('f')) {
			freeBedsFile = cmd.getOptionValue('f');
		}
		logNonBlank("Free beds outputFile: {}", freeBedsFile);
		if (cmd.hasOption('u')) {
			unplannedPersonsFile = cmd.getOptionValue('u');
		}
		logNonBlank("Unplanned persons outputFile: {}", unplannedPersonsFile);
		if (cmd.hasOption('l')) {
			plannedPerTeamFile = cmd.getOptionValue('l');
		}
		logNonBlank("Planned persons per team filename mask: {}", plannedPerTeamFile);
		if (cmd.hasOption('m')) {
			bedsPerRoomFile = cmd.getOptionValue('m');
		}
		logNonBlank("Beds per room filename mask: {}", bedsPerRoomFile);
	}

	/**
	 * Log non-blank commandline values only
	 *
	 * @param logString
	 *            Log this string
	 * @param nameString
	 *            Only print if this string is not blank
	 */
	private static void logNonBlank(String logString, String nameString) {
		if (!StringUtils.isBlank(nameString)) {
			LOGGER.info(logString, nameString);
		}
	}

	/**
	 * Process the persons and beds to a planning, and write out the results.
	 *
	 * @param args
	 *            Commandline parameters
	 */
	public static void main(String[] args) {

		CommandLine cmd = buildOptions(args);
		if (cmd == null) {
			LOGGER.info("NO action");

		} else {
			getCmdParameters(cmd);
			processFiles(bedsFile, personsFile);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("Processing done. Beds available: " + bedPlanner.getBeds().size() + " Persons to plan: " + bedPlanner.getPersons().size() + " Used beds: "
						+ bedPlanner.findBeds(true).size() + " Unplanned persons: " + bedPlanner.getUnplannedPersonCount());
			}
			printIt();
		}
	}
}
