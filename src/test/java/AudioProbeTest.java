/*
 * Checks AudioProbe, which lists audio devices. main prints one line per device, numbered from 0.
 * probe runs an executable at ChucK/chuck under user.dir and builds the device names from what
 * that executable writes to stderr.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class AudioProbeTest {

	@Test
	public void mainPrintsNumberedDevices() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The stream is created with autoflush, and main's output is captured in printed until
		// System.out is put back.
		System.setOut( new PrintStream( printed, true ) );
		try {
			AudioProbe.main( new String[0] );
		} finally {
			System.setOut( stdout );
		}
		assertEquals( "0: default\n1:  Built-in Output\n2:  USB Audio CODEC\n", printed.toString() );
	}

	private static String[] probeIn( File dir ) {
		String cwd = System.getProperty("user.dir");
		// probe finds ChucK/chuck relative to user.dir. The finally block restores the real
		// directory, so other tests probe the actual installation.
		System.setProperty( "user.dir", dir.toString() );
		try {
			return AudioProbe.probe();
		} finally {
			System.setProperty( "user.dir", cwd );
		}
	}

	@Test
	public void probeReadsNameFromThirdOrFourthPieceUntilListEnds() throws Exception {
		File dir = Files.createTempDirectory("probe").toFile();
		File chuck = new File( dir, "ChucK/chuck" );
		chuck.getParentFile().mkdir();
		// The script's lines are split by the "[chuck]:" marker, and the name follows "=" in the
		// third piece on the first line and the fourth on the second. The leading space is kept,
		// and nothing after "end of list" is read.
		Files.writeString( chuck.toPath(), "#!/bin/sh\ncat >&2 <<'END'\n"
			+ "[chuck]: 1 [chuck]: device name = Third[chuck]: out\n"
			+ "[chuck]: [chuck]: device 2 [chuck]: device name = Fourth\n"
			+ "[chuck]: end of list\n"
			+ "[chuck]: [chuck]: device 3 [chuck]: device name = After\nEND\n" );
		chuck.setExecutable(true);
		assertArrayEquals( new String[] { "default", " Third", " Fourth" }, probeIn(dir) );
		// A directory with no ChucK/chuck in it yields only "default".
		assertArrayEquals( new String[] { "default" }, probeIn( chuck.getParentFile() ) );
	}

}
