package com.fenmevio.ath.bedplanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Runs Startup.main as a user does, with input files in a temporary folder, and keeps what it printed.
 * Startup and Settings keep static state, so each test class runs the program once, in its own JVM.
 */
public final class StartupRun {
	private static File dir;

	static {
		try {
			// One folder per JVM, so file names can repeat across test classes.
			dir = Files.createTempDirectory("bedplanner").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private StartupRun() {
	}

	/** Writes a text file into the temporary folder and returns its path. */
	public static String write(String name, String text) throws IOException {
		File file = new File(dir, name);
		// No byte order mark is added; a test that needs one puts it in the text.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	/** The path of a file in the temporary folder. */
	public static String path(String name) {
		return new File(dir, name).getPath();
	}

	/** Adds a sheet to a workbook: a String gives a text cell, a Number a numeric one, a Boolean a boolean one. */
	public static void sheet(Workbook workbook, String name, Object[]... rows) {
		Sheet sheet = workbook.createSheet(name);
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rows[r].length; c++) {
				Object value = rows[r][c];
				if (value instanceof Number) {
					// Every number becomes a numeric cell holding a double.
					row.createCell(c).setCellValue(((Number) value).doubleValue());
				} else if (value instanceof Boolean) {
					row.createCell(c).setCellValue((Boolean) value);
				} else if (value != null) {
					row.createCell(c).setCellValue((String) value);
				}
			}
		}
	}

	/** Writes a workbook into the temporary folder and returns its path. */
	public static String write(String name, Workbook workbook) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path(name))) {
			workbook.write(out);
		}
		// The workbook is closed here, so it cannot be written again.
		workbook.close();
		return path(name);
	}

	/** Writes a workbook encrypted with a password (agile encryption) and returns its path. */
	public static String writeEncrypted(String name, Workbook workbook, String password) throws Exception {
		POIFSFileSystem fs = new POIFSFileSystem();
		// Agile mode stores the encrypted OOXML package inside an OLE2 container, which readers
		// open with a password.
		Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
		encryptor.confirmPassword(password);
		// The data stream must be closed before the file system is written, or the package is
		// incomplete.
		try (OutputStream out = encryptor.getDataStream(fs)) {
			workbook.write(out);
		}
		try (FileOutputStream out = new FileOutputStream(path(name))) {
			fs.writeFilesystem(out);
		}
		return path(name);
	}

	/** Runs Startup.main and returns its log (System.err) and help text (System.out). */
	public static String run(String... args) {
		return capture(() -> Startup.main(args));
	}

	/** Runs a program and returns what it printed to System.err and System.out. */
	public static String capture(Runnable program) {
		PrintStream err = System.err;
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(captured, true);
		// Both streams share one buffer, so log and help text keep their order.
		System.setErr(capture);
		System.setOut(capture);
		try {
			program.run();
		} finally {
			// Restored in finally so that an exception still leaves the console streams in place.
			System.setErr(err);
			System.setOut(out);
		}
		String log = new String(captured.toByteArray(), StandardCharsets.UTF_8);
		// Echoed to the real error stream so each run stays visible in the test output.
		err.print(log);
		return log;
	}

	/** Reads an output CSV file: the header row first, then one row per record. */
	public static List<List<String>> csv(String name, char separator) throws IOException {
		List<List<String>> rows = new ArrayList<>();
		// In the EXCEL format, quoted fields may hold separators and line breaks.
		try (CSVParser parser = CSVParser.parse(new File(dir, name), StandardCharsets.UTF_8, CSVFormat.EXCEL.withDelimiter(separator))) {
			for (CSVRecord record : parser) {
				List<String> row = new ArrayList<>();
				record.forEach(row::add);
				rows.add(row);
			}
		}
		return rows;
	}
}
