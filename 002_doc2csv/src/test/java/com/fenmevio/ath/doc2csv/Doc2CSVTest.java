/*
 * Tests the key@value to CSV converter by writing small input files into a JUnit temporary folder,
 * running the conversion, and comparing the written .csv text or the captured standard error
 * output. The expected tables show keys folded to lower case as headers, lines without @ dropped,
 * values split only at the first @, and rows ending in CRLF.
 */
package com.fenmevio.ath.doc2csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Doc2CSV keeps its options in static fields, so main runs once; the other cases call processFile, which main
 * hands the file names to.
 */
public class Doc2CSVTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Decodes as UTF-8, the same charset the tests use to write inputs, so the expected strings
	 * match the written text.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void convertsKeyValueLinesIntoATable() throws Exception {
		File input = folder.newFile("people.doc");
		Files.write(input.toPath(), ("Name@Alice\nAge@30\nthis line has no separator\nCity@Oslo@Norway\n\nNAME@Bob\nage@41\n").getBytes(StandardCharsets.UTF_8));

		// the input's own name as output, and a tab as delimiter
		Doc2CSV.main(new String[] { input.getPath(), input.getPath(), "-d", "\\t" });
		// Bob has no city, so his row ends in an empty field before CRLF; the output is the input
		// path plus .csv.
		assertEquals("name\tage\tcity\r\nAlice\t30\tOslo@Norway\r\nBob\t41\t\r\n", read(new File(input.getPath() + ".csv")));

		// without an output name
		File other = folder.newFile("other.doc");
		Files.write(other.toPath(), "key@1\nkey@2\n".getBytes(StandardCharsets.UTF_8));
		Doc2CSV.processFile(other.getPath(), null);
		assertEquals("key\r\n1\r\n2\r\n", read(new File(other.getPath() + ".csv")));
	}

	@Test
	public void logsAMissingOrEmptyInputFile() throws Exception {
		// Standard error is swapped for a buffer so the logged messages can be asserted; the
		// finally block restores it even if processFile throws.
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true));
		File missing = new File(folder.getRoot(), "missing.doc");
		File empty = folder.newFile("empty.doc");
		try {
			Doc2CSV.processFile(missing.getPath(), null);
			Doc2CSV.processFile(empty.getPath(), null);
		} finally {
			System.setErr(err);
		}
		assertTrue(captured.toString().contains("File " + missing.getPath() + " not found"));
		// A missing input must leave no output file behind.
		assertFalse(new File(missing.getPath() + ".csv").exists());
		assertTrue(captured.toString().contains("No line with separator @ in " + empty.getPath()));
	}
}
